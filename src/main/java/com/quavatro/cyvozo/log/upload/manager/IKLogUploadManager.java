/*
 * Listens to the accelerometer after registerShake. A shake counts when a reading's magnitude
 * exceeds gravity by more than the threshold and the minimum interval has passed since the last
 * accepted shake. Each accepted shake packs every registered directory into one zip in the
 * activity's cache directory and uploads it. registerShake replaces all registration state under
 * the instance lock, and upload snapshots what it needs before the asynchronous work starts.
 * Zipping and sending run on the RxJava io scheduler, and the zip is deleted when that stream
 * completes or fails.
 */
package com.quavatro.cyvozo.log.upload.manager;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.network.http.response.UploadResult;
import com.quavatro.cyvozo.network.upload.UploadListener;
import com.quavatro.cyvozo.network.upload.UploadManager;
import com.quavatro.cyvozo.network.upload.UploadProgress;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Shake to send logs: while registered, shaking the phone zips the registered log directories
 * and uploads the zip to the file upload URL of the service info (IMAGE_UPLOAD).
 */
public class IKLogUploadManager implements SensorEventListener {
    private static final IKLogUploadManager INSTANCE = new IKLogUploadManager();
    /** Acceleration beyond gravity, in m/s², that counts as a shake. */
    private static final float SHAKE_ACCELERATION = 12f;
    /** Shakes closer together than this start no second upload. */
    private static final long MIN_INTERVAL_MS = 10_000;

    private SensorManager sensorManager;
    private File cacheDir;
    private String appName;
    private String uid;
    private List<String> logDirs = new ArrayList<>();
    /**
     * Starts one interval in the past, so the first shake passes the interval test. With
     * elapsedRealtime at 0, 0 - (-10000) = 10000, which is not below 10000.
     */
    private long lastShake = -MIN_INTERVAL_MS;

    public static IKLogUploadManager getInstance() {
        return INSTANCE;
    }

    /** Replaces an earlier registration. Without an accelerometer no shake is heard. */
    public synchronized void registerShake(Activity activity, String appName, String uid, ArrayList<String> logDirs) {
        // Drops any previous listener first, so the manager is never registered with the sensor
        // twice.
        unregisterShake();
        this.cacheDir = activity.getCacheDir();
        this.appName = appName;
        this.uid = uid;
        // Copied, so later changes to the caller's list do not change what gets zipped.
        this.logDirs = new ArrayList<>(logDirs);
        // The application context is used, so the sensor manager held by this singleton does not
        // keep the activity alive.
        sensorManager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public synchronized void unregisterShake() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // The magnitude of the acceleration vector minus gravity: a phone at rest reads about
        // 9.81, which gives about 0. A reading of (15, 10, 5) has magnitude sqrt(350) ≈ 18.71,
        // which gives ≈ 8.90; that is under 12, so it is no shake.
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        // Time since boot rather than the wall clock, so changing the device time neither blocks
        // nor frees uploads.
        long now = SystemClock.elapsedRealtime();
        if (acceleration > SHAKE_ACCELERATION && now - lastShake >= MIN_INTERVAL_MS) {
            lastShake = now;
            upload();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Zips and uploads on an IO thread; the zip is deleted when the upload ends. */
    private synchronized void upload() {
        // Named from app name, uid and wall-clock milliseconds, so uploads started in different
        // milliseconds write different files.
        File zip = new File(cacheDir, appName + "_" + uid + "_" + System.currentTimeMillis() + ".zip");
        // The directory list and URL are taken now, under the lock. registerShake assigns a new
        // list instead of changing this one, so a later registration does not alter an upload
        // already under way.
        List<String> dirs = logDirs;
        String url = ConfigUrl.IMAGE_UPLOAD.getUrl();
        // fromCallable defers zipping until subscription, and subscribeOn moves it and the upload
        // to the io scheduler. Neither the zipping nor the upload runs on the thread that
        // delivered the sensor event.
        Observable.fromCallable(() -> zipDirs(dirs, zip))
                .flatMap(file -> UploadManager.upload(new UploadListener() {
                    @Override
                    public void onSuccess(UploadResult result) {
                        AppLogger.info("log upload done: %s", result.body);
                    }

                    @Override
                    public void onFailure(UploadProgress progress, String message, Exception exception) {
                        AppLogger.warn("log upload failed: %s", message);
                    }

                    @Override
                    public void onProgress(UploadProgress progress) {
                    }
                }, new ReqUploadParam(url, file)))
                .subscribeOn(Schedulers.io())
                .doOnTerminate(zip::delete)
                .subscribe(result -> { }, e -> AppLogger.error(e, "log zip failed"));
    }

    private static File zipDirs(List<String> dirs, File zip) throws IOException {
        // try-with-resources closes the zip stream, which writes the archive's closing directory;
        // without it the file would not be a readable zip.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            for (String dir : dirs) {
                File root = new File(dir);
                // Each directory becomes a top-level folder named after its last path part, so
                // /data/x/log/app.log is stored as log/app.log. A missing directory adds nothing.
                addToZip(out, root, root.getName());
            }
        }
        return zip;
    }

    private static void addToZip(ZipOutputStream out, File file, String name) throws IOException {
        // listFiles is non-null only for a readable directory, so directories recurse and plain
        // files are stored. An empty directory adds no entry.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                addToZip(out, child, name + "/" + child.getName());
            }
        } else if (file.isFile()) {
            out.putNextEntry(new ZipEntry(name));
            Files.copy(file.toPath(), out);
            out.closeEntry();
        }
    }
}

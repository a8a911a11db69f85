/*
 * Plays Spine gift animations inside a Flutter platform view, driven by "start" and "stop" calls
 * on a per-view method channel. A start request picks one source in this order: a remote zip URL,
 * a local directory path, or a bundled Flutter asset. Remote zips are downloaded and unpacked into
 * a cache folder, and assets are copied into app storage, so every route ends in playPath.
 * playPath loads the config and both avatar bitmaps together, then queues the result on the
 * container. Completion, including the failure case for URLs, is reported back to Dart as
 * "animationDidComplete".
 */
package com.cyvozo.gift.spine.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.cyvozo.gift.spine.util.SpineFileUtils;
import com.cyvozo.gift.spine.util.SpineHeadLoader;
import com.quavatro.cyvozo.base.utils.download.FileDownloader;
import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.utils.Md5Utils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.view.FlutterMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SpineViewPlatformView implements PlatformView {

    private MethodChannel channel;
    private SpineViewContainer container;
    /**
     * Holds the avatar-loading subscriptions started by playPath so that dispose can cancel any
     * that are still pending.
     */
    private final CompositeSubscription disposables = new CompositeSubscription();

    public SpineViewPlatformView(Context context, BinaryMessenger messenger, Object args, int id) {
        // The channel name includes the platform view id, so each view instance has its own
        // channel and the Dart side must open the same name.
        this.channel = new MethodChannel(messenger, "SpineAnimationView_" + id);
        this.channel.setMethodCallHandler((call, result) -> {
            if ("start".equals(call.method)) {
                startSpine(call, result);
            } else if ("stop".equals(call.method)) {
                stopSpine(call, result);
            } else {
                result.notImplemented();
            }
        });

        this.container = new SpineViewContainer(context);
        //设置播放结果回调
        this.container.setOnAnimListener((path) -> {
            if (this.channel != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("path", path);
                this.channel.invokeMethod("animationDidComplete", map);
            }
        });
    }

    @Override
    public View getView() {
        return this.container;
    }

    @Override
    public void dispose() {
        // Pending loads are cancelled before the container stops and is released, so no later
        // result reaches an enqueue call on a released container.
        disposables.unsubscribe();
        container.stopAll();
        container.release();
        container = null;
    }

    /**
     * 开始动画
     */
    private void startSpine(MethodCall call, MethodChannel.Result result) {
        //开始动画
        Log.i("flutter", "spine start.");
        // After dispose the container is null, so a start call does nothing here but is still
        // answered below.
        if (this.container != null) {
            String path = call.argument("path");
            String asset = call.argument("asset");
            String url = call.argument("url");
            String sender_avatar = call.argument("sender_avatar");
            String receive_avatar = call.argument("receive_avatar");

            // Only one source is used. For example, if both url and asset are given, only the url
            // is played. If all three are empty, nothing plays and no completion event is sent.
            if (!TextUtils.isEmpty(url)) {
                playUrl(url, sender_avatar, receive_avatar);
            } else if (!TextUtils.isEmpty(path)) {
                playPath(path, sender_avatar, receive_avatar);
            } else if (!TextUtils.isEmpty(asset)) {
                playAsset(asset, sender_avatar, receive_avatar);
            }
        }
        // Dart gets its reply at once, before any download or playback has finished. The end of
        // playback is signalled separately through "animationDidComplete".
        result.success("");
    }

    /**
     * 停止spine所有动画
     */
    private void stopSpine(MethodCall call, MethodChannel.Result result) {
        Log.i("flutter", "spine stop.");
        if (this.container != null) {
            this.container.stopAll();
        }
        result.success("");
    }

    private void playUrl(String url, String headUrl1, String headUrl2) {
        // The callback gets the unpack directory, which is returned even when the download or
        // unzip failed. Success is therefore decided by finding a directory whose name ends in
        // "bundle".
        downloadAndUnzip(url, (zipDir) -> {
            Log.i("Spine", "JAVA start play. url=" + zipDir);
            boolean playResult = false;
            if (!TextUtils.isEmpty(zipDir)) {
                File dir = new File(zipDir);
                if (dir.exists() && dir.isDirectory()) {
                    File[] list = dir.listFiles();
                    for (File file : list) {
                        // Every matching subdirectory is passed to playPath, so a zip holding two
                        // "bundle" folders queues two animations.
                        if (file.isDirectory() && file.getName().endsWith("bundle")) {
                            playPath(file.getPath(), headUrl1, headUrl2);
                            playResult = true;
                        }
                    }
                }
            }

            Log.i("Spine", "JAVA start play res. " + playResult);
            // When nothing was played, a completion with path "error" is sent after 2000 ms
            // through the container's handler, so the Dart side is not left waiting.
            if (!playResult && container != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("path", "error");
                container.postDelayed(() -> {
                    channel.invokeMethod("animationDidComplete", map);
                }, 2000L);
            }
        });
    }

    private void playPath(String path, String headUrl1, String headUrl2) {
        if (!SpineFileUtils.exists(path)) {
            Log.i("flutter", "Spine playPath not exist! " + path);
            return;
        }
        // Observable.zip emits only after all three sources have emitted: the config at path and
        // both avatar bitmaps. buildHeadEntities combines them into the list that is enqueued on
        // the main thread under that path.
        Subscription subscribe = Observable.zip(
                SpineHeadLoader.loadConfig(path),
                SpineHeadLoader.loadHeadBitmap(headUrl1),
                SpineHeadLoader.loadHeadBitmap(headUrl2),
                SpineHeadLoader::buildHeadEntities
        ).observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Action1<List>) (list) -> container.enqueue(path, list))
                .subscribe(new DefaultSubscriber("SpineViewPlatformView runAnim()"));
        // Tracking the subscription lets dispose cancel a load that has not yet reached enqueue.
        disposables.add(subscribe);
    }

    private void playAsset(String asset, String headUrl1, String headUrl2) {
        // The asset's lookup key is its path inside the APK. The same relative path under the
        // app's files directory becomes the copy target.
        String assetPath = FlutterMain.getLookupKeyForAsset(asset);
        String path = container.getContext().getFilesDir().getAbsolutePath() + File.separator + assetPath;
        Log.i("flutter", "bundle path=" + asset
                + " assetPath=" + assetPath
                + " absPath=" + path + " viewW=" + container.getMeasuredWidth() + " viewH=" + container.getMeasuredHeight());
        File dir = new File(path);
        // Copying happens only when the target directory is missing, so an existing directory is
        // reused even if its contents differ from the asset.
        if (!dir.exists()) {
            copyAssetsDir(container.getContext(), assetPath);
        }
        playPath(path, headUrl1, headUrl2);
    }

    private void downloadAndUnzip(final String url, final Action1<String> callback) {
        ReqDonwloadParam params = new ReqDonwloadParam(url);
        params.fileName = getFileName(url);
        // Each URL gets its own cache folder named by its MD5 under filesDir/spine, and the zip is
        // stored inside that same folder.
        File finalZipDir = new File(getSpineDir(), getZipDirName(url));
        File zipFile = new File(finalZipDir, params.fileName);
        params.folder = finalZipDir.getAbsolutePath();
        Log.i("Spine", "JAVA downLoadFile. zip:" + zipFile.getAbsolutePath() + " dir:" + finalZipDir.getAbsolutePath());

        // Treated as already unpacked when the folder is non-empty and its first listed entry is
        // not a ".zip" file. The cached folder is then handed straight to the callback without a
        // new download.
        if (finalZipDir.exists() &&
                finalZipDir.list() != null &&
                finalZipDir.list().length > 0 &&
                !finalZipDir.list()[0].endsWith(".zip")) {
            Log.i("Spine", "Java finalZipDir exist.");
            callback.call(finalZipDir.getAbsolutePath());
        } else if (zipFile.exists() && zipFile.length() > 0L) {
            Log.i("Spine", "Java finalZipFile exist. unzip..");
            unzipAndCallback(zipFile, finalZipDir, callback);
        } else {
            Log.i("Spine", "Java download zip..");
            // The folder is created and the download is started on an IO thread. Either result of
            // the download continues in unzipAndCallback.
            Observable.just(finalZipDir)
                    .observeOn(Schedulers.io())
                    .doOnNext((Action1<File>) (file) -> {
                        if (!finalZipDir.exists()) {
                            finalZipDir.mkdirs();
                        }
                        FileDownloader.download(url, zipFile, new FileDownloader.Callback() {
                            @Override
                            public void onFailure(String error) {
                                Log.i("Spine", "Java download zip onFailure.. error: " + error);
                                // On failure the unzip step still runs. It skips unzipping if no
                                // zip file exists and still hands back the folder, and playUrl's
                                // "bundle" scan then reports the error.
                                unzipAndCallback(zipFile, finalZipDir, callback);
                            }

                            @Override
                            public void onSuccess(String path) {
                                Log.i("Spine", "Java download zip onSuccess..");
                                unzipAndCallback(zipFile, finalZipDir, callback);
                            }
                        });
                    })
                    .subscribe(new DefaultSubscriber("down load spine zip"));
        }
    }

    private String getSpineDir() {
        return new File(container.getContext().getFilesDir(), "spine").getAbsolutePath();
    }

    /**
     * An empty URL maps to an empty name, so the cache folder would be the spine directory itself.
     */
    private String getZipDirName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return Md5Utils.md5(url);
    }

    private String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Takes the last "/" segment. For example, "a/b/c.zip" gives "c.zip", and "a/b/" gives "b"
        // because split drops trailing empty strings. A string of only slashes splits into
        // nothing, so the URL is returned as is.
        String[] split = url.split("/");
        int lastIndex = split.length - 1;
        if (lastIndex >= 0) {
            return split[lastIndex];
        }
        return url;
    }

    private static void unzipAndCallback(File zipFile, File finalZipDir, Action1<String> callback) {
        Log.i("Spine", "Java unzipResource downLoadFinish.");
        // Unzips on an IO thread and then calls back on the main thread with the folder path. An
        // unzip IOException is only logged. If no value arrives within 5000 ms, the subscriber's
        // onError runs and the callback is not called.
        Observable.just("").observeOn(Schedulers.io())
                .map(param -> {
                    Log.i("Spine", "Java unzipResource file " + zipFile.exists() + " " + zipFile.getAbsolutePath());
                    if (zipFile.exists()) {
                        try {
                            SpineFileUtils.unzip(zipFile.getAbsolutePath(), finalZipDir.getAbsolutePath());
                        } catch (IOException e) {
                            Log.i("Spine", "Java unzipResource error: " + e.getMessage());
                        }
                    }
                    // The folder path is returned whether or not unzipping succeeded, leaving the
                    // decision to the caller's directory check.
                    return finalZipDir.getAbsolutePath();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Action1<String>) success -> {
                    Log.i("Spine", "Java unzipResource callBack .");
                    if (callback != null) {
                        callback.call(success);
                    }
                })
                .timeout(5000L, TimeUnit.MILLISECONDS)
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.i("Spine", "Java unzipResource subscribe onCompleted.");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("Spine", "Java unzipResource subscribe onError.", e);
                    }

                    @Override
                    public void onNext(String s) {
                        Log.i("Spine", "Java unzipResource subscribe onNext.");
                    }
                });
    }

    /**
     * Copies each entry listed directly under the asset directory into the same relative path in
     * the files directory. An error while listing is printed, and the copy stops there.
     */
    private void copyAssetsDir(Context context, String directory) {
        try {
            String[] assetsList = context.getAssets().list(directory);
            if (assetsList != null) {
                for (String fileName : assetsList) {
                    copyAssetFile(context,
                            new File(context.getFilesDir(), directory),
                            directory,
                            fileName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The target directory is created first so the output file can be opened. Errors are printed
     * rather than thrown, so a failed copy leaves a partial or missing file.
     */
    private void copyAssetFile(Context context, File parentFile, String directory, String fileName) {
        parentFile.mkdirs();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(directory + File.separator + fileName);
            os = new FileOutputStream(new File(parentFile, fileName));
            int res;
            byte[] buf = new byte[1024];
            // Copies in chunks of up to 1024 bytes. read returns -1 at the end of the stream,
            // which ends the loop.
            while ((res = is.read(buf)) > 0) {
                os.write(buf, 0, res);
            }
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in the finally block, the output first, whether or not the
            // copy succeeded.
            try {
                if (os != null) {
                    os.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

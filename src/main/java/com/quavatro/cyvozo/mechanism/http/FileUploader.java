/*
 * Uploads one local file as the raw body of an HTTP POST on an IO executor and reports progress
 * and the outcome back on the main thread. A single shared instance holds the progress listener.
 * upload hands the work to uploadFile, which streams the file in chunks, posts percentage changes
 * to the listener and then posts onResponse or onFailure to the callback. URL and connection
 * exceptions become onFailure with code 0 through notifyFailure.
 */
package com.quavatro.cyvozo.mechanism.http;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.logger.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@Deprecated
public class FileUploader {
    private static final FileUploader instance = new FileUploader();
    /**
     * Shared by every upload on the singleton and reread for each chunk, so setting or clearing it
     * mid-upload takes effect from the next chunk.
     */
    private ProgressListener progressListener;
    private String uploadUrl = "";
    private String cacheFilePath = "";
    /**
     * Every listener and callback call is posted through it, so they run on the UI thread in the
     * order posted.
     */
    private Handler mainHandler; // 主线程的handler

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public static FileUploader getInstance() {
        return instance;
    }

    private FileUploader() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * @param callback      响应回调
     * @param uploadUrl     上传地址
     * @param cacheFilePath 上传文件路径
     */
    public void upload(final UploadCallback callback, final String uploadUrl, final String cacheFilePath) {
        AppLogger.log("dispatch:cacheFilePath: %s, uploadUrl: %s", cacheFilePath, uploadUrl);
        this.uploadUrl = uploadUrl;
        this.cacheFilePath = cacheFilePath;

        // Returns at once and the upload runs on the IO executor, so the callback always arrives
        // after this method has returned.
        RxExecutors.Io.execute(new Runnable() {
            @Override
            public void run() {
                uploadFile(uploadUrl, cacheFilePath, callback);
            }
        });
    }

    @WorkerThread
    private void uploadFile(String uploadUrl, String cacheFilePath, final UploadCallback callback) {

        AppLogger.log("uploadFile:cacheFilePath: %s, uploadUrl: %s", cacheFilePath, uploadUrl);
        final File file = new File(cacheFilePath);
        try {
            URL url = new URL(uploadUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setRequestMethod("POST");
            final long fileLength = file.length();
            AppLogger.log("uploadFile:fileLength: %s", fileLength);
            // The header is the file size, read once here; the body is exactly the file bytes,
            // with no multipart wrapper.
            connection.setRequestProperty("Content-Length", String.valueOf(fileLength));
            connection.setDoOutput(true);
            connection.setDoInput(true);
            OutputStream os = connection.getOutputStream();
            FileInputStream is = new FileInputStream(file);
            long readSize = 0;
            byte[] buf = new byte[5 * 1024];
            int len = 0;
            int oldProgress = 0;
            // Reads 5 KB at a time; for a 20,000-byte file the first chunk gives 5120*100/20000 =
            // 25.6, truncated to 25. A zero-length file ends the loop at once, so the division
            // never runs.
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
                readSize += len;
                final int progress = (int) (readSize * 100.0f / fileLength);
                AppLogger.log("progress:" + progress + "oldProgress:" + oldProgress);
                final ProgressListener listener = progressListener;
                if (listener != null) {
                    // Posts only when the whole percent changes, so many small chunks do not flood
                    // the main thread with repeated values.
                    if (progress != oldProgress) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress);
                            }
                        });
                        oldProgress = progress;
                    }
                }
            }
            // Lines are joined without separators, so newlines in the body are dropped. For a
            // status of 400 or more getInputStream throws, which lands in the IOException branch
            // with code 0.
            InputStream iss = connection.getInputStream();
            InputStreamReader isr = new InputStreamReader(iss);
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            String result = "";
            while ((line = br.readLine()) != null) {
                result += line;
            }
            AppLogger.log("result:" + result);

            iss.close();
            is.close();
            os.close();
            connection.disconnect();

            final int responseCode = connection.getResponseCode();

            AppLogger.log("responseCode:" + responseCode);

            final String responseText = result;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only exactly 200 counts as success; any other code that gets this far, such
                    // as 201, goes to onFailure with the body and a null throwable.
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        AppLogger.log("图片上传成功");
                        callback.onResponse(responseCode, responseText);
                    } else {
                        callback.onFailure(responseCode, responseText, null);
                    }
                }
            });
        } catch (MalformedURLException e) {
            ThrowableExtension.printStackTrace(e);
            notifyFailure(e, callback);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            notifyFailure(e, callback);
        }

    }

    /**
     * Exception failures carry code 0 and the exception text, which sets them apart from status
     * failures, which carry the real code and a null throwable.
     */
    private void notifyFailure(final Exception e, final UploadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(0, e.toString(), e);
            }
        });
    }

    /**
     * Exactly one of the two methods is called per upload, on the main thread.
     */
    public interface UploadCallback {
        // http 接口返回200
        void onResponse(int HttpStatusCode, String text);

        // 网络层错误或者发生异常
        void onFailure(int errorCode, String msg, Throwable throwable);
    }

    /**
     * Receives whole percentages of bytes sent, on the main thread, each different from the last
     * one delivered.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }
}

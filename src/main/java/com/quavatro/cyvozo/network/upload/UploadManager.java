/*
 * Wraps the file in a multipart body, wraps that in a body that counts bytes as OkHttp writes
 * them, and runs the call synchronously inside an Rx callable. Listener calls all go through one
 * main-looper Handler. Once the HTTP call is reached, the Observable emits an UploadResult on
 * success, on a non-2xx answer and on a transport error alike.
 */
package com.quavatro.cyvozo.network.upload;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.network.http.OkHttpClientProvider;
import com.quavatro.cyvozo.network.http.response.UploadResult;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Uploads a file as a multipart form (part "file") when subscribed, on the IO scheduler. The
 * listener hears progress as the body is written, then success (a 2xx answer) or failure, each on the
 * main thread.
 */
public class UploadManager {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    public static Observable<UploadResult> upload(UploadListener listener, ReqUploadParam param) {
        // fromCallable defers all work until subscription, so each subscription makes a new
        // request and a new Handler.
        return Observable.fromCallable(() -> send(listener, param, new Handler(Looper.getMainLooper()))).subscribeOn(Schedulers.io());
    }

    private static UploadResult send(UploadListener listener, ReqUploadParam param, Handler main) {
        // File.length() is 0 for a missing file; every progress report is then 0/0.
        long total = param.file.length();
        // One-element array so the write callback can record the latest progress and the failure
        // paths can report it.
        UploadProgress[] last = {new UploadProgress(0, total)};
        RequestBody multipart = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", param.file.getName(), RequestBody.create(OCTET_STREAM, param.file))
                .build();
        RequestBody counting = new RequestBody() {
            @Override
            public MediaType contentType() {
                return multipart.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return multipart.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The multipart length includes part headers and boundaries, so it is larger than
                // the file; it is -1 when unknown.
                long length = contentLength();
                BufferedSink counted = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        // Scales body bytes to file bytes: with total 1000 and length 1200, 600
                        // bytes written report 500. Math.max guards a 0 or -1 length, and Math.min
                        // caps the result at total.
                        UploadProgress progress = last[0] = new UploadProgress(Math.min(total, written * total / Math.max(1, length)), total);
                        // A fresh progress object per write, so a callback that runs later still
                        // shows its own write's value.
                        main.post(() -> listener.onProgress(progress));
                    }
                });
                // flush pushes what the buffer still holds into the counting sink, so the last
                // bytes are counted and sent before writeTo returns.
                multipart.writeTo(counted);
                counted.flush();
            }
        };
        // Method defaults to POST and is upper-cased, so "put" becomes PUT.
        Request.Builder request = new Request.Builder().url(param.url)
                .method(param.method == null ? "POST" : param.method.toUpperCase(), counting);
        for (Map.Entry<String, String> h : param.headers.entrySet()) {
            request.header(h.getKey(), h.getValue());
        }
        try (Response resp = OkHttpClientProvider.getClient().newCall(request.build()).execute()) {
            // The body is read before the status is checked, so a non-2xx answer still returns its
            // text.
            UploadResult result = new UploadResult(resp.code(), resp.body() == null ? "" : resp.body().string());
            if (resp.isSuccessful()) {
                main.post(() -> listener.onSuccess(result));
            } else {
                // The message is "HTTP " plus the code, with no exception and the last progress
                // seen.
                main.post(() -> listener.onFailure(last[0], "HTTP " + resp.code(), null));
            }
            return result;
        } catch (IOException | RuntimeException e) {
            // Failures inside the call, such as an unreadable file while the body is written,
            // report the progress reached so far.
            main.post(() -> listener.onFailure(last[0], String.valueOf(e.getMessage()), e));
            // -1 marks a request with no HTTP answer; body holds the exception's toString.
            return new UploadResult(-1, String.valueOf(e));
        }
    }
}

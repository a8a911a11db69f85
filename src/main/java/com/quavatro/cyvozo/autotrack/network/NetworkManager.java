/*
 * Process-wide holder of one OkHttp client that auto-track code uses for synchronous uploads and
 * fetches. One of the init overloads must run before any call, since both post and get go through
 * mClient. With no client, post returns false from the caught NullPointerException, while get lets
 * it escape. Both calls block the calling thread until the response arrives, so they belong on a
 * worker thread.
 */
package com.quavatro.cyvozo.autotrack.network;

import android.content.Context;

import com.quavatro.cyvozo.network.http.OkHttpClientProvider;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Auto-track's HTTP: the caller's client, or else the app's shared one.
 */
public class NetworkManager {
    private static final NetworkManager sInstance = new NetworkManager();
    /**
     * Sent as the Content-Type of every POST body. The gzip encoding is declared separately by the
     * Content-Encoding header.
     */
    private static final MediaType GZIP_JSON = MediaType.parse("application/octet-stream");

    /**
     * volatile, so a client set by init on one thread is seen by the worker threads that later
     * call post and get.
     */
    private volatile OkHttpClient mClient;

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return sInstance;
    }

    public void init(OkHttpClient client) {
        mClient = client;
    }

    public void init(Context context) {
        mClient = OkHttpClientProvider.getClient();
    }

    /**
     * POSTs a body; true when the server answered with a 2xx code.
     */
    public boolean post(String url, byte[] body) {
        // The body must already be gzip-compressed. The header only declares the encoding, and
        // nothing here compresses.
        Request request = new Request.Builder().url(url).header("Content-Encoding", "gzip")
                .post(RequestBody.create(GZIP_JSON, body)).build();
        // try-with-resources closes the response and releases its connection. Any I/O or runtime
        // failure of the call is turned into false instead of being thrown.
        try (Response response = mClient.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public String get(String url) throws IOException {
        // Unlike post, failures reach the caller: a non-2xx status becomes an IOException carrying
        // the code, for example "HTTP 404".
        try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // The whole body is read into a string before the try block closes the response.
            return response.body().string();
        }
    }
}

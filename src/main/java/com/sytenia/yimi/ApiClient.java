/*
 * Sends HTTP requests without blocking the caller. request and post turn the caller's params into
 * a JSON body, and get puts them in the query. All three go through enqueue, which picks the base
 * URL, signs it with the common params, copies the headers and hands the call to the shared OkHttp
 * client. The response, or a failure when no URL is known, reaches the caller's callback.
 */
package com.sytenia.yimi;

import android.text.TextUtils;

import com.quavatro.cyvozo.json.JsonUtils;
import com.quavatro.cyvozo.mechanism.http.CommonParamsManager;
import com.quavatro.cyvozo.network.http.OkHttpClientProvider;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.sytenia.yimi.url.HttpUrlBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Plain HTTP calls for Dart and the pay dialog: the URL is the given one, else the service-info URL
 * of key; the common params and the caller's are signed into the query (POST sends the caller's
 * params as a JSON body instead); the call runs on OkHttp's threads.
 */
public final class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private ApiClient() {
    }

    /** A POST. */
    public static void request(String key, String url, Map headers, Map params, Callback callback) {
        post(key, url, headers, params, callback);
    }

    public static void post(String key, String url, Map headers, Map params, Callback callback) {
        // A null map is replaced with an empty one, so the serializer never receives null.
        String body = JsonUtils.toJson(params != null ? params : new HashMap<>());
        enqueue(key, url, null, new Request.Builder().post(RequestBody.create(JSON, body)), headers, callback);
    }

    public static void get(String key, String url, Map headers, Map params, Callback callback) {
        enqueue(key, url, params, new Request.Builder().get(), headers, callback);
    }

    @SuppressWarnings("unchecked")
    private static void enqueue(String key, String url, Map query, Request.Builder builder, Map headers, Callback callback) {
        // An explicit url wins, and key is looked up only when url is empty. With neither,
        // onFailure runs at once on the calling thread with a null Call, and nothing is sent.
        String base = TextUtils.isEmpty(url) ? ServiceInfoManager.getInstance().getConfigValue(key) : url;
        if (TextUtils.isEmpty(base)) {
            callback.onFailure(null, new IOException("no URL for key " + key));
            return;
        }
        // POST passes a null query here, so only the common params are signed into its URL.
        builder.url(HttpUrlBuilder.buildSignedUrlWithParams(base, query, CommonParamsManager.getInstance().getParamsJson()));
        if (headers != null) {
            for (Object entry : headers.entrySet()) {
                Map.Entry<Object, Object> header = (Map.Entry<Object, Object>) entry;
                // Keys and values go through String.valueOf, so a null value is sent as "null";
                // header() replaces any earlier header with the same name.
                builder.header(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
            }
        }
        OkHttpClientProvider.getClient().newCall(builder.build()).enqueue(callback);
    }
}

/*
 * Builds one OkHttpClient when the class loads, with a 10-second connect timeout and a 30-second
 * read timeout, and returns that same instance to every caller.
 */
package com.quavatro.cyvozo.network.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's one OkHttpClient, shared by requests, uploads and images.
 */
public class OkHttpClientProvider {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient getClient() {
        return CLIENT;
    }
}

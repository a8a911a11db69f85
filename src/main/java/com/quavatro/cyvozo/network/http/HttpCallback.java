/*
 * Declares the success and failure methods through which a request's outcome arrives.
 */
package com.quavatro.cyvozo.network.http;

/**
 * Result of a request, called on the main thread.
 */
public interface HttpCallback<T> {
    void onSuccess(T data);

    void onFailure(int errorCode, String errorMessage);
}

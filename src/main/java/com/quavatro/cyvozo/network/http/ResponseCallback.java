/*
 * Adds nothing to HttpCallback; it gives the same two methods another name.
 */
package com.quavatro.cyvozo.network.http;

public interface ResponseCallback<T> extends HttpCallback<T> {
}

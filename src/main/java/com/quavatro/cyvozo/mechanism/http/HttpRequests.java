/*
 * Static entry points that pass a request to the HttpDispatcher singleton for the application
 * context and return its Observable. sendRequest wraps the payload in HttpResponse<E>, while
 * sendEntityRequest takes any BaseResponse subtype. The callback and priority byte are passed
 * through unchanged.
 */
package com.quavatro.cyvozo.mechanism.http;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.HttpDispatcher;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.param.IParamEntity;

import rx.Observable;

public class HttpRequests {
    public static <E> Observable<HttpResponse<E>> sendRequest(@NonNull IParamEntity paramEntity, @NonNull HttpResponse<E> responseResult, HttpCallback<HttpResponse<E>> cb, byte priority) {
        HttpDispatcher httpDispatcher = HttpDispatcher.getInstance(AppContext.getContext());
        return httpDispatcher.send(paramEntity, responseResult, cb, priority);
    }

    public static <T extends BaseResponse> Observable<T> sendEntityRequest(@NonNull IParamEntity paramEntity, @NonNull T response, HttpCallback<T> cb, byte priority) {
        HttpDispatcher httpDispatcher = HttpDispatcher.getInstance(AppContext.getContext());
        return httpDispatcher.send(paramEntity, response, cb, priority);
    }
}

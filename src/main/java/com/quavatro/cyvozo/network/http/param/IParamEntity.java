package com.quavatro.cyvozo.network.http.param;

/**
 * A request: its class carries {@code RequestBuilder.RequestConfig}, its fields are the params.
 */
public interface IParamEntity {
}

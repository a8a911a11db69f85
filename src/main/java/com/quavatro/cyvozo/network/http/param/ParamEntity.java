/*
 * Request parameter base that implements IParamEntity and carries one optional URL.
 */
package com.quavatro.cyvozo.network.http.param;

/**
 * requestUrl is used when the request's type names no configured URL.
 */
public class ParamEntity implements IParamEntity {
    public String requestUrl;
}

/*
 * Adds a raw byte array, meant as the request body, to the URL-carrying request base.
 */
package com.quavatro.cyvozo.network.http.param;

/**
 * A request whose bytes are POSTed as the body.
 */
public class ParamByteEntity extends ParamEntity {
    public byte[] bytes;
}

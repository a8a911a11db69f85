/*
 * Base for parsed response bodies: subclasses implement parse, and the outcome fields are public
 * state that the caller fills in around that call.
 */
package com.quavatro.cyvozo.network.http.response;

import org.json.JSONObject;

/**
 * A response body. The dispatcher sets isSuccess when parse succeeds and the body's dm_error is 0;
 * otherwise errorCode and errorMessage say why.
 */
public abstract class BaseResponse {
    public boolean isSuccess;
    public int errorCode;
    public String errorMessage;

    /**
     * @param body the raw body
     * @param json the body as JSON, or null when it is not a JSON object
     * @return whether the body was understood
     */
    public abstract boolean parse(String body, JSONObject json);

    /**
     * Returns the field as last assigned; it is false until something sets it.
     */
    public boolean isSuccess() {
        return isSuccess;
    }
}

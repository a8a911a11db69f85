/*
 * An immutable pair of a page message's method name and its params string, both set once in the
 * constructor.
 */
package com.sytenia.yimi.web.model;

/**
 * A page's YMFlutter.postMessage({message, data}), posted on the default EventBus.
 */
public class JsMessageEvent {
    public final String method;
    public final String params;

    public JsMessageEvent(String method, String params) {
        this.method = method;
        this.params = params;
    }
}

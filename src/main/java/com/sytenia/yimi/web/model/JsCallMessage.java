/*
 * An event that holds one script string for the page to run.
 */
package com.sytenia.yimi.web.model;

/**
 * Posted on the default EventBus; the open H5 page runs script ("javascript:...").
 */
public class JsCallMessage {
    public String script;
}

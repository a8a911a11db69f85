package com.sytenia.yimi.web.model;

/**
 * Posted on the default EventBus to close the open H5 page.
 */
public class CloseWebViewEvent {
}

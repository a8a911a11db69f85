/*
 * Turns remote debugging of WebView contents on or off for the whole app process, following
 * AppContext.isDebug().
 */
package com.sytenia.yimi.web.utils;

import android.webkit.WebView;

import com.quavatro.cyvozo.base.utils.AppContext;

/**
 * Settings applied to every InKeWebView: pages are debuggable in debug builds.
 */
public final class WebViewCustomizer {
    private WebViewCustomizer() {
    }

    public static void customize(WebView webView) {
        WebView.setWebContentsDebuggingEnabled(AppContext.isDebug());
    }
}

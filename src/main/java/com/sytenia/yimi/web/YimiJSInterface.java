/*
 * Bridge object that page scripts call as postMessage with a JSON string. It forwards the message
 * and data fields as a JsMessageEvent on the default EventBus.
 */
package com.sytenia.yimi.web;

import android.annotation.SuppressLint;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.sytenia.yimi.web.model.JsMessageEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class YimiJSInterface {
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    @Keep
    public void postMessage(String message) {
        // Null or empty input posts nothing.
        if (TextUtils.isEmpty(message)) return;
        try {
            JSONObject jsonObject = new JSONObject(message);
            // optString returns an empty string for missing keys, so {"message":"x"} posts name x
            // with empty data. Malformed JSON is only logged.
            String msgName = jsonObject.optString("message");
            String data = jsonObject.optString("data");
            EventBus.getDefault().post(new JsMessageEvent(msgName, data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Holds the settings a caller fills in before starting tracking, as public mutable fields, and
 * renders them as a JSON string for logging. Text fields default to empty strings, so an unset
 * field is written as "" rather than left out of the JSON.
 */
package com.quavatro.cyvozo.autotrack;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于调用工具库时传参，包装所有可配置的属性
 */
public class AutoTrackConfig {
    public String appid = "";
    public String biz = "";
    public String cv   = "";
    public String lc   = "";
    public String uid   = "";//用户id
    public String cc   = "";
    public String devi   = "";
    public String smid = "";
    /**
     * Defaults to 0. The manager rejects negative values at init, and 0 makes it fall back to
     * AutoTrackConstants.DEFAULT_RETRY_INTERVAL. Whether the value is above 0 also picks the last
     * flag passed when click events are sent.
     */
    public int retryInterval;//重试的检测间隔时间（单位：秒）
    public String uploadUrl = "";
    public String configUrl = "";
    public String appToken = "";
    public String userToken = "";
    public boolean debuggable = false;

    /**
     * extras and httpClient start as null, and toString writes them only when set. A non-null
     * OkHttpClient is used by the manager in place of a context-built network setup.
     */
    public HashMap<String, String> extras;
    public OkHttpClient httpClient;

    @Override
    public String toString() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", appid);
            jsonObject.put("cv", cv);
            jsonObject.put("lc", lc);
            jsonObject.put("uid", uid);
            jsonObject.put("cc", cc);
            jsonObject.put("devi", devi);
            jsonObject.put("smid", smid);
            jsonObject.put("retryInterval", retryInterval);
            jsonObject.put("uploadUrl", uploadUrl);
            jsonObject.put("configUrl", configUrl);
            jsonObject.put("appToken", appToken);
            jsonObject.put("userToken", userToken);
            jsonObject.put("biz", biz);

            if(extras != null){
                // The map is stored as its toString text, such as "{k=v}", not as a nested JSON
                // object.
                jsonObject.put("extras", extras.toString());
            }

            if(httpClient != null){
                jsonObject.put("httpClient", httpClient.toString());
            }
        } catch (JSONException e) {
            // On a JSON error the trace is printed and the fields already added are still
            // returned.
            ThrowableExtension.printStackTrace(e);
        }

        return jsonObject.toString();
    }
}

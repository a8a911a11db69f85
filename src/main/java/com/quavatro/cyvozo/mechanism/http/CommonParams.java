/*
 * Holds the shared request parameters sent with HTTP calls and renders them three ways: a query
 * string from toString, a plain map from toMap and an HttpParams from toHttpParams. All three use
 * the same 25 short keys, such as lc for language and uid for userId. Only toString URL-encodes
 * values, and it takes the user agent from DeviceConfig and vv from SDKToolkit instead of the
 * userAgent and sdkVersion fields. Callers fill the public fields before rendering, and nothing
 * here checks them.
 */
package com.quavatro.cyvozo.mechanism.http;

import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.DeviceConfig;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CommonParams {
    public String language; //系统语言
    public String clientVersion; //客户端版本号
    public String countryCode; //国家码
    public String userAgent; //user-agent
    public String userId; //用户id
    public String sessionId; //该次会话的session id
    public String eventId; //事件追踪id
    public String messageSessionId; //消息同步session id
    public String deviceId; //国际移动设备标识
    public String simIccId; //sim卡ID
    public String connectionType; //连接类型
    public String appId; //app id
    public String sdkVersion; //sdk版本号
    public String mobileTerminalId;
    public String mtxId; //mlink-txid
    public String protocol;
    public String smId;
    public String logId;
    public String osVersion; // android version
    public String cpuInfo;
    public String ramInfo;
    /**
     * This field and sourceInfo default to empty, so if they are never set the ndid and
     * source_info pairs render as empty values rather than the text null.
     */
    public String networkDeviceId = "";
    public String sourceInfo = "";
    public String appName = "yimi";
    public String oaId;

    @Override
    public String toString() {
        // Builds key=value pairs joined by &, with no & after the last pair (oaid); a null field
        // that is appended directly shows as the text null, e.g. an unset userId gives uid=null.
        StringBuffer sb = new StringBuffer();
        sb.append("lc=").append(language).append("&");
        sb.append("cv=").append(clientVersion).append("&");
        sb.append("cc=").append(countryCode).append("&");
        // ua is built from DeviceConfig.userAgent with its spaces stripped, not from the userAgent
        // field that toMap and toHttpParams send.
        sb.append("ua=").append(encodedUserAgent()).append("&");
        sb.append("uid=").append(userId).append("&");
        sb.append("sid=").append(sessionId).append("&");
        sb.append("evid=").append(eventId).append("&");
        sb.append("msid=").append(messageSessionId).append("&");
        sb.append("meid=").append(deviceId).append("&");
        sb.append("icc=").append(simIccId).append("&");
        sb.append("conn=").append(connectionType).append("&");
        // vv is read from SDKToolkit.Version() at call time, while the other two forms send the
        // sdkVersion field.
        sb.append("vv=").append(SDKToolkit.Version()).append("&");
        sb.append("aid=").append(appId).append("&");
        sb.append("osversion=").append(osVersion).append("&");
        // Only ua, mtid, mtxid, smid, logid and oaid are URL-encoded; every other value is
        // appended as it is.
        sb.append("mtid=").append(urlEncode(mobileTerminalId)).append("&");
        sb.append("mtxid=").append(urlEncode(mtxId)).append("&");
        sb.append("proto=").append(protocol).append("&");
        sb.append("smid=").append(urlEncode(smId)).append("&");
        sb.append("logid=").append(urlEncode(logId)).append("&");
        sb.append("cpu=").append(cpuInfo).append("&");
        sb.append("ram=").append(ramInfo).append("&");
        sb.append("ndid=").append(networkDeviceId).append("&");
        sb.append("source_info=").append(sourceInfo).append("&");
        sb.append("app_name=").append(appName).append("&");
        sb.append("oaid=").append(urlEncode(oaId));
        return sb.toString();
    }

    public Map toMap() {
        // Values go in raw and unencoded, and a null field is stored as a null entry under its
        // key.
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("lc", language);

        m.put("cv", clientVersion);

        m.put("cc", countryCode);

        m.put("ua", userAgent);

        m.put("uid", userId);

        m.put("sid", sessionId);

        m.put("evid", eventId);

        m.put("msid", messageSessionId);

        m.put("meid", deviceId);

        m.put("icc", simIccId);

        m.put("conn", connectionType);

        m.put("vv", sdkVersion);

        m.put("aid", appId);

        m.put("osversion", osVersion);


        m.put("proto", protocol);

        m.put("smid", smId);

        m.put("oaid", oaId);

        m.put("mtid", mobileTerminalId);

        m.put("mtxid", mtxId);

        m.put("logid", logId);

        m.put("cpu", cpuInfo);

        m.put("ram", ramInfo);

        m.put("ndid", networkDeviceId);

        m.put("source_info", sourceInfo);

        m.put("app_name", appName);
        return m;

    }

    /**
     * 获得公参
     */
    public HttpParams toHttpParams() {
        // Same keys and raw field values as toMap, packed into the parameter type used by the HTTP
        // layer.
        HttpParams p = new HttpParams();

        p.put("lc", language);
        p.put("cv", clientVersion);
        p.put("cc", countryCode);
        p.put("ua", userAgent);
        p.put("uid", userId);

        p.put("sid", sessionId);

        p.put("evid", eventId);

        p.put("msid", messageSessionId);

        p.put("meid", deviceId);

        p.put("icc", simIccId);

        p.put("conn", connectionType);

        p.put("vv", sdkVersion);

        p.put("aid", appId);

        p.put("osversion", osVersion);


        p.put("proto", protocol);

        p.put("smid", smId);

        p.put("oaid", oaId);

        p.put("mtid", mobileTerminalId);

        p.put("mtxid", mtxId);

        p.put("logid", logId);

        p.put("cpu", cpuInfo);

        p.put("ram", ramInfo);

        p.put("ndid", networkDeviceId);

        p.put("source_info", sourceInfo);

        p.put("app_name", appName);
        return p;
    }


    /**
     * Uses UTF-8 form encoding, so a space becomes +; if encoding throws, the source is logged and
     * returned unencoded.
     */
    private String urlEncode(String source) {
        String result = source;
        try {
            result = URLEncoder.encode(result, "UTF-8");
        } catch (Exception e) {
            AppLogger.error("paramEncoder Error:%s", source);
        }

        return result;
    }

    /**
     * Spaces are removed before encoding so none turn into +; the empty default is returned only
     * when UTF-8 is reported unsupported.
     */
    private String encodedUserAgent() {
        String userAgent = "";
        try {
            userAgent = URLEncoder.encode(DeviceConfig.userAgent.replace(" ", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLogger.error("getUaEncoder Error");
        }
        return userAgent;
    }
}

/*
 * Answers the player's questions about a stream. setParseUrl keeps one parsed URL in shared static
 * state, and the query-reading getters (getKronosSlot, getNeedOptimize) answer from the URL stored
 * last, so it must be called for each stream before them. The other getters return fixed values.
 * The URL helpers parse the string they are given and leave the stored URL alone. Log lines go to
 * the single registered listener.
 */
package com.quavatro.meelivevideo.utilities;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.AppContext;

/**
 * The SDK's settings for a stream. setParseUrl takes the stream URL whose "ik..." query parameters the
 * getters then read; without them every getter gives the plain CDN default (no chase, software decode, no
 * link path, no optimising).
 */
public final class SDKToolkit {
    private static final String VERSION = "1.0.0";
    private static LogListener logListener;
    /**
     * Starts as Uri.EMPTY rather than null, so the getters work before any setParseUrl call and
     * simply find no parameters.
     */
    private static Uri parsedUrl = Uri.EMPTY;

    public interface LogListener {
        void onSDKLog(String log);
    }

    private SDKToolkit() {
    }

    public static String Version() {
        return VERSION;
    }

    public static String getHardwareString() {
        return Build.HARDWARE;
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    /** Hands an SDK log line to the listener, if one is set. */
    public static void log(String line) {
        // The field is read once into a local, so a listener cleared on another thread between the
        // check and the call cannot lead to a call on null.
        LogListener listener = logListener;
        if (listener != null) {
            listener.onSDKLog(line);
        }
    }

    public static Context getApplicationContext() {
        return AppContext.getContext();
    }

    /** Returns false for an empty URL or one without a scheme; the getters then read no parameters. */
    public static boolean setParseUrl(String url) {
        // The stored URL is replaced even when false is returned, so a bad URL also drops the
        // previous stream's parameters.
        parsedUrl = TextUtils.isEmpty(url) ? Uri.EMPTY : Uri.parse(url);
        return parsedUrl.getScheme() != null;
    }

    private static String parameter(String name) {
        // getQueryParameter throws on an opaque URI such as "mailto:x", so such a URI is treated
        // as having no parameters.
        return parsedUrl.isHierarchical() ? parsedUrl.getQueryParameter(name) : null;
    }

    /** The last path segment: "krns://host/42_1?&ikKnSlot=0" gives "42_1". Never null. */
    public static String getKrnsRoomID(String url) {
        String segment = TextUtils.isEmpty(url) ? null : Uri.parse(url).getLastPathSegment();
        return segment == null ? "" : segment;
    }

    /** The Kronos slot from "ikKnSlot", 0 when absent and -1 when not a number. */
    public static int getKronosSlot() {
        // ikKnSlot=3 gives 3, an empty "ikKnSlot=" counts as absent and gives 0, and ikKnSlot=x
        // gives -1.
        String slot = parameter("ikKnSlot");
        if (TextUtils.isEmpty(slot)) {
            return 0;
        }
        try {
            return Integer.parseInt(slot);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean getNeedOptimize() {
        // Only the exact value "1" turns this on; "true" or "01" leave it off.
        return "1".equals(parameter("ikOp"));
    }

    public static float getSlowChaseRate() {
        return 1.0f;
    }

    public static float getFastChaseRate() {
        return 1.0f;
    }

    public static int getMinDelayForChase() {
        return 0;
    }

    public static int getMaxDelayForChase() {
        return 0;
    }

    public static int getDecoderMode() {
        return 0;
    }

    public static int getIntValue(int key) {
        return 0;
    }

    public static int getPullHevc() {
        return 0;
    }

    /** Above 0 selects the Zego link; CDN streams have none. */
    public static int getLinkPath() {
        return 0;
    }

    /** For a link path ".../<link type>/<stream id>", the stream id. */
    public static String getStreamId(String path) {
        // For "/mlinkm/abc" this returns the last segment, "abc"; a path with no segments gives
        // "".
        String segment = Uri.parse(path).getLastPathSegment();
        return segment == null ? "" : segment;
    }

    /** For a link path ".../<link type>/<stream id>", the link type (such as "mlinkm"). */
    public static String getRoomId(String path) {
        java.util.List<String> segments = Uri.parse(path).getPathSegments();
        // "/mlinkm/abc" splits into [mlinkm, abc] and the second-last, "mlinkm", is returned; a
        // path with one segment or none gives "".
        return segments.size() < 2 ? "" : segments.get(segments.size() - 2);
    }

    public static int getAlScale() {
        return 0;
    }

    public static int getNeedFastPull() {
        return 0;
    }

    public static String getUrlHost(String url) {
        // An empty URL, or one with no host, gives "" rather than null.
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /** "flag|url|ip" for a stream with a known faster server; none is known, so "". */
    public static String getFastServerInfo(String url) {
        return "";
    }
}

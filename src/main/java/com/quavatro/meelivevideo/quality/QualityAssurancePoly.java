/*
 * Gathers quality figures for one playback into a JSON record through setters that overwrite keys.
 * On each submit it writes the whole record as one line to the SDK log, prefixed by the log type
 * and the submit kind. The record is kept across submits until resetData replaces it, so later
 * submits repeat earlier keys.
 */
package com.quavatro.meelivevideo.quality;

import com.quavatro.meelivevideo.LogcatHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects a player's quality figures and writes each submitted record to the SDK log, tagged with the log
 * type (512 live, 4096 VOD, 768 short video...).
 */
public class QualityAssurancePoly {
    private int logType;
    /**
     * resetData replaces this record rather than clearing it, and every setter writes into
     * whichever record is current.
     */
    private JSONObject record = new JSONObject();

    public void changeLogType(int type) {
        logType = type;
    }

    private void put(String key, Object value) {
        try {
            // A repeated key overwrites its earlier value: server_ip is set by three setters, and
            // the last call wins.
            record.put(key, value);
        } catch (JSONException e) {
            // only non-finite numbers are refused; none are put
        }
    }

    private void submit(String kind) {
        // With logType 4096 and kind "normal", the line starts "qa 4096 normal: " followed by the
        // record's JSON text.
        LogcatHelper.getInstance(null).addLogString("qa " + logType + " " + kind + ": " + record);
    }

    public void resetData() {
        record = new JSONObject();
    }

    public void setStartTimeNode() {
        put("start_time", System.currentTimeMillis());
    }

    public void setStreamURL(boolean fastServer, String streamUrl, String finalUrl, String serverIp, boolean optimized) {
        put("fast_server", fastServer);
        put("stream_url", streamUrl);
        put("final_url", finalUrl);
        put("server_ip", serverIp);
        put("optimized", optimized);
    }

    public void submitPlayerOpenInfo() {
        submit("open");
    }

    public void setCdnCacheInfo(long httpCode, long afterIo, long s2, long bitrate, long fps, long predTime) {
        // Six values joined by commas in argument order, such as 200,10,20,800,25,5.
        put("cdn_cache", httpCode + "," + afterIo + "," + s2 + "," + bitrate + "," + fps + "," + predTime);
    }

    public void submitNormalInfo() {
        submit("normal");
    }

    public void setConnectionFinish() {
        put("connected_time", System.currentTimeMillis());
    }

    public void setVideoSize(int width, int height) {
        // Stored as text, such as 1280x720.
        put("video_size", width + "x" + height);
    }

    public void submitExceptionInfo() {
        submit("exception");
    }

    public void setServerIP(String ip) {
        put("server_ip", ip);
    }

    public void setPlayerOpenDetailTimeInfo(String detail) {
        put("open_detail", detail);
    }

    /**
     * Each stall overwrites stall_start and raises stalls by one, with optInt giving 0 when the
     * key is absent. The third call since the last reset stores 3.
     */
    public void setInteruption() {
        put("stall_start", System.currentTimeMillis());
        put("stalls", record.optInt("stalls") + 1);
    }

    /**
     * Only the latest stall's end is kept.
     */
    public void setContinue() {
        put("stall_end", System.currentTimeMillis());
    }

    public void setStreamBitrate(int bitrate, int audioCache) {
        put("stream_bitrate", bitrate);
        put("audio_cache", audioCache);
    }

    public void setNetworkBitrate(int bitrate) {
        put("network_bitrate", bitrate);
    }

    public void setVideoBitrate(int bitrate) {
        put("video_bitrate", bitrate);
    }

    public void setKronosPlayInfo(String info) {
        put("kronos", info);
    }

    public void setPowerInfoDiffTime(int time) {
        put("power_diff", time);
    }

    public void setPowerInfoBuffTime(int time) {
        put("power_buff", time);
    }

    public void setShortVideoDownloadInfo(String serverIp, String speed, String size, String vid, String uid) {
        put("server_ip", serverIp);
        put("speed", speed);
        put("size", size);
        put("vid", vid);
        put("uid", uid);
    }

    public void setShortVideoPlayInfo(String bitrate, String duration) {
        put("bitrate", bitrate);
        put("duration", duration);
    }

    public void setShortVideoPlayCacheDuration(String downloadTime) {
        put("download_time", downloadTime);
    }

    public void submitShortVideoInfo() {
        submit("short_video");
    }
}

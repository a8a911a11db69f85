/*
 * Groups the callback interfaces through which playback and publishing report: events as ints,
 * cache download progress and error codes for each url, rotation and size changes, cache info
 * text, SEI payloads and SenseTime human-action data. It holds no listener instances except one
 * static human-action listener, which a getter exposes.
 */
package com.quavatro.meelivevideo;

import com.sensetime.stmobile.model.STHumanAction;

import java.nio.ByteBuffer;

/**
 * The listeners a VideoPlayer reports to. EventListener receives the event ids listed on VideoPlayer's
 * message handlers (602 first frame, 110 buffering, 19 completion, 3 error...).
 */
public class VideoEvent {
    /**
     * Static, so one value is shared by every player in the process rather than set per instance.
     */
    private static HumanActionDataListener humanActionDataListener;

    public interface EventListener {
        void onVideoEvent(int event);
    }

    public interface CacheDownloadProEventListener {
        void onCacheVideoDownloadEvent(int arg1, int progress, String url);
    }

    public interface CacheDownloadErrorCodeEventListener {
        void onCacheVideoDownloadErrorCodeEvent(int arg1, int errorCode, String url);
    }

    public interface VideoRotationChangedEventListener {
        void OnVideoRotationChangedDegree(int degree);
    }

    public interface VideoSizeChangedListener {
        void OnVideoSizeChanged(int width, int height);
    }

    public interface CacheDownloadInfoEventListener {
        void OnCacheDownloadInfoEventListener(String info, String vid);
    }

    public interface VideoPlayerSeiInfoEventListener {
        void onSeiInfo(int seiType, int seiSize, ByteBuffer seiData);
    }

    public interface HumanActionDataListener {
        void onGetHumanActionData(STHumanAction humanAction);
    }

    public static HumanActionDataListener getHumanActionDataListener() {
        return humanActionDataListener;
    }
}

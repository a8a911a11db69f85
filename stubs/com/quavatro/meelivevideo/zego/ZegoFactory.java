// Zego stand-in (Zego's live SDK is a device/streaming SDK that no registry serves): one wrapper per link
// type that keeps the room and the streams started on it. It receives no media, so its
// streams report sound level 0 and no events.
package com.quavatro.meelivevideo.zego;

import android.content.Context;
import android.view.Surface;

import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.zego.interfaces.IZegoSaber;
import com.quavatro.meelivevideo.zego.util.ZegoLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ZegoFactory {
    private static final Map<Integer, IZegoSaber> WRAPPERS = new HashMap<>();

    public static synchronized IZegoSaber getZegoWrapper(int linkType) {
        IZegoSaber wrapper = WRAPPERS.get(linkType);
        if (wrapper == null) {
            wrapper = new ZegoSaber();
            WRAPPERS.put(linkType, wrapper);
        }
        return wrapper;
    }

    private static class ZegoSaber implements IZegoSaber {
        private final Set<String> playing = new HashSet<>();
        private String roomId;

        public void setOriginUrl(String url) {
        }

        public void setAlScale(int scale) {
        }

        public void setPlayerEventCallback(VideoEvent.EventListener listener, String streamId) {
        }

        public void initSDK(Context context, int linkPath) {
            ZegoLog.i("init, link path " + linkPath);
        }

        public void setPlayViewFor(Surface surface, String linkType, String streamId) {
        }

        public void setIsFastPull(int fastPull) {
        }

        public String getUID() {
            return "";
        }

        public synchronized void loginRoom(String roomId, String streamId, int role) {
            this.roomId = roomId;
        }

        public synchronized void startPlay(String streamId) {
            playing.add(streamId);
        }

        public synchronized boolean isPlayingStream(String streamId) {
            return playing.contains(streamId);
        }

        public synchronized void stopPlay(String streamId) {
            playing.remove(streamId);
        }

        public synchronized void logoutRoom() {
            ZegoLog.i("logout " + roomId);
            roomId = null;
            playing.clear();
        }

        public void setVolume(String streamId, int volume) {
        }

        public int getSoundLevelOfStream(String streamId) {
            return 0;
        }
    }
}

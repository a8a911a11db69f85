// Part of the Zego stand-in (Zego's live SDK is a device/streaming SDK that no registry serves): the
// player's view of a Zego link.
package com.quavatro.meelivevideo.zego.interfaces;

import android.content.Context;
import android.view.Surface;

import com.quavatro.meelivevideo.VideoEvent;

public interface IZegoSaber {
    void setOriginUrl(String url);

    void setAlScale(int scale);

    void setPlayerEventCallback(VideoEvent.EventListener listener, String streamId);

    void initSDK(Context context, int linkPath);

    void setPlayViewFor(Surface surface, String linkType, String streamId);

    void setIsFastPull(int fastPull);

    String getUID();

    void loginRoom(String roomId, String streamId, int role);

    void startPlay(String streamId);

    boolean isPlayingStream(String streamId);

    void stopPlay(String streamId);

    void logoutRoom();

    void setVolume(String streamId, int volume);

    int getSoundLevelOfStream(String streamId);
}

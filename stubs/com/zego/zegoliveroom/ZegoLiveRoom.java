// Stand-in for the Zego SDK's ZegoLiveRoom: no preview mirror to set and no microphone, so the
// capture sound level is 0.
package com.zego.zegoliveroom;

public class ZegoLiveRoom {
    public boolean enablePreviewMirror(boolean enable) {
        return true;
    }

    public float getCaptureSoundLevel() {
        return 0f;
    }
}

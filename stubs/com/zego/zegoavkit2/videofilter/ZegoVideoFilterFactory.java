// Stand-in for the Zego SDK's ZegoVideoFilterFactory (a device video SDK, not served).
package com.zego.zegoavkit2.videofilter;

public abstract class ZegoVideoFilterFactory {
    public abstract ZegoVideoFilter create();

    public abstract void destroy(ZegoVideoFilter filter);
}

// Stand-in for the Zego SDK's ZegoExternalVideoFilter: the SDK's capture side creates the registered
// factory's filter on the first frame, runs each frame (a GL texture) through it and takes back what
// the filter hands to its client; stopping destroys the filter.
package com.zego.zegoavkit2.videofilter;

public final class ZegoExternalVideoFilter {
    private static ZegoVideoFilterFactory factory;
    private static ZegoVideoFilter filter;
    private static int output;

    private ZegoExternalVideoFilter() {
    }

    public static synchronized void setVideoFilterFactory(ZegoVideoFilterFactory videoFilterFactory, int channel) {
        stop();
        factory = videoFilterFactory;
    }

    /** Runs one captured frame through the filter; returns the texture it handed back. */
    public static synchronized int processFrame(int textureId, int width, int height, long timestamp100n) {
        if (factory == null) {
            return textureId;
        }
        if (filter == null) {
            filter = factory.create();
            filter.allocateAndStart(new ZegoVideoFilter.Client() {
                @Override
                public void destroy() {
                }

                @Override
                public void onProcessCallback(int texture, int w, int h, long ts) {
                    output = texture;
                }
            });
        }
        output = textureId;
        filter.onProcessCallback(textureId, width, height, timestamp100n);
        return output;
    }

    public static synchronized void stop() {
        if (filter != null) {
            filter.stopAndDeAllocate();
            factory.destroy(filter);
            filter = null;
        }
    }
}

// Stand-in for the Zego SDK's ZegoVideoFilter: a filter the SDK hands each captured frame to.
package com.zego.zegoavkit2.videofilter;

import android.graphics.SurfaceTexture;

import java.nio.ByteBuffer;

public abstract class ZegoVideoFilter {
    /** Where a filter hands its processed frames back to the SDK. */
    public interface Client {
        void destroy();

        void onProcessCallback(int textureId, int width, int height, long timestamp100n);
    }

    protected abstract void allocateAndStart(Client client);

    protected abstract void stopAndDeAllocate();

    protected abstract int supportBufferType();

    protected abstract int dequeueInputBuffer(int width, int height, int stride);

    protected abstract ByteBuffer getInputBuffer(int index);

    protected abstract void queueInputBuffer(int index, int width, int height, int stride, long timestamp100n);

    protected abstract SurfaceTexture getSurfaceTexture();

    protected abstract void onProcessCallback(int textureId, int width, int height, long timestamp100n);
}

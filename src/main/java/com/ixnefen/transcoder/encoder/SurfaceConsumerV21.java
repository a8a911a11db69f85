/*
 * Surface-input consumer for API 21 built on ThreadedMediaCodecConsumer: createEncoder builds a
 * SurfaceEncoderV21 with a codec profile fixed at construction, and getEncoderSurface exposes that
 * encoder's surface.
 */
package com.ixnefen.transcoder.encoder;

import android.annotation.TargetApi;
import android.view.Surface;

import com.ixnefen.transcoder.utils.Clock;

@TargetApi(21)
public class SurfaceConsumerV21 extends ThreadedMediaCodecConsumer {

    /**
     * Passed only to SurfaceEncoderV21.create whenever the base class asks for a new encoder.
     */
    private final int profile;

    public SurfaceConsumerV21(Clock clock, SecondaryFrameConsumer.FrameConsumerOptions frameConsumerOptions,
                            com.ixnefen.third_party.EglSurface.EglSharedContext sharedContext, VideoEncoder2.EncoderOptions encoderOptions,
                            boolean swapSize, boolean flipVertical, int profile) {
        super(clock, frameConsumerOptions, sharedContext, encoderOptions, swapSize, flipVertical);
        this.profile = profile;
    }

    @Override
    protected VideoEncoder2 createEncoder(VideoEncoder2.EncoderOptions encoderOptions, SecondaryFrameConsumer.FrameConsumerOptions secondaryOptions) {
        // The I-frame interval is scaled by 1000 and truncated, so 1.5 gives 1500.
        return SurfaceEncoderV21.create(encoderOptions, width, height, secondaryOptions.getFps(),
                secondaryOptions.getBitRate(), secondaryOptions.getBitRateMode(), (int) (secondaryOptions.getIFrameInterval() * 1000), profile);
    }

    @Override
    public Surface getEncoderSurface() {
        VideoEncoder2 encoder = this.encoder;
        // Returns null until an encoder exists; the cast holds because createEncoder builds only
        // SurfaceEncoderV21.
        return encoder == null ? null : ((SurfaceEncoderV21) encoder).getSurface();
    }

    @Override
    protected boolean hasPendingOutput() {
        // Unlike the API 19 variant, this one always reports no pending output.
        return false;
    }
}

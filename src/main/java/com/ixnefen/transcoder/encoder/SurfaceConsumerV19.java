/*
 * Surface-input consumer for API 19 built on ThreadedMediaCodecConsumer: createEncoder builds a
 * SurfaceEncoderV19 from the frame-consumer options, and getEncoderSurface exposes that encoder's
 * input surface.
 */
package com.ixnefen.transcoder.encoder;

import android.annotation.TargetApi;
import android.view.Surface;

import com.ixnefen.transcoder.utils.Clock;

@TargetApi(19)
public class SurfaceConsumerV19 extends ThreadedMediaCodecConsumer {

    public SurfaceConsumerV19(Clock clock, SecondaryFrameConsumer.FrameConsumerOptions frameConsumerOptions,
                              com.ixnefen.third_party.EglSurface.EglSharedContext sharedContext, VideoEncoder2.EncoderOptions encoderOptions,
                              boolean swapSize, boolean flipVertical) {
        super(clock, frameConsumerOptions, sharedContext, encoderOptions, swapSize, flipVertical);
    }

    @Override
    protected VideoEncoder2 createEncoder(VideoEncoder2.EncoderOptions encoderOptions, SecondaryFrameConsumer.FrameConsumerOptions frameConsumerOptions) {
        // The I-frame interval is scaled by 1000 and truncated, so 2.5 gives 2500.
        return SurfaceEncoderV19.create(encoderOptions, width, height, frameConsumerOptions.getFps(),
                frameConsumerOptions.getBitRate(), frameConsumerOptions.getBitRateMode(), (int) (frameConsumerOptions.getIFrameInterval() * 1000));
    }

    @Override
    public Surface getEncoderSurface() {
        VideoEncoder2 encoder = this.encoder;
        // Returns null until an encoder exists; the cast holds because createEncoder builds only
        // SurfaceEncoderV19.
        return encoder == null ? null : ((SurfaceEncoderV19) encoder).getInputSurface();
    }

    @Override
    protected boolean hasPendingOutput() {
        // This variant always reports pending output to the base class.
        return true;
    }
}

/*
 * A RecEncCapture fixed to type 2, passing every other setting through unchanged.
 */
package com.ixnefen.transcoder.source;

import com.ixnefen.transcoder.utils.Clock;

public class MicAudioSource extends RecEncCapture {
    public MicAudioSource(int sampleRate, int channel, boolean useAEC, boolean useAGC, boolean needPcmAmplitude, Clock clock) {
        super(2, sampleRate, channel, useAEC, useAGC, needPcmAmplitude, clock);
    }
}

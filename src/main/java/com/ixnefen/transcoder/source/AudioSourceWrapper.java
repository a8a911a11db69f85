/*
 * Adapts a RecEncCapture to the AudioSourceBase interface, so the rest of the transcoder can drive
 * audio capture like any other source. The constructor picks the capture class from audioType. It
 * passes that class the sample rate, channel count and amplitude flag from the SourceFormat, plus
 * the AEC flag, mix flag and clock. Lifecycle, mute, enable, amplitude and encoder-state calls go
 * straight to that capture, while removing an encoder or sink updates both the capture and the
 * base class's own lists.
 */
package com.ixnefen.transcoder.source;

import com.ixnefen.transcoder.PslStreamingCallback;
import com.ixnefen.transcoder.TranscoderConfigV2;
import com.ixnefen.transcoder.sink.StreamSink;
import com.ixnefen.transcoder.encoder.MediaEncoder;
import com.ixnefen.transcoder.utils.Clock;

import java.util.List;

public class AudioSourceWrapper extends AudioSourceBase {
    private final RecEncCapture recEncCapture;

    public AudioSourceWrapper(int audioType, int clientId, int sourceId, int muxerId,
            boolean useAec, TranscoderConfigV2.SourceFormat format, boolean isMix, Clock clock) {
        super(clientId, sourceId, muxerId, format);
        // Type 3 selects JointAudioCapture and type 4 selects PublicAudioCapture; every other
        // value falls back to MicAudioSource, so the final field is always assigned.
        switch (audioType) {
            case 3:
                recEncCapture = new JointAudioCapture(format.audioSampleRate(), format.audioChannelNum(), useAec, isMix,
                        format.enableAudioAmplitude(), clock);
                break;
            case 4:
                recEncCapture = new PublicAudioCapture(format.audioSampleRate(), format.audioChannelNum(), useAec, isMix,
                        format.enableAudioAmplitude(), clock);
                break;
            default:
                recEncCapture = new MicAudioSource(format.audioSampleRate(), format.audioChannelNum(), useAec, isMix,
                        format.enableAudioAmplitude(), clock);
                break;
        }
    }

    @Override
    public int start() {
        return recEncCapture.start();
    }

    @Override
    public void stop() {
        recEncCapture.stop();
    }

    @Override
    public void destroy() {
        recEncCapture.stop();
    }

    @Override
    public boolean removeEncoder(MediaEncoder encoder) {
        // The capture is told by encoder id first, then the base class removes the encoder, and
        // its result is what the caller gets.
        recEncCapture.removeEncoder(encoder.getEncoderId());
        return super.removeEncoder(encoder);
    }

    @Override
    public void setAudioMute(boolean mute) {
        recEncCapture.setMute(mute);
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        recEncCapture.setEnabled(enabled);
    }

    @Override
    public void setAmplitudeEnabled(boolean enabled) {
        recEncCapture.enableAmplitude(enabled);
    }

    @Override
    public int getAudioEncoderState() {
        return recEncCapture.getEncoderState();
    }

    @Override
    public void removeSink(StreamSink sink) {
        super.removeSink(sink);
        // The capture identifies a sink by both its sink id and its track id.
        recEncCapture.removeSink(sink.getSinkId(), sink.getTrackId());
    }

    /** Lets the capture feed a native encoder for these sinks. */
    public void bindNativeEncoder(long handle, List<Integer> sinkIds) {
        recEncCapture.bindEncoder(handle, sinkIds);
    }

    /**
     * Passes the audio encoder config on to the capture.
     */
    public void setAudioEncoderConfig(PslStreamingCallback.Cmd.AEConfig cfg, List<Integer> idsOfReopenedEncoders) {
        recEncCapture.setEncoderConfig(cfg, idsOfReopenedEncoders);
    }
}

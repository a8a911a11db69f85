/*
 * Defines the frame-processing contract that a host video pipeline drives. It covers one-time
 * setup (context handle, frame parameters, GL and common contexts), per-frame calls that take raw
 * frame bytes plus a texture id and return a texture id, human-action detection queries, and
 * teardown through release. FrameProcessorAdapter gives every method an inert default, so an
 * implementation overrides only the calls it needs.
 */
package sensetime;

import com.quavatro.meelivevideo.thirdparty.ISuperServerProxy;
import com.sensetime.stmobile.model.STHumanAction;

/**
 * Extends ISuperServerProxy, so an implementation can be passed wherever that type is expected.
 */
public interface FrameProcessor extends ISuperServerProxy {

    /**
     * Each default returns 0, null or false, or does nothing, and ignores its arguments.
     * processInt also returns 0 rather than the value it is given.
     */
    public static abstract class FrameProcessorAdapter implements FrameProcessor {
        @Override
        public int processInt(int value) {
            return 0;
        }

        @Override
        public int processFrame(byte[] frameData, int texture) {
            return 0;
        }

        @Override
        public int processFrameWithFlag(byte[] frameData, int texture, boolean useTexture) {
            return 0;
        }

        @Override
        public STHumanAction getHumanAction() {
            return null;
        }

        @Override
        public STHumanAction detectHumanAction(byte[] frameData) {
            return null;
        }

        @Override
        public void setParamInt(int key, int value) {
        }

        @Override
        public void setContextHandle(ContextHandle contextHandle) {
        }

        @Override
        public void initParams(FrameParams frameParams) {
        }

        @Override
        public void initGlContext(FrameParams frameParams) {
        }

        @Override
        public boolean isDetectEnabled() {
            return false;
        }

        @Override
        public void initCommonContext(FrameParams frameParams) {
        }

        @Override
        public void setHumanDetectEnabled(boolean enabled) {
        }

        @Override
        public boolean isEffectReady() {
            return false;
        }

        @Override
        public void release() {
        }
    }

    int processInt(int value);

    /**
     * Returns a texture id; in the shipped implementation this is the id to use for rendering
     * after processing.
     */
    int processFrame(byte[] frameData, int texture);

    /**
     * The flag selects whether a positive texture id is handed on for texture processing or
     * returned unchanged.
     */
    int processFrameWithFlag(byte[] frameData, int texture, boolean useTexture);

    STHumanAction getHumanAction();

    STHumanAction detectHumanAction(byte[] frameData);

    void setParamInt(int key, int value);

    void setContextHandle(ContextHandle contextHandle);

    void initParams(FrameParams frameParams);

    void setHumanDetectEnabled(boolean enabled);

    void initGlContext(FrameParams frameParams);

    boolean isDetectEnabled();

    void initCommonContext(FrameParams frameParams);

    boolean isEffectReady();

    /**
     * After release the implementation should not be fed further frames.
     */
    void release();
}

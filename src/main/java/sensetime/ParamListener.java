/*
 * Carries parameter updates into the processing side: float parameters by key, and the tracking
 * model file path. ParamListenerAdapter supplies no-op defaults for both methods.
 */
package sensetime;

import com.quavatro.meelivevideo.thirdparty.ISuperClientProxy;

public interface ParamListener extends ISuperClientProxy {

    public static abstract class ParamListenerAdapter implements ParamListener {
        @Override
        public void setParamFloat(int key, float value) {
        }

        @Override
        public void setTrackModelPath(String path) {
        }
    }

    void setParamFloat(int key, float value);

    void setTrackModelPath(String path);
}

/*
 * Wraps the SenseTime human-action detector behind a FrameProcessor and a ParamListener that are
 * handed out to a video pipeline. The constructor starts a background looper thread; the model is
 * loaded on that thread, while per-frame calls run on the caller's thread. nativeLock keeps
 * creation and destruction of the native detector from overlapping. The expected order is
 * initFeatures, then setTrackModelPath, then initParams, initCommonContext and initGlContext, then
 * the per-frame calls, and finally release. Detection runs only when the detector exists and has
 * also been switched on through setHumanDetectEnabled.
 */
package sensetime;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.meelivevideo.device_adapt.AdaptConfigMgr;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STMobile106;

import java.nio.ByteBuffer;

import sensetime.util.FileUtils;
import sensetime.util.STLog;

public class SenseTimeImpl {
    private FrameSource frameSource;
    private ParamListener paramListener;
    private FrameProcessor frameProcessor;
    private Context context;
    private boolean resourceInited;
    private LooperThread looperThread;
    private Handler handler;
    /**
     * Sized by initParams for one YUV 4:2:0 frame, which is 1.5 bytes per pixel.
     */
    private byte[] frameBuffer;
    private boolean glInited;
    private boolean contextInited;
    private boolean paramsInited;
    private int frameWidth;
    private int frameHeight;
    private int cropWidth;
    private int cropHeight;
    private int orientation;
    private ContextHandle contextHandle;
    private long sessionId;
    private STMobileHumanActionNative humanActionNative;
    private boolean frontCamera;
    private int cameraFormat;
    private HumanActionListener humanActionListener;
    private float faceScaleX;
    private float faceScaleY;
    private boolean beautyEnabled;
    private boolean stickerEnabled;
    private boolean mirrorEnabled;
    private boolean cameraFacingBack;
    private String trackModelPath;
    /**
     * Most recent non-null result from detectHumanAction; it is kept even when a later detection
     * returns null.
     */
    private STHumanAction lastHumanAction;
    private boolean effectReady;
    private boolean trackingReady;
    private boolean renderReady;
    private boolean humanActionReady;
    private boolean faceTrackingEnabled;
    private String trackId;
    /**
     * Entries 3 to 5 gate detection in processFrameWithFlag: detection runs if any of them is
     * positive.
     */
    private float[] faceOffsets = new float[8];
    /**
     * Set only by initFeatures when it creates the native detector, and cleared by release.
     */
    private boolean detectEnabled = false;
    /**
     * Passed to humanActionDetect: 3 for the front camera, 1 for the back camera.
     */
    private int rotationMode;

    /**
     * Writes straight into the outer instance's fields, so the frame geometry, camera side and
     * flags it sets are shared with SenseTimeImpl.
     */
    private class FrameCallback extends FrameProcessor.FrameProcessorAdapter {
        /**
         * Result of the last gated detection in processFrameWithFlag, and the value getHumanAction
         * returns; detection run from processFrame does not update it.
         */
        private STHumanAction humanActionResult;
        private boolean blockDetect = false;
        /**
         * Second switch besides the outer detectEnabled; detectHumanAction runs only when both are
         * true.
         */
        private boolean humanDetectEnabled = false;

        FrameCallback() {
        }

        @Override
        public void setContextHandle(ContextHandle contextHandle) {
            SenseTimeImpl.this.contextHandle = contextHandle;
        }

        @Override
        public void initCommonContext(FrameParams frameParams) {
            // Runs once per init cycle; release clears contextInited.
            if (!SenseTimeImpl.this.contextInited) {
                // True only when bit 0 of featureFlags is set. For example, flags 3 gives 3 & 1 =
                // 1, so the model is loaded; flags 2 gives 0, so it is skipped. contextInited is
                // set either way, so no second attempt is made.
                if (!((SenseTimeImpl.this.featureFlags & 1) != 1)) {
                    SenseTimeImpl.this.initHumanAction();
                }
                SenseTimeImpl.this.contextInited = true;
                STLog.d("initCommonCtx is ok!");
            }
        }

        @Override
        public void initParams(FrameParams frameParams) {
            if (!SenseTimeImpl.this.paramsInited) {
                // A null argument logs an error and leaves paramsInited false, so a later call can
                // still succeed.
                if (frameParams != null) {
                    SenseTimeImpl.this.frameWidth = frameParams.width;
                    SenseTimeImpl.this.frameHeight = frameParams.height;
                    SenseTimeImpl.this.cameraFormat = frameParams.format;
                    SenseTimeImpl.this.orientation = frameParams.orientation;
                    SenseTimeImpl.this.cropWidth = frameParams.cropWidth;
                    SenseTimeImpl.this.cropHeight = frameParams.cropHeight;
                    // For example, 1280 x 720 gives 1280 * 720 * 3 / 2 = 1,382,400 bytes.
                    SenseTimeImpl.this.frameBuffer = new byte[(SenseTimeImpl.this.frameWidth * SenseTimeImpl.this.frameHeight * 3) / 2];
                    SenseTimeImpl.this.frontCamera = frameParams.frontCamera;
                    if (frameParams.frontCamera) {
                        SenseTimeImpl.this.rotationMode = 3;
                    } else {
                        SenseTimeImpl.this.rotationMode = 1;
                    }
                    SenseTimeImpl.this.paramsInited = true;
                    STLog.d("initParams OK!");
                    return;
                }
                STLog.e("initParams error, param obj is null!");
            }
        }

        @Override
        public void initGlContext(FrameParams frameParams) {
            // GLES20 calls need a current GL context on the calling thread, so this must be called
            // from the render thread.
            if (!SenseTimeImpl.this.glInited) {
                GLES20.glEnable(3024);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glEnable(2929);
                SenseTimeImpl.this.glInited = true;
                STLog.d("initOpenGlESCtx is ok!");
            }
        }

        @Override
        public void setParamInt(int key, int value) {
            // The value is always stored as the orientation. Key 1 selects the front camera and
            // any other key the back camera; for example, key 0 gives rotationMode 1.
            SenseTimeImpl.this.orientation = value;
            if (key == 1) {
                SenseTimeImpl.this.frontCamera = true;
                SenseTimeImpl.this.rotationMode = 3;
                return;
            }
            SenseTimeImpl.this.frontCamera = false;
            SenseTimeImpl.this.rotationMode = 1;
        }

        @Override
        public STHumanAction detectHumanAction(byte[] frameData) {
            STHumanAction humanAction = null;
            if (SenseTimeImpl.this.detectEnabled && this.humanDetectEnabled) {
                // The session id is reset to 1 on every call.
                SenseTimeImpl.this.sessionId = 1L;
                // Uses the frame width, height and rotation stored by initParams or setParamInt,
                // so those must run before the first detection.
                humanAction = SenseTimeImpl.this.humanActionNative.humanActionDetect(frameData, 3, SenseTimeImpl.this.sessionId, SenseTimeImpl.this.rotationMode, SenseTimeImpl.this.frameWidth, SenseTimeImpl.this.frameHeight);
                if (humanAction != null) {
                    SenseTimeImpl.this.lastHumanAction = humanAction;
                    // Only the first hand's action is reported, and only when a listener is
                    // registered.
                    if (SenseTimeImpl.this.humanActionListener != null && humanAction.handCount > 0) {
                        SenseTimeImpl.this.humanActionListener.onHandEvent(-20000, SenseTimeImpl.this.trackId, humanAction.hands[0].handAction);
                    }
                }
            }
            return humanAction;
        }

        @Override
        public STHumanAction getHumanAction() {
            return this.humanActionResult;
        }

        @Override
        public void setHumanDetectEnabled(boolean enabled) {
            this.humanDetectEnabled = enabled;
            Log.e("tricker", "HumanActionDetectFlag---------> " + enabled);
        }

        @Override
        public boolean isEffectReady() {
            return SenseTimeImpl.this.effectReady;
        }

        @Override
        public int processFrameWithFlag(byte[] frameData, int texture, boolean useTexture) {
            // Three cases. A positive texture with useTexture true goes to processTexture. A
            // texture of 0 or less goes to processBuffer with the frame bytes. A positive texture
            // with useTexture false is returned unchanged.
            if (useTexture && texture > 0) {
                texture = SenseTimeImpl.this.frameSource.processTexture(texture);
            } else if (texture <= 0) {
                // 17 is ImageFormat.NV21
                texture = SenseTimeImpl.this.frameSource.processBuffer(SenseTimeImpl.this.cameraFormat != 17, ByteBuffer.wrap(frameData), null);
            }
            if (SenseTimeImpl.this.faceTrackingEnabled) {
                // If none of offsets 3 to 5 is positive, the cached result is cleared, so
                // getHumanAction then returns null.
                if ((SenseTimeImpl.this.faceOffsets[3] > 0.0f) || (SenseTimeImpl.this.faceOffsets[4] > 0.0f) || (SenseTimeImpl.this.faceOffsets[5] > 0.0f)) {
                    this.humanActionResult = detectHumanAction(frameData);
                    if (this.humanActionResult != null) {
                        STMobile106[] mobileFaces = this.humanActionResult.getMobileFaces();
                        if (mobileFaces != null && mobileFaces.length > 0) {
                            STMobile106[] faces = new STMobile106[mobileFaces.length];
                        }
                    }
                } else {
                    this.humanActionResult = null;
                }
            }
            return texture;
        }

        @Override
        public int processFrame(byte[] frameData, int texture) {
            // Detection runs here only when no cached result exists, frame bytes are present, and
            // sticker or beauty is on. Its result reaches only lastHumanAction.
            if (this.humanActionResult != null) {
                STHumanAction current = this.humanActionResult;
            } else if (frameData != null && (SenseTimeImpl.this.stickerEnabled || SenseTimeImpl.this.beautyEnabled)) {
                detectHumanAction(frameData);
            }
            // Each call clears blockDetect.
            if (this.blockDetect) {
                this.blockDetect = false;
            }
            return texture;
        }

        @Override
        public boolean isDetectEnabled() {
            // Non-short-circuit OR of two booleans; true when either effect is on.
            return SenseTimeImpl.this.stickerEnabled | SenseTimeImpl.this.beautyEnabled;
        }

        @Override
        public void release() {
            // The outer release also nulls frameProcessor, so this object is detached afterwards.
            SenseTimeImpl.this.release();
        }

        @Override
        public int processInt(int value) {
            return value;
        }
    }

    private class TrackPathCallback extends ParamListener.ParamListenerAdapter {
        TrackPathCallback() {
        }

        @Override
        public void setTrackModelPath(String path) {
            // Read when the posted model-loading task runs, so it must be set before
            // initCommonContext posts that task.
            SenseTimeImpl.this.trackModelPath = path;
            STLog.d("setTrackModelPath");
        }
    }

    /**
     * Background thread that owns a Looper; the constructor binds the instance's Handler to it.
     */
    private class LooperThread extends Thread {
        int threadId;
        int threadPriority;
        Looper looper;

        public LooperThread(String name) {
            super(name);
            this.threadId = -1;
            this.threadPriority = 0;
        }

        protected void onLooperReady() {
        }

        @Override
        public void run() {
            // threadId stays -1 until run starts, and returns to -1 after the loop exits.
            this.threadId = Process.myTid();
            Looper.prepare();
            // Publishes the looper under the monitor and wakes any caller blocked in getLooper.
            synchronized (this) {
                this.looper = Looper.myLooper();
                notifyAll();
            }
            try {
                Process.setThreadPriority(this.threadPriority);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Empty hook; it runs on this thread after the looper exists and before messages are
            // processed.
            onLooperReady();
            Looper.loop();
            this.threadId = -1;
        }

        public Looper getLooper() {
            // Returns null if the thread has not started or has already finished.
            if (!isAlive()) {
                return null;
            }
            synchronized (this) {
                // Waits until run publishes the looper. Interrupts are ignored and the wait
                // resumes; waiting stops if the thread dies first.
                while (isAlive() && this.looper == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            return this.looper;
        }

        public boolean quitLooper() {
            Looper looper = getLooper();
            if (looper != null) {
                // quit stops the loop without handling queued messages.
                looper.quit();
                return true;
            }
            return false;
        }

        public boolean quitLooperSafely() {
            Looper looper = getLooper();
            if (looper != null) {
                // quitSafely exists only from API 18; it first handles messages that are already
                // due.
                if (Build.VERSION.SDK_INT >= 18) {
                    looper.quitSafely();
                }
                return true;
            }
            return false;
        }
    }

    public SenseTimeImpl() {
        this(null);
        this.useAssetTrackModel = false;
    }

    public SenseTimeImpl(Context context) {
        this.useAssetTrackModel = false;
        this.resourceInited = false;
        this.glInited = false;
        this.contextInited = false;
        this.paramsInited = false;
        this.featureFlags = 0;
        this.stateLock = new Object();
        this.faceTrackingEnabled = false;
        this.beautyEnabled = false;
        this.stickerEnabled = false;
        this.mirrorEnabled = false;
        this.cameraFacingBack = true;
        this.frontCamera = false;
        this.faceOffsets = new float[8];
        this.faceScaleX = 0.5f;
        this.faceScaleY = 0.5f;
        this.humanActionReady = false;
        this.effectReady = false;
        this.trackingReady = false;
        this.renderReady = false;
        this.detectEnabled = false;
        this.emptyHumanAction = new STHumanAction();
        this.nativeLock = new Object();
        this.context = context;
        this.paramListener = new TrackPathCallback();
        this.frameProcessor = new FrameCallback();
        // getLooper blocks until the thread has prepared its looper, so the Handler is bound to
        // the background thread before the constructor returns.
        this.looperThread = new LooperThread(getClass().getSimpleName());
        this.looperThread.start();
        this.handler = new Handler(this.looperThread.getLooper());
    }

    private int featureFlags;
    private Object stateLock;
    private STHumanAction emptyHumanAction;
    private boolean useAssetTrackModel;
    private final Object nativeLock;

    public void setFrameSource(FrameSource frameSource) {
        this.frameSource = frameSource;
    }

    public void initFeatures(final int features) {
        // Only the first call has effect; release does not clear resourceInited, so later calls
        // leave featureFlags unchanged.
        if (!this.resourceInited) {
            STLog.d("Sense time resource inited!");
            this.featureFlags = features;
            // The detector is created only when bit 0 is set, none exists yet, and the device
            // config reports camera-effect support. Otherwise detectEnabled stays false and
            // detection never runs.
            if ((this.featureFlags & 1) == 1 && this.humanActionNative == null && AdaptConfigMgr.getInstance().getSupportCameraEffect()) {
                this.humanActionNative = new STMobileHumanActionNative();
                this.detectEnabled = true;
            }
            this.resourceInited = true;
        }
    }

    private void initHumanAction() {
        // Once release has cleared the handler, nothing is posted.
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // When useAssetTrackModel is true, the path is taken from FileUtils using the
                    // context instead of the value set by setTrackModelPath.
                    String modelPath = SenseTimeImpl.this.trackModelPath;
                    if (SenseTimeImpl.this.useAssetTrackModel) {
                        modelPath = FileUtils.getTrackModelPath(SenseTimeImpl.this.context);
                    }
                    // An empty path is only logged; createInstance is still attempted and reports
                    // its own result code.
                    if (TextUtils.isEmpty(modelPath)) {
                        STLog.e("initHumanAction error, the model path is null!");
                    }
                    // Shares the lock with release, so a task that runs after release finds the
                    // detector null and returns.
                    synchronized (SenseTimeImpl.this.nativeLock) {
                        if (SenseTimeImpl.this.humanActionNative == null) {
                            return;
                        }
                        int init = SenseTimeImpl.this.humanActionNative.createInstance(modelPath, 131184);
                        STLog.i("The result for createInstance for human_action is " + init);
                        // A result of 0 means success and is followed by a parameter setting; any
                        // other code is passed to the listener's onInitError.
                        if (init == 0) {
                            SenseTimeImpl.this.humanActionNative.setParam(4, 2.0f);
                        } else if (SenseTimeImpl.this.humanActionListener != null) {
                            SenseTimeImpl.this.humanActionListener.onInitError("Init human acton error", init);
                        }
                    }
                }
            });
        }
    }

    public void release() {
        // Stopping the looper drops the Handler, so later initHumanAction calls post nothing.
        if (this.looperThread != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                this.looperThread.quitLooperSafely();
            } else {
                this.looperThread.quitLooper();
            }
            this.handler = null;
            this.looperThread = null;
        }
        this.context = null;
        this.paramListener = null;
        this.frameProcessor = null;
        this.frameSource = null;
        this.humanActionListener = null;
        this.contextHandle = null;
        this.effectReady = false;
        this.trackingReady = false;
        this.renderReady = false;
        this.detectEnabled = false;
        // Held so destroyInstance cannot overlap a createInstance running on the looper thread.
        synchronized (this.nativeLock) {
            if (this.humanActionNative != null) {
                this.humanActionNative.destroyInstance();
                this.humanActionNative = null;
            }
        }
        // Clearing these flags lets initParams, initCommonContext and initGlContext run again;
        // resourceInited and featureFlags are left as they are.
        this.paramsInited = false;
        this.contextInited = false;
        this.glInited = false;
        STLog.d("Sense time is released!");
    }

    public ParamListener getParamListener() {
        // Returns null after release.
        return this.paramListener;
    }

    public FrameProcessor getFrameProcessor() {
        // Returns null after release, including a release triggered through the processor itself.
        return this.frameProcessor;
    }
}

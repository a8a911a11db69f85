/*
 * Turns a VideoCapturer into a video source: by default a Camera1Capturer for the given camera id,
 * or any capturer a subclass passes in, with ScreenCapturerAndroid also handled specially. The
 * capturer delivers frames through the CapturerObserver callbacks. Texture frames pass through the
 * FramePreprocessor and then to every encoder in mEncoders, while byte-buffer frames go either
 * straight to VideoEncoders or to the preprocessor, depending on directEncode. As a TextureView
 * listener it also tracks the preview surface, and preprocessor surface setup runs on the helper's
 * thread only once both the capture size and the surface are known. The constructor must create
 * the SurfaceTextureHelper for start to work, and start blocks until the capturer reports it has
 * started or 8 seconds pass.
 */
package com.ixnefen.transcoder.source;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.TextureView;

import com.ixnefen.third_party.Camera1Capturer;
import com.ixnefen.third_party.Camera1Enumerator;
import com.ixnefen.third_party.CameraVideoCapturer;
import com.ixnefen.third_party.EglBase;
import com.ixnefen.third_party.ScreenCapturerAndroid;
import com.ixnefen.third_party.SurfaceTextureHelper;
import com.ixnefen.third_party.ThreadUtils;
import com.ixnefen.third_party.VideoCapturer;
import com.ixnefen.third_party.TextureBufferImpl;
import com.ixnefen.third_party.VideoFrame;
import com.ixnefen.transcoder.PSLog;
import com.ixnefen.transcoder.Transcoder;
import com.ixnefen.transcoder.TranscoderConfigV2;
import com.ixnefen.transcoder.encoder.VideoEncoder;
import com.ixnefen.transcoder.encoder.SizedMediaEncoder;
import com.ixnefen.transcoder.preprocessor.FramePreprocessor;
import com.ixnefen.utils.DeviceUtil;

import java.util.concurrent.CountDownLatch;

public class CameraSource extends VideoSource implements TextureView.SurfaceTextureListener, VideoCapturer.CapturerObserver {

    public static final int CAMERA_TYPE_FRONT = 1;
    public static final int MIN_FPS = 25;
    public static final int MAX_FPS = 25;
    public static final int DEFAULT_PREVIEW_FPS = 6;
    protected final VideoCapturer capturer;
    private static final String TAG = "CameraSource";
    private static final String THREAD_NAME = "VideoCapturerThread";

    /**
     * Set by start and cleared by stop; it is volatile because TextureView callbacks read it to
     * decide whether a size change goes to the preprocessor right away.
     */
    private volatile boolean capturing;
    /**
     * surfaceReady and the surface size come from TextureView callbacks and are read later on the
     * helper's thread by applyPreprocessorSurface.
     */
    private volatile boolean surfaceReady;
    private volatile int surfaceWidth;
    private volatile int surfaceHeight;
    private volatile int cameraId;
    private volatile int rotation;

    protected SurfaceTextureHelper surfaceTextureHelper;
    private final FramePreprocessor preprocessor;
    private final boolean directEncode;

    public CameraSource(Context ctx, int clientId, int sourceId, EglBase.Context surfaceTextureContext, TranscoderConfigV2.SourceFormat format,
            int cameraId, FramePreprocessor preprocessor, boolean directEncode) {
        this(ctx, clientId, sourceId, surfaceTextureContext, format, cameraId, preprocessor, directEncode,
                new Camera1Capturer(Camera1Enumerator.getDeviceName(cameraId), new CameraErrorListener(), true, true));
    }

    /**
     * Subclasses supply their own capturer here; the public constructor builds a Camera1Capturer
     * for cameraId, with CameraErrorListener handling its errors.
     */
    protected CameraSource(Context ctx, int clientId, int sourceId, EglBase.Context surfaceTextureContext, TranscoderConfigV2.SourceFormat format,
            int cameraId, FramePreprocessor preprocessor, boolean directEncode, VideoCapturer capturer) {
        super(clientId, sourceId, TranscoderConfigV2.allocDataSourceId(), format);
        this.preprocessor = preprocessor;
        this.directEncode = directEncode;
        this.cameraId = cameraId;
        this.capturer = capturer;
        try {
            surfaceTextureHelper = SurfaceTextureHelper.create(THREAD_NAME, surfaceTextureContext);
            if (surfaceTextureHelper == null) {
                throw new NullPointerException("Create SurfaceTextureHelper fail");
            }
        } catch (Exception e) {
        }

        // If creation throws or yields null, the helper stays null, the error is reported with
        // code 1008 and initialize is skipped; start then returns -1 and destroy skips the helper
        // teardown.
        if (surfaceTextureHelper == null) {
            Transcoder.onError(new RuntimeException("Create SurfaceTextureHelper fail"), 1008);
            return;
        }
        this.capturer.initialize(surfaceTextureHelper, ctx, this);
    }

    @Override
    public int start() {
        PSLog.s(TAG, "start");
        if (surfaceTextureHelper == null) {
            PSLog.e(TAG, "null mSurfaceTextureHelper");
            return -1;
        }
        capturing = true;
        // The latch is released by the callback handed to startCapture, so the wait below ends as
        // soon as the capturer reports that it has started.
        CountDownLatch latch = new CountDownLatch(1);
        // A Camera1Capturer gets the preview size as given. The screen capturer gets height first: with
        // a 1280x720 preview, rotation 0 passes (720, 1280) and rotation 90 passes (1280, 720).
        if (capturer instanceof Camera1Capturer) {
            capturer.startCapture(mSourceFormat.previewWidth(), mSourceFormat.previewHeight(), getCaptureFps(), latch::countDown);
        } else if (capturer instanceof ScreenCapturerAndroid) {
            int width, height;
            // Rotations 0 and 180 keep the preview width and height; 90 and 270 swap them before
            // they are passed height first.
            if (DeviceUtil.screencastRotation() % 180 == 0) {
                height = mSourceFormat.previewHeight();
                width = mSourceFormat.previewWidth();
            } else {
                height = mSourceFormat.previewWidth();
                width = mSourceFormat.previewHeight();
            }
            capturer.startCapture(height, width, getCaptureFps(), latch::countDown);
        } else {
            PSLog.e(TAG, "wrong capturer instance");
            return -2;
        }
        // On an 8000 ms timeout the error is reported with code 1001, but start still returns 0,
        // so callers learn of the failure only through the error callback.
        if (!ThreadUtils.awaitUninterruptibly(latch, 8000L)) {
            Transcoder.onError(new RuntimeException("start camera capture timeout"), 1001);
        }
        PSLog.s(TAG, "start finish");
        return 0;
    }

    /**
     * Always returns 25; the isMiUI result does not change it.
     */
    private static int getCaptureFps() {
        DeviceUtil.isMiUI();
        return 25;
    }

    @Override
    public void stop() {
        // Nothing happens unless a capture was started. The input size is zeroed so that
        // updateTransform waits for a fresh onCapturerStarted before it sets up the preprocessor
        // surface again.
        if (capturer != null && capturing) {
            PSLog.s(TAG, "Stop video source.");
            mVideoInputWidth = 0;
            mVideoInputHeight = 0;
            try {
                capturer.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            capturing = false;
        }
    }

    @Override
    public void destroy() {
        PSLog.s(TAG, "destroy");
        capturer.dispose();
        if (surfaceTextureHelper != null) {
            // onSurfaceDestroyed runs on the helper's own thread, with a wait of up to 8000 ms, so
            // the preprocessor releases its surface state there before the helper and its thread
            // are disposed.
            ThreadUtils.invokeAtFrontUninterruptibly("CameraSource destroy", surfaceTextureHelper.getHandler(),
                    8000L, preprocessor::onSurfaceDestroyed);
            surfaceTextureHelper.dispose();
        }
    }

    @Override
    public void switchCamera(int cameraId) {
        // Size and rotation are reset so stale values are not applied until the capturer reports
        // new ones. Only a Camera1Capturer actually switches.
        mVideoInputWidth = 0;
        mVideoInputHeight = 0;
        rotation = 0;
        this.cameraId = cameraId;

        if (capturer instanceof Camera1Capturer) {
            ((Camera1Capturer) capturer).switchCamera(cameraId, null);
        }
    }

    @Override 
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false means TextureView does not release the SurfaceTexture itself when it is
        // destroyed.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public boolean toggleTorch(boolean on) {
        if (capturer instanceof Camera1Capturer) {
            return ((Camera1Capturer) capturer).setTorch(on);
        } else {
            return false;
        }
    }

    /**
     * For capturers other than Camera1Capturer, exposure, focus and zoom calls do nothing and the getters return
     * 0.
     */
    @Override
    public void setExposure(int seekBar) {
        if (capturer instanceof Camera1Capturer) {
            ((Camera1Capturer) capturer).setExposureCompensation(seekBar);
        }
    }

    @Override
    public int getMaxExposure() {
        if (capturer instanceof Camera1Capturer) {
            return ((Camera1Capturer) capturer).getMaxExposureCompensation();
        }
        return 0;
    }

    @Override
    public int getMinExposure() {
        if (capturer instanceof Camera1Capturer) {
            return ((Camera1Capturer) capturer).getMinExposureCompensation();
        }
        return 0;
    }

    @Override
    public float getExposureStep() {
        if (capturer instanceof Camera1Capturer) {
            return ((Camera1Capturer) capturer).getExposureCompensationStep();
        }
        return 0;
    }

    @Override
    public void setFocus(float x, float y) {
        if (capturer instanceof Camera1Capturer) {
            ((Camera1Capturer) capturer).setFocus(x, y);
        }
    }

    @Override
    public int getMaxZoom() {
        if (capturer instanceof Camera1Capturer) {
            return ((Camera1Capturer) capturer).getMaxZoom();
        }
        return 0;
    }

    @Override
    public void setZoom(int zoom) {
        if (capturer instanceof Camera1Capturer) {
            ((Camera1Capturer) capturer).setZoom(zoom);
        }
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Returns the rotation from the capturer's last successful start report, or 0 after
     * switchCamera until a new report arrives.
     */
    public int getRotation() {
        return rotation;
    }

    @Override
    public void onCapturerStopped() {
    }

    @Override
    public void onCapturerStarted(boolean success, int width, int height, int rotation) {
        PSLog.s(TAG, "onCapturerStarted " + (success ? "success" : "fail") + ", " + width + "x" + height +
                ", rotation " + rotation);
        // A failed start changes nothing, so the previous input size and rotation stay.
        if (!success) {
            return;
        }
        // The screen capturer was started with height and width swapped, so the reported size is
        // swapped back: a report of 720 by 1280 yields an input of 1280x720.
        if (capturer instanceof ScreenCapturerAndroid) {
            mVideoInputWidth = height;
            mVideoInputHeight = width;
        } else {
            mVideoInputWidth = width;
            mVideoInputHeight = height;
        }

        this.rotation = rotation;

        // Together with onSurfaceTextureAvailable this decides when the preprocessor surface is
        // set up: whichever of the two arrives last triggers it.
        updateTransform();
    }

    @Override
    public void onByteBufferFrameCaptured(byte[] data, int width, int height, int stride, int tag, long stamp) {
        // With directEncode, the raw bytes go only to encoders that are VideoEncoders, under the
        // mEncoders lock; otherwise only the preprocessor sees the bytes.
        if (directEncode) {
            synchronized (mEncoders) {
                int len = mEncoders.size();
                for (int i = 0; i < len; i++) {
                    if (mEncoders.get(i) instanceof VideoEncoder) {
                        ((VideoEncoder) mEncoders.get(i)).feedBufferFrame(data, width, height, stride, tag, stamp);
                    }
                }
            }
        } else {
            preprocessor.onPreviewFrame(data);
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        VideoFrame.Buffer buffer = frame.getBuffer();
        // Only frames backed by TextureBufferImpl are handled, since their texture may be replaced
        // in place below.
        if (!(buffer instanceof TextureBufferImpl)) {
            //sanity check
            return;
        }
        // The preprocessor gets the capture size from onCapturerStarted, which stays 0x0 until the
        // first successful start report and again after stop or switchCamera.
        int texture = preprocessor.preprocess(((VideoFrame.TextureBuffer) buffer).getTextureId(),
                mVideoInputWidth, mVideoInputHeight, frame.getTimestampNs());

        // A return of -1 or 0 drops the frame. Any value other than -2 is a texture id that
        // replaces the frame's texture, typed RGB when the preprocessor targets GL_TEXTURE_2D and
        // OES otherwise.
        if (texture == -1 || texture == 0) {
            PSLog.s(TAG, "preprocessor abandon one frame");
        } else {
            if (texture != -2) {
                // -2 keeps the frame's own texture
                if (preprocessor.getTargetType() == GLES20.GL_TEXTURE_2D) {
                    ((TextureBufferImpl) buffer).replaceTexture(texture, VideoFrame.TextureBuffer.Type.RGB);
                } else {
                    ((TextureBufferImpl) buffer).replaceTexture(texture, VideoFrame.TextureBuffer.Type.OES);
                }
            }
            // Every encoder in mEncoders is cast to SizedMediaEncoder here, so only such encoders
            // may be attached while frames flow; the lock keeps the list stable during dispatch.
            synchronized (mEncoders) {
                int size = this.mEncoders.size();
                for (int i = 0; i < size; i++) {
                    ((SizedMediaEncoder)this.mEncoders.get(i)).onFrame(frame);
                }
            }
        }
    }

    @Override
    public void onCaptureError() {
        Transcoder.onError(new RuntimeException("screencast  onCaptureError"), 1007);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
        surfaceWidth = width;
        surfaceHeight = height;

        // While not capturing, the new size is only stored, and applyPreprocessorSurface picks it
        // up later.
        if (capturing) {
            runOnCaptureThread(() -> onSurfaceSizeChanged(width, height));
        }
    }

    private void onSurfaceSizeChanged(int width, int height) {
        preprocessor.onSurfaceChanged(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, final int height) {
        surfaceReady = true;
        surfaceWidth = width;
        surfaceHeight = height;

        updateTransform();
    }

    private void updateTransform() {
        // Setup needs a nonzero capture width, set by onCapturerStarted, and an available surface;
        // until both hold, this does nothing.
        if (mVideoInputWidth != 0 && surfaceReady) {
            runOnCaptureThread(this::applyPreprocessorSurface);
        }
    }

    private void applyPreprocessorSurface() {
        // Runs each time updateTransform's conditions are met, so after a camera switch or restart
        // the preprocessor is told again that its surface was created, along with the latest
        // stored surface size.
        preprocessor.onSurfaceCreated();
        preprocessor.onSurfaceChanged(surfaceWidth, surfaceHeight);
    }

    private void runOnCaptureThread(Runnable runnable) {
        if (surfaceTextureHelper == null) {
            return;
        }
        // Runs inline when already on the helper's looper and otherwise posts to its handler, so
        // preprocessor calls happen on the helper's thread; with no helper the task is dropped.
        if (Looper.myLooper() == surfaceTextureHelper.getHandler().getLooper()) {
            runnable.run();
        } else {
            surfaceTextureHelper.getHandler().post(runnable);
        }
    }

    /**
     * Only onCameraError reports an error. Every other callback is a no-op.
     */
    private static class CameraErrorListener implements CameraVideoCapturer.CameraEventsHandler {

        @Override
        public void onCameraError(String description) {
            Transcoder.onError(new RuntimeException("onCameraError " + description), 1001);
        }

        @Override
        public void a() {
        }

        @Override
        public void b() {

        }

        @Override
        public void b(String description) {
        }

        @Override
        public void c() {
        }

        @Override
        public void c(String description) {

        }
    }
}

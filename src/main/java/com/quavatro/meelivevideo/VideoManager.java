/*
 * Drives live publishing. startPreview opens the camera into a GL texture. onPreviewFrame converts
 * that texture and runs it through the Zego filter, then through Neptune when effects or beauty
 * are on; while sending, it also hands a copy of the raw frame to a single push thread. startSend
 * opens the RTMP connection on that thread and finishes on the main thread, where every event is
 * delivered and the keep-alive repeats. Frames reach the muxer only through the camera callback,
 * so sending needs a running preview. convertVideoMp4 stands apart as a blocking MediaCodec
 * transcode.
 */
package com.quavatro.meelivevideo;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.quavatro.inke.neptune.NEContext;
import com.quavatro.inke.neptune.NETypeBeauty;
import com.quavatro.inke.neptune.NETypeLayer;
import com.quavatro.inke.neptune.NeptuneEG;
import com.quavatro.meelivevideo.device_adapt.AdaptConfigMgr;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.quavatro.meelivevideo.zego.VideoFilterFactoryDemo;
import com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter;

import net.butterflytv.rtmp_client.RTMPMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sensetime.SenseTimeImpl;

/**
 * The SDK's manager. The player side reads only the log directory. The publishing side captures the
 * camera, runs each frame through the effects (the Zego filter with SenseTime, then Neptune's beauty
 * renderer) and pushes the stream. Events go to the listener on the main thread: 1 connecting,
 * 2 connected, 3 connection lost, 14 camera unavailable, 100 server unreachable, 4096 keep-alive due
 * (after the status line is logged through SDKToolkit).
 */
public class VideoManager implements Camera.PreviewCallback {
    /** Directory for the SDK's logs; null until the publishing side sets it. */
    public static String mLogPath;

    /**
     * 30 * 1000 = 30,000 ms, so event 4096 repeats every 30 seconds while connected.
     */
    private static final long KEEP_LIVE_INTERVAL_MS = 30 * 1000;
    /** Preview sizes by type, {width, height} as the camera delivers them (landscape). */
    private static final int[][] PREVIEW_SIZES = {{960, 540}, {1280, 720}};

    /** What SenseTime is started with: its feature flags (1 = face detection) and tracking model. */
    public static class SenseTimeConfig {
        public int features;
        public String trackModelPath;
    }

    /** Starts SenseTime's features from a config. */
    public class SenseTimeHandler {
        /**
         * Sets the features first, then the tracking model path, on the enclosing manager's
         * SenseTimeImpl, which is why this class is not static.
         */
        public void init(SenseTimeConfig config) {
            senseTime.initFeatures(config.features);
            senseTime.getParamListener().setTrackModelPath(config.trackModelPath);
        }
    }

    private final Context context;
    /**
     * Every event, and every step after a connection attempt, runs on the main thread through this
     * handler, so listeners are always called there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so the connection open, each frame write and the close run one at a time in
     * the order submitted; a close queued by stopSend runs after writes already waiting.
     */
    private final ExecutorService pushExecutor = Executors.newSingleThreadExecutor();
    private final SenseTimeImpl senseTime;
    private final SenseTimeHandler senseTimeHandler = new SenseTimeHandler();
    private final VideoFilterFactoryDemo filterFactory = new VideoFilterFactoryDemo();
    private final NeptuneEG neptune = new NeptuneEG();
    private final NEContext neContext = new NEContext();
    private VideoEvent.EventListener eventListener;

    private boolean supportEffect;
    private boolean effectEnabled;
    private boolean beautyEnabled;
    private int audioEncodeType;
    private int frameRate = 15;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Fixed at the second size, 1280 x 720. getPreviewWH only reports sizes and never changes what
     * the camera opens with.
     */
    private final int frameWidth = PREVIEW_SIZES[1][0];
    private final int frameHeight = PREVIEW_SIZES[1][1];
    private Camera camera;
    private SurfaceTexture cameraTexture;
    /**
     * A one-element array because glGenTextures writes names into an array. The SurfaceTexture and
     * the conversion in onPreviewFrame share this name.
     */
    private final int[] cameraTextureId = new int[1];

    /**
     * Volatile because these are written on the main thread and read on the camera callback thread
     * and the push thread.
     */
    private volatile boolean sending;
    private volatile RTMPMuxer muxer;
    private volatile int netWorkChangeValue;
    /**
     * Wall-clock start of the current push. Frame timestamps are offsets from it, so the first
     * frame is near 0.
     */
    private long sendStartMs;

    public VideoManager(Context context) {
        // Only the application context is kept, so the manager does not hold on to an activity.
        this.context = context.getApplicationContext();
        // mLogPath is static: the first manager sets it to files/videolog, later ones leave it,
        // and any path set beforehand is kept.
        if (mLogPath == null) {
            mLogPath = new File(this.context.getFilesDir(), "videolog").getAbsolutePath();
        }
        senseTime = new SenseTimeImpl(this.context);
        ZegoExternalVideoFilter.setVideoFilterFactory(filterFactory, 0);
    }

    /** Reads what the device supports; a null config keeps the device's own answers. */
    public void initAdapt(String adaptConfig) {
        // supportEffect stays false until this runs, so isSupport answers false before initAdapt
        // is called.
        supportEffect = AdaptConfigMgr.getInstance().getSupportCameraEffect();
    }

    public SenseTimeHandler getSenseTimeHandler() {
        return senseTimeHandler;
    }

    public void setAudioEncodeType(int type) {
        audioEncodeType = type;
    }

    public void setEnableSenseTime(boolean enable) {
        // Only true does anything: it hands the SenseTime instance to the filter factory, while
        // false leaves the factory as it is.
        if (enable) {
            filterFactory.setSenseTime(senseTime);
        }
    }

    public void setCameraFrameRate(int fps) {
        // Read when the camera opens and in the keep-alive bitrate figure, so a change reaches the
        // camera only at the next startPreview.
        frameRate = fps;
    }

    /**
     * Steers the native SDK only, as do the mirror, the beauty mode and the display setters: nothing
     * here reads them.
     */
    public void setBeautyAuthKey(String key) {
    }

    /** Camera.CameraInfo's facing: 0 back, 1 front. */
    public void setCameraFacing(int facing) {
        // Takes effect at the next camera open; switchCameraFacing toggles the facing and reopens
        // at once.
        cameraFacing = facing;
    }

    public void setFrontMirror(boolean mirror) {
    }

    public void setEventListener(VideoEvent.EventListener listener) {
        eventListener = listener;
    }

    /** {width, height} of the camera frames for a preview type (1 = 720p). */
    public int[] getPreviewWH(int type) {
        // Any type other than 1 gives the first size: getPreviewWH(1) is {1280, 720}, and
        // getPreviewWH(0) or getPreviewWH(2) is {960, 540}. A new array is returned, so callers
        // cannot change the table.
        int[] size = PREVIEW_SIZES[type == 1 ? 1 : 0];
        return new int[]{size[0], size[1]};
    }

    public void initView(Surface surface, int width, int height) {
    }

    public void setNewScWH(int width, int height) {
    }

    /** Opens the camera of the chosen facing (or the only one) and starts its frames. */
    public void startPreview(Object unused) {
        // A second call while the camera is open does nothing, so a reopen must close the camera
        // first, as switchCameraFacing does.
        if (camera != null) {
            return;
        }
        // findCamera falls back to camera 0 when none has the wanted facing. Only a device with no
        // cameras gives -1 and event 14.
        int id = findCamera(cameraFacing);
        if (id < 0) {
            report(14);
            return;
        }
        try {
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            // NV21 at the fixed frame size matches what setCaptureParams tells the filter below,
            // and it is also the byte layout pushed while sending.
            parameters.setPreviewSize(frameWidth, frameHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);
            parameters.setPreviewFrameRate(frameRate);
            camera.setParameters(parameters);
            // The preview goes to a texture, not a view. glGenTextures needs a current GL context
            // on the calling thread.
            GLES20.glGenTextures(1, cameraTextureId, 0);
            cameraTexture = new SurfaceTexture(cameraTextureId[0]);
            camera.setPreviewTexture(cameraTexture);
            // The manager itself receives frames, so onPreviewFrame runs once per camera frame.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure while opening or configuring undoes the partial setup through
            // closeCamera and reports event 14. camera is left null, so a later call can try
            // again.
            Log.e("VideoManager", "camera failed", e);
            closeCamera();
            report(14);
            return;
        }
        // Reached only after a successful open, because a failure returns above and leaves the
        // filter and renderer untouched.
        filterFactory.setCaptureParams(frameWidth, frameHeight, ImageFormat.NV21, cameraFacing, 90);
        // The renderer is made once: the frame size never changes, and a camera switch or a new
        // preview reuses it.
        if (!neptune.isCreated()) {
            neptune.create(frameWidth, frameHeight, NeptuneEG.pathResource(context));
        }
    }

    private static int findCamera(int facing) {
        // Returns the first camera whose facing matches. With back camera 0 and front camera 1,
        // facing 1 gives 1; a device with one back camera asked for facing 1 gives 0.
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }

    /** One camera frame: the effects run on its texture, and while sending the frame is pushed. */
    @Override
    public void onPreviewFrame(byte[] data, Camera unused) {
        // nanoTime / 100 gives a monotonic time in units of 100 ns for the filter.
        long timestamp100n = System.nanoTime() / 100;
        // The camera's external texture becomes a 2D texture before the filter, and the filter's
        // result replaces it as Neptune's input.
        int texture = neContext.textureEXT2Texture2D(cameraTextureId[0], frameWidth, frameHeight);
        texture = ZegoExternalVideoFilter.processFrame(texture, frameWidth, frameHeight, timestamp100n);
        // Neptune draws only while effects or beauty are on; otherwise the filter output is the
        // last step.
        if (effectEnabled || beautyEnabled) {
            neptune.updateThenDraw(texture);
        }
        // The field is read once, because stopSend may null it at any moment; the task keeps the
        // muxer seen here.
        final RTMPMuxer target = muxer;
        if (sending && target != null && data != null) {
            // A copy, so the push thread owns its array whatever happens to data after this
            // callback returns.
            final byte[] frame = data.clone();
            // Timestamps are ms since startSend: a frame 2,500 ms after it is written at 2500.
            final long timestampMs = System.currentTimeMillis() - sendStartMs;
            pushExecutor.execute(() -> {
                boolean written = target.writeVideo(frame, 0, frame.length, timestampMs) >= 0;
                // A negative result counts as a lost connection only while still sending, so
                // writes that fail after stopSend raise no event 3.
                if (!written && sending) {
                    netWorkChangeValue = 30;
                    report(3);
                }
            });
        }
    }

    public void stopPreview() {
        closeCamera();
        ZegoExternalVideoFilter.stop();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so onPreviewFrame is not
            // called for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Checked on its own, because a failed open can leave the camera set while no texture was
        // made yet.
        if (cameraTexture != null) {
            cameraTexture.release();
            cameraTexture = null;
        }
    }

    public void enableEffect(boolean enable) {
        effectEnabled = enable;
    }

    public boolean isSending() {
        return sending;
    }

    /** Connects to the push address off the main thread; events 1, then 2 and 4096, or 100. */
    public void startSend(final String url, boolean withAudio) {
        // sending turns true before the connection exists, so a second call made while connecting
        // returns here.
        if (sending) {
            return;
        }
        sending = true;
        sendStartMs = System.currentTimeMillis();
        report(1);
        // A new muxer for each attempt, held locally until the connection succeeds. The field
        // stays null meanwhile, so no frame is written to an unopened connection.
        final RTMPMuxer target = new RTMPMuxer();
        pushExecutor.execute(() -> {
            // Height comes first: with 1280 x 720 frames the connection opens with 720 then 1280,
            // the same order the keep-alive status logs.
            boolean connected = target.open(url, frameHeight, frameWidth) == 0;
            // The result is handled on the main thread, where sending is checked again, so a stop
            // made during the connect is seen here.
            mainHandler.post(() -> {
                // stopSend ran while connecting, so the new connection is closed and no event
                // follows.
                if (!sending) {
                    target.close();
                } else if (connected) {
                    muxer = target;
                    netWorkChangeValue = 0;
                    report(2);
                    // Runs the keep-alive at once, so event 4096 follows event 2 right away and
                    // then every 30 s.
                    keepLive.run();
                } else {
                    // A failed connect clears sending, so startSend can be called again.
                    sending = false;
                    report(100);
                }
            });
        });
    }

    /**
     * Logs the publish status through SDKToolkit, reports 4096 and reposts itself until stopSend
     * removes it. For 1280 x 720 at 15 fps the bitrate figure is 1280*720*15*3/2/1000/50 = 414
     * after integer division.
     */
    private final Runnable keepLive = new Runnable() {
        @Override
        public void run() {
            SDKToolkit.log("{\"type\":\"publish\",\"width\":" + frameHeight + ",\"height\":" + frameWidth
                    + ",\"bitrate\":" + (frameWidth * frameHeight * frameRate * 3 / 2 / 1000 / 50)
                    + ",\"encoder\":" + audioEncodeType + "}");
            report(4096);
            mainHandler.postDelayed(this, KEEP_LIVE_INTERVAL_MS);
        }
    };

    public void stopSend() {
        // sending drops first, so frame tasks already queued see it false and a failing write
        // reports no event 3.
        sending = false;
        // Removes the pending keep-alive, so no further 4096 events are posted.
        mainHandler.removeCallbacks(keepLive);
        final RTMPMuxer target = muxer;
        muxer = null;
        if (target != null) {
            // The close runs on the push thread, after any frame writes still queued for this
            // muxer.
            pushExecutor.execute(target::close);
        }
    }

    /** 0 while the push runs well, 30 or more after the connection broke. */
    public int getNetWorkChangeValue() {
        return netWorkChangeValue;
    }

    public void switchCameraFacing() {
        // Toggles between front and back; any value other than front becomes front.
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The filter is told the new facing at once, whether or not the camera is open.
        filterFactory.switchFacing(cameraFacing, 90);
        // With the camera open, it is reopened at the new facing; otherwise the facing waits for
        // the next startPreview.
        if (camera != null) {
            closeCamera();
            startPreview(null);
        }
    }

    public void enableBeauty(boolean enable) {
        // beautyEnabled also gates the Neptune draw in onPreviewFrame, so turning beauty off stops
        // that draw unless effects are on.
        beautyEnabled = enable;
        filterFactory.enableBeauty(enable);
        neptune.enable(NETypeLayer.NE_SMOOTH, enable);
        neptune.enable(NETypeLayer.NE_REDDEN_PINK, enable);
        neptune.enable(NETypeLayer.NE_FACE_RESHAPE, enable);
    }

    /** Percentages: brighten, whiten, smooth, thin face. */
    public void setBeautyParam(int brighten, int whiten, int smooth, int thinFace) {
        // Percentages become 0..1 fractions by float division, so smooth 50 gives 0.5f. The filter
        // takes them in the order brighten, smooth, whiten.
        filterFactory.setBeautyParams(brighten / 100f, smooth / 100f, whiten / 100f);
        // Only the middle face parameter comes from thinFace; the first and third are passed as 0.
        filterFactory.setFaceParams(0f, thinFace / 100f, 0f);
        // The same fractions go to Neptune, where brighten maps to its redden setting.
        neptune.setParamBeauty(NETypeBeauty.NE_SMOOTH, smooth / 100f);
        neptune.setParamBeauty(NETypeBeauty.NE_WHITE, whiten / 100f);
        neptune.setParamBeauty(NETypeBeauty.NE_REDDEN, brighten / 100f);
        neptune.setParamReshape(com.quavatro.inke.neptune.NETypeFaceReshape.NE_FACE_THIH, thinFace / 100f);
    }

    public void setBeautyMode(int mode) {
    }

    /** A NETypeBeauty type; NE_BASE (0) is the loaded filter's strength, which turns its layer on. */
    public void setParamBeauty(int type, float value) {
        // A base strength above 0 turns the color filter layer on, and 0 or below turns it off:
        // 0.6f means on, 0f means off. The value is passed on either way.
        if (type == NETypeBeauty.NE_BASE) {
            neptune.enable(NETypeLayer.NE_FILTER_COLOR, value > 0f);
        }
        neptune.setParamBeauty(type, value);
    }

    /** A NETypeFaceReshape type. */
    public void setParamFaceReshape(int type, float value) {
        neptune.setParamReshape(type, value);
    }

    /** Loads a renderer resource (1 reshape model, 3 filter, 4 whitening map). */
    public boolean loadResourcePath(int id, String path) {
        return neptune.loadResourcePath(id, path);
    }

    /** 2 filters, 4 face shaping: both need the device's camera effects. */
    public boolean isSupport(int feature) {
        // The feature number is not consulted; the answer is the one stored by initAdapt.
        return supportEffect;
    }

    public static boolean isSupportSTBeautyForLiving(Context context) {
        // Static and needs no manager: it asks AdaptConfigMgr directly rather than reading the
        // stored flag.
        return AdaptConfigMgr.getInstance().getSupportCameraEffect();
    }

    /**
     * Writes the video at inputPath to outputPath as mp4: each video track decoded and encoded again as
     * H.264 at width x height (coded turned by the input's rotation, which the file keeps), bitrate
     * (kbps) and frame rate, each audio track as AAC at audioBitrate (kbps). False when the input
     * cannot be read, a codec cannot be had or the output cannot be written.
     */
    public boolean convertVideoMp4(String inputPath, String outputPath, int width, int height, int bitrate,
                                   int frameRate, int audioBitrate) {
        // A lane joins this list only once it is fully built, so finally releases exactly those
        // lanes.
        List<ConvertLane> lanes = new ArrayList<>();
        MediaExtractor input = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            // This extractor only reads track formats. Each lane opens its own extractor on the
            // same path, so it reads just its track at its own pace.
            input.setDataSource(inputPath);
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Tracks that are neither video nor audio are left out of the output.
            for (int i = 0; i < input.getTrackCount(); i++) {
                MediaFormat format = input.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    // Rotation defaults to 0 when absent; turned is true for 90 and 270.
                    int rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
                    boolean turned = rotation % 180 == 90;
                    muxer.setOrientationHint(rotation);
                    // Pixels are not rotated, so the coded size swaps instead: width 720, height
                    // 1280 and rotation 90 give a 1280 x 720 encoder whose output is shown turned
                    // by 90.
                    MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                            turned ? height : width, turned ? width : height);
                    // kbps to bits per second: a bitrate of 2000 gives 2,000,000.
                    video.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1000);
                    video.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
                    // A key frame every second.
                    video.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                    lanes.add(new ConvertLane(inputPath, i, format, video));
                } else if (mime.startsWith("audio/")) {
                    // Sample rate and channel count are filled in from the decoder's output format
                    // when the encoder is made.
                    MediaFormat audio = new MediaFormat();
                    audio.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
                    audio.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate * 1000);
                    audio.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    lanes.add(new ConvertLane(inputPath, i, format, audio));
                }
            }
            // With no video or audio track there is nothing to write, and finally releases the
            // muxer unstarted.
            if (lanes.isEmpty()) {
                return false;
            }
            // The muxer starts once every lane's encoder has told its format; until then encoded data waits.
            boolean started = false;
            // Each pass moves every lane one step: feed its decoder, pass one decoded buffer to
            // its encoder, take one encoded buffer. The loop ends only when every lane's encoder
            // has given end of stream.
            for (boolean done = false; !done; ) {
                done = true;
                boolean tracked = true;
                for (ConvertLane lane : lanes) {
                    lane.feed();
                    lane.decode();
                    lane.drain(muxer, started);
                    done &= lane.done;
                    tracked &= lane.track >= 0;
                }
                // MediaMuxer needs every track added before start. tracked holds once each lane
                // has its index, which it gets when its encoder first reports its output format.
                if (!started && tracked) {
                    muxer.start();
                    started = true;
                }
            }
            // Reached only after every lane has finished; stop writes out the file.
            muxer.stop();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e("VideoManager", "convert failed: " + inputPath, e);
            return false;
        } finally {
            // Runs on success, on failure and on the early return alike, so no extractor or codec
            // stays open.
            input.release();
            for (ConvertLane lane : lanes) {
                lane.release();
            }
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    /** One track on its way to the mp4: its own extractor, its decoder, then an encoder made for what it decodes. */
    private static final class ConvertLane {
        /**
         * Each dequeue waits at most 10 ms, so a pass never blocks long on one lane.
         */
        private static final long TIMEOUT_US = 10000;
        final MediaExtractor extractor = new MediaExtractor();
        /**
         * The output format, which startEncoder completes from the decoded format before
         * configuring the encoder.
         */
        final MediaFormat target;
        final MediaCodec decoder;
        final MediaCodec.BufferInfo decodedInfo = new MediaCodec.BufferInfo();
        final MediaCodec.BufferInfo encodedInfo = new MediaCodec.BufferInfo();
        MediaCodec encoder;
        int sourceWidth;
        int sourceHeight;
        boolean semiPlanar;
        /**
         * Index of a decoded buffer still waiting for room in the encoder, or -1 when none is
         * held. A held buffer carries over to later passes.
         */
        int decoded = -1;
        /**
         * The muxer track index, -1 until the encoder reports its output format.
         */
        int track = -1;
        /**
         * Set once end of stream has been queued to the decoder; feed stops reading after that.
         */
        boolean inputDone;
        /**
         * Set once the encoder has output end of stream; the lane is then finished.
         */
        boolean done;

        /**
         * The decoder is configured from the track's own format with no output surface, so decoded
         * frames come back as byte buffers.
         */
        ConvertLane(String path, int index, MediaFormat format, MediaFormat target) throws IOException {
            this.target = target;
            extractor.setDataSource(path);
            extractor.selectTrack(index);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
        }

        void feed() {
            int in = inputDone ? -1 : decoder.dequeueInputBuffer(TIMEOUT_US);
            if (in < 0) {
                return;
            }
            // readSampleData gives -1 past the last sample. The buffer is then queued empty with
            // the end-of-stream flag, and Math.max keeps its size at 0.
            int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
            inputDone = size < 0;
            decoder.queueInputBuffer(in, 0, Math.max(size, 0), extractor.getSampleTime(),
                    inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            extractor.advance();
        }

        /** Hands a decoded buffer to the encoder, the video scaled to the target size. */
        void decode() throws IOException {
            // A new decoded buffer is taken only when none is held, so a buffer waiting for the
            // encoder is kept.
            if (decoded < 0) {
                decoded = decoder.dequeueOutputBuffer(decodedInfo, TIMEOUT_US);
                // The encoder is made at the decoder's format change, from the real decoded color
                // format, size or sample rate. Until then encoder is null and decoded output
                // waits.
                if (decoded == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    startEncoder(decoder.getOutputFormat());
                }
            }
            // Needs both a decoded buffer and an encoder input buffer; otherwise the held buffer
            // waits for the next pass.
            int in = decoded < 0 || encoder == null ? -1 : encoder.dequeueInputBuffer(TIMEOUT_US);
            if (in < 0) {
                return;
            }
            ByteBuffer frame = decoder.getOutputBuffer(decoded);
            // Limit and position select only the valid bytes of the decoded buffer.
            frame.limit(decodedInfo.offset + decodedInfo.size).position(decodedInfo.offset);
            ByteBuffer into = encoder.getInputBuffer(in);
            // Only video lanes have a source width, so only non-empty video buffers are scaled.
            // Audio buffers and an empty end-of-stream buffer are copied as they are.
            if (decodedInfo.size > 0 && sourceWidth > 0) {
                scale(frame, sourceWidth, sourceHeight, into, target.getInteger(MediaFormat.KEY_WIDTH),
                        target.getInteger(MediaFormat.KEY_HEIGHT), semiPlanar);
            } else {
                into.put(frame);
            }
            // into.position() is the number of bytes written. Of the decoder's flags, only end of
            // stream is carried over.
            encoder.queueInputBuffer(in, 0, into.position(), decodedInfo.presentationTimeUs,
                    decodedInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            // Released without rendering, since there is no surface. -1 then marks that no buffer
            // is held.
            decoder.releaseOutputBuffer(decoded, false);
            decoded = -1;
        }

        private void startEncoder(MediaFormat decodedFormat) throws IOException {
            if (target.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                // Planar is assumed when the decoder states no color format. The encoder gets the
                // same color format, so the scaled bytes keep the decoder's plane layout.
                int color = decodedFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT)
                        ? decodedFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                        : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                // Only the semi-planar format is scaled as Y plus interleaved UV; every other
                // format is scaled as three planes.
                semiPlanar = color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                target.setInteger(MediaFormat.KEY_COLOR_FORMAT, color);
                sourceWidth = decodedFormat.getInteger(MediaFormat.KEY_WIDTH);
                sourceHeight = decodedFormat.getInteger(MediaFormat.KEY_HEIGHT);
            } else {
                // Audio keeps the decoded sample rate and channel count, so only the codec and
                // bitrate change.
                target.setInteger(MediaFormat.KEY_SAMPLE_RATE, decodedFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                target.setInteger(MediaFormat.KEY_CHANNEL_COUNT, decodedFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            }
            encoder = MediaCodec.createEncoderByType(target.getString(MediaFormat.KEY_MIME));
            encoder.configure(target, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        }

        /** Writes what the encoder made; it waits while the muxer has not started. */
        void drain(MediaMuxer muxer, boolean started) {
            // Before its track exists the lane still dequeues, to catch the format change. Once it
            // has a track it waits for the muxer to start, and its output stays inside the
            // encoder.
            if (encoder == null || done || (track >= 0 && !started)) {
                return;
            }
            int out = encoder.dequeueOutputBuffer(encodedInfo, TIMEOUT_US);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The encoder's output format carries the codec config for the track, so config
                // buffers are not written as samples below.
                track = muxer.addTrack(encoder.getOutputFormat());
            } else if (out >= 0) {
                // Config buffers and empty buffers are not written, but they are still released
                // and checked for end of stream.
                if (encodedInfo.size > 0 && (encodedInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    ByteBuffer data = encoder.getOutputBuffer(out);
                    data.limit(encodedInfo.offset + encodedInfo.size).position(encodedInfo.offset);
                    muxer.writeSampleData(track, data, encodedInfo);
                }
                encoder.releaseOutputBuffer(out, false);
                // Set from each released buffer, so it turns true only on the end-of-stream
                // buffer.
                done = (encodedInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            }
        }

        void release() {
            extractor.release();
            decoder.release();
            // An encoder exists only if the decoder ever reported a format.
            if (encoder != null) {
                encoder.release();
            }
        }

        /** Nearest-neighbour scale of a 4:2:0 frame: planar (Y, U, V) or semi-planar (Y, interleaved UV). */
        private static void scale(ByteBuffer from, int width, int height, ByteBuffer to, int toWidth, int toHeight,
                                  boolean semiPlanar) {
            // Planes follow one another from the buffer's position, with no row padding. For 1920
            // x 1080, Y is 2,073,600 bytes, U or the interleaved UV starts at 2,073,600, and
            // planar V starts at 2,073,600 * 5 / 4 = 2,592,000. Output planes are written in the
            // same order.
            int base = from.position();
            scalePlane(from, base, width, height, to, toWidth, toHeight, 1);
            // Chroma is half size in both directions. Semi-planar chroma uses two bytes per
            // sample, so its rows are width bytes long as well.
            scalePlane(from, base + width * height, width / 2, height / 2, to, toWidth / 2, toHeight / 2, semiPlanar ? 2 : 1);
            if (!semiPlanar) {
                scalePlane(from, base + width * height * 5 / 4, width / 2, height / 2, to, toWidth / 2, toHeight / 2, 1);
            }
        }

        /**
         * Reads with absolute get, which leaves from's position alone, and writes with relative
         * put, so successive planes follow one another in to.
         */
        private static void scalePlane(ByteBuffer from, int at, int width, int height, ByteBuffer to, int toWidth,
                                       int toHeight, int pixelBytes) {
            for (int y = 0; y < toHeight; y++) {
                // Picks the nearest source row by integer division: scaling 1080 rows to 720, y =
                // 0..4 reads rows 0, 1, 3, 4, 6.
                int row = at + y * height / toHeight * width * pixelBytes;
                for (int x = 0; x < toWidth; x++) {
                    for (int b = 0; b < pixelBytes; b++) {
                        // The source column is likewise x * width / toWidth. All bytes of a sample
                        // are copied together, so U and V stay paired.
                        to.put(from.get(row + x * width / toWidth * pixelBytes + b));
                    }
                }
            }
        }
    }

    /** Stops sending and the camera. */
    public void release() {
        // Sending stops before the camera, so frames from the closing camera are no longer pushed.
        stopSend();
        stopPreview();
    }

    /** Also frees the effects; the manager is not used again. */
    public void finalRelease() {
        release();
        // Drops every pending main-thread post, the keep-alive and undelivered events alike, so
        // events already posted are not delivered.
        mainHandler.removeCallbacksAndMessages(null);
        // Effects are released only after the camera is closed, so no preview frame still uses
        // them.
        senseTime.release();
        neptune.release();
        neContext.release();
    }

    /** The Neptune renderer the beauty settings go to. */
    public NeptuneEG getNeptune() {
        return neptune;
    }

    private void report(final int event) {
        // The listener is read when the post runs, so a listener set in between receives the
        // event. With no listener set, the event is dropped.
        mainHandler.post(() -> {
            VideoEvent.EventListener listener = eventListener;
            if (listener != null) {
                listener.onVideoEvent(event);
            }
        });
    }
}

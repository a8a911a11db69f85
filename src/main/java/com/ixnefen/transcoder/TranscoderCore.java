/*
 * Coordinates a live-push pipeline in which capture sources feed encoders and encoders feed
 * streaming sinks, all kept in id-keyed SparseArrays. The sources are camera, preview, screen,
 * idle and audio sources. handleStart picks and starts the video capture path. addStreamingSink
 * creates a sink, finds or builds its sources and either hands the push config to the native side
 * or builds encoders locally. Native streaming events arrive through onPslEvent and are replayed
 * on the executor, where controller commands create, route, reconfigure and destroy encoders.
 * stopStreaming and removeStreamingSink move the shared StreamState back down, and destroy2 ends
 * the object's life by releasing everything on the executor. Writes to sources and sinks take the
 * instance lock.
 */
package com.ixnefen.transcoder;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.ixnefen.third_party.Camera1Enumerator;
import com.ixnefen.third_party.EglBase;
import com.ixnefen.third_party.ThreadUtils;
import com.ixnefen.transcoder.encoder.AudioEncoder;
import com.ixnefen.transcoder.encoder.MediaEncoder;
import com.ixnefen.transcoder.encoder.NativeAudioEncoder;
import com.ixnefen.transcoder.encoder.OpusAudioEncoder;
import com.ixnefen.transcoder.encoder.VideoEncoder;
import com.ixnefen.transcoder.encoder.VideoPreviewEncoder;
import com.ixnefen.transcoder.functions.Action0;
import com.ixnefen.transcoder.preprocessor.FramePreprocessor;
import com.ixnefen.transcoder.sink.StreamSink;
import com.ixnefen.transcoder.source.AudioCaptureSource;
import com.ixnefen.transcoder.source.AudioSourceBase;
import com.ixnefen.transcoder.source.AudioSourceWrapper;
import com.ixnefen.transcoder.source.CameraSource;
import com.ixnefen.transcoder.source.ExternalVideoSource;
import com.ixnefen.transcoder.source.IdleAudioSource;
import com.ixnefen.transcoder.source.IdleVideoSource;
import com.ixnefen.transcoder.source.MediaSource;
import com.ixnefen.transcoder.source.PreviewSource;
import com.ixnefen.transcoder.source.ScreenSource;
import com.ixnefen.transcoder.source.VideoSource;
import com.ixnefen.transcoder.utils.Clock;
import com.ixnefen.transcoder.utils.LogUtil;
import com.ixnefen.transcoder.utils.ResourceRegistry;
import com.ixnefen.transcoder.utils.SourceConfig;
import com.ixnefen.transcoder.utils.SourceOptions;
import com.ixnefen.uac.LibUAC;
import com.ixnefen.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TranscoderCore implements PslStreamingCallback.Callback, VideoEncoder.VideoEncoderListener,
    LibUAC.Callback {

  /**
   * State values passed to streamState.transitionTo; the code also uses 0 after a full stop, 4
   * after a stop with action 1, and -1 on destroy.
   */
  public static final int STATE_READY = 1;
  public static final int STATE_STOPPING = 2;
  public static final int STATE_STREAMING = 3;

  final Context context;
  final SetPushConfigInterface pushConfigInterface;
  final ResourceRegistry resources = new ResourceRegistry();
  final Gson gson = new Gson();
  /**
   * Encoders keyed by encoder id, filled by connectEncoder and emptied by destroyEncoder or
   * releaseResources.
   */
  final SparseArray<MediaEncoder> encoders = new SparseArray<>(2);
  /**
   * Per-source settings keyed by source id, applied to an IdleVideoSource after its video encoder
   * is connected.
   */
  final SparseArray<SourceConfig> sourceConfigs = new SparseArray<>(0);
  /**
   * Options keyed by source id, applied when createSource builds an IdleAudioSource with that id.
   */
  final SparseArray<SourceOptions> sourceOptions = new SparseArray<>(0);
  /**
   * Maps an audio data source id to its position in the audio param list of the sink added last;
   * createAudioEncoder uses it as the source index when it must create the source, defaulting to
   * 0.
   */
  final SparseIntArray audioSourceIndex = new SparseIntArray(1);
  /**
   * All live sources keyed by source id; every write is made under the instance lock.
   */
  final SparseArray<MediaSource> sources = new SparseArray<>(2);
  /**
   * Sinks keyed by their sink (psl) id.
   */
  final SparseArray<StreamSink> sinks = new SparseArray<>(1);
  /**
   * Rebuilt by registerSinkIds from the latest push config: video data source id to the sink ids
   * that use it.
   */
  final SparseArray<List<Integer>> videoSinkIds = new SparseArray<>(1);
  /**
   * Rebuilt by registerSinkIds, keyed by the data params' data source id.
   */
  final SparseArray<List<Integer>> audioSinkIds = new SparseArray<>(1);

  /**
   * Cleared at the end of doDestroy, after which callbacks that read it can fail.
   */
  volatile Transcoder transcoder;

  VideoPreviewEncoder previewEncoder;
  TranscoderCallbacks.AudioCaptureCallback audioCaptureCallback;
  /**
   * Integer.MAX_VALUE means no connect timeout timer is armed on a connect-start event.
   */
  int connectTimeoutSec = Integer.MAX_VALUE;
  /**
   * Set by pauseSinks only when sinks exist; cleared by resumeStreams, or when the last sink is
   * removed in state 0.
   */
  volatile boolean paused;
  /**
   * Created lazily by startScreencast and reused: stopped on stop and restarted on the next start.
   */
  volatile ScreenSource screencastSource;
  /**
   * Camera or preview source, created once by startPreview and restarted on later starts.
   */
  volatile VideoSource videoSource;

  private final ScheduledExecutorService executor;
  private final Handler mainHandler;
  private final StreamState streamState;
  /**
   * True when the codec API level is 16; this blocks screencast and is passed to toPushConfig and
   * CameraSource.
   */
  private final boolean legacyCodec;
  private final FramePreprocessor preprocessor;
  private final Clock clock;

  private EglBase eglBase;
  /**
   * Set by every stopStreaming call; startPreview consumes it and applies encoder action 6 once.
   */
  private boolean stopPending;
  /**
   * Pending connect timeout; at most one is armed at a time, cleared by a key frame or by the
   * timeout itself.
   */
  private ScheduledFuture<?> connectTimer;
  /**
   * False until the first key frame after a pause or when no sinks remain; picks event 2000 for a
   * first key frame and 2001 for later ones.
   */
  private volatile boolean keyFrameReceived;
  /**
   * 1 for camera capture, 3 for screencast; used as the media type when searching reusable video
   * sources and when routing a video encoder.
   */
  private int sourceMode = 1;
  /**
   * Action given to the last stopStreaming; handleStart reads and clears it, and 0 means a full
   * start.
   */
  private int lastStopAction = 0;

  /**
   * Builds the EglBase on the executor, waiting up to 8000 ms. On failure it releases any partial
   * EglBase, reports error 1008 and returns before registering the streaming and LibUAC callbacks.
   * When DeviceUtil.noGL() is true, eglBase stays null and the preview path is used instead.
   */
  TranscoderCore(Context context, FramePreprocessor preprocessor,
      ScheduledExecutorService executorService, Clock clock) {
    executor = executorService;
    mainHandler = new Handler(Looper.getMainLooper());
    streamState = new StreamState();
    this.context = context;
    legacyCodec = DeviceUtil.codecApiLevel(context) == 16;
    this.preprocessor = preprocessor;
    this.clock = clock;
    pushConfigInterface = SetPushConfigInterface.create();

    if (!DeviceUtil.noGL()) {
      try {
        eglBase = ThreadUtils.invokeAtFrontUninterruptibly(
            "TranscoderCore Create EglBase", executor,
            8000, (Callable<EglBase>) EglBase::create);
        if (eglBase == null) {
          // A null result is turned into an exception so the catch below handles it the same way
          // as a thrown one.
          throw new NullPointerException("Create EglBase fail");
        }
      } catch (Exception e) {
        if (eglBase != null) {
          eglBase.release();
          eglBase = null;
        }
        Transcoder.onError(e, 1008);
        return;
      }
    }

    // Only registered after GL setup succeeded or was skipped, so a failed core never receives
    // events.
    PslStreamingCallback.register(this);
    LibUAC.addCallback(this);
  }

  /**
   * Does nothing while already streaming. Action 1 restarts sources and re-enables video on every
   * sink, action 2 changes nothing, and any other value makes a full start. lastStopAction is
   * cleared before the transition, so a refused transition still forgets the stop action.
   */
  void handleStart() {
    PSLog.s("Transcoder", "handleStart, lastStopAction " + LogUtil.stopAction(lastStopAction)
        + ", " + transcoder.streamConfigs.size() + " streams");
    if (streamState.getState() == STATE_STREAMING) {
      PSLog.s("Transcoder", "handleStart already streaming, do nothing");
      return;
    }

    int lastAction = lastStopAction;
    lastStopAction = 0;
    switch (lastAction) {
      case 1: {
        if (!streamState.transitionTo(STATE_STREAMING)) {
          return;
        }
        setupSources();
        enableVideoStreams();
        break;
      }
      case 2: {
        break;
      }
      default: {
        // With sinks paused by a full stop, the target is STREAMING and resumeStreams unpauses
        // them. With no paused sinks, the target is READY and the stream waits for
        // addStreamingSink.
        if (!streamState.transitionTo(!paused ? STATE_READY : STATE_STREAMING)) {
          return;
        }
        setupSources();
        resumeStreams();
      }
    }

    PSLog.s("Transcoder", "handleStart finish");
  }

  /**
   * Sets sourceMode and starts capture. Without the video capability for tcsMode, or with no
   * source format, it only sets mode 1 and starts nothing. Video type 2 starts screencast, type 3
   * starts screencast plus an optional camera preview from the nested format, and other types
   * start the camera.
   */
  private void setupSources() {
    TranscoderConfigV2.SourceFormat sourceFormat = transcoder.sourceFormat;
    if (!TranscoderConfigV2.videoSdkCap(transcoder.tcsMode) || transcoder.sourceFormat == null) {
      sourceMode = 1;
    } else {
      switch (sourceFormat.videoType()) {
        case 2:
          sourceMode = 3;
          startScreencast(transcoder.tcsMode, transcoder.sourceFormat);
          break;
        case 3:
          // The camera preview for type 3 is started before the screencast, and sourceMode ends as
          // 3, so routing uses the screen source.
          if (transcoder.sourceFormat.screencastWithCameraPreviewFormat() != null) {
            startPreview(transcoder.tcsMode, transcoder.sourceFormat.screencastWithCameraPreviewFormat(),
                transcoder.previewCallback);
          }
          sourceMode = 3;
          startScreencast(transcoder.tcsMode, transcoder.sourceFormat);
          break;
        default:
          sourceMode = 1;
          startPreview(transcoder.tcsMode, transcoder.sourceFormat, transcoder.previewCallback);
          break;
      }
    }
  }

  /**
   * Creates videoSource only once, then starts it on every call. If the default camera has no
   * device name it tries the other facing: a missing front camera falls back to back, and any
   * other id falls back to front. If neither exists it reports error 1001.
   */
  private void startPreview(int tcsMode,
      TranscoderConfigV2.SourceFormat cameraFormat, TranscoderCallbacks.PreviewCallback previewCb) {
    if (videoSource == null) {
      int cameraId = cameraFormat.defaultCamera();
      if (Camera1Enumerator.getDeviceName(cameraId) == null) {
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
      }
      if (Camera1Enumerator.getDeviceName(cameraId) == null) {
        Transcoder.onError(new RuntimeException("No such camera"), 1001);
        return;
      }

      // Without GL or an EglBase, a PreviewSource is built on the main thread using the activity
      // display rotation, or ROTATION_0 for a non-Activity context.
      if (DeviceUtil.noGL() || eglBase == null) {
        final int activityRotation = context instanceof Activity
            ? ((Activity) context).getWindowManager().getDefaultDisplay().getRotation()
            : Surface.ROTATION_0;

        final int actualCameraId = cameraId;
        // One-element array so the lambda can report completion; it stays false when the lambda
        // did not finish within the wait, and that is reported as error 1006.
        final boolean[] createOk = new boolean[1];
        ThreadUtils.invokeAtFrontUninterruptibly("TranscoderCore startPreview", mainHandler,
            8000, () -> {
              videoSource = new PreviewSource(tcsMode, activityRotation, transcoder.previewView,
                  cameraFormat, actualCameraId);
              createOk[0] = true;
            });
        if (!createOk[0]) {
          Transcoder.onError(new RuntimeException(""), 1006);
          return;
        }
      } else {
        // With GL, a CameraSource renders through the shared EglBase context and the frame
        // preprocessor.
        videoSource = new CameraSource(context, tcsMode, 1,
            eglBase.getEglBaseContext(), cameraFormat, cameraId, preprocessor, legacyCodec);
      }

      PSLog.s("Transcoder", "startPreview create vsrc " + videoSource.getId());
      // sources is locked on write because other threads read it under the same monitor.
      synchronized (this) {
        sources.put(videoSource.getId(), videoSource);
      }
    }
    PSLog.s("Transcoder", "startPreview with vsrc " + videoSource.getId());
    videoSource.start();

    // The preview encoder exists only on the GL path, where videoSource was built as a
    // CameraSource, so the cast holds. It is created once and kept across restarts.
    if (previewEncoder == null && !DeviceUtil.noGL() && eglBase != null) {
      previewEncoder = new VideoPreviewEncoder(tcsMode, videoSource.getId(), -1,
          transcoder.previewView,  eglBase.getEglBaseContext(), (CameraSource) videoSource, previewCb,
          preprocessor.needRotateDisplay());
      previewEncoder.setScaleType(transcoder.scaleType, 0);

      final int displayOrientation = TranscoderConfigV2.rotationToDegree(
          transcoder.sourceFormat.activityRotation());
      final boolean[] startOk = new boolean[1];
      // Renderer setup and attaching the encoder to the source run on the main thread; failure to
      // finish is reported as error 1006.
      ThreadUtils.invokeAtFrontUninterruptibly("TranscoderCore startPreview", mainHandler,
          8000, () -> {
            PSLog.s("Transcoder", "do startPreview");
            previewEncoder.initRenderer(displayOrientation);
            videoSource.addEncoder(previewEncoder);
            startOk[0] = true;
          });
      if (!startOk[0]) {
        Transcoder.onError(new RuntimeException(""), 1006);
        return;
      }
    }

    // After a stop, encoder action 6 is applied once when the camera comes back.
    if (stopPending) {
      stopPending = false;
      applyEncoderParam(6);
    }
  }

  /**
   * Needs a non-legacy codec, API 21 or later, media projection result data and an EglBase;
   * otherwise it reports error 1007. The source is created on the first call and restarted on
   * every call.
   */
  private void startScreencast(int tcsMode,
      TranscoderConfigV2.SourceFormat format) {
    if (!legacyCodec && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        && transcoder.sourceFormat.mediaProjectionPermissionResultData() != null && eglBase != null) {
      if (screencastSource == null) {
        screencastSource = new ScreenSource(context, tcsMode, eglBase.getEglBaseContext(),
            format);
        PSLog.s("Transcoder", "startScreencast create vsrc " + screencastSource.getId());
        synchronized (this) {
          sources.put(screencastSource.getId(), screencastSource);
        }
      }
      screencastSource.start();
    } else {
      Transcoder.onError(new RuntimeException("screencast not supported"), 1007);
    }
  }

  /**
   * Runs only when sinks were paused. The last argument is 1 for every sink but the last and 0 for
   * the last; with three sinks the calls pass 1, 1 and 0.
   */
  private void resumeStreams() {
    if (!paused) {
      return;
    }
    int size = sinks.size();
    for (int i = 0; i < size; i++) {
      pushConfigInterface.pause(sinks.keyAt(i), 0, i == size - 1 ? 0 : 1);
    }
    paused = false;
  }

  /**
   * Re-enables video on each sink, passing 1 as the last argument for all sinks but the final one,
   * which gets 0.
   */
  private void enableVideoStreams() {
    int size = sinks.size();
    for (int i = 0; i < size; i++) {
      pushConfigInterface.enableVideo(sinks.keyAt(i), 1, i == size - 1 ? 0 : 1);
    }
  }

  /**
   * Sink ids are copied first because removeStreamingSink deletes entries from sinks while this
   * loops; each removal uses reason 1.
   */
  void stopAllSinks() {
    List<Integer> tmpList = new ArrayList<>();
    int size = sinks.size();
    for (int i = 0; i < size; i++) {
      tmpList.add(sinks.keyAt(i));
    }

    for (Integer pslId : tmpList) {
      removeStreamingSink(pslId, 1);
    }
  }

  /**
   * Skipped when there are no sinks or while paused. For each sink it stores the new push status,
   * and reports it along with the previous one, which defaults to 0 for a sink not seen before.
   * Any non-zero status is logged as an error.
   */
  void checkPushStatus() {
    if (getSinkCount() <= 0 || paused) {
      return;
    }
    int size = sinks.size();
    for (int i = 0; i < size; i++) {
      int sinkId = sinks.keyAt(i);
      int status = Transcoder.getPushStatus(sinkId);
      int oldStatus = Transcoder.lastPushStatus.get(sinkId, 0);
      Transcoder.lastPushStatus.put(sinkId, status);
      transcoder.notifyPushStatus(sinkId,
          status, oldStatus, transcoder.streamingCallback);
      if (status != 0) {
        PSLog.e("Transcoder",
            "statusCheckTask bad status of sink " + sinkId + ": " + status);
      }
    }
  }

  /**
   * Only VideoEncoder entries receive the action; audio encoders are passed over.
   */
  void applyEncoderParam(int action) {
    int size = encoders.size();
    for (int i = 0; i < size; i++) {
      MediaEncoder encoder = encoders.valueAt(i);
      if (encoder instanceof VideoEncoder) {
        ((VideoEncoder) encoder).applyAction(action);
      }
    }
  }

  void refreshVideoEncoders() {
    int size = encoders.size();
    for (int i = 0; i < size; i++) {
      MediaEncoder encoder = encoders.valueAt(i);
      if (encoder instanceof VideoEncoder) {
        ((VideoEncoder) encoder).refresh();
      }
    }
  }

  int getSinkCount() {
    return sinks.size();
  }

  /**
   * Replays native events on the executor so that sinks, encoders and timers are only changed from
   * that thread.
   */
  @Override
  public void onPslEvent(int pslId, int evid, int code, PslStreamingCallback.Params params) {
    executor.execute(() -> handlePslEvent(pslId, evid, code, params));
  }

  /**
   * Event 10 arms one connect timeout. Event 6 reports a key frame and cancels the timeout. Event
   * 9 forwards a status code. Event 7 carries a JSON controller command; any other event is
   * ignored.
   */
  private void handlePslEvent(int pslId, int evid, int code, PslStreamingCallback.Params params) {
    switch (evid) {
      case 10:
        PSLog.s("Transcoder",
            "handlePslEvent CONNECT_START @" + pslId + " " + code + " " + params);
        if (connectTimer != null) {
          // connect timeout already scheduled
          return;
        }

        // With the default Integer.MAX_VALUE no timer is armed, so a push never fails by timeout.
        if (connectTimeoutSec != Integer.MAX_VALUE) {
          connectTimer = executor.schedule(() -> onPushFailed(pslId),
              connectTimeoutSec, TimeUnit.SECONDS);
        }

        break;
      case 6:
        PSLog.s("Transcoder",
            "handlePslEvent FOUND_KEY_FRAME @" + pslId + " " + code + " " + params);
        // The first key frame since a pause or empty sink list reports 2000, and each later one
        // reports 2001.
        transcoder.streamingCallback.onStreamingEvent(pslId,
            keyFrameReceived ? 2001 : 2000);
        if (connectTimer != null) {
          connectTimer.cancel(true);
          connectTimer = null;
        }
        keyFrameReceived = true;
        break;
      case 9:
        PSLog.s("Transcoder",
            "handlePslEvent MSC_STATUS @" + pslId + " " + code + " " + params);
        TranscoderCallbacks.MscStatusCallback mscStatusCallback = transcoder.mscStatusCallback;
        if (mscStatusCallback != null) {
          mscStatusCallback.onMscStatus(code);
        }
        break;
      case 7:
        // Event 7 needs a non-empty JSON string, which Gson turns into a Cmd object.
        if (params == null || TextUtils.isEmpty(params.getStr())) {
          PSLog.e("Transcoder", "onPslEvent CHANGE_ENCODE_PARAM bad param");
          return;
        }
        handleControllerCmd(pslId, gson.fromJson(params.getStr(),
            PslStreamingCallback.Cmd.class));
        break;
      default:
        break;
    }
  }

  /**
   * Runs on the executor when the connect timeout fires. It clears the timer so a later connect
   * start can arm a new one, then reports event 2003. Any exception from the callback, such as
   * when transcoder has been cleared, is ignored.
   */
  private void onPushFailed(int pslId) {
    connectTimer = null;
    try {
      PSLog.e("Transcoder", "onPushFail: " + pslId);
      transcoder.streamingCallback.onStreamingEvent(pslId, 2003);
    } catch (Exception e) {
      // do nothing
    }
  }

  /**
   * Dispatches by command name. newVE and newAE also need an encoder config and a non-empty sink
   * list. routeVEtoP routes using sourceMode as the media type and routeAEtoP uses 2. stopVE and
   * stopAE both go to destroyEncoder.
   */
  private void handleControllerCmd(int pslId, PslStreamingCallback.Cmd cmd) {
    switch (cmd.getCmd()) {
      case "newVE":
        PSLog.s("Transcoder", "handleControllerCmd " + cmd);
        if (cmd.getVE() != null && cmd.getVE_P() != null && !cmd.getVE_P().isEmpty()) {
          createVideoEncoder(cmd.getVE(), cmd.getVE_P());
        }
        break;
      case "newAE":
        PSLog.s("Transcoder", "handleControllerCmd " + cmd);
        if (cmd.getAE() != null && cmd.getAE_P() != null && !cmd.getAE_P().isEmpty()) {
          createAudioEncoder(cmd.getAE(), cmd.getAE_P());
        }
        break;
      case "changeVE":
        PSLog.s("Transcoder", "handleControllerCmd " + cmd);
        if (cmd.getVE() != null) {
          changeVideoEncoder(cmd.getVE());
        }
        break;
      case "changeAE":
        PSLog.s("Transcoder", "handleControllerCmd " + cmd);
        if (cmd.getAE() != null) {
          ignoreAudioConfig(cmd.getAE());
        }
        break;
      case "stopVE":
      case "stopAE":
        PSLog.s("Transcoder", "handleControllerCmd " + cmd);
        destroyEncoder(cmd.getEid());
        break;
      case "routeVEtoP":
        PSLog.s("Transcoder", "handleControllerCmd " + cmd);
        changeSinkEncoder(sourceMode, cmd.getPid(), cmd.getEid());
        break;
      case "routeAEtoP":
        PSLog.s("Transcoder", "handleControllerCmd " + cmd);
        changeSinkEncoder(2, cmd.getPid(), cmd.getEid());
        break;
      case "insertIntra":
        // Logging of key frame requests is gated because they can be frequent.
        if (Transcoder.shouldLogKeyFrame()) {
          PSLog.s("Transcoder", "handleControllerCmd INSERT_INTRA @" + pslId);
        }
        requestKeyFrame(cmd.getEid());
        break;
      default:
        break;
    }
  }

  /**
   * Returns the new sink id, or -1 when the config has no audio params, the state transition is
   * refused, or a source or the sink cannot be made. The state moves to 4 if the last stop used
   * action 1, otherwise to STREAMING. A video source is reused when one matches sourceMode and the
   * stream mode, otherwise it is created.
   */
  int addStreamingSink(int sinkFlag, int tcsMode, StreamConfig sConfig) {
    PSLog.s("Transcoder", "handleAddStreaming " + sConfig.sinkFormat().url());

    PushConfig config = sConfig.sinkFormat().toPushConfig(sConfig.mode(),
        legacyCodec, sConfig.sourceFormat());
    if (config.getAudioParam().isEmpty()) {
      PSLog.e("Transcoder", "handleAddStreaming fail, no audio enc param.");
      return -1;
    }
    int state = lastStopAction == 1 ? 4 : STATE_STREAMING;
    if (!streamState.transitionTo(state)) {
      return -1;
    }

    MediaSource vsrc = findReusableSource(sourceMode, sConfig.mode());
    // The id comes from the first video param's data source when there is one; for example a param
    // with data source 5 gives id 5, and a reused source with id 2 is re-keyed to 5.
    int vsrcId = TranscoderConfigV2.allocDataSourceId();
    if (!config.getVideoParam().isEmpty()) {
      vsrcId = config.getVideoParam().get(0).getVDatasource();
    }
    if (vsrc == null) {
      // Only builds an idle video source; modes with real capture return null here and fail the
      // add.
      vsrc = createSource(sConfig.mode(), sourceMode,
          0, vsrcId, sConfig.sourceFormat(),
          false, 0.0f);
      if (vsrc == null) {
        PSLog.e("Transcoder", "handleAddStreaming fail, create video source fail");
        return -1;
      }
    }
    if (!(vsrc instanceof VideoSource)) {
      PSLog.e("Transcoder", "handleAddStreaming fail, wrong video source class.");
      return -1;
    }

    // Re-keying happens under the lock so readers never see the source under both ids or under
    // neither.
    if (vsrc.getId() != vsrcId) {
      PSLog.s("Transcoder",
          "assign official video src id from " + vsrc.getId() + " " + vsrcId);
      synchronized (this) {
        sources.remove(vsrc.getId());
        ((VideoSource) vsrc).assignOfficialId(vsrcId);
        sources.put(vsrcId, vsrc);
      }
    }

    List<Integer> aDatas = new ArrayList<>();
    List<MediaSource> asrcs = new ArrayList<>();
    // Each audio param records its index, then reuses the source with its data source id or
    // creates one with that index. Opus is on when the format is 14, and the format's fixed gain
    // is passed.
    for (int i = 0, size = config.getAudioParam().size(); i < size; ++i) {
      AudioEncParam param = config.getAudioParam().get(i);
      audioSourceIndex.put(param.getADatasource(), i);
      aDatas.add(param.getADatasource());
      MediaSource asrc = sources.get(param.getADatasource());
      if (asrc == null) {
        asrc = createSource(sConfig.mode(),
            2, i, param.getADatasource(), sConfig.sourceFormat(),
            param.getAFormat() == 14,
            sConfig.sourceFormat().fixedGain());
      }
      if (asrc == null) {
        PSLog.e("Transcoder", "handleAddStreaming fail, create audio source fail");
        return -1;
      }
      asrcs.add(asrc);
    }

    // The sink is built with the video source id and every audio data source id before any source
    // is attached to it.
    StreamSink sink = StreamSink.create(pushConfigInterface, sinkFlag, tcsMode,
        sConfig.mode(), vsrcId, aDatas, sConfig, config, sConfig.sinkFormat().fpsReportInterval());
    if (sink == null) {
      return -1;
    }
    registerSinkIds(config, sink);

    synchronized (this) {
      sinks.put(sink.getId(), sink);
    }
    // When event tracking is set, the tracking time is inserted for every sink, not only the new
    // one.
    if (transcoder.eventTrackingTime != 0) {
      int size = sinks.size();
      for (int i = 0; i < size; ++i) {
        PSJNILib.InsertEventTrackingData2(sinks.keyAt(i), 11, transcoder.eventTrackingTime);
      }
    }

    // Flag 0 hands the push config to the native side. Flag 1 creates the video and audio encoders
    // locally for this sink alone. Other flags do neither.
    switch (sinkFlag) {
      case 0:
        pushConfigInterface.add(sink.getId(), config, 0);
        break;
      case 1:
        sendEncodeCommands(config, sink.getId());
        break;
      default:
        break;
    }

    // Sources get the sink only after its encoders exist.
    vsrc.addSink(sink);
    for (MediaSource asrc : asrcs) {
      asrc.addSink(sink);
    }

    PSLog.s("Transcoder", "createSink success, sinkId " + sink.getId()
        + " " + sink.hashCode());
    // The config is recorded and event 2002 reported only after the sink is fully wired.
    transcoder.streamConfigs.add(sConfig);
    transcoder.streamingCallback.onStreamingEvent(sink.getId(), 2002);
    transcoder.onSinkAdded();
    PSLog.s("Transcoder", "handleAddStreaming finish, pslId " + sink.getId());
    return sink.getId();
  }

  /**
   * Both maps are cleared first, so they hold only this sink's config. A key with no list gets a
   * fresh one through the default of get, which is then stored. A sink id already in a list is
   * logged and skipped.
   */
  private synchronized void registerSinkIds(PushConfig config, StreamSink sink) {
    audioSinkIds.clear();
    for (DataEncParam param : config.getDataParam()) {
      List<Integer> sinkIds = audioSinkIds.get(param.getDDatasource(), new ArrayList<>());
      if (sinkIds.contains(sink.getId())) {
        PSLog.e("Transcoder",
            "handleAddStreaming warning: duplicate sink id found, " + sink.getId() + ", existing "
                + sinkIds);
        continue;
      }
      sinkIds.add(sink.getId());
      audioSinkIds.put(param.getDDatasource(), sinkIds);
    }
    videoSinkIds.clear();
    for (VideoEncParam param : config.getVideoParam()) {
      List<Integer> sinkIds = videoSinkIds.get(param.getVDatasource(), new ArrayList<>());
      if (sinkIds.contains(sink.getId())) {
        PSLog.e("Transcoder",
            "handleAddStreaming warning: duplicate sink id found, " + sink.getId() + ", existing "
                + sinkIds);
        continue;
      }
      sinkIds.add(sink.getId());
      videoSinkIds.put(param.getVDatasource(), sinkIds);
    }
  }

  /**
   * Detaches the sink from its video source and each audio source, then from its encoders.
   * Flag-specific teardown follows, then release, then removal under the lock. Removing the last
   * sink clears keyFrameReceived and notifies the transcoder.
   */
  void removeStreamingSink(int pslId, int reason) {
    PSLog.s("Transcoder", "handleRemoveStreaming " + pslId + " " + LogUtil.stopReason(reason));

    StreamSink sink = sinks.get(pslId);
    // Removing the only existing sink returns to READY. If the last stop used action 1, it returns
    // to 0 instead, and the stop action is cleared. In state 0, no transition is made and the
    // paused flag is dropped with the last sink.
    if (streamState.getState() != 0) {
      int state;
      if (getSinkCount() == 1 && sink != null) {
        state = lastStopAction == 1 ? 0 : STATE_READY;
        lastStopAction = 0;
      } else {
        state = lastStopAction == 1 ? 4 : STATE_STREAMING;
      }
      if (!streamState.transitionTo(state)) {
        return;
      }
    } else if (sink != null && getSinkCount() == 1) {
      paused = false;
    }

    if (sink == null) {
      PSLog.e("Transcoder",
          "handleRemoveStreaming fail, no sink " + pslId + ", mSinks: " + sinks);
      return;
    }

    // Each lookup may miss, since a source or encoder can already have been destroyed by a
    // controller command.
    MediaSource source = sources.get(sink.getVideoSourceId());
    if (source != null) {
      source.removeSink(sink);
    }
    for (int aid : sink.getAudioSourceIds()) {
      source = sources.get(aid);
      if (source != null) {
        source.removeSink(sink);
      }
    }

    MediaEncoder encoder = encoders.get(sink.getVideoEncoderId());
    if (encoder != null) {
      encoder.removeSink(sink);
    }
    encoder = encoders.get(sink.getAudioEncoderId());
    if (encoder != null) {
      encoder.removeSink(sink);
    }

    // Flag 0 sinks are removed from the push config. Flag 1 sinks own locally created encoders,
    // which detachSinkEncoders may destroy.
    switch (sink.getFlag()) {
      case 0:
        pushConfigInterface.remove(pslId, 0);
        break;
      case 1:
        detachSinkEncoders(sink);
        break;
      default:
        break;
    }
    sink.release();

    synchronized (this) {
      sinks.remove(pslId);
    }
    // Set true while sinks remain and false once none do, so the next key frame reports 2000.
    keyFrameReceived = getSinkCount() > 0;
    if (!keyFrameReceived) {
      transcoder.onAllSinksRemoved();
    }
    PSLog.e("Transcoder", "handleRemoveStreaming finish");
  }

  /**
   * Builds recording encoder configs from the push config, each bound only to the given sink.
   */
  private void sendEncodeCommands(PushConfig config, int sinkId) {
    createVideoEncoder(PslStreamingCallback.Cmd.VEConfig.fromPushConfig4Rec(config),
        Collections.singletonList(sinkId));
    createAudioEncoder(PslStreamingCallback.Cmd.AEConfig.fromPushConfig4Rec(config),
        Collections.singletonList(sinkId));
  }

  /**
   * An encoder is destroyed, with its source if that source reports it as the last, when
   * removeSink returns true for this sink.
   */
  private void detachSinkEncoders(StreamSink sink) {
    MediaEncoder encoder;
    encoder = encoders.get(sink.getVideoEncoderId());
    if (encoder != null && encoder.removeSink(sink)) {
      destroyEncoder(sink.getVideoEncoderId());
    }
    encoder = encoders.get(sink.getAudioEncoderId());
    if (encoder != null && encoder.removeSink(sink)) {
      destroyEncoder(sink.getAudioEncoderId());
    }
  }

  /**
   * Sets stopPending even when the transition is refused. With no sinks the action is forced to 0,
   * so the next start is a full one. Action 1 moves to state 4, disables video on every sink and
   * stops capture while keeping sinks connected. Action 2 changes nothing. Any other action moves
   * to state 0, pauses sinks and stops capture.
   */
  void stopStreaming(int action) {
    PSLog.s("Transcoder", "handleStop");
    stopPending = true;

    lastStopAction = action;
    if (getSinkCount() == 0) {
      // restart will go through full start process
      lastStopAction = 0;
    }

    switch (lastStopAction) {
      case 1: {
        if (!streamState.transitionTo(4)) {
          return;
        }
        disableVideoStreams();
        stopSources();
        break;
      }
      case 2: {
        break;
      }
      default: {
        if (!streamState.transitionTo(0)) {
          return;
        }
        pauseSinks();
        stopSources();
        break;
      }
    }

    PSLog.s("Transcoder", "handleStop finish");
  }

  /**
   * Sources are stopped but kept, so handleStart can restart the same objects.
   */
  private void stopSources() {
    if (screencastSource != null) {
      screencastSource.stop();
    }
    if (videoSource != null) {
      videoSource.stop();
    }
  }

  /**
   * Passes 1 to pause each sink, with the last argument 1 for all but the final sink. paused is
   * set only when sinks exist, so resumeStreams later has work to do.
   */
  private void pauseSinks() {
    int size = sinks.size();
    for (int i = 0; i < size; i++) {
      pushConfigInterface.pause(sinks.keyAt(i), 1, i == size - 1 ? 0 : 1);
    }
    keyFrameReceived = false;
    if (sinks.size() > 0) {
      paused = true;
    }
  }

  /**
   * Disables video per sink with the same last-argument rule: 1 for all but the final sink, 0 for
   * the final one.
   */
  private void disableVideoStreams() {
    int size = sinks.size();
    for (int i = 0; i < size; i++) {
      pushConfigInterface.enableVideo(sinks.keyAt(i), 0, i == size - 1 ? 0 : 1);
    }
  }

  /**
   * Returns a started and registered source, or null for an unsupported mode or a non-zero start
   * result. Video types 1 or 3 get an IdleVideoSource only for modes 4 to 10 and 20. Audio gets a
   * capture source in modes 1, 8, 9, 10, 20 and 21, and an IdleAudioSource in modes 2 and 4 to 7.
   * For example mode 8 gives an idle video source and a capture audio source.
   */
  private MediaSource createSource(int tcsMode, int mediaType, int aid, int sid,
      TranscoderConfigV2.SourceFormat format,
      boolean opus, float fixedGain) {
    PSLog.s("Transcoder", "createSource " + LogUtil.tcsMode(tcsMode) + " " +
        LogUtil.mediaType(mediaType) + ", id " + sid);
    MediaSource source;
    if (mediaType == 1 || mediaType == 3) {
      switch (tcsMode) {
        case 1:
        case 2:
          return null;
        default: {
          switch (tcsMode) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 20:
              break;
            case 21:
            default:
              return null;
          }
        }

        source = new IdleVideoSource(tcsMode, mediaType, sid,
            format);
      }
    } else {
      switch (tcsMode) {
        case 1:
        case 8:
        case 9:
        case 10:
        case 20:
        case 21: {
          // Native capture uses AudioSourceWrapper with the format's capture mode; otherwise
          // AudioCaptureSource applies the fixed gain.
          if (format.useNativeCapture()) {
            source = new AudioSourceWrapper(format.audioCaptureMode(), tcsMode,
                aid, sid, transcoder.audioEffectsEnabled,
                format, opus, clock);
            ((AudioSourceWrapper) source)
                .setAmplitudeEnabled(transcoder.amplitudeEnabled);
          } else {
            source = new AudioCaptureSource(tcsMode, aid, sid,
                transcoder.audioEffectsEnabled, format, fixedGain, clock);
            ((AudioCaptureSource) source).setAmplitudeEnabled(transcoder.amplitudeEnabled);
          }
          break;
        }
        case 2:
        case 4:
        case 5:
        case 6:
        case 7: {
          source = new IdleAudioSource(tcsMode, aid, sid,
              format);
          ((IdleAudioSource) source).enableAudioEffects(transcoder.audioEffectsEnabled);
          ((IdleAudioSource) source).setAmplitudeEnabled(transcoder.amplitudeEnabled);
          // apply options stored for this source id
          SourceOptions op;
          if ((op = sourceOptions.get(sid)) != null) {
            ((IdleAudioSource) source).applyOptions(op.enabled, op.interval, op.threshold);
          }
          break;
        }
        default:
          return null;
      }
      ((AudioSourceBase) source)
          .setAudioCaptureCallback(audioCaptureCallback);
    }

    // A source whose start returns non-zero is dropped before it is put in sources.
    if (source.start() != 0) {
      return null;
    }
    synchronized (this) {
      sources.put(source.getId(), source);
    }
    return source;
  }

  /**
   * Returns the first source, in ascending id order, whose mode and media type both match, or
   * null.
   */
  private MediaSource findReusableSource(int mediaType, int tcsMode) {
    int size = sources.size();
    for (int i = 0; i < size; i++) {
      MediaSource source = sources.valueAt(i);
      if (source.getMode() == tcsMode && source.getType() == mediaType) {
        return source;
      }
    }
    return null;
  }

  /**
   * Needs a non-empty sink list, a registered source for the config's data source and an existing
   * first sink, whose fps report interval the encoder uses. The encoder takes the current activity
   * rotation and uses the EglBase context when one exists. Any stored SourceConfig is applied to
   * an idle video source after connecting.
   */
  private void createVideoEncoder(PslStreamingCallback.Cmd.VEConfig config,
      List<Integer> sinkIds) {
    PSLog.s("Transcoder", "createVideoEncoder");
    if (sinkIds == null || sinkIds.isEmpty()) {
      PSLog.e("Transcoder", "createVideoEncoder error: empty sinks");
      return;
    }

    MediaSource source = sources.get(config.getDatasource());
    if (source == null) {
      PSLog.e("Transcoder",
          "createVideoEncoder error: no such source " + config.getDatasource() + ", all sources "
              + sources);
      return;
    }
    StreamSink sink = sinks.get(sinkIds.get(0));
    if (sink == null) {
      PSLog.e(
          "Transcoder", "createVideoEncoder error: no such sink " + sinkIds.get(0) + ", all sinks "
              + sinks);
      return;
    }

    MediaEncoder encoder = new VideoEncoder(source.getMode(), sourceMode,
        source.getId(), source, this, context,
        TranscoderConfigV2.rotationToDegree(transcoder.sourceFormat.activityRotation()),
        preprocessor.needRotateDisplay(), config,
        eglBase == null ? null : eglBase.getEglBaseContext(), clock,
        sink.getConfig().sinkFormat().fpsReportInterval());
    ((VideoEncoder) encoder).setOutputOptions(transcoder.outputOptions, transcoder.outputOptionsExtra);
    PSLog.s("Transcoder", "createVideoEncoder success " + encoder);
    connectEncoder(source, encoder, sinkIds);

    SourceConfig sourceConfig = sourceConfigs.get(source.getId());
    if (source instanceof IdleVideoSource && sourceConfig != null) {
      ((IdleVideoSource) source).applySourceConfig(sourceConfig);
    }
  }

  /**
   * When the data source has no source yet, one is created from the first sink's mode and format,
   * with the recorded index or 0, and attached to that sink. An existing source only has its Opus
   * flag updated. AudioSourceWrapper gets a NativeAudioEncoder. Otherwise formats 11 to 13 get
   * AudioEncoder, format 14 gets OpusAudioEncoder only at 48000 Hz, and other formats are
   * rejected.
   */
  private void createAudioEncoder(PslStreamingCallback.Cmd.AEConfig config,
      List<Integer> sinkIds) {
    PSLog.s("Transcoder", "createAudioEncoder");
    if (sinkIds == null || sinkIds.isEmpty()) {
      PSLog.e("Transcoder", "createAudioEncoder error: empty sinks");
      return;
    }

    MediaSource source = sources.get(config.getDatasource());
    StreamSink sink = sinks.get(sinkIds.get(0));
    if (sink == null) {
      PSLog.e("Transcoder", "createAudioEncoder error, no such sink " + sinkIds.get(0)
          + ", all sinks "
          + sinks);
      return;
    }

    if (source == null) {
      int sourceIndex = audioSourceIndex.get(config.getDatasource(), 0);
      source = createSource(sink.getMode(),
          2,
          sourceIndex, config.getDatasource(), sink.getConfig().sourceFormat(),
          config.getFormat() == 14,
          sink.getConfig().sourceFormat().fixedGain());
      if (source == null) {
        PSLog.e("Transcoder", "createEncoder error: create audio source fail");
        return;
      }
      source.addSink(sink);
    } else {
      ((AudioSourceBase) source)
          .setOpusEnabled(config.getFormat() == 14);
    }

    MediaEncoder encoder;
    if (source instanceof AudioSourceWrapper) {
      encoder = new NativeAudioEncoder(source.getMode(), source.getId(),
          config);
    } else {
      switch (config.getFormat()) {
        case 11:
        case 12:
        case 13:
          encoder = new AudioEncoder(source.getMode(), source.getId(),
              transcoder,
              config, sink.getAudioOutput(), source.getTrackId());
          break;
        case 14:
          if (config.getSamplerate() != 48000) {
            PSLog.e("Transcoder",
                "createAudioEncoder error, bad opus sample rate " + config.getSamplerate());
            return;
          }
          encoder = new OpusAudioEncoder(source.getMode(), source.getId(), config,
              source.getTrackId());
          break;
        default:
          PSLog.e("Transcoder",
              "createAudioEncoder error, unknown format " + config.getFormat());
          return;
      }
    }
    PSLog.s("Transcoder", "createAudioEncoder success " + encoder);
    connectEncoder(source, encoder, sinkIds);
  }

  /**
   * Registers the encoder before wiring. Each known sink gets it as its video encoder for types 1
   * and 3, otherwise as its audio encoder; unknown ids are skipped. It starts the encoder,
   * reporting error 1008 on failure. The source feeds the encoder only if at least one sink was
   * attached. A native audio pair is bound by handle, and pending video settings are applied.
   */
  private void connectEncoder(MediaSource source, MediaEncoder encoder, List<Integer> sinkIds) {
    encoders.put(encoder.getId(), encoder);
    boolean anySinkWasSet = false;
    for (int id : sinkIds) {
      StreamSink sink = sinks.get(id);
      if (sink == null) {
        PSLog.e(
            "Transcoder", "connectEncoder skip sink " + id + ", Sinks " + sinks);
        continue;
      }
      encoder.addSink(sink);
      if (encoder.getType() == 1 || encoder.getType() == 3) {
        sink.setVideoEncoderId(encoder.getId());
      } else {
        sink.setAudioEncoderId(encoder.getId());
      }
      anySinkWasSet = true;
    }
    if (encoder.getType() == 1) {
      TranscoderConfigV2.videoSdkCap(source.getMode());
    }
    try {
      encoder.start(false);
    } catch (Exception e) {
      Transcoder.onError(e, 1008);
      return;
    }

    if (anySinkWasSet) {
      source.addEncoder(encoder);
    }
    if (source instanceof AudioSourceWrapper && encoder instanceof NativeAudioEncoder) {
      ((AudioSourceWrapper) source)
          .bindNativeEncoder(((NativeAudioEncoder) encoder).getNativeHandle(),
              sinkIds);
    }
    if (encoder instanceof VideoEncoder && transcoder.pendingSettingEnabled) {
      ((VideoEncoder) encoder).applySetting(transcoder.pendingSetting);
    }
    PSLog.e("Transcoder",
        "connectEncoder success, src " + source.getId() + ", enc " + encoder.getId() + ", sinks "
            + sinkIds);
  }

  /**
   * Restart notifications are forwarded only to ExternalVideoSource, the one source type here that
   * takes them.
   */
  @Override
  public void onEncoderPreRestart(VideoEncoder encoder, Surface surface) {
    MediaSource source = encoder.getSource();
    if (source instanceof ExternalVideoSource) {
      ((ExternalVideoSource) source).onEncoderPreRestart(encoder, surface);
    }
  }

  @Override
  public void onEncoderPostRestart(VideoEncoder encoder, Surface surface) {
    MediaSource source = encoder.getSource();
    if (source instanceof ExternalVideoSource) {
      ((ExternalVideoSource) source).onEncoderPostRestart(encoder, surface);
    }
  }

  /**
   * Reconfigures an existing video encoder with the new config and the current activity rotation;
   * other encoder types are logged and ignored.
   */
  private void changeVideoEncoder(PslStreamingCallback.Cmd.VEConfig config) {
    MediaEncoder encoder = encoders.get(config.getEid());
    if (!(encoder instanceof VideoEncoder)) {
      PSLog.e(
          "Transcoder",
          "changeEncoder fail, no such video encoder " + config.getEid() + ", Encoders "
              + encoders);
      return;
    }

    ((VideoEncoder) encoder).reconfigure(config,
        TranscoderConfigV2.rotationToDegree(transcoder.sourceFormat.activityRotation()));
  }

  /**
   * Moves a sink to another encoder. Media types 1 or 3 replace its video encoder id, and others
   * replace its audio encoder id. The old encoder, if found, drops the sink. A new video encoder
   * is then asked for a key frame.
   */
  private void changeSinkEncoder(int mediaType, int pslId, int eid) {
    StreamSink sink = sinks.get(pslId);
    if (sink == null) {
      PSLog.e("Transcoder", "changeSinkEncoder fail, no such sink " + pslId + ", Sinks: " + sinks);
      return;
    }

    MediaEncoder encoder = encoders.get(eid);
    if (encoder == null) {
      PSLog.e(
          "Transcoder", "changeSinkEncoder fail, no such encoder " + eid + ", Sinks: " + sinks);
      return;
    }

    MediaEncoder oldEncoder;
    if (mediaType == 1 ||
        mediaType == 3) {
      oldEncoder = encoders.get(sink.getVideoEncoderId());
      sink.setVideoEncoderId(eid);
    } else {
      oldEncoder = encoders.get(sink.getAudioEncoderId());
      sink.setAudioEncoderId(eid);
    }
    if (oldEncoder != null) {
      oldEncoder.removeSink(sink);
    }
    encoder.addSink(sink);
    if (encoder instanceof VideoEncoder) {
      ((VideoEncoder) encoder).requestKeyFrame();
    }
  }

  @Override
  public void onUacError(int code) {
    // LibUAC errors are reported as error 1009 with the decoded code in the message.
    Transcoder.onError(new RuntimeException("LibUAC onError " + LogUtil.uacErr(code)), 1009);
  }

  @Override
  public void onUacDeviceAvailable() {
  }

  /**
   * Key frames can only be requested from video encoders; other ids are logged.
   */
  private void requestKeyFrame(int eid) {
    MediaEncoder encoder = encoders.get(eid);
    if (!(encoder instanceof VideoEncoder)) {
      PSLog.e("Transcoder",
          "requestKeyFrame fail, no such video encoder " + eid + ", Encoders " + encoders);
      return;
    }
    ((VideoEncoder) encoder).requestKeyFrame();
  }

  private void ignoreAudioConfig(PslStreamingCallback.Cmd.AEConfig config) {
    // audio encoder changes are not applied
  }

  /**
   * Detaches the encoder from its source. If removeEncoder returns true, the source is
   * unregistered under the lock and destroyed. The encoder is then destroyed and removed.
   */
  private void destroyEncoder(int eid) {
    MediaEncoder encoder = encoders.get(eid);
    if (encoder == null) {
      PSLog.e("Transcoder",
          "destroyEncoder fail, no such encoder " + eid + ", Encoders " + encoders);
      return;
    }

    MediaSource source = sources.get(encoder.getSourceId());
    if (source != null && source.removeEncoder(encoder)) {
      synchronized (this) {
        sources.remove(source.getId());
      }
      source.destroy();
    }

    encoder.destroy();
    encoders.remove(eid);
  }

  /**
   * Does nothing for an unknown sink, for an unchanged config unless force is set, or outside
   * STREAMING. Otherwise it updates preview orientation and the stored source format. It then
   * rebuilds the push config, re-registers sink ids, stores the new config and resets the native
   * push config.
   */
  void reconfigureSink(int pslId, int flag, TranscoderConfigV2.SourceFormat input,
      TranscoderConfigV2.SinkFormat output, boolean force) {
    PSLog.s("Transcoder", "handleReconfigure start");
    StreamSink sink = sinks.get(pslId);
    if (sink == null) {
      PSLog.e("Transcoder", "handleReconfigure fail: no such sink, Sinks " + sinks);
      return;
    }

    StreamConfig oldConfig = sink.getConfig();
    StreamConfig newConfig = new StreamConfig(flag, input, output);
    if (oldConfig.equals(newConfig) && !force) {
      PSLog.s("Transcoder", "handleReconfigure with same config");
      return;
    }
    if (streamState.getState() != STATE_STREAMING) {
      PSLog.s("Transcoder", "handleReconfigure skip when not foreground streaming");
      return;
    }

    if (previewEncoder != null) {
      int rotationDegree = TranscoderConfigV2.rotationToDegree(input.activityRotation());
      previewEncoder.updateOrientation(rotationDegree);
      if (videoSource instanceof PreviewSource) {
        ((PreviewSource) videoSource)
            .setRotation(rotationDegree);
      }
    }

    transcoder.sourceFormat = input;
    PushConfig newPushConf = output.toPushConfig(flag, legacyCodec, input);
    registerSinkIds(newPushConf, sink);

    sink.setConfig(newConfig);
    PSLog.s("Transcoder", "handleReconfigure " + newPushConf);
    pushConfigInterface.reset(pslId, newPushConf, 0);
    PSLog.s("Transcoder", "handleReconfigure finish");
  }

  /**
   * Callbacks are removed at once, so no new events are queued; teardown itself runs on the
   * executor after any queued work.
   */
  void destroy2(Action0 callback) {
    PSLog.s("Transcoder", "destroy");
    PslStreamingCallback.unregister();
    LibUAC.removeCallback(this);
    executor.execute(() -> doDestroy(callback));
  }

  /**
   * Only runs if the state can move to -1. The user callback is posted to the main thread.
   * shutdownNow stops later executor tasks, while the two assignments after it still run in this
   * task.
   */
  private void doDestroy(Action0 callback) {
    PSLog.s("Transcoder", "destroy start");
    if (!streamState.transitionTo(-1)) {
      return;
    }
    releaseResources();
    resources.release();
    mainHandler.post(() -> runCallback(callback));
    PSLog.s("Transcoder", "destroy finish");
    executor.shutdownNow();
    transcoder = null;
    Transcoder.setCore(null);
  }

  private static void runCallback(Action0 action) {
    if (action != null) {
      action.call();
    }
  }

  /**
   * Preview parts are torn down on the main thread with an 8000 ms wait, and the preview view is
   * removed from its parent. Then every source, encoder and sink is released. The EglBase goes
   * last, after everything that was given its context.
   */
  private void releaseResources() {
    PreviewSource localPreviewSource = null;
    if (videoSource instanceof PreviewSource) {
      localPreviewSource = (PreviewSource) videoSource;
    }
    videoSource = null;
    final VideoPreviewEncoder localPreviewEncoder = previewEncoder;
    final PreviewSource finalPreviewSource = localPreviewSource;
    previewEncoder = null;
    if (localPreviewEncoder != null) {
      // Taken out of encoders so that, if present there, the loop below does not destroy it a
      // second time.
      encoders.remove(localPreviewEncoder.getId());
    }
    if (localPreviewEncoder != null || localPreviewSource != null) {
      ThreadUtils.invokeAtFrontUninterruptibly("TranscoderCore doDestroy", mainHandler,
          8000, () -> {
            if (finalPreviewSource != null) {
              finalPreviewSource.destroyPreview(true);
            }
            if (localPreviewEncoder != null) {
              localPreviewEncoder.destroy();
            }

            ((ViewGroup) transcoder.previewView.getParent()).removeView(transcoder.previewView);
          });
    }

    int size = sources.size();
    for (int i = 0; i < size; i++) {
      sources.valueAt(i).destroy();
    }
    synchronized (this) {
      sources.clear();
    }

    size = encoders.size();
    for (int i = 0; i < size; i++) {
      encoders.valueAt(i).destroy();
    }
    encoders.clear();

    size = sinks.size();
    for (int i = 0; i < size; i++) {
      sinks.valueAt(i).release();
    }
    synchronized (this) {
      sinks.clear();
    }

    if (eglBase != null) {
      eglBase.release();
    }
  }
}

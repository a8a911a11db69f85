/*
 * Shows the camera preview and publishes a live stream through the SDK's VideoManager, wrapped in
 * a FrameLayout. Construction inflates the layout, configures the manager and sizes the preview
 * container, then installs a TextureView listener that hands the surface to the manager.
 * startPreview and startSend calls made before a surface exists are stored as pending flags and
 * replayed from onSurfaceTextureAvailable. SDK log lines flow through onSDKLog into a
 * StreamStatsReporter, whose figures keepLive posts when the SDK raises event 4096. Beauty
 * settings map either preset levels or slider values onto setBeautyParam.
 */
package com.sytenia.yimi.nativeui.api;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sytenia.yimi.R;
import com.sytenia.yimi.nativeui.RoomSurfaceControlLayout;
import com.sytenia.yimi.nativeui.domain.AppLiveConfig;
import com.sytenia.yimi.nativeui.domain.DeviceTypeUtils;
import com.sytenia.yimi.nativeui.domain.PreviewLayoutCalculator;
import com.sytenia.yimi.nativeui.domain.StreamStatsReporter;
import com.sytenia.yimi.nativeui.model.LivePublishStatusModel;
import com.quavatro.cyvozo.ToastUtils;
import com.quavatro.cyvozo.base.ui.display.DisplayUtils;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.android.VersionUtils;
import com.quavatro.cyvozo.network.utils.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.DeviceConfig;
import com.quavatro.cyvozo.mechanism.message.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.http.HttpRequests;
import com.quavatro.cyvozo.mechanism.http.build.InkeDefaultURLBuilder;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.network.builder.RequestBuilder;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.meelivevideo.VideoEngine;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Observable;

import sensetime.util.STLicenseUtils;

/**
 * 视频推流(sender)端视图view---通过直播SDK提供
 */
public class VideoSenderView extends FrameLayout implements SDKToolkit.LogListener {
    /**
     * Sized by layoutPreview and updatePreviewSize; setRealHW gives it both the display size and
     * the preview content size.
     */
    private RoomSurfaceControlLayout layoutContainer;
    private TextureRenderView textureView;
    /**
     * Created once in initView and used for every camera, beauty and publishing call.
     */
    public VideoManager videoManager;

    /**
     * Starts true, so the first available surface starts preview without a startPreview call.
     * setAutoPreview overrides it, and a destroyed surface sets it back to true.
     */
    private boolean pendingPreview = true;
    /**
     * pendingSend marks a startSend that arrived without a surface. previewStarted is only set by
     * startPreview and stopPreview, and only logged.
     */
    private boolean pendingSend,previewStarted;
    private String pendingSendAddress;
    /**
     * Set in onSurfaceTextureAvailable and cleared in onSurfaceTextureDestroyed. Its null check
     * decides whether startPreview and startSend run now or are deferred.
     */
    private Surface previewSurface;

    /**
     * Stored on every startSend call, including rejected or deferred ones, and sent as the id in
     * keep-live requests.
     */
    private String liveId;
    /**
     * Address last passed to the SDK. startSend compares it with a new url to detect a switch.
     */
    private String sendAddress;
    private boolean frontMirror = true;
    /**
     * Local publishing flag. It is combined with videoManager.isSending() because either may be
     * set alone, and it alone gates onSendingLog.
     */
    private boolean sending;
    private StreamStatsReporter statusReporter;
    /**
     * Kept between calls so setSkinSoften and setSkinClear can resend the pair; otherwise each
     * would zero the other's value.
     */
    private float skinSoften;
    private float skinClear;
    /**
     * Presets indexed by beauty level 0 to 3, four entries per table; setBeautyLevel reads the
     * same index from all four. For level 2 that gives smooth 74, thin face 23, whiten 64,
     * brighten 60.
     */
    public static final List<Integer> smoothLevels = Collections.unmodifiableList(Arrays.asList(10, 46, 74, 86));
    public static final List<Integer> thinFaceLevels = Collections.unmodifiableList(Arrays.asList(16, 16, 23, 40));
    public static final List<Integer> whitenLevels = Collections.unmodifiableList(Arrays.asList(20, 52, 64, 100));
    public static final List<Integer> brightenLevels = Collections.unmodifiableList(Arrays.asList(40, 50, 60, 66));

    /**
     * Every constructor funnels into initView.
     */
    public VideoSenderView(Context context) {
        super(context);
        initView(context,null);
    }

    public VideoSenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,null);
    }

    public VideoSenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,null);
    }

    /**
     * The order matters: the manager must exist and be configured before initTextView, because
     * layoutPreview asks it for the preview size.
     */
    private void initView(Context context, AttributeSet attrs) {
        View inflate = View.inflate(context, R.layout.video_sender_view_layout, null);
        addView(inflate, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutContainer = findViewById(R.id.texture_container);
        textureView = findViewById(R.id.texture_view);


        // Native libraries are loaded before any VideoManager call.
        VideoEngine.loadLibraries();
        videoManager = new VideoManager(context);
        videoManager.initAdapt(null);
        videoManager.getSenseTimeHandler().init(AppLiveConfig.getInstance().getSenseTimeConfig());
        videoManager.setAudioEncodeType(1);
        videoManager.setEnableSenseTime(true);
        final String licensePath=AppLiveConfig.getInstance().getLicensePath();
        // The license check runs only when a file exists at the configured path. If it is absent,
        // the check is skipped without any message.
        if(new File(licensePath).exists()){
            STLicenseUtils.checkLicense(context.getApplicationContext(),licensePath);
        }
        videoManager.setCameraFrameRate(15);
        videoManager.setBeautyAuthKey("YOUR_BEAUTY_AUTH_KEY");
        // Facing 1 is requested only on devices with at least two cameras; otherwise the SDK keeps
        // its own choice.
        if (Camera.getNumberOfCameras() >= 2) {
            videoManager.setCameraFacing(1);
        }
        videoManager.setFrontMirror(frontMirror);//默认前置摄像头镜像

        //添加事件监听
        videoManager.setEventListener(new VideoEventHandler(this));

        // 初始化统计器
        statusReporter = new StreamStatsReporter();

        initTextView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setLogListener is a static registration, so only the most recently attached view
        // receives SDK log lines. Detaching clears it for all views.
        SDKToolkit.setLogListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.i("FlutterVideoSenderView", "onDetachedFromWindow .");
        super.onDetachedFromWindow();
        if(videoManager!=null){
            // Detaching fully releases the manager through finalRelease.
            videoManager.finalRelease();
        }
        SDKToolkit.setLogListener(null);
    }

    /**
     * Sizes the preview to the full available height, takes the width from
     * PreviewLayoutCalculator, and uses no top offset and default gravity.
     */
    private void initTextView() {
        Log.i("FlutterVideoSenderView", "initTextView .");
        int height = getAvailableHeight();
        int width = PreviewLayoutCalculator.getPreviewWidth(height);
        layoutPreview(width, height, 0, false);
    }

    /**
     * Uses real display metrics on API 17 and above, which include system decoration areas, and
     * subtracts the status bar unless the device counts as full screen. For example, a real height
     * of 2340 with an 80-pixel status bar gives 2260.
     */
    private int getAvailableHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            AppContext.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }else{
            AppContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        int statusBarHeight = 0;
        if (!DeviceTypeUtils.isFullScreen()) {
            statusBarHeight = StatusBarUtils.getStatusBarHeight(AppContext.getContext());
        }

        return dm.heightPixels - statusBarHeight;
    }

    /**
     * Resizes the container only when getPreviewWH(1) returns exactly two values. Any exception is
     * printed and swallowed, so the surface listener below is installed even if sizing was skipped
     * or failed.
     */
    private void layoutPreview(int width, int height, int offsetTop, boolean notchHide) {
        if (this.textureView ==null){
            return;
        }
        try {

            if (videoManager != null && layoutContainer != null) {
                int[] wh = videoManager.getPreviewWH(1);
                if (wh != null && wh.length == 2) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutContainer.getLayoutParams();
                    lp.width = width;
                    lp.height = height;
                    if (!notchHide) {
                        lp.gravity = Gravity.NO_GRAVITY;
                    }else{
                        // When notchHide is true the container is pinned to the right edge instead
                        // of using default gravity.
                        lp.gravity = Gravity.RIGHT;
                    }
                    lp.topMargin = offsetTop;
                    layoutContainer.setLayoutParams(lp);
                    // The preview size is passed with its indices swapped: wh[1] as content width
                    // and wh[0] as content height.
                    layoutContainer.setRealHW(width, height, wh[1], wh[0]);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        textureView.setSurfaceTextureListener(new PreviewSurfaceListener());
    }

    /**
     * Without a surface this only arms pendingPreview. The listener then starts preview directly,
     * so the effect and level-2 beauty settings below are applied only when preview starts here.
     * On failure a camera-unavailable toast is shown and previewStarted stays false.
     */
    public void startPreview() {
        Log.i("FlutterVideoSenderView","startPreview called." + previewStarted);
        if(previewSurface==null){
            pendingPreview=true;
            return;
        }
        try {
            videoManager.startPreview(null);
            videoManager.enableEffect(false);
            setBeautyLevel(2);
            previewStarted = true;
        }catch(Exception e){
            e.printStackTrace();
            ToastUtils.show(AppContext.getString(R.string.live_camera_unavailable));
        }
    }

    public void stopPreview(){
        Log.i("FlutterVideoSenderView","stopPreview called." + previewStarted);
        // previewStarted is cleared only if stopPreview does not throw; exceptions are swallowed.
        try {
            videoManager.stopPreview();
            previewStarted = false;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An empty url shows a toast and stops, but liveId has already been updated. Without a surface
     * the url is stored and replayed by the listener with the stored liveId. Sending to A and then
     * calling with B stops A first; calling again with A restarts on the same address without
     * stopping.
     */
    public void startSend(String url,String liveid) {
        Log.i("FlutterVideoSenderView","startSend called.");
        this.liveId = liveid;
        if(TextUtils.isEmpty(url)){
            Toast.makeText(this.getContext(),"sending adr is null ", Toast.LENGTH_LONG).show();
            return;
        }
        if (previewSurface == null) {
            pendingSend = true;
            pendingSendAddress = url;
            return;
        }
        boolean sendingInProgress = videoManager.isSending() || sending;
        if (sendingInProgress && !TextUtils.isEmpty(sendAddress) && !TextUtils.equals(url, sendAddress)) {
            AppLogger.info("FlutterVideoSenderView","switchSendAdr. adr:" + url);
            // Stops only when the SDK itself reports sending. If only the local flag is set, it
            // stays set until the startSend below succeeds.
            if (videoManager.isSending()) {
                try {
                    videoManager.stopSend();
                }catch(Exception e){
                    e.printStackTrace();
                }
                sending = false;
            }
        }
        sendAddress = url;
        try {

            AppLogger.info("FlutterVideoSenderView","startSend. adr:" + url);
            videoManager.startSend(url, true);
            // Set only when startSend does not throw, so a failed start leaves the earlier flag
            // value in place.
            sending = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts when either the SDK or the local flag reports sending. The flag is cleared before the
     * SDK call, and exceptions from stopSend are not caught here.
     */
    public void stopSend(boolean manual) {
        Log.i("FlutterVideoSenderView","stopSend .");
        boolean sendingInProgress = videoManager.isSending() || sending;
        if (sendingInProgress) {
            sending = false;
            videoManager.stopSend();
        }
    }

    /**
     * Levels below 0 turn beauty off. Levels 0 to 3 pick presets, and higher levels throw
     * IndexOutOfBoundsException from List.get. Parameters go in the order brighten, whiten, skin,
     * thin face.
     */
    public void setBeautyLevel(int level) {
        if (videoManager == null) {
            return;
        }
        //level 有一个 -1...3 取值。 等价于 setEnableBeauty
        if(level < 0){
            videoManager.enableBeauty(false);
        } else {
            int skin = smoothLevels.get(level);
            int brighten = brightenLevels.get(level);
            int whiten = whitenLevels.get(level);
            int thinfaceDegree = thinFaceLevels.get(level);
            videoManager.enableBeauty(true);
            videoManager.setBeautyParam(brighten, whiten, skin, thinfaceDegree);
        }
    }


    public void release() {
        Log.i("FlutterVideoSenderView","release .");
        // Neither call is guarded against a null manager.
        videoManager.release();
        videoManager.finalRelease();
    }

    public void switchCamera() {
        if (videoManager != null) {
            videoManager.switchCameraFacing();
        }
    }

    /**
     * Flips the flag only when a manager exists, and returns the current flag in either case.
     */
    public boolean toggleFrontMirror() {
        if (videoManager != null) {
            frontMirror = !frontMirror;
            videoManager.setFrontMirror(frontMirror);
        }
        return frontMirror;
    }

    /**
     * Each value is scaled by 100 and truncated: 0.359 becomes 35 in the first slot, skinClear
     * times 100 goes in the third, and the second and fourth slots are sent as 0. Beauty is then
     * enabled.
     */
    public void setSkinSoften(double skinSoften) {
        this.skinSoften = (float) skinSoften;
        if(videoManager != null) {
            videoManager.setBeautyParam((int)(this.skinSoften * 100), 0, (int)(skinClear * 100), 0);
            videoManager.enableBeauty(true);
        }
    }

    public void setSkinClear(double skinClear) {
        this.skinClear = (float) skinClear;
        if(videoManager != null) {
            videoManager.setBeautyParam((int)(skinSoften * 100), 0, (int)(this.skinClear * 100), 0);
            videoManager.enableBeauty(true);
        }
    }

    /**
     * Takes effect the next time a surface becomes available.
     */
    public void setAutoPreview(boolean autoPreview) {
        pendingPreview = autoPreview;
    }

    /**
     * Returns 0 when there is no manager.
     */
    public int getNetWorkChangeValue(){
        if(videoManager != null){
         return videoManager.getNetWorkChangeValue();
        }
        return 0;
    }
    /**
     * w is in dp and is converted to pixels before being compared with the screen width. When it
     * is narrower, the content height is scaled by 0.62 divided by the width-to-height ratio. If
     * the height is 2000 and the calculator returns 1125, the ratio is 0.5625, the factor is about
     * 1.102, and a content height of 1280 becomes 1410.
     */
    public void updatePreviewSize(double w,double h) {
        if (this.layoutContainer == null){
            return;
        }
        if(videoManager==null){
            return;
        }
        int[] wh =videoManager.getPreviewWH(1);
        if (wh == null || wh.length != 2) {
            return;
        }
        int contentWidth = wh[1];
        int contentHeight = wh[0];
        // 预览宽度小于屏幕宽度时，按比例缩小内容高度
        boolean wModel = DisplayUtils.dpToPx(this.getContext(),(float)w) < DisplayUtils.getScreenWidth(this.getContext());
        int availableHeight = getAvailableHeight();
        int width = PreviewLayoutCalculator.getPreviewWidth(availableHeight);
        float ratio = (width*1f) / availableHeight;
        float layoutRatio = 0.62f/ratio;
        if (wModel) {
            this.layoutContainer.setRealHW(0,width,availableHeight,contentWidth,(int)(contentHeight*layoutRatio));

        } else {
            this.layoutContainer.setRealHW(0,width,availableHeight,contentWidth,contentHeight);
        }

    }
    /**
     * Every non-empty line is parsed into publish status, whether or not the view is sending. The
     * raw line goes to onSendingLog only while the local flag is set. Each step has its own catch,
     * so a parse failure does not block the other.
     */
    @Override
    public void onSDKLog(String log) {
        if (StringUtils.isEmpty(log)) {
            return;
        }

        //一直统计,无论是否在推流
        try {
            statusReporter.onPublishStatus(LivePublishStatusModel.from(log));
        } catch (Throwable th) {
            AppLogger.error((th).getMessage());
        }
        try {
            if (sending) {
                statusReporter.onSendingLog(log);
            }
        }catch(Exception e){
            AppLogger.error((e).getMessage());
        }
    }

    /**
     * Static and in seconds, so it is shared by all instances; it is only written here.
     * lastToastTime uses -1 to mean no network-switch toast is outstanding.
     */
    private static long lastKeepLiveTime;
    private long lastToastTime = -1L;
    /**
     * Posts the reporter's current figures, then checks the SDK's network-change value. Values of
     * 30 or more show a switch toast at most once every 60 s. Values of 0 or less after such a
     * toast show a recovery toast within 60 s, and always reset. For example, a toast at 0 s
     * followed by 0 at 45 s shows recovery, while 0 at 70 s only resets; values 1 to 29 do
     * nothing.
     */
    public void keepLive(){
        lastKeepLiveTime = System.currentTimeMillis() / 1000;

        // Results reach keepLiveCallback; DefaultSubscriber only subscribes to trigger the
        // request.
        requestKeepLive(keepLiveCallback,
                        liveId,
                        statusReporter.getWidth(),
                        statusReporter.getHeight(),
                        statusReporter.getBitrate(),
                        statusReporter.getEncoder(),
                        statusReporter.getCustom())
                .subscribe(new DefaultSubscriber("SenderKeepLive"));
        if (videoManager != null) {
            int mChangeValue = videoManager.getNetWorkChangeValue();
            //mChangeValue 大于等于30时提示网络切换，60s内不重复提示；
            //复位到0时，若60s内提示过则提示网络恢复，并清掉状态
            if (mChangeValue >= 30) {
                if (System.currentTimeMillis() - lastToastTime < 60 * 1000) {
                    return;
                }
                // The message follows the current connection: mobile uses network_to_4g, anything
                // else uses network_to_wifi.
                boolean onMobile = Network.isMobileNetwork(DeviceConfig.networkInfo);
                String msg = AppContext.getString(R.string.network_to_wifi);
                if (onMobile) {
                    msg = AppContext.getString(R.string.network_to_4g);
                }
                Toast.makeText(this.getContext(), msg, Toast.LENGTH_LONG).show();
                lastToastTime = System.currentTimeMillis();
            } else if (mChangeValue <= 0) {
                //lastToastTime 为 -1 说明没有出现过切网，不需要提示信息。
                if (lastToastTime != -1) {
                    if (System.currentTimeMillis() - lastToastTime < 60 * 1000) {
                        Toast.makeText(this.getContext(), AppContext.getString(R.string.network_ok), Toast.LENGTH_LONG).show();
                    }
                    lastToastTime = -1;
                }
            }
        }

    }
    /**
     * Fills a KeepLiveReq from the arguments. client_version is a string resource followed by the
     * app version name, and device_identifier comes from DeviceConfig.
     */
    private  Observable<HttpResponse<BaseModel>> requestKeepLive(HttpCallback<HttpResponse<BaseModel>> callback, String id, int width, int height, int bitrate, int encoder, String custom) {
        VideoSenderView.KeepLiveReq req = new VideoSenderView.KeepLiveReq();
        req.id = id;
        req.width = width;
        req.height = height;
        req.bitrate = bitrate;
        req.encoder = encoder;
        req.client_version = AppContext.getString(R.string.userhome_versioninfor) + VersionUtils.getVersionName(AppContext.getContext());
        req.device_identifier = DeviceConfig.deviceId;
        req.custom = custom;

        return HttpRequests.sendRequest(req, new HttpResponse(BaseModel.class), callback, (byte)0);
    }
    /**
     * On failure, a network-unavailable toast appears only when the device has no connection. Code
     * 600 only produces a log line.
     */
    private HttpCallback<HttpResponse<BaseModel>> keepLiveCallback = new HttpCallback<HttpResponse<BaseModel>>() {
        @Override
        public void onSuccess(HttpResponse<BaseModel> httpResponse) {
            BaseModel resp;
            resp = httpResponse.getData();
        }

        @Override
        public void onFailure(final int code, final String msg) {
            if (!Network.isNetworkAvailable(AppContext.getContext())) {
                ToastUtils.show(AppContext.getString(R.string.live_net_unavailable));
            }
            if (code == 600) {
                AppLogger.info("AudioCreateRoomFragment keepLive code == 600, liveToStop()");
            }
        }
    };
    /**
     * The annotation binds this parameter holder to request type ROOM_LIVE_KEEPALIVE and the named
     * URL builder class.
     */
    @RequestBuilder.RequestConfig(type = "ROOM_LIVE_KEEPALIVE" , builderClass = InkeDefaultURLBuilder.class)
    public static class KeepLiveReq extends ParamEntity {
        String id;
        int width;
        int height;
        int encoder;
        int bitrate;
        String client_version;
        String device_identifier;
        String custom;
        public KeepLiveReq() {
        }
    }


    /**
     * Static, holding the view weakly, so events arriving after the view has been collected are
     * dropped.
     */
    private static class VideoEventHandler implements VideoEvent.EventListener {
        private WeakReference<VideoSenderView> viewRef;

        VideoEventHandler(VideoSenderView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onVideoEvent(int code) {
            Log.i("FlutterVideoSenderView","VideoEventListener code=" + code);
            if(viewRef==null){
                return;
            }
            VideoSenderView senderView = viewRef.get();
            if(senderView==null){
                return;
            }
            // Codes 10 and 11 are forwarded to MessageDispatcher as messages 3010 and 3056. Code
            // 14 shows a toast and calls onCameraError, 108 calls onStreamReconnect, and 4096
            // calls keepLive. The other listed codes are only logged.
            switch (code) {
                case 1:
                    Log.i("FlutterVideoSenderView","VideoEventListener code=" + code + " 开始连接");
                    break;
                case 2://连接成功
                    Log.i("FlutterVideoSenderView","VideoEventListener code=" + code + " 连接成功");
                    break;
                case 3:
                    Log.i("FlutterVideoSenderView","VideoEventListener code=" + code + " 网络中断");
                    break;
                case 10:
                    MessageDispatcher.getInstance().post(3010, 0, 0, null);
                    break;
                case 11:
                    MessageDispatcher.getInstance().post(3056, 0, 0, null);
                    break;
                case 14://打开相机失败
                    ToastUtils.show(AppContext.getString(R.string.live_camera_unavailable));
                    senderView.onCameraError();
                    break;
                case 100:
                    Log.i("FlutterVideoSenderView","VideoEventListener code=" + code + " 网络无法到达");
                    break;
                case 108:
                    senderView.onStreamReconnect();
                    break;
                case 4096://需要 keep live
                    senderView.keepLive();
                    break;
                default:
                    break;
            }
        }
    }

    private void onCameraError(){
    }

    private void onStreamReconnect() {
    }

    /**
     * Inner class, so it reads and writes the view's pending flags and previewSurface directly.
     */
    private class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            Log.i("FlutterVideoSenderView","onSurfaceTextureAvailable . w=" + width + " h=" + height);
            if (surfaceTexture == null) {
                return;
            }
            try {
                previewSurface = new Surface(surfaceTexture);
                Log.i("FlutterVideoSenderView","onSurfaceTextureAvailable . init view isPendingPreview=" + pendingPreview + " isPendingSending=" + pendingSend);
                videoManager.initView(previewSurface, width, height);
                if (pendingPreview) {
                    // The flag is cleared before starting, so a failed start is not retried on the
                    // same surface.
                    pendingPreview = false;
                    videoManager.startPreview(null);
                }

            }catch(Exception e) {
                e.printStackTrace();
            }

            if (pendingSend) {
                pendingSend = false;
                startSend(pendingSendAddress, liveId);
            }

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            if (videoManager != null) {
                // Forwards each new surface size to the manager.
                videoManager.setNewScWH(width, height);
            }

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            Log.i("FlutterVideoSenderView","onSurfaceTextureDestroyed .");
            pendingPreview = true;
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    }
}

/*
 * Builds the camera-sender platform view for Flutter and answers the method calls Flutter sends to
 * it. Each create call tears down the previous view and channel, makes a new VideoSenderView, and
 * opens a MethodChannel named after the view id. That channel routes calls to onMethodCall, which
 * looks the method name up in the handlers map filled by the constructor. Each handler acts on the
 * one shared senderView and its videoManager, then answers through the Result. Filter bundles are
 * copied and their paths registered on a background thread started by the constructor, so filter
 * selection only takes effect once that thread has filled filterPaths.
 */
package com.sytenia.yimi.nativeui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sytenia.yimi.AssetCopier;
import com.sytenia.yimi.nativeui.api.VideoSenderView;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.meelivevideo.VideoManager;

import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import java.util.function.BiConsumer;

public class FlutterVideoSenderFactory extends PlatformViewFactory implements MethodChannel.MethodCallHandler {

    /**
     * Channel of the current view. It is replaced on every create and detached in disposeView.
     */
    private MethodChannel channel;
    private PluginRegistry.Registrar registrar;
    /**
     * Only one sender view exists at a time, and every handler reaches it through this field. It
     * stays null until the first create.
     */
    private VideoSenderView senderView;
    /**
     * Also used as the channel name and in the log line for unknown methods.
     */
    private String viewId;

    /**
     * handlers and filterPaths are declared further down, but as field initializers they are set
     * before this body runs, so the puts below are valid.
     */
    public FlutterVideoSenderFactory(MessageCodec<Object> createArgsCodec, PluginRegistry.Registrar registrar) {
        super(createArgsCodec);
        this.registrar = registrar;
        // Flutter method names map to handlers here. Some names differ from what the handler does:
        // showBeautySetting reports support flags, and getNetWork reports a status string.
        handlers.put("startPreview", (methodCall, result) -> startPreview(methodCall, result));
        handlers.put("stopPreview", (methodCall, result) -> stopPreview(methodCall, result));
        handlers.put("startSend", (methodCall, result) -> startSend(methodCall, result));
        handlers.put("stopSend", (methodCall, result) -> stopSend(methodCall, result));
        handlers.put("setSkinClear", (methodCall, result) -> applySkinClear(methodCall, result));
        handlers.put("setSkinSoften", (methodCall, result) -> applySkinSoften(methodCall, result));
        handlers.put("switchCameraFacing", (methodCall, result) -> switchCamera(methodCall, result));
        handlers.put("switchCameraMirror", (methodCall, result) -> switchCameraMirror(methodCall, result));
        handlers.put("getNetWork", (methodCall, result) -> queryNetwork(methodCall, result));
        handlers.put("showBeautySetting", (methodCall, result) -> queryBeautySupport(methodCall, result));
        handlers.put("setFilterType", (methodCall, result) -> applyFilterType(methodCall, result));
        handlers.put("setFilterProgress", (methodCall, result) -> applyFilterProgress(methodCall, result));
        handlers.put("setBeautyParam", (methodCall, result) -> applyBeautyParam(methodCall, result));
        handlers.put("setSTBeauty", (methodCall, result) -> applySTBeauty(methodCall, result));
        handlers.put("setSelfBeauty", (methodCall, result) -> applySelfBeauty(methodCall, result));
        handlers.put("setBeautyMode", (methodCall, result) -> applyBeautyMode(methodCall, result));
        handlers.put("setUIKitViewFrame", (methodCall, result) -> updateViewFrame(methodCall, result));

        // The copy runs on its own thread, so the constructor returns without waiting for it.
        loadFilterBundles();
    }

    /**
     * Copies the livefilter asset directory to storage, then maps filter types 1 to 6 to bundle
     * files under the resource directory. Any other type has no entry.
     */
    private void loadFilterBundles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetCopier.copyAssetDir(AppContext.getApplication(), "livefilter");
                // Paths are added only after the copy has returned, and applyFilterType also
                // checks that the file exists before loading it.
                filterPaths.put(1, StoragePaths.getResourceDir() + "livefilter" + File.separator + "qingxi.bundle");
                filterPaths.put(2, StoragePaths.getResourceDir() + "livefilter" + File.separator + "ziran.bundle");
                filterPaths.put(3, StoragePaths.getResourceDir() + "livefilter" + File.separator + "naiyou.bundle");
                filterPaths.put(4, StoragePaths.getResourceDir() + "livefilter" + File.separator + "juzi.bundle");
                filterPaths.put(5, StoragePaths.getResourceDir() + "livefilter" + File.separator + "jiari.bundle");
                filterPaths.put(6, StoragePaths.getResourceDir() + "livefilter" + File.separator + "senxi.bundle");
            }
        }).start();
    }

    /**
     * Replies with three booleans. All three stay false when there is no view or no videoManager
     * yet, so Flutter can ask before preview starts.
     */
    private void queryBeautySupport(MethodCall methodCall, MethodChannel.Result result) {
        boolean support_filter = false;
        boolean support_self_face = false;
        boolean support_st_beauty = false;
        if (senderView != null && senderView.videoManager != null) {
            support_filter = senderView.videoManager.isSupport(2);
            support_self_face = senderView.videoManager.isSupport(4);
            // This is a static check on the application, yet it only runs when a manager exists,
            // so it is also false without one.
            support_st_beauty = VideoManager.isSupportSTBeautyForLiving(AppContext.getApplication());
        }

        Map<String, Object> map = new HashMap();
        map.put("support_filter", support_filter);
        map.put("support_self_face", support_self_face);
        map.put("support_st_beauty", support_st_beauty);
        result.success(map);
    }

    /**
     * Maps the view's network change value to one of three status strings: 0 or less keeps the
     * first, 1 to 29 gives the second, and 30 or more gives the third (for example, 45 gives the
     * third). A missing network overrides all three.
     */
    private void queryNetwork(MethodCall methodCall, MethodChannel.Result result) {
        Map<String, Object> map = new HashMap();
        int networkChangeValue = senderView.getNetWorkChangeValue();
        String netStatus = "良好";
        if (networkChangeValue > 0 && networkChangeValue < 30) {
            netStatus = "一般";
        } else if (networkChangeValue >= 30) {
            netStatus = "较差";
        }
        if (!Network.isNetworkAvailable(AppContext.getApplication())) {
            netStatus = "无网络";
        }
        // Flutter must read the status under this exact key spelling.
        map.put("stauts", netStatus);
        result.success(map);
    }

    private void switchCamera(MethodCall methodCall, MethodChannel.Result result) {
        senderView.switchCamera();
        result.success("");
    }

    private void switchCameraMirror(MethodCall methodCall, MethodChannel.Result result) {
        // toggleFrontMirror returns the new state, and the reply inverts it: true is sent as 0 and
        // false as 1.
        boolean isMirror = senderView.toggleFrontMirror();
        Map<String, Object> map = new HashMap();
        map.put("mirror", isMirror ? 0 : 1);
        result.success(map);
    }

    private void applySkinSoften(MethodCall methodCall, MethodChannel.Result result) {
        // Percent is optional. Without it the call still succeeds and nothing changes. The cast
        // needs a Double, which is how the Flutter codec delivers Dart doubles.
        if (null != methodCall.argument("percent")) {
            double percent = (double) methodCall.argument("percent");
            senderView.setSkinSoften(percent);
        }
        result.success("");
    }

    private void applySkinClear(MethodCall methodCall, MethodChannel.Result result) {
        // Same rule as applySkinSoften: a missing percent is skipped, and a present one must
        // arrive as a double.
        if (null != methodCall.argument("percent")) {
            double percent = (double) methodCall.argument("percent");
            senderView.setSkinClear(percent);
        }
        result.success("");
    }

    /**
     * Loads the bundle for the given type as resource 3, then sets parameter 0 to 1.0. The call
     * still answers success when the type is unknown, when the loader thread has not filled the
     * map yet, or when the file is missing.
     */
    private void applyFilterType(MethodCall methodCall, MethodChannel.Result result) {
        if (null != methodCall.argument("type")) {
            int type = (int) methodCall.argument("type");
            if (senderView.videoManager != null) {
                String filterPath = filterPaths.get(type);
                if (filterPath != null) {
                    if (new File(filterPath).exists()) {
                        senderView.videoManager.loadResourcePath(3, filterPath);
                        // Each newly loaded filter starts at 1.0. applyFilterProgress later scales
                        // this same parameter 0.
                        senderView.videoManager.setParamBeauty(0, 1.0f);
                    }
                }
            }
        }
        result.success("");
    }

    /**
     * Progress is divided by 100 into parameter 0, the one applyFilterType sets. For example, 40.0
     * becomes 0.4f.
     */
    private void applyFilterProgress(MethodCall methodCall, MethodChannel.Result result) {
        if (null != methodCall.argument("progress")) {
            double progress = (double) methodCall.argument("progress");
            if (senderView.videoManager != null) {
                senderView.videoManager.setParamBeauty(0, (float) (progress / 100));
            }
        }
        result.success("");
    }

    /**
     * All four arguments are unboxed to int, so each must be present as an integer. The handler
     * sets beauty mode 1, divides each value by 100 into its slot (skin 1, white 2, red 3, pink
     * 4), and enables beauty. For example, white 60 gives 0.6f.
     */
    private void applyBeautyParam(MethodCall methodCall, MethodChannel.Result result) {
        int white = (int) methodCall.argument("white");
        int skin = (int) methodCall.argument("skin");
        int pink = (int) methodCall.argument("pink");
        int red = (int) methodCall.argument("red");
        if (senderView.videoManager != null) {
            senderView.videoManager.setBeautyMode(1);
            // Multiplying by 1.0f first makes the division floating point. Plain int division
            // would turn 60 / 100 into 0.
            senderView.videoManager.setParamBeauty(1, skin * 1.0f / 100);
            senderView.videoManager.setParamBeauty(2, white * 1.0f / 100);
            senderView.videoManager.setParamBeauty(4, pink * 1.0f / 100);
            senderView.videoManager.setParamBeauty(3, red * 1.0f / 100);
            senderView.videoManager.enableBeauty(true);
        }
        result.success("");
    }

    /**
     * Works like applyBeautyParam but on face reshape slots: eye goes to slot 1 and face to slot
     * 0, each divided by 100. For example, eye 25 gives 0.25f.
     */
    private void applySTBeauty(MethodCall methodCall, MethodChannel.Result result) {
        int eye = (int) methodCall.argument("eye");
        int face = (int) methodCall.argument("face");
        if (senderView.videoManager != null) {
            senderView.videoManager.setBeautyMode(1);
            senderView.videoManager.setParamFaceReshape(1, eye * 1.0f / 100);
            senderView.videoManager.setParamFaceReshape(0, face * 1.0f / 100);
            senderView.videoManager.enableBeauty(true);
        }
        result.success("");
    }

    /**
     * Sets one value per call: progress / 100 goes to the slot chosen by type. Types 1 and 2 set
     * beauty parameters 2 and 1, and types 3 to 9 set reshape slots. Type 0, and any type outside
     * 0 to 9, only sets beauty mode 1. Types 3 and 6 write the same reshape slots that
     * applySTBeauty uses for face and eye. For example, type 6 with progress 30 sets reshape slot
     * 1 to 0.3f. Unlike applyBeautyParam, this handler does not call enableBeauty.
     */
    private void applySelfBeauty(MethodCall methodCall, MethodChannel.Result result) {
        int type = (int) methodCall.argument("type");
        int progress = (int) methodCall.argument("progress");
        if (senderView.videoManager != null) {
            // 100.0f keeps the division in floating point, so 30 gives 0.3f rather than 0.
            float value = progress / 100.0f;
            senderView.videoManager.setBeautyMode(1);
            if (type == 0) {

            } else if (type == 1) {
                senderView.videoManager.setParamBeauty(2, value);
            } else if (type == 2) {
                senderView.videoManager.setParamBeauty(1, value);
            } else if (type == 3) {
                senderView.videoManager.setParamFaceReshape(0, value);
            } else if (type == 4) {
                senderView.videoManager.setParamFaceReshape(5, value);
            } else if (type == 5) {
                senderView.videoManager.setParamFaceReshape(7, value);
            } else if (type == 6) {
                senderView.videoManager.setParamFaceReshape(1, value);
            } else if (type == 7) {
                senderView.videoManager.setParamFaceReshape(3, value);
            } else if (type == 8) {
                senderView.videoManager.setParamFaceReshape(4, value);
            } else if (type == 9) {
                senderView.videoManager.setParamFaceReshape(6, value);
            }
        }
        result.success("");
    }

    private void applyBeautyMode(MethodCall methodCall, MethodChannel.Result result) {
        // type is unboxed, so it must be present, but mode 1 is set whatever its value.
        int type = (int) methodCall.argument("type");
        if (senderView != null && senderView.videoManager != null) {
            senderView.videoManager.setBeautyMode(1);
        }
        result.success("");
    }

    /**
     * Maps each method name to its handler. It is filled once in the constructor and only read
     * afterwards.
     */
    private final Map<String, BiConsumer<MethodCall, MethodChannel.Result>> handlers = new HashMap();
    /**
     * Maps each filter type to its bundle path. The loader thread writes it, and applyFilterType
     * reads it.
     */
    private HashMap<Integer, String> filterPaths = new HashMap<>();

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        BiConsumer<MethodCall, MethodChannel.Result> handler = handlers.get(methodCall.method);
        if (handler != null) {
            handler.accept(methodCall, result);
        } else {
            result.error("flutterJavaError", "方法未实现", null);
            Log.e("FlutterVideoFactory", "flutterNative 方法未实现！！plugin=" + viewId
                    + " method=" + methodCall.method);
        }
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        AppLogger.log("FlutterVideoFactory", "PlatformView create called.");
        viewId = "YMRoomPreparePlayerNativeView" + id;
        // Tears down any earlier view first: its handler is detached and its release runs, so
        // calls go only to the newest view.
        disposeView();

        channel = new MethodChannel(registrar.messenger(), viewId);
        channel.setMethodCallHandler(this);

        // The view is created after the channel, but both happen in this one call, so the handlers
        // find it once they run.
        senderView = new VideoSenderView(context);
        return new PlatformView() {
            @Override
            public View getView() {
                AppLogger.log("FlutterVideoFactory", "PlatformView create getView called.");
                return senderView;
            }

            @Override
            public void dispose() {
                AppLogger.log("FlutterVideoFactory", "PlatformView dispose called.");
            }
        };
    }

    /**
     * Detaches the handler before dropping the channel, so calls on the old channel name no longer
     * reach this factory. The view is released and removed from its parent, so it leaves the
     * screen and the field no longer holds it.
     */
    private void disposeView() {
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }

        if (senderView != null) {
            senderView.release();
            if (senderView.getParent() != null) {
                ((ViewGroup) senderView.getParent()).removeView(senderView);
            }
            senderView = null;
        }
    }

    /**
     * Passes false to the view's stopSend. The only error case is a missing view.
     */
    private void stopSend(MethodCall methodCall, MethodChannel.Result result) {
        if (senderView != null) {
            senderView.stopSend(false);

            result.success("");
        } else {
            result.error("stopSend", " argument is must ", null);
        }
    }

    /**
     * Needs both a view and a non-null argument map. stream and roomid are passed through as they
     * are and are null when their keys are absent.
     */
    private void startSend(MethodCall methodCall, MethodChannel.Result result) {
        if (senderView != null) {
            if (methodCall.arguments != null) {
                String stream = methodCall.argument("stream");
                String roomid = methodCall.argument("roomid");
                senderView.startSend(stream, roomid);

                result.success("");
            } else {
                result.error("startSend", " argument is must ", null);
            }
        } else {
            result.error("startSend", " sendView is null", null);
        }
    }

    /**
     * Answers with an error only when no view exists yet.
     */
    private void stopPreview(MethodCall methodCall, MethodChannel.Result result) {
        if (senderView != null) {
            senderView.stopPreview();

            result.success("");
        } else {
            result.error("stopPreview", " sendView is null", null);
        }
    }

    /**
     * Answers with an error only when no view exists yet. Otherwise the camera preview starts on
     * the current view.
     */
    private void startPreview(MethodCall methodCall, MethodChannel.Result result) {
        if (senderView != null) {
            senderView.startPreview();

            result.success("");
        } else {
            result.error("startPreview", " sendView is null", null);
        }
    }

    /**
     * Replies before resizing, so the Flutter call completes even if a cast below fails. width and
     * height must arrive as doubles.
     */
    private void updateViewFrame(MethodCall methodCall, MethodChannel.Result result) {
        result.success("");

        if (senderView != null) {
            double width = (double) methodCall.argument("width");
            double height = (double) methodCall.argument("height");
            senderView.updatePreviewSize(width, height);
        }
    }
}

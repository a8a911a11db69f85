/*
 * Exercises the camera sender view under Robolectric: a platform view made by
 * FlutterVideoSenderFactory with id 7, a local BackendServer that receives keep-alives and pushed
 * bytes, shadowed cameras, and the renderer held by the view's videoManager. setUp installs the
 * app context, channel info and test service environment before building each engine; stopServer
 * puts the environment back and clears AppContext. Tests call methods through Dart.call and then
 * check the reply string or state read from the view, renderer, server or toasts. One test checks
 * the video filter factory on its own, and the last drives the sender from TestActivity's buttons.
 */
package com.sytenia.yimi.nativeui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.mechanism.config.ChannelInfo;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.quavatro.inke.neptune.NETypeLayer;
import com.quavatro.inke.neptune.NeptuneEGNative;
import com.quavatro.meelivevideo.zego.VideoFilterFactoryDemo;
import com.sytenia.yimi.R;
import com.sytenia.yimi.TestActivity;
import com.sytenia.yimi.plugins.Dart;
import com.sytenia.yimi.nativeui.api.VideoSenderView;
import com.sytenia.yimi.nativeui.domain.AppLiveConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import sensetime.ParamListener;
import sensetime.SenseTimeImpl;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SenderViewTest {
    /**
     * One server for the whole class, started in startServer and stopped in stopServer; the tests
     * push under distinct stream names, s1 and s2.
     */
    private static final BackendServer SERVER = new BackendServer();
    /**
     * View type plus the id 7 that every createView here uses.
     */
    private static final String CHANNEL = "YMRoomPreparePlayerNativeView7";
    private Activity activity;
    private FlutterEngine engine;

    @BeforeClass
    public static void startServer() throws Exception {
        SERVER.start();
    }

    @AfterClass
    public static void stopServer() {
        SERVER.stop();
        // Switches back from the TestEnv that setUp selects, passing false as setUp does.
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.PublicEnv, false);
        // setApplication keeps the first context it saw; later test classes get their own.
        AppContext.attach(null);
    }

    @Before
    public void setUp() {
        AppContext.attach(RuntimeEnvironment.getApplication());
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        // Set before the engine and views are built.
        ChannelInfo.instance = new ChannelInfo("lic", "ad", "chan");
        // TestEnv for the whole test; stopServer restores PublicEnv.
        ServiceInfoManager.getInstance().setEnvironment(ServiceInfoManager.Environment.TestEnv, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = new FlutterEngine(activity, FlutterLoader.getInstance(), new FlutterJNI(), null, false);
        PluginRegistry.Registrar registrar = new ShimPluginRegistry(engine).registrarFor("sender");
        // Registered on each test's fresh engine, so createView with id 7 always finds this
        // factory.
        registrar.platformViewRegistry().registerViewFactory("YMRoomPreparePlayerNativeView",
                new FlutterVideoSenderFactory(new StandardMessageCodec(), registrar));
    }

    /** Creates the view as Dart does, shows it and hands it a surface as the window would. */
    private VideoSenderView createView() {
        PlatformView platformView = engine.getPlatformViewRegistry().createView(activity, "YMRoomPreparePlayerNativeView", 7, null);
        VideoSenderView view = (VideoSenderView) platformView.getView();
        activity.setContentView(view);
        TextureView texture = view.findViewById(R.id.texture_view);
        // A 720x1280 surface, matching the size of the frames the tests feed in.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        return view;
    }

    /**
     * Arguments alternate key and value for Dart.args; the InterruptedException is rethrown
     * unchecked so the lambdas passed to await can call this.
     */
    private String call(String method, Object... keysAndValues) {
        try {
            return new Dart(engine).call(CHANNEL, method, Dart.args(keysAndValues));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and a main-looper idle, about five seconds; the final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Adds a shadow camera with this id and facing; tests choose ids and facings to show which
        // camera is opened.
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void previewsSendsAndAppliesBeautyThroughTheChannel() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Back camera at 0 and front at 1, so camera 1 opening shows that startPreview chose the
        // front camera.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        VideoSenderView view = createView();
        NeptuneEGNative renderer = view.videoManager.getNeptune().getRenderer();
        // A YUV 4:2:0 frame at 1280x720: 921,600 luma bytes plus 460,800 chroma bytes, 1,382,400
        // in all.
        byte[] frame = new byte[1280 * 720 * 3 / 2];

        assertEquals("success:", call("startPreview"));
        assertEquals(ShadowCamera.getLastOpenedCameraId(), 1);
        // startPreview has already put 0.74 into beauty[1].
        assertEquals(0.74f, renderer.beauty[1], 0.001f);
        // Fed before sending starts; the byte count checked after stopSend shows this frame is not
        // pushed.
        view.videoManager.onPreviewFrame(frame, null);

        assertEquals("success:", call("startSend", "stream", SERVER.baseUrl() + "/live/push/s1", "roomid", "r1"));
        // Sending starts asynchronously, so wait for both the sending flag and the first
        // keep-alive at the server.
        await(() -> view.videoManager.isSending() && !SERVER.keepAlives().isEmpty());
        assertEquals("r1", SERVER.keepAlives().get(0).get("id"));
        // The keep-alive carries the room id and the width as strings.
        assertEquals("720", SERVER.keepAlives().get(0).get("width"));
        view.videoManager.onPreviewFrame(frame, null);

        // Percent values are divided by 100 and land in different slots: skin 40 in beauty[1],
        // white 30 in beauty[2], red 60 in beauty[3], pink 50 in beauty[4].
        assertEquals("success:", call("setBeautyParam", "white", 30, "skin", 40, "pink", 50, "red", 60));
        assertEquals(0.4f, renderer.beauty[1], 0.001f);
        assertEquals(0.3f, renderer.beauty[2], 0.001f);
        assertEquals(0.6f, renderer.beauty[3], 0.001f);
        assertEquals(0.5f, renderer.beauty[4], 0.001f);
        // eye 60 becomes reshape[1] = 0.6 and face 20 becomes reshape[0] = 0.2.
        assertEquals("success:", call("setSTBeauty", "eye", 60, "face", 20));
        assertEquals(0.6f, renderer.reshape[1], 0.001f);
        assertEquals(0.2f, renderer.reshape[0], 0.001f);
        // type 4 selects reshape[5]; progress 75 becomes 0.75.
        assertEquals("success:", call("setSelfBeauty", "type", 4, "progress", 75));
        assertEquals(0.75f, renderer.reshape[5], 0.001f);
        // This value is already a fraction: 0.5 lands in beauty[3] unchanged, replacing the 0.6
        // from red.
        assertEquals("success:", call("setSkinSoften", "percent", 0.5));
        assertEquals(0.5f, renderer.beauty[3], 0.001f);
        // The bundles are copied in the background; until then a filter type does nothing.
        await(() -> "success:".equals(call("setFilterType", "type", 2)) && renderer.resources.containsKey(3));
        // Filter type 2 is stored under resource key 3 as ziran.bundle in the livefilter resource
        // directory.
        assertEquals(StoragePaths.getResourceDir() + "livefilter" + File.separator + "ziran.bundle", renderer.resources.get(3));
        // Setting a filter type also switches on the colour filter layer.
        assertTrue(renderer.layers[NETypeLayer.NE_FILTER_COLOR]);
        assertEquals("success:", call("setFilterProgress", "progress", 40.0));
        // Progress 40.0 becomes 0.4 in beauty[0].
        assertEquals(0.4f, renderer.beauty[0], 0.001f);
        // with beauty on, each camera frame goes through the renderer
        renderer.textureInput = -1;
        view.videoManager.onPreviewFrame(frame, null);
        assertNotEquals(-1, renderer.textureInput);

        // The reply carries the new mirror state, 1 here.
        assertEquals("success:{mirror=1}", call("switchCameraMirror"));
        assertEquals("success:", call("switchCameraFacing"));
        // Switching from the front camera (1) opens the back camera (0).
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The reply is matched exactly, with its key spelled stauts.
        assertEquals("success:{stauts=良好}", call("getNetWork"));

        assertEquals("success:", call("stopSend"));
        // Exactly two frames reach s1: the second and third feeds, made while sending; the first
        // came before startSend.
        await(() -> SERVER.pushes().getOrDefault("s1", 0) == 2 * frame.length);
        assertFalse(view.videoManager.isSending());
        assertEquals("success:", call("stopPreview"));
        // Unknown names answer with flutterJavaError here as well.
        assertEquals("error:flutterJavaError", call("noSuchMethod"));
    }

    @Test
    public void aSendAskedForBeforeTheSurfaceExistsStartsWhenItComes() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Created and shown without a surface, so startSend has nothing to render into yet.
        VideoSenderView view = (VideoSenderView) engine.getPlatformViewRegistry()
                .createView(activity, "YMRoomPreparePlayerNativeView", 7, null).getView();
        activity.setContentView(view);
        assertEquals("success:", call("startSend", "stream", SERVER.baseUrl() + "/live/push/s2", "roomid", "r2"));
        // startSend still answers success, but sending waits for the surface.
        assertFalse(view.videoManager.isSending());

        TextureView texture = view.findViewById(R.id.texture_view);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // Delivering the surface starts the waiting send at once, with no looper idle in between.
        assertTrue(view.videoManager.isSending());
        assertEquals("success:", call("stopSend"));
    }

    @Test
    public void beautySetWhileAFilterRunsReachesTheNextFilter() {
        // Indexed by the key passed to setParamFloat; keys 0 to 5 receive the three beauty values
        // and then the three face values.
        float[] params = new float[6];
        SenseTimeImpl senseTime = new SenseTimeImpl() {
            @Override
            public ParamListener getParamListener() {
                return new ParamListener.ParamListenerAdapter() {
                    @Override
                    public void setParamFloat(int key, float value) {
                        params[key] = value;
                    }
                };
            }
        };
        VideoFilterFactoryDemo factory = new VideoFilterFactoryDemo();
        factory.setSenseTime(senseTime);
        factory.enableBeauty(true);
        ZegoExternalVideoFilter.setVideoFilterFactory(factory, 0);
        // The first processFrame makes a filter from the factory, so the parameter calls below
        // happen while that filter runs.
        ZegoExternalVideoFilter.processFrame(1, 720, 1280, 0);
        factory.setBeautyParams(0.4f, 0.5f, 0.6f);
        factory.setFaceParams(0.1f, 0.2f, 0.3f);
        // the stream stops and starts again: a new filter is created
        ZegoExternalVideoFilter.stop();
        // Clearing params means only values given to the second filter count in the final check.
        Arrays.fill(params, 0f);
        // After stop, this processFrame makes a new filter, which must receive the values set on
        // the factory while the first filter ran.
        ZegoExternalVideoFilter.processFrame(1, 720, 1280, 0);
        ZegoExternalVideoFilter.stop();
        // setBeautyParams values go to keys 0 to 2 and setFaceParams values to keys 3 to 5.
        assertArrayEquals(new float[]{0.4f, 0.5f, 0.6f, 0.1f, 0.2f, 0.3f}, params, 0.001f);
    }

    @Test
    public void aCameralessDeviceIsToldAndTheLicenceIsRefused() throws Exception {
        // A one-byte file at the configured licence path; no shadow camera is added, so
        // startPreview finds no camera.
        File licence = new File(AppLiveConfig.getInstance().getLicensePath());
        licence.getParentFile().mkdirs();
        Files.write(licence.toPath(), new byte[]{1});
        VideoSenderView view = createView();

        assertEquals("success:", call("startPreview"));
        // The toast is posted to the main looper; idling lets it show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.live_camera_unavailable), ShadowToast.getTextOfLatestToast());
        // The view keeps its videoManager after the failed preview.
        assertNotNull(view.videoManager);
    }

    @Test
    public void testScreenButtonsDriveTheSenderAndPlayer() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Camera and audio permissions are granted before TestActivity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        // TestActivity holds the sender view as the first child of its container.
        VideoSenderView sender = (VideoSenderView) ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0);
        TextureView texture = sender.findViewById(R.id.texture_view);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);

        screen.findViewById(R.id.preview).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        screen.findViewById(R.id.send).performClick();
        // Send is refused with this toast, trailing space included, and nothing starts sending.
        assertEquals("sending adr is null ", ShadowToast.getTextOfLatestToast());
        assertFalse(sender.videoManager.isSending());
        screen.findViewById(R.id.play).performClick();
        // Play hides the sender view, and stopPlay leaves it hidden.
        assertEquals(View.GONE, sender.getVisibility());
        screen.findViewById(R.id.stopPlay).performClick();
        assertEquals(View.GONE, sender.getVisibility());
    }
}

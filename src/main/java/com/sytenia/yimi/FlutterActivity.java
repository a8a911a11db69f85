/*
 * Hosts the Flutter UI and connects native code to it. onCreate makes the status bar transparent,
 * attaches the app's own plugins through a shim registry and keeps them in a list, then registers
 * third-party plugins and three native view factories and records a launch. Intents, permission
 * results and activity results are then forwarded to every listed plugin, and onDestroy releases
 * those plugins along with the background key service. provideFlutterEngine builds the engine once
 * with automatic plugin registration turned off, so everything the Dart side calls must be
 * registered here.
 */
package com.sytenia.yimi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.drawee.components.DeferredReleaser;
import com.sytenia.yimi.nativeui.FlutterVideoSenderFactory;
import com.sytenia.yimi.nativeui.NativeSplashScreen;
import com.sytenia.yimi.nativeui.RoomVideoViewFactory;
import com.sytenia.yimi.nativeui.ShortVideoViewFactory;
import com.sytenia.yimi.plugins.AppPlugin;
import com.sytenia.yimi.plugins.BaseFlutterPlugin;
import com.sytenia.yimi.plugins.LocationPlugin;
import com.sytenia.yimi.plugins.LogUploadPlugin;
import com.sytenia.yimi.plugins.LoginPlugin;
import com.sytenia.yimi.plugins.PermissionPlugin;
import com.sytenia.yimi.plugins.PushSchemePlugin;
import com.sytenia.yimi.plugins.RoomLinkPlugin;
import com.sytenia.yimi.plugins.SharePlugin;
import com.sytenia.yimi.plugins.ConnectionMessagePlugin;
import com.sytenia.yimi.plugins.IdentifyRealPlugin;
import com.sytenia.yimi.plugins.TexturePlayerPlugin;
import com.sytenia.yimi.plugins.UrlLauncherPlugin;
import com.sytenia.yimi.plugins.VideoInfoPlugin;
import com.sytenia.yimi.plugins.VideoRoomPlugin;
import com.sytenia.yimi.plugins.base.PluginName;
import com.cyvozo.gift.spine.api.SpinePlugin;
import com.jiguang.jverify.JverifyPlugin;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.mechanism.config.ChannelManager;
import com.opensource.svgaplayer_flutter.SvgaplayerFlutterPlugin;
import com.tekartik.sqflite.SqflitePlugin;

import flutter.plugins.vibrate.VibratePlugin;
import io.flutter.embedding.android.SplashScreen;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.plugins.connectivity.ConnectivityPlugin;
import io.flutter.plugins.imagepicker.ImagePickerPlugin;
import io.flutter.plugins.pathprovider.PathProviderPlugin;
import io.flutter.plugins.sensors.SensorsPlugin;
import io.flutter.plugins.sharedpreferences.SharedPreferencesPlugin;
import io.flutter.plugins.webviewflutter.WebViewFlutterPlugin;

import java.util.ArrayList;
import java.util.List;

import vn.hunghd.flutter.plugins.imagecropper.ImageCropperPlugin;

public class FlutterActivity extends io.flutter.embedding.android.FlutterActivity implements InkePermission.PermissionCallbacks {
	/**
	 * Cached so that provideFlutterEngine returns the same engine on every call for this activity
	 * instance.
	 */
	private FlutterEngine flutterEngine;
	/**
	 * Only the app's own plugins go in this list. They alone receive the forwarded intents and
	 * results and are released on destroy, in the order they were added.
	 */
	final List<BaseFlutterPlugin> plugins = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting the status bar color needs API 21. Clearing the translucent flag and adding the
		// system bar background flag let the color apply, and 0 is fully transparent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window w = this.getWindow();
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(0);
		}

		// getFlutterEngine is only ready after super.onCreate, so this registration must stay
		// below that call.
		ShimPluginRegistry pluginRegistry = new ShimPluginRegistry(this.getFlutterEngine());
		// attach() returns the plugin itself, and the list keeps it for the forwarding loops
		// below.
		this.plugins.add((new AppPlugin(pluginRegistry, "yimi.base.flutter.bridge")).attach());
		this.plugins.add((new PermissionPlugin(pluginRegistry, "yimi.permission.flutter.bridge")).attach());
		this.plugins.add((new LoginPlugin(pluginRegistry, "yimi.login.flutter.bridge")).attach());
		this.plugins.add((new LocationPlugin(pluginRegistry, "yimi.location.flutter.bridge")).attach());
		this.plugins.add((new LogUploadPlugin(pluginRegistry, "yimi.log.flutter.bridge")).attach());
		this.plugins.add((new SharePlugin(pluginRegistry, "yimi.share.flutter.bridge")).attach());
		this.plugins.add((new RoomLinkPlugin(pluginRegistry, "yimi.room.link.bridge")).attach());
		this.plugins.add((new VideoRoomPlugin(pluginRegistry, "yimi.room.create.link.bridge")).attach());
		this.plugins.add((new ConnectionMessagePlugin(pluginRegistry, "yimi.message.flutter.bridge")).attach());
		this.plugins.add((new UrlLauncherPlugin(pluginRegistry, "plugins.flutter.io/url_launcher")).attach());
		this.plugins.add((new IdentifyRealPlugin(pluginRegistry, "yimi.identify.flutter.bridge")).attach());
		this.plugins.add((new VideoInfoPlugin(pluginRegistry, "yimi.video.flutter.bridge")).attach());
		this.plugins.add((new PushSchemePlugin(pluginRegistry, "yimi.pushwebopen.flutter.bridge")).attach());
		this.plugins.add((new TexturePlayerPlugin(pluginRegistry, "yimi.ui.video.player")).attach());
		// Some plugins are added straight to the engine; the rest get a shim registrar named after
		// their class. The shim registry rejects a key that is already in use, so each key may be
		// requested only once.
		this.getFlutterEngine().getPlugins().add(new ConnectivityPlugin());
		SpinePlugin.register(pluginRegistry.registrarFor("com.cyvozo.gift.spine.api.FlutterSpineAnimationPlugin"));
		ImageCropperPlugin.registerWith(pluginRegistry.registrarFor("vn.hunghd.flutter.plugins.imagecropper.ImageCropperPlugin"));
		ImagePickerPlugin.registerWith(pluginRegistry.registrarFor("io.flutter.plugins.imagepicker.ImagePickerPlugin"));
		JverifyPlugin.registerWith(pluginRegistry.registrarFor("com.jiguang.jverify.JverifyPlugin"));
		PathProviderPlugin.registerWith(pluginRegistry.registrarFor("io.flutter.plugins.pathprovider.PathProviderPlugin"));
		this.getFlutterEngine().getPlugins().add(new SensorsPlugin());
		SharedPreferencesPlugin.registerWith(pluginRegistry.registrarFor("io.flutter.plugins.sharedpreferences.SharedPreferencesPlugin"));
		SqflitePlugin.registerWith(pluginRegistry.registrarFor("com.tekartik.sqflite.SqflitePlugin"));
		SvgaplayerFlutterPlugin.registerWith(pluginRegistry.registrarFor("com.opensource.svgaplayer_flutter.SvgaplayerFlutterPlugin"));
		VibratePlugin.registerWith(pluginRegistry.registrarFor("flutter.plugins.vibrate.VibratePlugin"));
		this.getFlutterEngine().getPlugins().add(new WebViewFlutterPlugin());
		// One registrar serves all three native views. Each type string must match the view type
		// the Dart side asks for, and each factory gets its own codec for creation arguments.
		PluginRegistry.Registrar registrar = pluginRegistry.registrarFor("yimi.room.native");
		PlatformViewRegistry registry = registrar.platformViewRegistry();
		registry.registerViewFactory("YMRoomPreparePlayerNativeView", new FlutterVideoSenderFactory(new StandardMessageCodec(), registrar));
		registry.registerViewFactory("YMReceiverView", new RoomVideoViewFactory(new StandardMessageCodec(), registrar));
		registry.registerViewFactory("ShortVideoPlayerView", new ShortVideoViewFactory(new StandardMessageCodec(), registrar));
		// Recorded on every creation; onRestart records the return to an existing activity with
		// other arguments.
		LaunchTracker.track(0, true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Null entries are skipped, and once onDestroy has cleared the list these loops do
		// nothing.
		for(int i = 0; i < this.plugins.size(); ++i) {
			BaseFlutterPlugin plugin = this.plugins.get(i);
			if (plugin != null) {
				plugin.onNewIntent(intent);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (ChannelManager.isStressTest()) {
			// 24 and 25 are the volume up and volume down key codes. Only while ChannelManager
			// reports stress testing, they post a PluginName event named light or dark on the
			// default EventBus. The key still goes to super, so the volume changes as usual.
			if (event.getKeyCode() == 24) {
				de.greenrobot.event.EventBus.getDefault().post(new PluginName("light"));
			} else if (event.getKeyCode() == 25) {
				de.greenrobot.event.EventBus.getDefault().post(new PluginName("dark"));
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	@Nullable
	public SplashScreen provideSplashScreen() {
		// A new splash instance is created on each call.
		return new NativeSplashScreen();
	}

	@Override
	@Nullable
	public FlutterEngine provideFlutterEngine(@NonNull Context context) {
		// The null argument passes no extra Dart VM flags, and false turns off automatic plugin
		// registration, which is why onCreate registers every plugin by hand.
		this.flutterEngine = this.flutterEngine == null ? new FlutterEngine(this, FlutterLoader.getInstance(), new FlutterJNI(), null, false) : this.flutterEngine;
		return this.flutterEngine;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// InkePermission sees the result first, with this activity as its callback target, and
		// then each listed plugin sees it.
		InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

		for(int i = 0; i < this.plugins.size(); ++i) {
			BaseFlutterPlugin plugin = this.plugins.get(i);
			if (plugin != null) {
				plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		for(int i = 0; i < this.plugins.size(); ++i) {
			BaseFlutterPlugin plugin = this.plugins.get(i);
			if (plugin != null) {
				plugin.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LaunchTracker.track(1, false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The background key thread is stopped first. The plugins are then released and the list
		// cleared so late callbacks reach none, and super.onDestroy runs last.
		BackgroundService.INS.release();

		for(int i = 0; i < this.plugins.size(); ++i) {
			// Each BaseFlutterPlugin is also a Releasable, so release() here runs the plugin's own
			// cleanup.
			DeferredReleaser.Releasable plugin = this.plugins.get(i);
			if (plugin != null) {
				plugin.release();
			}
		}

		this.plugins.clear();
		ImagePickerPlugin.release();
		super.onDestroy();
	}

	/**
	 * Both callbacks are empty; plugins learn permission outcomes only through the forwarding in
	 * onRequestPermissionsResult.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
	}
}

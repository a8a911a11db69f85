/*
 * Lets Dart ask whether the start-up or live permission sets are granted, requesting any missing
 * ones through InkePermission. When permissions are missing, the call's result and the requested
 * names are parked in pendingResult and pendingPermissions. The answer is sent later from
 * onRequestPermissionsResult, which the host must forward to this plugin. Every reply is a map
 * with one boolean, opened. Only one request is tracked at a time: a second check before the first
 * completes replaces the parked result.
 */
package com.sytenia.yimi.plugins;

import android.support.annotation.NonNull;

import com.sytenia.yimi.R;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.tencent.bugly.crashreport.BuglyLog;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PermissionPlugin extends BaseFlutterPlugin {
    private MethodChannel.Result pendingResult;
    private String[] pendingPermissions;

    public PermissionPlugin(ShimPluginRegistry shimPluginRegistry, String pluginName) {
        super(shimPluginRegistry, pluginName);
        addMethodHandler("checkStartPermission", (call, result) -> PermissionPlugin.this.checkStartPermission(call, result));
        addMethodHandler("checkLivePermission", (call, result) -> PermissionPlugin.this.checkLivePermission(call, result));
        addMethodHandler("checkLocationPermission", (call, result) -> PermissionPlugin.this.checkLocationPermission(call, result));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        BuglyLog.i("PermissionPlugin", "[launcher ] request onRequestPermissionsResult: " + Arrays.toString(permissions));

        // Permission results that arrive when nothing is parked find both fields null and are only
        // logged.
        if (pendingResult != null && pendingPermissions != null) {
            Map<String, Object> map = new HashMap<>();

            if (PermissionHelper.isAllGranted(permissions)) {
                map.put("opened", true);
                pendingResult.success(map);
            } else {
                map.put("opened", false);
                pendingResult.success(map);
            }
            // Clearing both fields means each parked result is answered at most once.
            pendingResult = null;
            pendingPermissions = null;
        }
    }

    private void checkLivePermission(MethodCall call, MethodChannel.Result result) {
        String[] requestPermissions = PermissionHelper.getMissingPermissions(registrar.activity(), PermissionHelper.LIVE_PERMISSIONS);
        // A null or empty array of missing permissions answers opened true at once, without any
        // request.
        if (requestPermissions != null && requestPermissions.length > 0) {
            BuglyLog.i("PermissionPlugin", "[launcher ] request Permission: " + Arrays.toString(requestPermissions));
            pendingResult = result;
            pendingPermissions = requestPermissions;
            // 100 is the request code sent with the request. onRequestPermissionsResult does not
            // check it, so any permission result that arrives while a request is pending completes
            // it.
            InkePermission.requestPermissions(registrar.activity(), AppContext.getString(R.string.apply_for_permission), 100, requestPermissions);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("opened", true);
            result.success(map);
        }
    }

    private void checkStartPermission(MethodCall call, MethodChannel.Result result) {
        // Same flow as checkLivePermission, using the START_PERMISSIONS set.
        String[] requestPermissions = PermissionHelper.getMissingPermissions(registrar.activity(), PermissionHelper.START_PERMISSIONS);
        if (requestPermissions != null && requestPermissions.length > 0) {
            BuglyLog.i("PermissionPlugin", "[launcher ] request Permission: " + Arrays.toString(requestPermissions));
            pendingResult = result;
            pendingPermissions = requestPermissions;
            InkePermission.requestPermissions(registrar.activity(), AppContext.getString(R.string.apply_for_permission), 100, requestPermissions);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("opened", true);
            result.success(map);
        }
    }

    private void checkLocationPermission(MethodCall call, MethodChannel.Result result) {
        // Answers opened false without checking or requesting anything.
        Map<String, Object> map = new HashMap<>();
        map.put("opened", false);
        result.success(map);
    }
}

/*
 * Wraps PermissionChecker for two fixed permission groups: missing permissions are checked against
 * a given activity, while the all-granted test always uses the application context and is true for
 * an empty list.
 */
package com.quavatro.cyvozo.mechanism.permission;

import android.Manifest;
import android.app.Activity;

import com.quavatro.cyvozo.base.utils.AppContext;

public class PermissionHelper {
    public static final String[] LIVE_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    public static final String[] START_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    public static String[] getMissingPermissions(Activity activity, String[] permissions) {
        return PermissionChecker.findDenied(activity, permissions);
    }

    /**
     * Whether the app now holds every one of the permissions.
     */
    public static boolean isAllGranted(String[] permissions) {
        return PermissionChecker.findDenied(AppContext.getContext(), permissions).length == 0;
    }
}

/*
 * Requests Android runtime permissions and reports the results split into granted and denied lists
 * through PermissionCallbacks. On M and later, requestPermissions only opens the system request.
 * The activity must then pass its own onRequestPermissionsResult arguments to
 * onRequestPermissionsResult here, which sorts them and calls back each receiver. Below M, a
 * callback activity is called back at once with every permission granted.
 */
package com.quavatro.cyvozo.base.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runtime permission requests, with the results split into granted and denied lists.
 */
public final class InkePermission {
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private InkePermission() {
    }

    /**
     * Asks the system for the permissions. Below Android M they are granted at install, so the
     * activity hears of all of them as granted at once.
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(perms, requestCode);
        } else if (activity instanceof PermissionCallbacks) {
            // A new list filled from the varargs. An activity that is not PermissionCallbacks
            // hears nothing on this path.
            List<String> all = new ArrayList<>();
            Collections.addAll(all, perms);
            ((PermissionCallbacks) activity).onPermissionsGranted(requestCode, all);
        }
    }

    /** Hands the results to each receiver that is a PermissionCallbacks; empty lists are not sent. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Both arrays are walked only as far as the shorter one, so a permission without a result
        // is dropped, and any result other than PERMISSION_GRANTED counts as denied. For example,
        // {CAMERA, RECORD_AUDIO} with results {0, -1} gives granted [CAMERA] and denied
        // [RECORD_AUDIO].
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Every receiver gets the same two list instances, and receivers that do not implement
        // PermissionCallbacks are skipped.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
                if (!granted.isEmpty()) {
                    callbacks.onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    callbacks.onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }
}

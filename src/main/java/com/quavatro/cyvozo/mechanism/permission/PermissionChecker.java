/*
 * Filters a list of permissions down to those the context lacks, using
 * Context.checkSelfPermission; with camera granted and microphone not, VIDEO_PERMISSIONS gives
 * only RECORD_AUDIO, and an empty list gives an empty array.
 */
package com.quavatro.cyvozo.mechanism.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {
    public static final String[] VIDEO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * The permissions of the list that the context has not been granted, in list order.
     */
    public static String[] findDenied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied.toArray(new String[0]);
    }
}

/*
 * Looks up a process by name in ActivityManager's running list and tests its importance.
 */
package com.quavatro.cyvozo.base.utils.android;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class Processes {
    private Processes() {
    }

    /**
     * True when the named process runs with foreground or visible importance.
     */
    public static boolean isProcessShowing(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null service or a null list gives false, as does a name that is not in the list.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(processName)) {
                // Smaller importance values mean more important, so FOREGROUND (100) and VISIBLE
                // (200) pass, while SERVICE and weaker levels fail. Only the first entry with a
                // matching name is checked.
                return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        return false;
    }
}

// Stand-in for SenseTime's licence check (a licence service): it always refuses, so no SenseTime
// effect is ever activated.
package sensetime.util;

import android.content.Context;

public class STLicenseUtils {
    public static boolean checkLicense(Context context, String licensePath) {
        STLog.e("licence refused: " + licensePath);
        return false;
    }
}

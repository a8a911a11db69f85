/*
 * Constants computed once, when the class first loads. hasBuildSerial and hasNavigationBar read
 * the device at that moment and never change afterwards, even if the device's state would later
 * give a different answer. USE_ROM_ICON and hardwareLayerFix are fixed at true on every device.
 */
package com.quavatro.cyvozo.base.utils.android;

import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/**
 * Device and platform switches read once at class load.
 */
public final class AndroidFlags {
    /** Build.SERIAL may be read only below Android O. */
    public static final boolean hasBuildSerial = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    /** A device without a hardware back key shows an on-screen navigation bar. */
    public static final boolean hasNavigationBar = !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    /** Use the ROM's own notification icon style on the ROMs that need it. */
    public static final boolean USE_ROM_ICON = true;
    /** Switch WebViews to software layers on devices whose hardware layers are broken. */
    public static final boolean hardwareLayerFix = true;

    /**
     * Holds only constants, so it is never instantiated.
     */
    private AndroidFlags() {
    }
}

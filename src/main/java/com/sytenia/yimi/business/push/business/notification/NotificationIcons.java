/*
 * Chooses the small notification icon by device brand. BrandIcon reads Build.BRAND once,
 * upper-cased, when the class loads, and flags six brand names by substring match. pickIcon
 * returns the ROM-specific icon only when AndroidFlags.USE_ROM_ICON is on and one of those brands
 * matched.
 */
package com.sytenia.yimi.business.push.business.notification;

import android.os.Build;
import android.support.annotation.DrawableRes;

import com.sytenia.yimi.R;
import com.quavatro.cyvozo.base.utils.android.AndroidFlags;

/**
 * Notification图标
 */

public class NotificationIcons {
    private static final String TAG = "a";


    public static class BrandIcon {
        /**
         * Upper-casing makes the match case-insensitive. For example, a brand "honor" becomes
         * "HONOR" and sets isHonor.
         */
        static String brand = Build.BRAND.toUpperCase();
        static boolean isHuawei = brand.contains("HUAWEI");
        static boolean isHonor = brand.contains("HONOR");
        static boolean isOppo = brand.contains("OPPO");
        static boolean isVivo = brand.contains("VIVO");
        static boolean isSamsung = brand.contains("SAMSUNG");
        static boolean isNubia = brand.contains("NUBIA");//努比亚

        /**
         * 判断是否是特殊的ROM
         *
         * @return true 是
         */
        private static boolean isSpecialRom() {
            return AndroidFlags.USE_ROM_ICON && (isNubia || isHuawei || isHonor || isOppo || isVivo || isSamsung);
        }

        /**
         * 根据手机类型返回 手机图标
         *
         * @param id 默认
         * @param rom 特殊手机
         */
        @DrawableRes
        public static int pickIcon(@DrawableRes int id, @DrawableRes int rom) {
            return isSpecialRom() ? rom : id;
        }

        @DrawableRes
        public static int defaultIcon() {
            // Both arguments are the same drawable, so the launcher icon is returned whatever the
            // brand.
            return pickIcon(R.drawable.ic_launcher, R.drawable.ic_launcher);
        }

    }
}

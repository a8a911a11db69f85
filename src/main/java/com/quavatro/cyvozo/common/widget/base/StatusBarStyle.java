package com.quavatro.cyvozo.common.widget.base;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sets status bar colour and flags for an CyvoZoBaseActivity subclass. It is ignored below API 23
 * or together with StatusBarDisabled.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatusBarStyle {

    /**
     * A colour resource id, resolved with getColor.
     */
    int color();

    @RequiresApi(api = Build.VERSION_CODES.M)
    int systemUiFlags() default View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
}

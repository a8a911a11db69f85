package com.quavatro.cyvozo.common.widget.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an CyvoZoBaseActivity subclass to keep the default status bar. It is read by reflection,
 * so RUNTIME retention is required.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatusBarDisabled {
}

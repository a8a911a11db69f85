/*
 * Marks a class with a sort priority. CLASS retention keeps the annotation in class files, but
 * runtime reflection cannot read it.
 */
package com.wellara.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class started by the app; order is its priority in ServiceRegistry and PluginRegistry
 * (lower runs first).
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface InkeComponent {
    int order() default Integer.MAX_VALUE;
}

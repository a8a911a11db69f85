/*
 * Adds nothing to ContextWrapper: every call goes to the wrapped base context, and only its type
 * sets it apart.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context through which OverscrollResources loads the app's overscroll drawables.
 */
public class ContextWrapperEdgeEffect extends ContextWrapper {

    public ContextWrapperEdgeEffect(Context base) {
        super(base);
    }
}

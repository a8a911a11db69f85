/*
 * Resources subclass that swaps two framework drawables for the app's own drawables of the same
 * names whenever getDrawable is asked for them. The framework ids are looked up by name in the
 * internal drawable class at construction, and every other id goes to the normal lookup.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.common.R;

import java.lang.reflect.Field;

/**
 * Resource覆写，用于返回优化后的界面滑动效果（overscroll_edge、overscroll_glow）
 */
public class OverscrollResources extends Resources {
    private int overscrollEdgeId;
    private int overscrollGlowId;
    private ContextWrapperEdgeEffect edgeContext;


    public OverscrollResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
        overscrollEdgeId = findDrawableId("overscroll_edge");
        overscrollGlowId = findDrawableId("overscroll_glow");
    }

    /**
     * Reads the static int field by reflection, and any lookup failure returns 0. Since 0 is never
     * a valid resource id, the matching branch in getDrawable then never fires.
     */
    private int findDrawableId(String name) {
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$drawable");
            Field field = clazz.getField(name);
            return (Integer) field.get(null);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
        return 0;
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        // 找不到资源时返回overscroll_edge，而非抛出异常
        try {
            // A new wrapper around the application context is built on every call, and its
            // resources supply the replacement drawables.
            edgeContext = new ContextWrapperEdgeEffect(AppContext.getAppContext());
            if (id == overscrollEdgeId) {
                return edgeContext.getResources().getDrawable(R.drawable.overscroll_edge);
            } else if (id == overscrollGlowId) {
                return edgeContext.getResources().getDrawable(R.drawable.overscroll_glow);
            }
            return super.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            return AppContext.getAppContext().getResources().getDrawable(R.drawable.overscroll_edge);
        }
    }
}

package com.quavatro.cyvozo.common.util;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ViewFactory {

    public static CyvoZoBaseView create(Context context, Class<?> clazz, ViewParam param) {
        CyvoZoBaseView view = null;
        try {
            // clazz must declare a constructor taking exactly one Context. setAccessible allows a
            // non-public one.
            Constructor constructor = clazz.getDeclaredConstructor(new Class[]{Context.class});
            constructor.setAccessible(true);
            // A class that is not an CyvoZoBaseView throws ClassCastException, which is not caught
            // here.
            view = (CyvoZoBaseView) constructor.newInstance(new Object[]{context});
        } catch (NoSuchMethodException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InstantiationException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InvocationTargetException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // A view that could not be made is returned as null, its exception printed above.
        if (view == null) {
            return null;
        }
        // The param is set before onShow so the view can read it when shown.
        view.setViewParam(param);
        view.onShow();

        return view;
    }
}

/*
 * Builds a view's path by walking up its parents and prepending one segment per level. It then
 * prefixes the page name, which it finds by unwrapping the view's context down to its Activity.
 */
package com.quavatro.cyvozo.autotrack.monitor.biz;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A view's path in its page: the activity's name, then ClassName[index among siblings] from the
 * content view down to the view, e.g. "MainActivity/LinearLayout[0]/Button[1]".
 */
public final class XPathFinder {
    private XPathFinder() {
    }

    public static String getXpath(View view) {
        StringBuilder path = new StringBuilder();
        View current = view;
        ViewParent parent = current.getParent();
        // Stops at the content view, which is left out of the path, or at a parent that is not a
        // ViewGroup; a detached view gives an empty path, so only the page name is returned.
        while (parent instanceof ViewGroup && current.getId() != android.R.id.content) {
            ViewGroup group = (ViewGroup) parent;
            // indexOfChild counts every child, visible or not; e.g. the second child of its parent
            // gives [1].
            path.insert(0, "/" + current.getClass().getSimpleName() + "[" + group.indexOfChild(current) + "]");
            current = group;
            parent = group.getParent();
        }
        return pageName(view.getContext()) + path;
    }

    private static String pageName(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            // Unwraps context wrappers until an Activity or a non-wrapper is reached; with no
            // Activity the name is empty, so the result starts with "/".
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? context.getClass().getSimpleName() : "";
    }
}

/*
 * A title-less Dialog whose whole content is an indeterminate ProgressBar, made through create.
 * hideLoading dismisses only while the dialog is showing, so calling it twice, or before
 * showLoading, does nothing.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown while a request runs.
 */
public class InkeLoadingDialog extends Dialog {

    private InkeLoadingDialog(Context context) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
    }

    public static InkeLoadingDialog create(Context context) {
        return new InkeLoadingDialog(context);
    }

    public void showLoading() {
        show();
    }

    public void hideLoading() {
        if (isShowing()) {
            dismiss();
        }
    }
}

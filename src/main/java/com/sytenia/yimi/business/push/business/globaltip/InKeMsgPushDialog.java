/*
 * A top-of-screen dialog that shows one push banner with a portrait image, title, body and extra
 * text. The constructor inflates the layout, then sizes the window to the full screen width, 20 dp
 * from the top, without blocking touches to the activity below. show schedules an automatic
 * dismiss after three seconds on the root view, and dismiss cancels that pending call. An upward
 * swipe longer than the touch slop also dismisses the dialog.
 */
package com.sytenia.yimi.business.push.business.globaltip;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sytenia.yimi.R;
import com.quavatro.cyvozo.base.ui.display.DisplayUtils;

/**
 * 系统消息弹框提示
 */

public class InKeMsgPushDialog extends Dialog {
    private SimpleDraweeView portraitView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView contentView;
    private ImageView arrowView;
    private TextView buttonView;
    private View rootView;

    /**
     * Kept in one field so that removeCallbacks in dismiss finds the exact instance that show
     * posted.
     */
    private Runnable dismissRunnable = this::dismiss;


    private int touchSlop;
    private float touchDownY;

    public InKeMsgPushDialog(@NonNull Context context) {
        super(context, R.style.inKe_msg_push_dialog);
        bindViews();
        setupWindow();
    }


    private void setupWindow() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // The system touch slop, in pixels, is the smallest upward travel that counts as a dismiss
        // swipe.
        touchSlop = configuration.getScaledTouchSlop();

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = DisplayUtils.getScreenWidth(getContext());
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.y = DisplayUtils.dpToPx(getContext(), 20.0F);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // FLAG_NOT_TOUCH_MODAL sends touches outside the dialog window to the activity behind
            // it instead of consuming them.
            params.flags = params.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            window.setAttributes(params);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        // Must run before setupWindow and before any bind, since every view field is looked up in
        // this layout.
        setContentView(R.layout.ui_notification);
        rootView = findViewById(R.id.container_root);
        portraitView = findViewById(R.id.portrait);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        arrowView = findViewById(R.id.arrow);
        contentView = findViewById(R.id.text);
        buttonView = findViewById(R.id.button);

        // 向上滑动超过阈值时关闭弹框
        rootView.setOnTouchListener((View v, MotionEvent event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP: {
                    // Down y minus up y is positive for an upward swipe. For example, down at 300
                    // and up at 250 with a slop of 24 gives 50, which dismisses.
                    if (touchDownY - event.getY() > touchSlop) {
                        dismiss();
                    }
                    break;
                }
            }
            // Returning false leaves the touch unconsumed, so the root view's own handling still
            // runs.
            return false;
        });

    }

    public void bind(PushContent content) {
        portraitView.setImageURI(content.imageUrl);
        titleView.setText(content.title);
        subtitleView.setText(content.body);
        contentView.setText(content.extraText);
    }

    @Override
    public void show() {
        super.show();
        // The dialog closes itself 3000 ms after appearing unless dismiss runs sooner and removes
        // this callback.
        rootView.postDelayed(dismissRunnable, 3000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        rootView.removeCallbacks(dismissRunnable);
    }

    public static class PushContent {
        public String imageUrl;
        public String title;
        public String body;

        /**
         * Stays "default" when the push carries no extra_style.
         */
        public String style = "default";
        public String extraText;
        public String color;
    }

}

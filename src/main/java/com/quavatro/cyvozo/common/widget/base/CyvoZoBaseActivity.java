/*
 * Base activity that tints the status bar, keeps its page view in step with the lifecycle, and
 * routes results. On API 23 and up, unless the class carries StatusBarDisabled, onCreate paints
 * the bar (StatusBarStyle can change colour and flags) and lets content draw under it. Each
 * setContentView then pads the content root by the status bar height. The finishing listener for
 * 3023 lives from onCreate to onDestroy, resume posts 2089 and pause posts 2090, and pause, resume
 * and destroy are forwarded to contentView. Activity results go to ShareDispatcher and one static
 * listener, and permission results go out as EventBus events.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.wellara.share.result.ShareDispatcher;
import com.quavatro.cyvozo.location.LocationManager;
import com.quavatro.cyvozo.mechanism.message.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.message.MessageListener;
import com.quavatro.cyvozo.mechanism.event.PermissionResultEvent;
import com.quavatro.cyvozo.mechanism.helper.ActivityReleaseHelper;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;

import de.greenrobot.event.EventBus;

public class CyvoZoBaseActivity extends FragmentActivity {

    public interface ActivityResultListener {
        void onResult(CyvoZoBaseActivity activity, int requestCode, int resultCode, Intent data);
    }

    public boolean resumed = false;
    protected Handler handler = new Handler();

    /**
     * True only once onCreate has tinted the bar; adjustContentInsets does nothing while it is
     * false.
     */
    private boolean statusBarTinted = false;

    private MessageListener finishListener = new MessageListener() {
        @Override
        public void onMessage(int id, int fromId, int toId, Object messageData) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean disabled = getClass().isAnnotationPresent(StatusBarDisabled.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !disabled) {
            statusBarTinted = true;
            // Without StatusBarStyle the bar is white with LIGHT_STATUS_BAR. With it, color() is
            // resolved as a colour resource id and systemUiFlags() replaces the flags.
            int color = Color.WHITE;
            int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            StatusBarStyle style = getClass().getAnnotation(StatusBarStyle.class);
            if (style != null) {
                color = getColor(style.color());
                flags = style.systemUiFlags();
            }

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            // This call replaces the earlier visibility, so the final value is the chosen flags
            // plus LAYOUT_FULLSCREEN, which keeps content laid out under the status bar.
            window.getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }


        this.registerEvents();
    }

    // 适配状态栏的变色
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Padding is applied after inflation because the content root only exists once the layout
        // is set.
        adjustContentInsets();
    }
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        adjustContentInsets();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        adjustContentInsets();
    }

    private void adjustContentInsets() {
        if (!statusBarTinted) {
            return;
        }

        View view = findViewById(android.R.id.content);
        if (!(view instanceof ViewGroup)) {
            return;
        }

        ViewGroup content = (ViewGroup) view;
        if (content.getChildCount() > 0) {
            // Only the first child of the content frame gets the padding and fitsSystemWindows.
            View root = content.getChildAt(0);
            applyStatusBarPadding(root);
            root.setFitsSystemWindows(true);
        }
    }

    private void registerEvents() {
        // 收到3023消息时结束当前页面
        MessageDispatcher.getInstance().addListener(3023, this.finishListener);
    }

    private void unregisterEvents() {
        MessageDispatcher.getInstance().removeListener(3023, this.finishListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so it replaces any window background set by the theme or in
        // onCreate with a transparent one.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        MessageDispatcher.getInstance().post(2090, 0, 0, null);
        if (contentView != null) contentView.markPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        MessageDispatcher.getInstance().post(2089, 0, 0, null);
        if (contentView != null) contentView.markResumed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvents();
        if (contentView != null) contentView.onHostDestroy();
        LocationManager.getInstance().unregister(getClass().getSimpleName());
        if (handler != null) {
            // Drops pending callbacks so nothing posted through handler runs after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        ActivityReleaseHelper.releaseActivity(this);
        ActivityReleaseHelper.releaseContext(this);
        ActivityReleaseHelper.releaseObject(this);
    }

    // 适配状态栏的变色
    @Deprecated
    protected void applyStatusBarPadding(View view) {
        if (!"MP1503".equals(Build.MODEL) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sets top padding to the status bar height and left, right and bottom to 0, replacing
            // any padding the view had. Nothing is applied when Build.MODEL is "MP1503".
            view.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    protected CyvoZoBaseView contentView = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ShareDispatcher sees every result before the static listener does.
        ShareDispatcher.handleActivityResult(requestCode, resultCode, data);
        ActivityResultListener listener = getResultListener();
        if (listener != null) {
            listener.onResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShareDispatcher.handleIntent(intent);
    }


    /**
     * Activity result listener
     */
    private static volatile ActivityResultListener resultListener = null;

    /**
     * Get current {@link ActivityResultListener}
     */
    public static ActivityResultListener getResultListener() {
        return resultListener;
    }

    /**
     * Set the {@link ActivityResultListener}, null to remove it
     */
    public static void setResultListener(ActivityResultListener listener) {
        // One listener is shared by all activities of this base and receives every result until it
        // is set to null. volatile makes the new value visible to other threads.
        resultListener = listener;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final int length = permissions.length;
        // Posts one event per entry, pairing permissions[i] with grantResults[i]. An empty array,
        // as when the request is cancelled, posts nothing.
        for (int i = 0; i < length; i++) {
            EventBus.getDefault().post(new PermissionResultEvent(permissions[i], grantResults[i]));
        }
    }
}

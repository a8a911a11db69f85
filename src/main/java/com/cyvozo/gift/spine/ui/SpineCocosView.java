/*
 * Wraps a Cocos2dx view that plays Spine animations by posting numbered events to
 * SpineEventManager on the GL thread: event 1 loads and plays a path with head entities, and event
 * 3 stops. Rendering is resumed before each play and paused after a stop or a completion.
 * Completion is reported to a single listener on the UI thread through the view group.
 */
package com.cyvozo.gift.spine.ui;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxView;
import org.cocos2dx.lib.SpineEventManager;
import org.cocos2dx.lib.SpineHeadEntity;

public class SpineCocosView extends Cocos2dxView {


    private AnimCompleteListener listener;
    /**
     * Kept as a single instance so that playAnim can cancel it with removeCallbacks. It is posted
     * on the view group and then pauses rendering on the GL thread.
     */
    private final Runnable delayedPause = () -> runOnGLThread(() -> {
        pause();
    });

    /**
     * Instantiates a new Cocos2dx view.
     *
     * @param context     the context
     * @param frameLayout the frameLayout
     * @param height      the height
     */
    public SpineCocosView(Context context, FrameLayout frameLayout, int height) {
        super(context, frameLayout, height);
    }

    //释放
    public void dispose() {
        doExitView();
    }

    //在GL线程恢复渲染
    public void resumeAnim() {
        runOnGLThread(() -> {
            resume();
        });
    }

    //主要的播放方法，事件 1 为加载并播放资源
    public void playAnim(String path, List<SpineHeadEntity> headEntities) {
        // A pause still pending from the last stop must not freeze this animation.
        if (mViewGroup != null) {
            mViewGroup.removeCallbacks(delayedPause);
        }
        runOnGLThread(() -> {
            // Resuming first undoes any pause left by an earlier stop or completion, so the new
            // animation is actually rendered.
            resume();
            SpineEventManager.ins().postEvent(1, path, headEntities);
        });
    }

    // 停止动画，事件 3 为停止，200ms 后暂停渲染
    public void stopAnim() {
        runOnGLThread(() -> {
            SpineEventManager.ins().postEvent(3);
        });
        if (mViewGroup == null) {
            return;
        }
        mViewGroup.postDelayed(delayedPause, 200);
    }

    //播放完毕
    @Override
    public void animComplete(String path) {
        pause();
        if (mViewGroup == null) {
            return;
        }
        // The listener is read only when the posted task runs, so clearing it before then drops
        // the callback.
        mViewGroup.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onPlayComplete(path);
        });
    }

    @Override
    public void log(String message) {
        if (mViewGroup == null) {
            return;
        }
        mViewGroup.post(() -> {
            Log.d("SpineView", "cocoslog from C++ " + message);
        });
    }


    public void setCompleteListener(AnimCompleteListener listener) {
        this.listener = listener;
    }

    public interface AnimCompleteListener {
        void onPlayComplete(String path);
    }
}

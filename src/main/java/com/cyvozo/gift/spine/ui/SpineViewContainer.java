/*
 * Hosts a single SpineCocosView and plays queued animation paths one after another. The cocos view
 * is built after the first layout using the measured height, and the queue starts only after a 2
 * second delay; until then enqueue just stores items. Each completion from the cocos view comes
 * back through CompleteForwarder, which clears the playing flag and pulls the next item. An empty
 * queue hides the container through stopAll, and after release every later enqueue or playNext
 * does nothing.
 */
package com.cyvozo.gift.spine.ui;

import android.content.Context;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import org.cocos2dx.lib.SpineHeadEntity;

/**
 * 包含 SpineCocosView 的容器，按队列依次播放动画
 */
public class SpineViewContainer extends FrameLayout {

    private SpineCocosView spineView;
    private boolean released;
    /**
     * Stays true until startRunnable runs. While it is true, enqueue only adds to the queue and
     * playback waits.
     */
    private boolean pendingStart = true;
    private final Queue<PlayItem> playQueue = new ArrayDeque<>();
    private SpineCocosView.AnimCompleteListener animListener;
    /**
     * Prevents a second item from starting while one is playing. It is cleared by stopAll or by a
     * completion callback.
     */
    private boolean playing; //是否正在播放

    public SpineViewContainer(Context context) {
        super(context);
        setupLayoutListener(context);
    }

    private static class PlayItem {
        public String path;
        public List<SpineHeadEntity> entities;

        public PlayItem(String path, List<SpineHeadEntity> entities) {
            this.path = path;
            this.entities = entities;
        }
    }

    private void setupLayoutListener(Context context) {
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SpineViewContainer.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 首次布局完成后只初始化一次
                initSpineView();
            }
        });
    }


    public void release() {
        Log.i("Spine", "release called.");
        released = true;
        if (spineView != null) {
            // Clearing the listener before dispose keeps a late completion from reaching this
            // container or its outside listener.
            spineView.setCompleteListener(null);
            spineView.dispose();
            spineView = null;
        }
        removeAllViews();
        setVisibility(GONE);
    }

    //初始化spine View
    private void initSpineView() {
        int heightDimension = getHeight();
        spineView = new SpineCocosView(getContext(), this, heightDimension);
        spineView.setCompleteListener(new CompleteForwarder(this));

        setVisibility(VISIBLE);
        setKeepScreenOn(true);

        startAfterDelay();
    }

    //隐藏并恢复渲染，延迟 2s 后开始播放队列
    private void startAfterDelay() {
        Log.i("Spine", "runAnim start prepare spineView ");
        // The container stays fully transparent until playNext starts an item and sets alpha back
        // to 1.
        setAlpha(0.0f);
        if (spineView != null) {
            spineView.resumeAnim();
        }
        // If the view is detached before this runs, the callback is removed; onAttachedToWindow
        // posts it again.
        postDelayed(startRunnable, 2000);
    }

    private final Runnable startRunnable = () -> {
        pendingStart = false;
        if (spineView != null) {
            playNext();
        }
    };

    public void setOnAnimListener(SpineCocosView.AnimCompleteListener listener){
        this.animListener = listener;
    }

    //此方法不是线程安全的
    public void enqueue(String path, List<SpineHeadEntity> entities) {
        Log.i("Spine", "runAnim called. path:" + path);
        if (released) {
            Log.i("Spine", "runAnim isReleased, return ");
            return;
        }
        // Example: enqueueing A and B during the start delay gives the queue [A, B]. startRunnable
        // then plays A, A's completion plays B, and B's completion finds the queue empty and calls
        // stopAll.
        playQueue.add(new PlayItem(path, entities));
        if (!pendingStart) {
            playNext();
        }
    }

    //停止所有的Anim
    public void stopAll() {
        Log.i("Spine", "stopAim size :" + playQueue.size());
        // Hiding and clearing happen even when nothing is playing. stopAnim is sent only while an
        // item is playing, so the empty-queue call from playNext sends no stop event.
        setAlpha(0.0f);
        playQueue.clear();
        if (playing && spineView != null) {
            spineView.stopAnim();
        }
        playing = false;
    }

    //拉取下一个播放
    private void playNext() {
        Log.i("Spine", "outQueue called. ");
        if (released) {
            return;
        }

        if (playing) {
            Log.i("Spine", "outQueue isPlaying. return ");
            return;
        }
        Log.i("Spine", "outQueue size :" + playQueue.size());

        PlayItem item = playQueue.poll();

        if (item != null) {
            Log.i("Spine", "outQueue startPlay path=" + item.path);
            playing = true;
            setAlpha(1.0f);
            spineView.playAnim(item.path, item.entities);

        } else {
            //如果播放完毕，关闭
            stopAll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingStart && spineView != null) {
            postDelayed(startRunnable, 2000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(startRunnable);
    }

    //通过软引用持有容器，转发播放完成回调
    private static class CompleteForwarder implements SpineCocosView.AnimCompleteListener {

        /**
         * The soft reference keeps the cocos view's listener from holding the container strongly.
         * Once the reference is cleared, completions are ignored.
         */
        private final SoftReference<SpineViewContainer> containerRef;

        CompleteForwarder(SpineViewContainer container) {
            containerRef = new SoftReference<>(container);
        }

        @Override
        public void onPlayComplete(String path) {
            SpineViewContainer container = containerRef.get();
            Log.i("Spine", "onPlayComplete " + (container != null));
            if (container == null) {
                return;
            }
            // The outside listener hears of the completion before the next item starts.
            if (container.animListener != null) {
                container.animListener.onPlayComplete(path);
            }
            container.playing = false;
            container.playNext();
        }

    }

}

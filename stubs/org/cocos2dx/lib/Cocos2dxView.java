// Stand-in for the Cocos2dx engine's Cocos2dxView (a native renderer SDK), plain: no scene is
// drawn. Its GL thread is one worker thread; a played Spine bundle is logged with its head images
// and reported complete at once, so that the play queue moves on.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxView {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Cocos2dxGLThread");
        thread.setDaemon(true);
        return thread;
    });

    protected View mViewGroup;
    private boolean paused = true;

    public Cocos2dxView(Context context, FrameLayout frameLayout, int height) {
        mViewGroup = frameLayout;
        SpineEventManager.ins().attach(this);
    }

    public void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void doExitView() {
        SpineEventManager.ins().detach(this);
    }

    public void animComplete(String path) {
    }

    public void log(String message) {
    }

    void play(String path, List<SpineHeadEntity> heads) {
        StringBuilder line = new StringBuilder("play ").append(path).append(paused ? " (paused)" : "");
        if (heads != null) {
            for (SpineHeadEntity head : heads) {
                Bitmap bitmap = head.bitmap;
                line.append(" head ").append(head.boneName).append(' ').append(bitmap.getWidth()).append('x')
                        .append(bitmap.getHeight()).append(" #").append(Integer.toHexString(bitmap.getPixel(0, 0)));
            }
        }
        log(line.toString());
        animComplete(path);
    }
}

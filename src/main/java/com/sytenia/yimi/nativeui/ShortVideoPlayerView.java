/*
 * Shows a looping on-demand video in a TextureView inside a FrameLayout. A URL may be given before
 * the texture exists: playUrl stores it, and onSurfaceTextureAvailable later wraps the texture in
 * a Surface, creates the player if needed and plays the stored URL. Dispatcher messages 3030 and
 * 3031 are received only while the view is attached; they release the player and then rebuild it
 * for the stored URL. When the first frame is reported, the container is sized from the video and
 * screen dimensions, and the optional first-frame callback runs.
 */
package com.sytenia.yimi.nativeui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sytenia.yimi.R;
import com.quavatro.cyvozo.base.ui.display.DisplayUtils;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.mechanism.message.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.message.MessageListener;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import rx.functions.Action1;

public class ShortVideoPlayerView extends FrameLayout {

    /**
     * Screen size is captured once in initView and used as the bounds in updateVideoLayout.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    public ShortVideoPlayerView(Context context) {
        super(context);
        initView(context, null);
    }

    public ShortVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ShortVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private RoomSurfaceControlLayout surfaceContainer;// 视频的frameLayout
    private TextureView textureView;
    String streamUrl;
    /**
     * Every constructor goes through here, so the surface listener is always installed. Playback
     * cannot start until that listener receives a surface.
     */
    private void initView(Context context, AttributeSet attrs) {
        View view = View.inflate(context, R.layout.video_sender_view_layout, null);
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surfaceContainer = findViewById(R.id.texture_container);
        textureView = findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(new SurfaceCallback());

        screenWidth = DisplayUtils.getScreenWidth(context);
        screenHeight = DisplayUtils.getScreenHeight(context);
    }

    private class SurfaceCallback implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            if (texture == null) {
                return;
            }
            surface = new Surface(texture);
            initPlayer();
            if (player != null) {
                player.setDisplay(surface);
            }
            playUrl(streamUrl);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) { }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (player != null) {
                player.setDisplay((Surface) null);
            }
            if (surface != null) {
                surface.release();
            }
            surface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) { }
    }

    /**
     * Non-null only between texture available and texture destroyed. playUrl checks it to defer
     * playback until then.
     */
    private Surface surface;
    private VideoPlayer player = null;
    private final PlayerEventRegistrar eventRegistrar = new PlayerEventRegistrar();
    private boolean inBackground;
    /**
     * Optional. While it is null, first-frame events only update the layout.
     */
    private Action1<Void> firstFrameCallback;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        eventRegistrar.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        eventRegistrar.unregister();
    }

    public void setFirstFrameCallBack(Action1<Void> callBack) {
        firstFrameCallback = callBack;
    }

    /**
     * Reads the decoded video size from the underlying media player and skips the resize when
     * either dimension is 0. Otherwise it passes mode 0, the screen size and the video size to the
     * container.
     */
    private void updateVideoLayout() {
        if (surfaceContainer == null || player == null) {
            return;
        }
        int videoWidth = player.ijkMediaPlayer.getVideoWidth();
        int videoHeight = player.ijkMediaPlayer.getVideoHeight();
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        surfaceContainer.setRealHW(0, screenWidth, screenHeight, videoWidth, videoHeight);
    }

    /**
     * Creates the player only once: a cache of 50 * 1024 * 1024 = 52,428,800 bytes, loop play and
     * VOD stream type. Later calls only rebind the display, clearing it first and then setting the
     * current surface.
     */
    private void initPlayer() {
        if (player == null) {
            player = new VideoPlayer(AppContext.getContext());
            player.setPlayerCachePreload(StoragePaths.getPlayerCacheDir(), 50 * 1024 * 1024L);
            // 注册事件监听
            player.setEventListener(new PlayerVideoListener());
            player.setLoopPlay(true);
            player.setStreamType(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_VOD);
        }
        player.setDisplay((Surface) null);
        player.setDisplay(surface);
    }

    /**
     * An empty or null URL changes nothing and keeps the previous one. Otherwise the URL is stored
     * even without a surface, so the texture callback or message 3031 can start it later.
     */
    public void playUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        streamUrl = url;
        if (surface == null) {
            return;
        }
        initPlayer();
        player.setStreamUrl(url, false);
        // Avoids a second start when the player is already playing.
        if (!player.isPlaying()) {
            player.start();
        }
    }

    /**
     * Unbinds the display, stops and releases the player, then nulls the field so the next playUrl
     * builds a fresh one.
     */
    public void releasePlayer() {
        if (player != null) {
            player.setDisplay((Surface) null);
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Starts the underlying media player directly, not through the wrapper. Does nothing after
     * releasePlayer, because player is then null.
     */
    public void resume() {
        if (player != null && !player.isPlaying()) {
            if (player.ijkMediaPlayer != null) {
                player.ijkMediaPlayer.start();
            }
        }
    }

    public void pause() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }


    /**
     * The same listener instance is used to add and to remove, so unregister removes exactly what
     * register added.
     */
    private class PlayerEventRegistrar {

        private void register() {
            MessageDispatcher.getInstance().addListener(3030, eventListener);
            MessageDispatcher.getInstance().addListener(3031, eventListener);
        }

        private void unregister() {
            MessageDispatcher.getInstance().removeListener(3030, eventListener);
            MessageDispatcher.getInstance().removeListener(3031, eventListener);
        }

        private final MessageListener eventListener = (what, arg1, arg2, obj) -> {
            switch (what) {
                case 3030: {
                    // stop and release playback
                    inBackground = true;
                    releasePlayer();
                }
                break;
                case 3031: {
                    // restart playback of the last url
                    inBackground = false;
                    // Rebuilds the player through playUrl. Without a surface this only keeps the
                    // URL, and the texture callback starts playback later.
                    playUrl(streamUrl);
                    if (player != null && surface != null && !inBackground) {
                        player.setDisplay(surface);
                    }
                }
                break;
                default:
                    break;
            }
        };
    }

    /**
     * Events arriving after release are ignored. Only 602 does any work; the listed codes are
     * accepted and dropped.
     */
    private class PlayerVideoListener implements VideoEvent.EventListener {
        @Override
        public void onVideoEvent(int theEvent) {
            if (player == null) {
                return;
            }
            switch (theEvent) {
                case 19:
                case 110:
                case 502:
                    break;

                case 602:
                    // first frame rendered
                    updateVideoLayout();
                    if (firstFrameCallback != null) {
                        firstFrameCallback.call(null);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}

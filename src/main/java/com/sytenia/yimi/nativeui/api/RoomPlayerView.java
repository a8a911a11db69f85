/*
 * Plays a live stream URL onto a TextureView inflated from a layout, creating one VideoPlayer
 * lazily and binding it to the Surface once the texture exists. startPlay records the URL, and if
 * there is no Surface yet it sets pendingPlay so the surface callback replays the call; a URL
 * change while a Surface exists resets the same player instead of building a new one. After the
 * player reports its first frame, applyViewFrame sizes the container from the decoded video size
 * and the screen, and the texture is made visible. While the view is attached to a window,
 * dispatcher messages suspend, resume or release playback.
 */
package com.sytenia.yimi.nativeui.api;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.sytenia.yimi.R;
import com.sytenia.yimi.nativeui.RoomSurfaceControlLayout;
import com.quavatro.cyvozo.base.ui.display.DisplayUtils;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.message.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.message.MessageListener;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;
import rx.functions.Action1;

public class RoomPlayerView extends FrameLayout {

    private RoomSurfaceControlLayout surfaceControlLayout;
    private TextureView textureView;
    private Surface surface;
    /**
     * Last URL given to startPlay; reused when a deferred play runs and when playback resumes.
     */
    String url;
    /**
     * Captured once at construction and passed to setStreamUrl on the first-play path.
     */
    private long startTime;
    private boolean suspended;
    /**
     * Last requested frame size; zero means use the screen size, and the retry in applyViewFrame
     * reuses these stored values.
     */
    private double targetWidth;
    private double targetHeight;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private VideoPlayer player = null;
    /**
     * Set when startPlay runs before a Surface exists; cleared and replayed in
     * onSurfaceTextureAvailable.
     */
    private boolean pendingPlay;
    /**
     * Gates setTextureAlpha(1) until the player reports event 602; cleared by releasePlayer.
     */
    private boolean firstFrameRendered = false;
    private Action1<Void> firstFrameCallback;
    /**
     * Registered on attach and removed on detach, so dispatcher messages reach this view only
     * while it is in a window.
     */
    private final ListenerRegistry listenerRegistry = new ListenerRegistry();

    public RoomPlayerView(Context context) {
        super(context);
        initView(context, null);
    }

    public RoomPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RoomPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * The inflated layout must contain both ids looked up here. Screen size is read once and
     * serves as the fallback frame size and as the base of the aspect ratio.
     */
    private void initView(Context context, AttributeSet attrs) {
        addView(View.inflate(context, R.layout.video_sender_view_layout, null),
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        surfaceControlLayout = findViewById(R.id.texture_container);
        textureView = findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(new SurfaceListener());
        startTime = System.currentTimeMillis();
        screenWidth = DisplayUtils.getScreenWidth(context);
        screenHeight = DisplayUtils.getScreenHeight(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listenerRegistry.registerListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listenerRegistry.unregisterListeners();
    }

    public void stop() {
        releasePlayer();
    }

    /**
     * Detaches the Surface before stopping and releasing, then drops the player so the next
     * preparePlayer builds a new one; the Surface itself is kept. With no player, only
     * firstFrameRendered is cleared.
     */
    public void releasePlayer() {
        firstFrameRendered = false;
        if (player != null) {
            player.setDisplay((Surface) null);
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Null or empty URLs are ignored. A different URL while one is already set and a Surface
     * exists resets the player and starts the new stream; with no Surface the call is deferred
     * through pendingPlay; otherwise the stream is set with startTime and started only if not
     * already playing.
     */
    public void startPlay(String url) {
        AppLogger.log("RoomPlayerView", "startPlay url=" + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!TextUtils.isEmpty(this.url) && !TextUtils.equals(this.url, url) && surface != null) {
            this.url = url;
            preparePlayer();
            player.reset();
            player.setStreamUrl(url, false);
            player.start();
        } else {
            this.url = url;
            if (surface == null) {
                pendingPlay = true;
            } else {
                preparePlayer();
                player.setStreamUrl(this.url, false, 0, startTime, true);
                if (!player.isPlaying()) {
                    player.start();
                }
            }
        }
    }

    private void preparePlayer() {
        if (player == null) {
            player = new VideoPlayer(AppContext.getContext(), 0, 1);
            player.setEventListener(new VideoEventListener());
            player.setStreamType(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
        }
        // Clearing the display before setting it forces a rebind even when the same Surface is
        // passed again; with a null surface the player is left without a display.
        player.setDisplay((Surface) null);
        player.setDisplay(surface);
    }


    /**
     * Requests for full opacity are dropped until the first frame has rendered, so a texture with
     * no picture stays hidden; other values apply at once.
     */
    public void setTextureAlpha(int alpha) {
        if (alpha == 1 && !firstFrameRendered) {
            return;
        }
        textureView.setAlpha(alpha);
    }

    /**
     * Stores the requested size before substituting the screen size for a zero, so a retry starts
     * from the caller's values. Does nothing until a player exists; while the video size reads
     * zero it reposts itself every 300 ms.
     */
    public void applyViewFrame(double targetWidth, double targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        if (targetWidth == 0 || targetHeight == 0) {
            targetWidth = screenWidth;
            targetHeight = screenHeight;
        }
        AppLogger.log("flutter", "setUIKitViewFrame targetW:" + targetWidth + " targetH:" + targetHeight);
        if (surfaceControlLayout != null && player != null) {
            int realWidth = player.ijkMediaPlayer.getVideoWidth();
            int realHeight = player.ijkMediaPlayer.getVideoHeight();
            AppLogger.log("flutter", "setUIKitViewFrame realW:" + realWidth + " realH:" + realHeight);
            if (realWidth != 0 && realHeight != 0) {
                // Example: a 180 dp width at density 2 is 360 px, narrower than a 1080 px screen,
                // so isPKing is true.
                boolean isPKing = DisplayUtils.dpToPx(getContext(), (float) targetWidth) < DisplayUtils.getScreenWidth(getContext());
                AppLogger.log("flutter", "setUIKitViewFrame isPKing:" + isPKing);
                int marginTop = 0;
                float realRatio = (float) screenWidth * 1.0F / (float) screenHeight;
                if (isPKing) {
                    float currentRatio = 0.62F;
                    // Example: a 1080x1920 screen gives realRatio 0.5625; a 720-high video becomes
                    // 720 × (0.62 / 0.5625) ≈ 793.6, truncated to 793.
                    int finalHeight = (int) ((float) realHeight * (currentRatio / realRatio));
                    AppLogger.log("flutter", "setUIKitViewFrame final PK width:" + realWidth + " height:" + realHeight);
                    surfaceControlLayout.setRealHW(marginTop, screenWidth, screenHeight, realWidth, finalHeight);
                } else {
                    AppLogger.log("flutter", "setUIKitViewFrame final Normal width:" + realWidth + " height:" + realHeight);
                    surfaceControlLayout.setRealHW(marginTop, screenWidth, screenHeight, realWidth, realHeight);
                }
            } else {
                // Video size not known yet, try again shortly
                postDelayed(() -> {
                    applyViewFrame(this.targetWidth, this.targetHeight);
                }, 300);
            }
        }
    }

    public void setFirstFrameCallBack(Action1<Void> callBack) {
        this.firstFrameCallback = callBack;
    }

    private class SurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            if (surfaceTexture == null) return;
            // A new Surface wraps each available texture, and preparePlayer creates the player
            // here even if nothing has been played yet.
            surface = new Surface(surfaceTexture);
            preparePlayer();
            if (player != null) {
                player.setDisplay(surface);
            }
            // Restores visibility when the texture is recreated after a frame was already shown.
            if (firstFrameRendered) {
                setTextureAlpha(1);
            }
            // The flag is cleared before startPlay so that call, now seeing a Surface, takes the
            // playing path rather than deferring again.
            if (pendingPlay) {
                pendingPlay = false;
                startPlay(url);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        /**
         * The player is detached before the Surface is released; returning true lets TextureView
         * release the SurfaceTexture. Later startPlay calls defer until a new texture arrives.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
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
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    }


    /**
     * Events arriving after releasePlayer has cleared the player are ignored.
     */
    private class VideoEventListener implements VideoEvent.EventListener {
        @Override
        public void onVideoEvent(int event) {
            if (player == null) {
                return;
            }
            AppLogger.log("RoomPlayerView", "onVideoEvent " + event);
            switch (event) {
                // Restarts the current stream on the same player.
                case 19:
                    if (player != null) {
                        player.reset();
                        player.start();
                    }
                    break;
                case 602:
                    // First frame shown
                    firstFrameRendered = true;
                    // Redoes sizing with the stored target size now that a frame exists; if the
                    // video size is still zero, applyViewFrame retries on its own.
                    applyViewFrame(targetWidth, targetHeight);
                    setTextureAlpha(1);
                    if (firstFrameCallback != null) {
                        firstFrameCallback.call(null);
                    }
                    break;
                // Logged only; no action.
                case 110:
                case 502:
                    break;
            }
        }
    }

    private class ListenerRegistry {
        /**
         * Any message delivered on 3050 releases the player regardless of its arguments.
         */
        private final MessageListener playerStopListener = new MessageListener() {
            @Override
            public void onMessage(int messageType, int id, int priority, Object arg) {
                releasePlayer();
            }
        };

        // 3030 suspends playback, 3031 resumes it
        private final MessageListener playerEventListener = new MessageListener() {
            @Override
            public void onMessage(int messageType, int pos1, int pos2, Object obj) {
                switch (messageType) {
                    case 3030:
                        // The URL is kept, so the resume branch can replay it.
                        suspended = true;
                        releasePlayer();
                        break;
                    case 3031:
                        suspended = false;
                        // Builds a fresh player from the kept URL, or defers through pendingPlay
                        // when no Surface exists.
                        startPlay(url);
                        if (player != null && surface != null && !suspended) {
                            player.setDisplay(surface);
                        }
                        break;
                }
            }
        };

        /**
         * unregisterListeners must pass these same listener instances for removal to match.
         */
        private void registerListeners() {
            MessageDispatcher.getInstance().addListener(3030, playerEventListener);
            MessageDispatcher.getInstance().addListener(3031, playerEventListener);
            MessageDispatcher.getInstance().addListener(3050, playerStopListener);
        }

        private void unregisterListeners() {
            MessageDispatcher.getInstance().removeListener(3030, playerEventListener);
            MessageDispatcher.getInstance().removeListener(3031, playerEventListener);
            MessageDispatcher.getInstance().removeListener(3050, playerStopListener);
        }
    }

}

/*
 * Plays a looping on-demand URL into a Surface built on a Flutter texture entry. The constructor
 * wraps the entry's SurfaceTexture, creates a player bound to it and starts listening for
 * dispatcher messages 3030 and 3031. Those messages release the player and later rebuild it for
 * the last URL passed to play. dispose frees the player and the texture entry and stops the
 * listening. Unlike ShortVideoPlayerView, a first-frame event only runs the callback.
 */
package com.sytenia.yimi.nativeui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.mechanism.message.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.message.MessageListener;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import io.flutter.view.TextureRegistry;
import rx.functions.Action1;

/**
 * Plays a looping URL into a Flutter texture. It owns the texture entry, which dispose releases.
 */
public class TexturePlayer {

    private Surface surface;
    private VideoPlayer player = null;
    private TextureRegistry.SurfaceTextureEntry textureEntry;

    /**
     * The surface exists from construction onwards and is never reassigned, so play can start at
     * once. The player is created here even before any URL is known.
     */
    public TexturePlayer(Context context, TextureRegistry.SurfaceTextureEntry textureEntry) {
        surface = new Surface(textureEntry.surfaceTexture());
        this.textureEntry = textureEntry;
        initPlayer();
        if (player != null) {
            player.setDisplay(surface);
        }
        // Stays registered for the life of the object. Only dispose removes the listener.
        eventRegistrar.register();
    }

    public void setFirstFrameCallBack(Action1<Void> callBack) {
        firstFrameCallback = callBack;
    }

    /**
     * The player goes first, so it stops drawing before the texture entry is released.
     * textureEntry is nulled so that a repeated dispose skips the entry.
     */
    public void dispose() {
        releasePlayer();
        if (textureEntry != null) {
            textureEntry.release();
            textureEntry = null;
        }
        eventRegistrar.unregister();
    }

    /**
     * Creates the player only once: a cache of 52,428,800 bytes, loop play and VOD stream type.
     * Every call then rebinds the display to the one surface.
     */
    private void initPlayer() {
        if (player == null) {
            player = new VideoPlayer(AppContext.getContext());
            player.setPlayerCachePreload(StoragePaths.getPlayerCacheDir(), 50 * 1024 * 1024L);
            // 注册事件监听
            player.setEventListener(new TexturePlayerVideoListener());
            player.setLoopPlay(true);
            player.setStreamType(VideoPlayer.PlayerStreamType.PLAYER_STREAM_TYPE_VOD);
        }
        player.setDisplay((Surface) null);
        player.setDisplay(surface);
    }

    /**
     * Stores the URL for replay on message 3031. Because surface is set in the constructor and
     * never cleared, the null check below does not stop playback here.
     */
    public void play(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.url = url;
        if (surface == null) {
            return;
        }
        initPlayer();
        player.setStreamUrl(url, false);
        if (!player.isPlaying()) {
            player.start();
        }
    }

    /**
     * Nulls the player, so the next play recreates it through initPlayer.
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
     * Starts the underlying media player directly. Has no effect after releasePlayer or dispose,
     * because player is then null.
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

    private boolean inBackground;
    private String url;
    private final TexturePlayerEventRegistrar eventRegistrar = new TexturePlayerEventRegistrar();

    private class TexturePlayerEventRegistrar {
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
                    // play rebuilds the player that 3030 released. If no URL was ever played, play
                    // returns early and the player stays null.
                    play(url);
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
     * Events arriving after release are ignored. Only 602 runs the callback.
     */
    private class TexturePlayerVideoListener implements VideoEvent.EventListener {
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
                    if (firstFrameCallback != null) {
                        firstFrameCallback.call(null);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Optional. While it is null, first-frame events are dropped.
     */
    private Action1<Void> firstFrameCallback;
}

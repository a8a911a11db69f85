// Stand-in for ijkplayer's IjkMediaPlayer, a custom fork of a native player that no registry serves.
// It decodes and draws nothing: it reads the data source (a file path, file:// or http(s) URL) on a worker
// thread and reports what a player reports while doing so, on the creating thread's looper: connected (1),
// video size (5, from an mp4 track header), prepared (2), first frame (200/3), buffering (200/701 and
// 200/702) and completion, or error -10000 for a source it cannot open. Options only steer native decoding
// and are ignored.
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_ERROR = 6;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;
    private static final int MEDIA_ERROR_UNKNOWN = -10000;

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }

    public interface OnMediaCodecSelectListener {
        String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level);
    }

    public interface DisplayVideoDataListener {
    }

    private final Handler eventHandler;
    private OnInkeMessageListener messageListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private String dataSource;
    private volatile boolean looping;
    private volatile boolean prepared;
    private volatile boolean playing;
    private volatile int videoWidth;
    private volatile int videoHeight;
    /** Raised by every stop, so a worker of an earlier open delivers nothing more. */
    private volatile int generation;
    private volatile InputStream openStream;

    public IjkMediaPlayer(IjkLibLoader libLoader, int playerType, long walletUserId) {
        libLoader.loadLibrary("ijkplayer");
        Looper looper = Looper.myLooper();
        eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static void psglobal_init(String logPath) {
    }

    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setOnInkeMessageListener(OnInkeMessageListener listener) {
        messageListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
    }

    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener listener) {
    }

    public void setPlaybackChaseRate(boolean enable, float slowRate, float fastRate, int minDelay, int maxDelay) {
    }

    public void psInitMode(int mode, String arg) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setDisplay(Surface surface) {
    }

    public void setDisplayInterface(DisplayVideoDataListener listener, boolean isRGBA) {
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        final String source = dataSource;
        final int gen = ++generation;
        new Thread(() -> play(source, gen), "IjkStandIn").start();
    }

    /** Resumes after pause; before the first frame it changes nothing. */
    public void start() {
        if (prepared) {
            playing = true;
        }
    }

    public void pause() {
        // This only clears the flag, so the worker keeps reading and still reports buffering end
        // and completion, whereas ijkplayer holds playback where it was paused.
        playing = false;
    }

    public void stop() {
        generation++;
        playing = false;
        prepared = false;
        InputStream in = openStream;
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void reset() {
        stop();
        dataSource = null;
        videoWidth = 0;
        videoHeight = 0;
    }

    public void release() {
        reset();
        messageListener = null;
        errorListener = null;
        completionListener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Unlike ijkplayer, which moves playback to msec, this ignores the seek, and with
     * getCurrentPosition and getDuration fixed at 0 here, a progress bar never moves.
     */
    public void seekTo(long msec) {
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    /**
     * The size is set only from an mp4 track header, so other containers keep 0 and never send
     * message 5, whereas ijkplayer reports the decoded frame size for any format.
     */
    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public long getDebugInfoLong(int key) {
        return 0;
    }

    public String getNodeIp() {
        return dataSource == null ? null : Uri.parse(dataSource).getHost();
    }

    public int getVideoDecoder() {
        return 0;
    }

    public long getAudioCachedDuration() {
        return 0;
    }

    public String getDebugMetaData() {
        return "";
    }

    public String getDebugCacheInfo() {
        return "";
    }

    public void setAudioMute(boolean mute) {
    }

    public void psAudioMute(int mute) {
    }

    public void setAudioSID(int sid) {
    }

    public void setVolume_(float volume) {
    }

    public void setAllVolume_(float volume) {
    }

    public void setAudioSpeed(float speed) {
    }

    public void setAudioFade(int state) {
    }

    public void setAudioGain(int state) {
    }

    public int setAudioDumpPath(String path) {
        return 0;
    }

    public int setAudioDumpStart() {
        return 0;
    }

    public int setAudioDumpStop() {
        return 0;
    }

    public int getVoicePower() {
        return 0;
    }

    public int getAudioSessionId() {
        return 0;
    }

    /** Switches to another source, as a new open. */
    public void transform(String url) {
        stop();
        setDataSource(url);
        prepareAsync();
    }

    public void playCache(String path, String name) {
        transform(path + name);
    }

    public void playCacheBackground(String name, String url) {
    }

    public boolean checkPreDownloadedFile(String url) {
        return false;
    }

    public void setPlayerCachePreload(String dir, long maxBytes) {
    }

    public void stopPlayerCachePreload() {
    }

    public void startPlayTime(long msec) {
    }

    public void setBufferDuration(long msec) {
    }

    public void enableFilter(boolean enable) {
    }

    public void setFilterType(String filter, int type) {
    }

    public void enableVideoFadeOut(boolean enable) {
    }

    public int usReportPlayState() {
        return 0;
    }

    public int psSetMasterSlaveMode(int mode) {
        return 0;
    }

    private void play(String source, int gen) {
        try (InputStream in = open(source)) {
            openStream = in;
            post(gen, 1, 0, 0);
            byte[] buffer = new byte[64 * 1024];
            byte[] window = new byte[0];
            int n = in.read(buffer);
            if (n <= 0) {
                throw new IOException("empty stream: " + source);
            }
            window = scanVideoSize(window, buffer, n, gen);
            post(gen, 2, 0, 0);
            post(gen, 200, MEDIA_INFO_VIDEO_RENDERING_START, 0, () -> prepared = playing = true);
            // Buffering start and end here bracket the whole rest of the read, not stalls during
            // playback as ijkplayer reports them.
            post(gen, 200, MEDIA_INFO_BUFFERING_START, 0);
            while ((n = in.read(buffer)) > 0) {
                window = scanVideoSize(window, buffer, n, gen);
            }
            post(gen, 200, MEDIA_INFO_BUFFERING_END, 0);
            // With looping set, the worker just ends after the last read and sends neither
            // completion nor a restart, whereas ijkplayer plays the source again from its start.
            if (!looping) {
                deliver(gen, () -> {
                    playing = false;
                    if (completionListener != null) {
                        completionListener.onCompletion(this);
                    }
                });
            }
        } catch (IOException e) {
            deliver(gen, () -> {
                if (errorListener != null) {
                    errorListener.onError(this, MEDIA_ERROR_UNKNOWN, -1);
                }
            });
        } finally {
            openStream = null;
        }
    }

    private static InputStream open(String source) throws IOException {
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(scheme == null ? source : uri.getPath());
        }
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw new IOException("unsupported protocol: " + scheme);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        int code = connection.getResponseCode();
        if (code >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + code + ": " + source);
        }
        return connection.getInputStream();
    }

    /**
     * Looks for an mp4 track header ("tkhd") with a non-zero size in the bytes read so far, keeping the last
     * 100 bytes so that a header split across two reads is still found. Reports the size as message 5.
     */
    private byte[] scanVideoSize(byte[] previous, byte[] chunk, int length, int gen) {
        if (videoWidth != 0) {
            return previous;
        }
        byte[] data = new byte[previous.length + length];
        System.arraycopy(previous, 0, data, 0, previous.length);
        System.arraycopy(chunk, 0, data, previous.length, length);
        for (int i = 0; i + 4 <= data.length; i++) {
            if (data[i] != 't' || data[i + 1] != 'k' || data[i + 2] != 'h' || data[i + 3] != 'd') {
                continue;
            }
            int sizeAt = i + (data.length > i + 4 && data[i + 4] == 1 ? 92 : 80);
            if (sizeAt + 8 > data.length) {
                break;
            }
            int width = readInt(data, sizeAt) >>> 16;
            int height = readInt(data, sizeAt + 4) >>> 16;
            if (width > 0 && height > 0) {
                videoWidth = width;
                videoHeight = height;
                post(gen, 5, width, height);
                return new byte[0];
            }
        }
        int keep = Math.min(100, data.length);
        byte[] tail = new byte[keep];
        System.arraycopy(data, data.length - keep, tail, 0, keep);
        return tail;
    }

    private static int readInt(byte[] data, int at) {
        return ((data[at] & 0xff) << 24) | ((data[at + 1] & 0xff) << 16) | ((data[at + 2] & 0xff) << 8) | (data[at + 3] & 0xff);
    }

    private void post(int gen, int what, int arg1, int arg2) {
        post(gen, what, arg1, arg2, null);
    }

    private void post(int gen, int what, int arg1, int arg2, Runnable before) {
        deliver(gen, () -> {
            if (before != null) {
                before.run();
            }
            if (messageListener != null) {
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                messageListener.onMessage(msg, null);
            }
        });
    }

    /** Runs on the event looper, unless a stop came after the worker began this open. */
    private void deliver(int gen, Runnable event) {
        eventHandler.post(() -> {
            if (gen == generation) {
                event.run();
            }
        });
    }
}

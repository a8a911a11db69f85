package com.quavatro.meelivevideo;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.throwable.CrashReporter;
import com.google.gson.Gson;
import com.quavatro.meelivevideo.device_adapt.AdaptConfigMgr;
import com.quavatro.meelivevideo.quality.QualityAssurancePoly;
import com.quavatro.meelivevideo.utilities.FastServerSelector;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.quavatro.meelivevideo.zego.ZegoFactory;
import com.quavatro.meelivevideo.zego.interfaces.IZegoSaber;
import com.quavatro.meelivevideo.zego.util.ZegoLog;
import com.network_optimization.InkeLinkInfo;
import com.network_optimization.NetworkLinkPreference;
import com.sensetime.stmobile.model.STHumanAction;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaCodecInfo;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer {
    /**
     * When set through setPullerRole before setStreamUrl, every "at=0" in the URL is rewritten to
     * "at=1" before anything else looks at it.
     */
    public static final int CHORUS_PULLER_ROLE_EMCEE = 1;

    /**
     * Link-path values stored in mLinkType. start, stop, isPlaying, release, setAudioMute,
     * setVolume and getVoicePower branch on them. ZEGO_LINK is also the key passed to
     * ZegoFactory.getZegoWrapper. DEFAULT_LINK is the value before setStreamUrl runs and after a
     * ZEGO_LINK player is released, and start does nothing in that state.
     */
    static final int DEFAULT_LINK = -300;
    static final int PW_LINK = -200;
    static final int ZEGO_LINK = -100;
    static final int KRNS_LINK = -400;

    /**
     * Of these states, mTargetState is only ever set to STATE_IDLE, STATE_PLAYING or STATE_STOPED
     * in this class. The lifecycle checks compare against STATE_IDLE and STATE_PLAYING.
     */
    private static final int STATE_ERROR            = -1;
    private static final int STATE_IDLE             = 0;
    private static final int STATE_PREPARING        = 1;
    private static final int STATE_PREPARED         = 2;
    private static final int STATE_PLAYING          = 3;
    private static final int STATE_STOPED           = 4;

    public static final int SYNC_STREAM_TYPE_MASTER = 926365495;
    public static final int SYNC_STREAM_TYPE_SLAVE = 1936946035;

    public enum ServiceProviderType {
        SPStandardHTTP_RTMP,        //标准HTTP,RTMP直推
        SPChinaNetCenter,           //网宿
        SPPowerinfo,
    }

    /**
     * setStreamType maps each value to a QAContext log type and sets inke_live_stream only for
     * LIVE. LOCAL_FILE and PIPE also skip the host lookup in normalStart. VOD makes the codec
     * selector return null.
     */
    public enum PlayerStreamType {    //播放类型(0:直播，1:点播，2:本地文件，3:管道)
        PLAYER_STREAM_TYPE_LIVE,
        PLAYER_STREAM_TYPE_VOD,
        PLAYER_STREAM_TYPE_LOCAL_FILE,
        PLAYER_STREAM_TYPE_PIPE,
    }

    /**
     * Only the ordinal of InkeOptimalLevel_None is read here. normalStart rebuilds the URL only
     * when the link result's optimalLevel is greater than that ordinal (1), so results at
     * BanOptimal (0) or None (1) keep the original URL.
     */
    public enum InkeOptimalLevel {
        InkeOptimalLevel_BanOptimal,
        InkeOptimalLevel_None,
        InkeOptimalLevel_LocalDNS,
        InkeOptimalLevel_Domain,
        InkeOptimalLevel_Stream,
        InkeOptimalLevel_LocalDNS_With_Ping,
        InkeOptimalLevel_Domain_With_Ping,
        InkeOptimalLevel_Stream_With_Ping,
        InkeOptimalLevel_LocalDNS_Best_With_Ping,
        InkeOptimalLevel_Count
    }

    /**
     * Remembered so that normalStart can attach the display again after prepareAsync; when both
     * fields are set, the holder is used.
     */
    SurfaceHolder mSurfaceHolder = null;
    Surface mSurface = null;
    private String TAG = "VideoPlayer";
    private String mStreamUrl = "";
    private String mStreamUrlKrns = "";
    private String mFinalStreamUrl = "";
    /**
     * Gates the lifecycle. setStreamUrl accepts a URL only in STATE_IDLE. normalStart opens
     * nothing while the state is STATE_PLAYING. stop, release, reset and switchUrl return early in
     * STATE_IDLE.
     */
    private int mTargetState  = STATE_IDLE;
    /**
     * Default path for psglobal_init, read from VideoManager.mLogPath when the class loads; a
     * non-null argument to the first psglobal_init call replaces it.
     */
    private static String psGlobalInitPath = VideoManager.mLogPath;
    private static boolean psGlobalInited = false;
    /**
     * Last values forwarded by messages 10016 and 10017, which fire their listeners only when arg2
     * changes. With these starting values, a first progress of 0 is forwarded, but a first error
     * code of 0 is not.
     */
    private int mLastCachePro = -1;
    private int mLastCacheErrorCode = 0;
    private int mCurBitrate = 0;
    /**
     * Counts bitrate reports (message 6000, sub-code 91000). CDN cache figures are sampled only
     * while the count is at most 60, both in that handler and in stop. It is only ever incremented
     * here.
     */
    private int mCDNCacheInvokeCount = 0;
    /**
     * Set by setStreamUrl on the plain-URL path: true only when SDKToolkit parses the URL and
     * getNeedOptimize is true. For pzsp streams, normalStart uses it as the fast-server flag.
     */
    private boolean mDetectFastServerFlag = false;

    /**
     * Static, so each new VideoPlayer replaces the context seen by all instances. netWorkState
     * tolerates a cleared reference, and initPlayer reads it right after the constructor sets it.
     */
    private static WeakReference<Context> mContext;

    VideoEvent.EventListener mEventListener = null;
    VideoEvent.CacheDownloadProEventListener mCacheDownloadProListener = null;
    VideoEvent.CacheDownloadErrorCodeEventListener mCacheDownloadErrorCodeListener = null;
    VideoEvent.VideoRotationChangedEventListener mRotationChangedListener = null;
    VideoEvent.VideoSizeChangedListener mVideoSizeChangedListener = null;
    /**
     * Static, so the listener last set by any instance receives every call to the static
     * get_video_play_info or get_video_play_sei_info; those methods have no instance to route by.
     */
    private static VideoEvent.CacheDownloadInfoEventListener mCacheDownloadInfoListener = null;
    private static VideoEvent.VideoPlayerSeiInfoEventListener mSeiEventListener = null;
    ServiceProviderType mStreamType = ServiceProviderType.SPStandardHTTP_RTMP;
    PlayerStreamType mPlayerStreamType = PlayerStreamType.PLAYER_STREAM_TYPE_LIVE;
    public IjkMediaPlayer ijkMediaPlayer = null;
    /**
     * QAContext reports on the main stream, using the log type chosen by setStreamType.
     * QAContextShortVideo is separate and is used only by getShortVideoLog, with log type 768.
     */
    private QualityAssurancePoly QAContext;
    private QualityAssurancePoly QAContextShortVideo;
    private boolean isPZSP = false;
    /**
     * Sliding window of stall snapshots. Each stall end (91050) appends the running totals and
     * drops entries older than observedInterval ms. Each stall start (91040) compares the first
     * and last entry to decide whether to raise event 502.
     */
    private ArrayList<BufferedBlockObject> bufferedList = new ArrayList<BufferedBlockObject>();
    private boolean isBufferedStart = false;
    /**
     * Wall-clock time of the latest stall start. The -1 start value keeps a stall end that arrives
     * before any start from being counted.
     */
    private long lastBufferedStartTime = -1;
    /**
     * Running totals over the player's life, reported by getPlayerDebugInfo and getSdkDebugInfo.
     * They are not cleared by reset, release or switchUrl.
     */
    private long bufferedCount = 0;
    private long totalBufferedDuration = 0;
    /**
     * Thresholds for event 502, set by initPlayer to 60000 ms, 5 stalls and 20000 ms. An interval
     * or count of 0 turns the check off.
     */
    private int observedInterval = 0;
    private int observedBufferedCount = 0;
    private int observedBufferedDuration = 0;
    /**
     * Server address of the current stream. It comes from the ZEGO_LINK wrapper UID, the
     * native-invoke "ip" value or the pzsp node IP, and getSdkDebugInfo shows it.
     */
    private String curIPString = null;
    /**
     * Hand-built JSON of open timings, rewritten on first render and on the native open event, and
     * passed to QAContext.
     */
    private String playerOpenDetail = null;
    /**
     * Set by Seek so that the next buffering end raises event 17. Messages 2 and 100 clear it
     * without raising the event.
     */
    private boolean isJustDoSeek = false;
    /**
     * Audio SID remembered by setAudioSID and by the four-argument switchUrl. The error,
     * completion and reset paths reapply it after each native reset. The value is -1 until set.
     */
    private int curSid = -1;

    private  KronosRoom mKronosRoom;
    /**
     * Slot and room id that start reads from SDKToolkit for krns streams. start accepts only slots
     * 0 to 7 and a non-empty room id, and streamInfoCallback puts both into mStreamUrlKrns.
     */
    private int mKronosSlot;
    private String mKronosRoomID;
    /**
     * Remote SSRC from the last successful streamInfoCallback; message 91006 passes it to
     * kronosRedispatch.
     */
    private long mKronosSSRC;
    /**
     * Becomes true once streamInfoCallback succeeds, after which start on a krns stream opens the
     * native player directly. release clears it so the next start asks the room again.
     */
    private boolean mKronosRoomInfoGet = false;
    /**
     * Read by setStreamUrl, which rewrites the URL into krns form, and by start, which then also
     * initialises the Kronos room manager. It must be set before both calls.
     */
    private boolean forceUseFastStream = false;
    private boolean mEnableHardDecode = true;
    private boolean mEnableWhiteList = true;
    private boolean mEnableChaseRate = true;

    /**
     * Cached thread pool used only by asyncReleasePlayer, so that blocking native releases stay
     * off the caller's thread.
     */
    private ExecutorService mThreadPool = Executors.newCachedThreadPool();
    private long mEnterRoomTime = System.currentTimeMillis();

    /**
     * Ping summary from the last DNS-optimised open; getSdkDebugInfo shows it, and "<off>" appears
     * until one happens.
     */
    private String pingDebugInfo = "<off>";

    /**
     * Codec id from message 6000, sub-code 92000. getSdkDebugInfo shows 1 as H.264, 2 as H.265 and
     * anything else as NA.
     */
    private int mVideoCodecID = 0;
    /**
     * Counts lyric timestamps so that only every 37th one is logged.
     */
    private int mLogCount = 0;
    /**
     * Chorus id from a type-1 user message. It is sent with every lyric timestamp event and
     * returned by getCurChorusID.
     */
    private String mCurChorusID = "";
    /**
     * Last mute state requested. setIJKPlayerOption reapplies it, so a new or reset native player
     * keeps the mute.
     */
    private boolean curMuteFlag = false;

    /**
     * Values for the inke_kronos_* options, kept so that setIJKPlayerOption can push them again
     * onto a reset or new native player. The five-argument setStreamUrl leaves curStreamType
     * unchanged.
     */
    private long curUid = 0;
    private long curEnterTime = 0;
    private boolean curIsMain = false;
    private int curStreamType = 0;

    //zego stream info
    private String mZegoRoomID;
    /**
     * Stream ids used with the ZEGO_LINK wrapper. mZegoStreamID is
     * "s-<linkTypeIndex>-<roomIdIndex>", and setAllVolume sets mZegoAllStreamID before passing it
     * to the wrapper.
     */
    private String mZegoAllStreamID;
    private String mZegoStreamID;
    private String linkTypeIndex;
    private String roomIdIndex;

    /**
     * Static start time for first-frame measurement, set before prepareAsync, transform and the
     * cache play calls. First render subtracts it to get mFirstRenderDuration, so players that
     * open at the same time overwrite each other's value.
     */
    private static long mRenderFirstFrameTime;

    /**
     * Latest lyric timestamp in ms from the native player; getCurChorusMusicTime returns it cut to
     * int.
     */
    private long mRemoteLrcTs = 0;
    private int mPullerRole = 0;
    /**
     * Volume from 0 to 100 sent to the ZEGO_LINK wrapper on unmute. setVolume and setAllVolume
     * scale their float by 100 and truncate it, so 0.5 gives 50.
     */
    private int mDefaultVolume = 40;

    /**
     * Held by the message listener while it handles a message and by the background release task,
     * so a native player is never released in the middle of that handling.
     */
    protected Object mLock = new Object();

    /**
     * Carries extra events: id 1 with the lyric timestamp and the current chorus id, and id 2 with
     * 0 and null for a type-2 user message.
     */
    public interface PlayerExtraEventListener {
        void reportEvent(int eventId, long timeStamp, String paramString);
    }

    private PlayerExtraEventListener mExtraEventListener;

    /**
     * From SDKToolkit.getLinkPath in setStreamUrl. A positive value selects the ZEGO_LINK path and
     * makes each setDisplay call forward the surface to the wrapper.
     */
    private int linkPathType;
    private int mLinkType = DEFAULT_LINK;

    /**
     * Static figures shared by all instances. mLoadingDuration holds the latest buffering start
     * time. Buffering end, first render and the static get_video_* methods fill the strings, and
     * getCacheDuration, getRenderFirstFrameTime and getShortVideoLog read them.
     */
    private static long mLoadingDuration;
    private static String mCacheDuration;
    private static String mDownloadTime;
    private static String mFsize;
    private static String mUrl;
    private static String mSpeed;
    private static String mServerIp;
    private static String mVid;
    private static String mVideoDuration;
    private static String mBitRate;
    private static String mFirstRenderDuration;

    private static AudioManager mAudioManager = null;
    /**
     * Registry of constructed players that have not been released; setAllAudioMute walks it. The
     * first constructor creates it. Single add and remove calls on a Vector are synchronized.
     */
    private static Vector<VideoPlayer> sVideoPlayerVec = null;

    /**
     * Passed to every IjkMediaPlayer built here. It ignores the library name it is given and calls
     * VideoEngine.loadLibraries instead.
     */
    private static final IjkLibLoader inkeLibLoader = new IjkLibLoader() {
        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            VideoEngine.loadLibraries();
        }
    };

    private static Handler filterHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    /**
     * Must be set before setStreamUrl and start, which read it to switch the URL to krns form and
     * to initialise the room manager.
     */
    public void setForceUseFastStream(boolean forceUseFastStream) {
        this.forceUseFastStream = forceUseFastStream;
    }

    public String getCurIPString() {
        return this.curIPString;
    }

    public String getPlayerOpenDetail() {
        return this.playerOpenDetail;
    }

    /**
     * Runs IjkMediaPlayer.psglobal_init only on the first call in the process; later calls only
     * log. A null logPath keeps the default path.
     */
    public static void psglobal_init(String logPath) {
        Log.e("ljc", "psglobal_init,logPath="+logPath);
        if (!psGlobalInited) {
            psGlobalInited = true;
            if (logPath != null) {
                psGlobalInitPath = logPath;
            }
            IjkMediaPlayer.psglobal_init(VideoPlayer.psGlobalInitPath);
        }
    }

    /**
     * Uses player type 0 and user id 0.
     */
    public VideoPlayer(Context context) {
        this(context, 0, 0);
    }

    /**
     * Creates the native player with the shared library loader, attaches the listeners through
     * initPlayer and adds this instance to the static registry. release must run to drop the
     * instance from the registry and from setAllAudioMute.
     */
    public VideoPlayer(Context context, int playerType, long walletUserId) {
        Log.e("ljc", "VideoPlayer");
        if(ijkMediaPlayer == null) {
            ijkMediaPlayer = new IjkMediaPlayer(inkeLibLoader, playerType, walletUserId);
        }
        mContext = new WeakReference<Context>(context);
        initPlayer();
        if (sVideoPlayerVec == null)
            sVideoPlayerVec = new Vector<VideoPlayer>();
        sVideoPlayerVec.add(this);
    }

    /**
     * Snapshot taken at the end of a stall that holds running totals, not per-stall values. The
     * window check therefore takes the difference between the first and last entry.
     */
    class BufferedBlockObject {
        private long curTime;
        private long totalBufferedDuration;
        private long bufferedCount;

        public BufferedBlockObject(long curTime, long totalBufferedDuration, long bufferedCount) {
            this.curTime = curTime;
            this.totalBufferedDuration = totalBufferedDuration;
            this.bufferedCount = bufferedCount;
        }

        public long getCurTime() {
            return curTime;
        }

        public void setCurTime(long curTime) {
            this.curTime = curTime;
        }

        public long getTotalBufferedDuration() {
            return totalBufferedDuration;
        }

        public void setTotalBufferedDuration(long totalBufferedDuration) {
            this.totalBufferedDuration = totalBufferedDuration;
        }

        public long getBufferedCount() {
            return bufferedCount;
        }

        public void setBufferedCount(int bufferedCount) {
            this.bufferedCount = bufferedCount;
        }
    }

    /**
     * The log type 512 matches the LIVE default of mPlayerStreamType. QAContext must exist before
     * setStreamType or any message handler runs, and the audio manager is fetched once for all
     * instances.
     */
    private void initPlayer(){
        Log.e("ljc", "initPlayer");
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
        setIJKPlayerOption();
        ijkMediaPlayer.setOnInkeMessageListener(mInkeMessageListener);
        ijkMediaPlayer.setOnErrorListener(mErrorListener);
        ijkMediaPlayer.setOnCompletionListener(mOnCompleteListener);
        QAContext = new QualityAssurancePoly();
        QAContextShortVideo = new QualityAssurancePoly();
        QAContext.changeLogType(512);
        // Event 502 fires when, within 60 s of stall ends, the count rises by more than 5 or the
        // stall time by more than 20000 ms.
        setObserveParameters(60000, 5, 20000);
        ijkMediaPlayer.setOnNativeInvokeListener(mNativeInvokeListener);
        ijkMediaPlayer.setOnMediaCodecSelectListener(WhiltelistMediaCodecSelector);
        if (mAudioManager == null) {
            mAudioManager = (AudioManager)mContext.get().getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Applies the fixed option set, the remembered room options and the mute flag. It runs on each
     * new or reset native player so that every one starts from the same configuration.
     */
    private void setIJKPlayerOption() {
        // opesles
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0L);

        // RV32
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        // drop
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        // InkeLive
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_live_stream", 1L);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0L);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

        //精准seek
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);

        //恐龙
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_kronos_roomid", curUid);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_kronos_room_timestamp", curEnterTime);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_kronos_master_flag", curIsMain == true? 1:0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_kronos_room_stream_type", curStreamType);

        // Reapplies the remembered mute state; on the ZEGO_LINK path it goes to the wrapper volume
        // instead of the native player.
        setAudioMute(curMuteFlag);
    }

    public void setExtraEventListener(PlayerExtraEventListener eventListener) {
        Log.e("ljc", "setExtraEventListener:"+eventListener);
        mExtraEventListener = eventListener;
    }

    public int getCurPlayerBitrate() {
        return mCurBitrate;
    }

    /**
     * Returns 1 when the active network is available and connected. It returns 0 when there is no
     * context, no active network, or when the lookup throws, which is reported.
     */
    public int netWorkState () {
        int state = 0;
        try {
            if (mContext != null) {
                Context context = mContext.get();
                if (context != null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (info != null && info.isAvailable() && info.isConnected()) {
                        state = 1;
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
        return state;
    }

    /**
     * Expects JSON such as {"dm_error":0,"addr":[{"addr":"X"}]}, and only the first addr is used.
     * A non-zero dm_error, an empty array or an empty addr leave the player untouched. A missing
     * key throws JSONException, which is reported. On success the current player is released and a
     * new native player (type 0, id 0) is set up and started live on the new address.
     */
    public void setSwitchUrlMessage(String message) {
        if (TextUtils.isEmpty(message)) return ;
        try {
            JSONObject jsonObject = new JSONObject(message);
            int dm_error = jsonObject.getInt("dm_error");
            if (dm_error != 0) {
                String error_msg = jsonObject.getString("error_msg");
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("addr");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject object = jsonArray.getJSONObject(0);
                    String addr = object.getString("addr");
                    if (!TextUtils.isEmpty(addr)) {
                        // On the native path, release leaves the target state at STATE_IDLE, which
                        // setStreamUrl below requires. It also removes this instance from
                        // sVideoPlayerVec, so the instance is added back after the new player is
                        // wired.
                        release();
                        ijkMediaPlayer = new IjkMediaPlayer(inkeLibLoader, 0, 0);
                        setIJKPlayerOption();
                        ijkMediaPlayer.setOnInkeMessageListener(mInkeMessageListener);
                        ijkMediaPlayer.setOnErrorListener(mErrorListener);
                        ijkMediaPlayer.setOnCompletionListener(mOnCompleteListener);
                        ijkMediaPlayer.setOnNativeInvokeListener(mNativeInvokeListener);
                        ijkMediaPlayer.setOnMediaCodecSelectListener(WhiltelistMediaCodecSelector);
                        sVideoPlayerVec.add(this);
                        setStreamType(PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
                        setStreamUrl(addr, false);
                        start();
                    }
                }
            }
        } catch (JSONException e) {
            CrashReporter.report(e);
        }
    }

    public void setObserveParameters(int interval, int count, int duration) {
        observedInterval = interval;
        observedBufferedCount = count;
        observedBufferedDuration = duration;
    }

    /**
     * Returns 0 in every case. A null native player skips everything, including storing the type.
     * Log types are LIVE 512, VOD 4096, LOCAL_FILE 4352 and PIPE 4608.
     */
    public int setStreamType(PlayerStreamType playerStreamType) {
        if(ijkMediaPlayer == null) {
            return 0;
        }

        mPlayerStreamType = playerStreamType;
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_live_stream", mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_LIVE ? 1L : 0L);
        if (mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_LIVE) {
            QAContext.changeLogType(512);
        } else if (mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_VOD) {
            QAContext.changeLogType(4096);
        } else if (mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_LOCAL_FILE) {
            QAContext.changeLogType(4352);
        } else if (mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_PIPE){
            QAContext.changeLogType(4608);
        }


        return 0;
    }

    /**
     * Pushes the room options onto the current native player and remembers them for later resets,
     * then hands over to the two-argument form. The options are set even when that form rejects
     * the URL because the state is not idle.
     */
    public void setStreamUrl(String url, boolean mDetectFastServerFlag, long uid, long enterTime, boolean isMain, int streamType) {

        this.curUid = uid;
        this.curEnterTime = enterTime;
        this.curIsMain = isMain;
        this.curStreamType = streamType;

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_kronos_roomid", uid);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_kronos_room_timestamp", enterTime);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_kronos_master_flag", isMain == true? 1:0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_kronos_room_stream_type", streamType);
        setStreamUrl(url, mDetectFastServerFlag);
    }

    /**
     * Same as the six-argument form but leaves curStreamType and the room stream-type option as
     * they were.
     */
    public void setStreamUrl(String url, boolean mDetectFastServerFlag, long uid, long enterTime, boolean isMain) {
        this.curUid = uid;
        this.curEnterTime = enterTime;
        this.curIsMain = isMain;

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_kronos_roomid", uid);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_kronos_room_timestamp", enterTime);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_kronos_master_flag", isMain == true? 1:0);
        setStreamUrl(url, mDetectFastServerFlag);
    }


    /**
     * Chooses the link path and sets decode options, but opens nothing; start does that. It is
     * ignored unless the target state is STATE_IDLE, so changing the URL of a started player needs
     * reset or release first. An empty URL is ignored too.
     */
    public void setStreamUrl(String url, boolean mDetectFastServerFlag) {
        Log.e("ljc", "this:"+this+" setStreamUrl:"+url);
        LogcatHelper.getInstance(SDKToolkit.getApplicationContext()).addLogString("play url:"+url);
        if (mTargetState != STATE_IDLE) {
            Log.e("ljc", "not STATE_IDLE do not change URL");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            Log.e("startSend", "The url is null!");
            return;
        }

        if (mPullerRole == CHORUS_PULLER_ROLE_EMCEE) {
            url = url.replace("at=0", "at=1");
            Log.e("ljc", "EMCEE pull");
        }

        if (forceUseFastStream) {
            String streamInfo = SDKToolkit.getKrnsRoomID(url);
            int slotIndex = streamInfo.indexOf("_");
            int pointIndex = streamInfo.indexOf(".");
            if (slotIndex > 0) {
                streamInfo = streamInfo.substring(0, slotIndex);
            } else if (pointIndex > 0) {
                streamInfo = streamInfo.substring(0, pointIndex);
            }
            url = "krns://LinkServerAddr/" + streamInfo + "?&ikKnSlot=0";
            Log.e("ljc", "play old url change krns:"+url);
        }

        SDKToolkit.setParseUrl(url);
        float mSlowChaseRate = SDKToolkit.getSlowChaseRate();
        float mFastChaseRate = SDKToolkit.getFastChaseRate();
        int mMinDelayForChase = SDKToolkit.getMinDelayForChase();
        int mMaxDelayForChase = SDKToolkit.getMaxDelayForChase();
        int mDecoderMode = SDKToolkit.getDecoderMode();
        // Decoder mode 1 drops to software decoding (0) when SDKToolkit.getIntValue(1000) returns
        // 1.
        if (mDecoderMode == 1) {
            int mConfigRefreshID = SDKToolkit.getIntValue(1000);
            if (mConfigRefreshID == 1) {
                Log.e("ljc", "fm close video mediacodec");
                mDecoderMode = 0;
            }
        }
        int useHevc = SDKToolkit.getPullHevc();

        String finalStr = url;
        if(ijkMediaPlayer == null) {
            return;
        }

        // Chase rates are sent only when setHardDecode's neighbour enableChaseRate allows it and
        // at least one rate differs from 1.0; with both at 1.0 nothing is sent.
        if (mEnableChaseRate && (mSlowChaseRate != 1.0f || mFastChaseRate != 1.0f)) {
            Log.e("lhf", "[setPlaybackChaseRate]:" + "slowChaseRate:" + mSlowChaseRate + "fastChaseRate:" + mFastChaseRate + "minDelayForChase:" + mMinDelayForChase + "maxDelayForChase:" + mMaxDelayForChase);
            ijkMediaPlayer.setPlaybackChaseRate(true, mSlowChaseRate, mFastChaseRate, mMinDelayForChase, mMaxDelayForChase);
        }


        // Hardware decoding needs both a positive decoder mode and mEnableHardDecode. AVC is the
        // default MIME type. It switches to HEVC only when getPullHevc returns 1 and the device
        // config reports HEVC decode mode 1. The codec selector can still return null at open
        // time.
        if ((mDecoderMode > 0) && mEnableHardDecode) {
            // MediaCodec
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L);
            // 动态尺寸变化
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L);
            // 异步初始化
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "async-init-decoder", 1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-mime-type", "video/avc");
            Log.i("lmm", "useHevc: " + useHevc + " getHevcDecodeMode: " + AdaptConfigMgr.getInstance().getHevcDecodeMode());

            if (useHevc == 1 && AdaptConfigMgr.getInstance().getHevcDecodeMode() == 1) {
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "video-mime-type", "video/hevc");
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1L);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1L);
                Log.i("lmm", "set hevc decoder parameters success.");
            }
            // 备份
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "cdn-url-backup", finalStr);
        } else {
            // 软解
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0L);
        }

        // link库添加
        linkPathType = SDKToolkit.getLinkPath();
        // A positive link path sends the stream to the ZEGO_LINK wrapper. The part before '?'
        // gives roomIdIndex through getStreamId and linkTypeIndex through getRoomId. With "mlinkm"
        // and "42", the stream id is "s-mlinkm-42" and the room is "#m-42". Only the "mlinkm" type
        // initialises the wrapper SDK and sets a room, which start logs in to.
        if (linkPathType > 0) {
            String[] linkStrings = finalStr.split("\\?");
            roomIdIndex = SDKToolkit.getStreamId(linkStrings[0]);
            linkTypeIndex = SDKToolkit.getRoomId(linkStrings[0]);
            IZegoSaber playWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
            playWrapper.setOriginUrl(finalStr);
            playWrapper.setAlScale(SDKToolkit.getAlScale());
            mZegoStreamID = "s-" + linkTypeIndex + "-" + roomIdIndex;
            playWrapper.setPlayerEventCallback(mEventListener, mZegoStreamID);
            if (linkTypeIndex.equals("mlinkm")) {
                if (mContext != null) {
                    Context context = mContext.get();
                    if (context != null) {
                        playWrapper.initSDK(context, linkPathType);
                    }
                }
                mZegoRoomID = "#m-" + roomIdIndex;
            }
            // A surface given before the URL is passed to the wrapper here; a surface given later
            // goes through setDisplay.
            if (mSurface != null) {
                playWrapper.setPlayViewFor(mSurface, linkTypeIndex, mZegoStreamID);
            }
            playWrapper.setIsFastPull(SDKToolkit.getNeedFastPull());
            mLinkType = ZEGO_LINK;
            curIPString = playWrapper.getUID();
        } else if (finalStr.startsWith("krns://")) {
            if (mKronosRoom == null) {
                mKronosRoom = new KronosRoom(this);
            }
            mLinkType = KRNS_LINK;
            mStreamUrl = finalStr;

        } else {
            mStreamUrl = finalStr;
            FastServerSelector.getInstance().preloadLiveStream(new String[]{finalStr});

            isPZSP = finalStr.startsWith("pzsp://");
            if (isPZSP) {
                ijkMediaPlayer.psInitMode(2, "");
            }
            this.mDetectFastServerFlag = false;
            if (SDKToolkit.setParseUrl(mStreamUrl)) {
                if (SDKToolkit.getNeedOptimize()) {
                    this.mDetectFastServerFlag = true;
                }
            }

            QAContext.resetData();
            QAContext.setStartTimeNode();
            mLinkType = PW_LINK; //cdn
            Log.e("ljc", "PW_LINK or others");
        }
    }

    /**
     * mEnableHardDecode is read by setStreamUrl, so it must be set first. mEnableWhiteList is read
     * later, when the native player asks the codec selector for a decoder.
     */
    public void setHardDecode(boolean isHardDecode, boolean isWhiteList) {
        mEnableHardDecode = isHardDecode;
        mEnableWhiteList = isWhiteList;
    }

    /**
     * The holder is remembered and takes priority over mSurface when normalStart attaches the
     * display after prepareAsync.
     */
    public void setDisplay(SurfaceHolder sh) {
        if(ijkMediaPlayer == null) {
            return;
        }

        ijkMediaPlayer.setDisplay(sh);
        mSurfaceHolder = sh;
    }

    /**
     * Also forwards a non-null surface to the ZEGO_LINK wrapper once setStreamUrl has chosen that
     * path. The surface is remembered even without a native player, so normalStart and
     * attachViewAndStart can use it.
     */
    public void setDisplay(Surface surface) {
        Log.e("ljc", "setDisplay:" + surface);
        mSurface = surface;
        if (linkPathType > 0) {
            IZegoSaber playWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
            if (mSurface != null) {
                playWrapper.setPlayViewFor(mSurface, linkTypeIndex, mZegoStreamID);
            }
        }
        if(ijkMediaPlayer == null) {
            return;
        }

        ijkMediaPlayer.setDisplay(surface);
    }

    /**
     * Remembers the surface for the wrapper and for later starts, but gives the native player only
     * the listener and isRGBA, not the surface.
     */
    public void setDisplay(Surface surface, IjkMediaPlayer.DisplayVideoDataListener listener, boolean isRGBA) {
        mSurface = surface;
        if (linkPathType > 0) {
            IZegoSaber playWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
            if (mSurface != null) {
                playWrapper.setPlayViewFor(mSurface, linkTypeIndex, mZegoStreamID);
            }
        }
        if(ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.setDisplayInterface(listener, isRGBA);
    }

    /**
     * Dispatches on the path chosen by setStreamUrl. For KRNS_LINK, once server info has arrived
     * the native player opens directly. Otherwise it reads room id and slot, returns silently when
     * the id is empty or the slot is outside 0 to 7, and asks KronosRoom to play;
     * streamInfoCallback later opens the stream.
     */
    public void start() {
        IZegoSaber playWrapper;
        Log.e("ljc", "start() this:"+this);
        switch (mLinkType) {
            case PW_LINK:
                normalStart();
                break;
            case ZEGO_LINK:
                playWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
                // The first stream of an "mlinkm" link must log in to the room before it plays.
                if (mZegoStreamID.contains("mlinkm")) {
                    ZegoLog.i("First stream need to be login room!");
                    playWrapper.loginRoom(mZegoRoomID, mZegoStreamID, 2);
                }
                playWrapper.startPlay(mZegoStreamID);
                break;
            case DEFAULT_LINK:
                break;
            case KRNS_LINK:
                if (mKronosRoomInfoGet) {
                    Log.e("ljc", "krns already get info just start!!");
                    normalStart();
                    return;
                }
                mKronosSlot = SDKToolkit.getKronosSlot();
                mKronosRoomID = SDKToolkit.getKrnsRoomID(mStreamUrl);
                Log.e("ljc", "play start rid:" + mKronosRoomID + " slot:" + mKronosSlot);
                if (mKronosRoomID == null || mKronosRoomID.isEmpty()) {
                    return;
                } else if (mKronosSlot < 0 || mKronosSlot > 7) {
                    return;
                }
                if (forceUseFastStream) {
                    Log.e("ljc", "forceUseFastStream");
                    mKronosRoom.initRoomManager(mKronosRoomID, mKronosSlot);
                    mKronosRoom.kronosSetRoomInfo(mStreamUrl, mKronosRoomID, mKronosSlot);
                    mKronosRoom.kronosStartGetInfo();
                }
                mKronosRoom.kronosStartPlay(mKronosRoomID, mKronosSlot);
                break;
        }
    }

    /**
     * Opens url straight on the native player. On KRNS_LINK, normalStart swaps in mStreamUrlKrns
     * first, so url takes effect only on the other paths.
     */
    public void testStartPlayKrns(String url) {
        mStreamUrl = url;
        normalStart();
    }

    /**
     * Asks for transient focus on the music stream and unmutes every registered player whether or
     * not focus is granted. It returns true only when granted, and false when no player has
     * created the audio manager yet.
     */
    public static boolean requestAudioFocus() {
        if (mAudioManager == null)
            return false;
        // Request audio focus for playback
        int result = mAudioManager.requestAudioFocus(mAudioFocusChange, AudioManager.STREAM_MUSIC,
                                                     AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        setAllAudioMute(false);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static void abandonAudioFocus() {
        if (mAudioManager != null)
            mAudioManager.abandonAudioFocus(mAudioFocusChange);
    }

    /**
     * Walks the static registry, so it affects every player that is constructed and not released,
     * whichever path it uses.
     */
    public static void setAllAudioMute(boolean isMute) {
        for (VideoPlayer videoPlayer : sVideoPlayerVec) {
            videoPlayer.setAudioMute(isMute);
        }
    }

    /**
     * Any loss mutes every player, and only a permanent loss also gives up focus. Within this
     * listener only AUDIOFOCUS_GAIN unmutes, so after a permanent loss requestAudioFocus must be
     * called again.
     */
    private static AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    android.util.Log.d("videoPlayer", "AUDIOFOCUS_GAIN");
                    setAllAudioMute(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    android.util.Log.d("videoPlayer", "AUDIOFOCUS_LOSS");
                    setAllAudioMute(true);
                    abandonAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    android.util.Log.d("videoPlayer", "AUDIOFOCUS_LOSS_TRANSIENT");
                    setAllAudioMute(true);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    android.util.Log.d("videoPlayer", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    setAllAudioMute(true);
                    break;
            }
        }
    };

    /**
     * Opens mStreamUrl on the native player. It does nothing while the player is playing or
     * already targeted to play, so repeated start calls do not reopen the stream. A call after
     * stop reopens the same URL.
     */
    private void normalStart() {
        if(ijkMediaPlayer == null) {
            return;
        }

        if (isPlaying() || mTargetState == STATE_PLAYING) {
            return;
        }

        String finalStr = mStreamUrl;
        try {
            // For krns streams the URL built by streamInfoCallback replaces the original, and the
            // later QA and debug output show it.
            if (mLinkType == KRNS_LINK) {
                mStreamUrl = mStreamUrlKrns;
            }

            finalStr = mStreamUrl;

            boolean fastServerFlag = false;
            String optimizeUrl = finalStr;
            String serverIpString = "";
            // 直播取ip,而文件不取
            if (mPlayerStreamType != PlayerStreamType.PLAYER_STREAM_TYPE_LOCAL_FILE && mPlayerStreamType != PlayerStreamType.PLAYER_STREAM_TYPE_PIPE) {
                serverIpString = SDKToolkit.getUrlHost(finalStr);
            }

            // Expects "flag|url|ip" with three non-empty fields. "1|U|H" sets the fast-server flag
            // and uses U and H as the URL and server IP, and "0|U|H" uses them without the flag.
            // Any other shape keeps the original URL and host.
            if (mStreamUrl.contains("ikHost=ws") && mStreamUrl.contains("ikOp=1")) {
                String infoString = SDKToolkit.getFastServerInfo(mStreamUrl);
                if (!infoString.isEmpty()) {
                    String[] infoArrays  =  infoString.split("\\|");
                    if (infoArrays != null && infoArrays.length == 3) {
                        if (infoArrays[0] != null && !infoArrays[0].isEmpty() &&infoArrays[1] != null && !infoArrays[1].isEmpty() && infoArrays[2] != null && !infoArrays[2].isEmpty()) {
                            if (infoArrays[0].charAt(0) == '1') {
                                fastServerFlag = true;
                            }
                            optimizeUrl = infoArrays[1];
                            serverIpString = infoArrays[2];
                        }
                    }
                }
                Log.e("lmm", "fastServerFlag " + fastServerFlag +" finalString: " + optimizeUrl + " serverIp: " + serverIpString);
            }

            // Skipped for ikHost=pz. When ikDnsOp= is present, a level above InkeOptimalLevel_None
            // rebuilds the URL around the chosen IP and overrides the result above; an empty
            // rebuild keeps the earlier choice. pingDebugInfo is updated either way.
            if (!mStreamUrl.contains("ikHost=pz")){
                if (mStreamUrl.contains("ikDnsOp=")){
                    int optimizeLevel = InkeOptimalLevel.InkeOptimalLevel_None.ordinal();
                    InkeLinkInfo info = NetworkLinkPreference.getOptimalLinkResult(mStreamUrl);

                    pingDebugInfo = info.pingDebugInfo;

                    if (info.optimalLevel > optimizeLevel) {
                        String rebuildUrl = NetworkLinkPreference.rebuildStreamURL(mStreamUrl, info.optimalIp);
                        if (!rebuildUrl.isEmpty()) {
                            optimizeUrl = rebuildUrl;
                            serverIpString = info.optimalIp;
                            fastServerFlag = true;
                            Log.e("lmm", "[start] rebuildUrl : " + rebuildUrl + " mStreamUrl : " +mStreamUrl + " info.optimalLevel: " + info.optimalLevel + " optimizeLevel:" +optimizeLevel);
                        }
                    }
                }
            }


            // For pzsp streams the flag worked out above is replaced by the one setStreamUrl
            // detected.
            if (isPZSP) {
                fastServerFlag = mDetectFastServerFlag;
            }
            // krns streams set their QA URL in streamInfoCallback instead.
            if (mLinkType != KRNS_LINK) {
                QAContext.setStreamURL(false, mStreamUrl, optimizeUrl, serverIpString, fastServerFlag);
            }

            // Any exception from here up to setDataSource is reported and swallowed. prepareAsync
            // below still runs, so a failed data source shows up when prepareAsync fails rather
            // than here.
            ijkMediaPlayer.setDataSource(optimizeUrl);
            QAContext.submitPlayerOpenInfo();
        } catch (Exception e) {
            CrashReporter.report(e);
        }

        if(this.mEventListener != null) {
            this.mEventListener.onVideoEvent(5);
        }

        // Start point for the first-frame duration computed on MEDIA_INFO_VIDEO_RENDERING_START.
        mRenderFirstFrameTime = System.currentTimeMillis();
        try {
            ijkMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("ljc", "start prepareAsync fail for:" + e);
            // Reported as error event 3; the state stays as it was, so a later start opens again.
            if (this.mEventListener != null) {
                this.mEventListener.onVideoEvent(3);
            }
            return;
        }
        mEnterRoomTime = System.currentTimeMillis();
        // A later start is ignored until stop, reset or release.
        mTargetState = STATE_PLAYING;
        // The display is attached again after prepareAsync, the holder first, so a player reset by
        // the error path renders to the same view.
        if (mSurfaceHolder != null) {
            ijkMediaPlayer.setDisplay(mSurfaceHolder);
        } else if (mSurface != null) {
            ijkMediaPlayer.setDisplay(mSurface);
        }
    }

    /**
     * On the ZEGO_LINK path the wrapper is asked about this stream id; otherwise a released player
     * counts as not playing.
     */
    public boolean isPlaying(){
        if(mLinkType == ZEGO_LINK) {
            IZegoSaber playWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
            return playWrapper.isPlayingStream(mZegoStreamID);
        }
        return ijkMediaPlayer == null ? false : ijkMediaPlayer.isPlaying();
    }
    /**
     * On the ZEGO_LINK path only the wrapper stream stops and the state is unchanged. Otherwise
     * the CDN cache figures are sampled once more while the report count is at most 60, the native
     * player stops and the normal QA report is sent. The state becomes STATE_STOPED, not
     * STATE_IDLE, so setStreamUrl still rejects new URLs.
     */
    public void stop() {
        Log.e("ljc", "player this:"+this+" stop mTargetState:"+mTargetState);
        if(mLinkType == ZEGO_LINK) {
            ZegoLog.i("ZegoPlayer stopped stream: " + mZegoStreamID);
            IZegoSaber playWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
            playWrapper.stopPlay(mZegoStreamID);
            return;
        }

        if(ijkMediaPlayer == null) {
            return;
        }

        netWorkState();
        if (mTargetState == STATE_IDLE) {
            return;
        }
        if (mCDNCacheInvokeCount <= 60) {
            long httpCode = ijkMediaPlayer.getDebugInfoLong(100);
            long s1 = ijkMediaPlayer.getDebugInfoLong(101);
            long afterIo = ijkMediaPlayer.getDebugInfoLong(102);
            long s2 = ijkMediaPlayer.getDebugInfoLong(103);
            long bitrate = ijkMediaPlayer.getDebugInfoLong(104);
            long fps = ijkMediaPlayer.getDebugInfoLong(105);
            long predTime = ijkMediaPlayer.getDebugInfoLong(106);
            QAContext.setCdnCacheInfo(httpCode, afterIo, s2, bitrate, fps, predTime);
        }
        ijkMediaPlayer.stop();
        mTargetState = STATE_STOPED;
        QAContext.submitNormalInfo();
    }

    /**
     * The target state stays at STATE_PLAYING, so normalStart treats a paused player as started.
     */
    public void pause() {
        if(ijkMediaPlayer == null) {
            return;
        }
        if(ijkMediaPlayer.isPlaying()){
            ijkMediaPlayer.pause();
        }
    }
    public void setLoopPlay(boolean looping) {
        Log.e("ljc", "setLoopPlay:"+looping+" this:"+this);
        if(ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.setLooping(looping);
    }

    /**
     * Releases the given native player on a pool thread under mLock, so it never overlaps message
     * handling. The caller clears its field right after, and the listener then sees null and
     * returns.
     */
    private void asyncReleasePlayer(final IjkMediaPlayer releasePlayer) {
        Log.e("ljc", "asyncReleasePlayer start");
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    releasePlayer.release();
                    Log.e("ljc", "asyncReleasePlayer over");
                }
            }
        });
    }

    /**
     * Unregisters this instance and gives up audio focus when no players remain. ZEGO_LINK logs
     * out of the room for mlinkm streams, resets the link type and leaves the native player alone.
     * Otherwise a player still in STATE_IDLE is kept. A started one is stopped if it is playing,
     * released in the background and set to null, and any pending retry is cancelled.
     */
    public void release() {
        Log.e("ljc", "release() call:"+this+" mZegoStreamID:"+mZegoStreamID+" mLinkType:"+mLinkType);
        if (sVideoPlayerVec != null) {
            for (VideoPlayer videoPlayer : sVideoPlayerVec) {
                if (videoPlayer == this) {
                    sVideoPlayerVec.remove(videoPlayer);
                    break;
                }
            }
            if (sVideoPlayerVec.isEmpty()) {
                abandonAudioFocus();
            }
        }
        if (mLinkType == ZEGO_LINK) {
            if (!TextUtils.isEmpty(mZegoStreamID)) {
                if (mZegoStreamID.contains("mlinkm")) {
                    IZegoSaber playWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
                    playWrapper.logoutRoom();
                }
            }
            mLinkType = DEFAULT_LINK;
            return;
        }

        if(ijkMediaPlayer == null) {
            return;
        }

        if (mTargetState == STATE_IDLE) {
            return;
        }

        if (isPlaying()){
            stop();
        }
        //为了解决release()阻塞ui线程的场景，单开线程异步进行release()操作
        asyncReleasePlayer(ijkMediaPlayer);
        ijkMediaPlayer = null;
        mTargetState = STATE_IDLE;
        //移除错误回调 设置播放状态为Idle
        if (mErrorHandler != null) {
            mErrorHandler.removeCallbacks(mErrorRunnable);
        }
        if (mErrorRunnable != null) {
            mErrorRunnable = null;
        }
        mKronosRoomInfoGet = false;
    }

    /**
     * Remembers the flag for later players. On ZEGO_LINK, muting sets the wrapper volume to 0 and
     * unmuting restores mDefaultVolume. On the native player both setAudioMute and psAudioMute are
     * set.
     */
    public void setAudioMute(boolean enable) {
        Log.e("ljc", "VideoPlayer this:"+this+" setAudioMute,mute="+ enable);
        curMuteFlag = enable;
        if(mLinkType == ZEGO_LINK) {
            IZegoSaber playWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
            playWrapper.setVolume(mZegoStreamID, enable ? 0 : mDefaultVolume);
        } else {
            if(ijkMediaPlayer != null) {
                ijkMediaPlayer.setAudioMute(enable);
                if (enable) {
                    ijkMediaPlayer.psAudioMute(1);
                } else {
                    ijkMediaPlayer.psAudioMute(0);
                }
            }
        }
    }

    /**
     * Runs under mLock and drops messages while no event listener is set or the native player is
     * released. It turns native codes into VideoEvent ids and QA updates; codes 200 and 6000 carry
     * their sub-code in arg1 and value in arg2.
     */
    private IMediaPlayer.OnInkeMessageListener mInkeMessageListener = new IMediaPlayer.OnInkeMessageListener() {
        @Override
        public void onMessage(Message msg, Object obj) {
            synchronized (mLock) {
                if (mEventListener == null || ijkMediaPlayer == null) {
                    return;
                }
                switch (msg.what) {
                    //服务器连接成功
                    case 1:
                        // Connection success is recorded in QA and reported as event 603.
                        QAContext.setConnectionFinish();
                        mEventListener.onVideoEvent(603);
                        break;
                    case 2:
                        isJustDoSeek = false;
                        mEventListener.onVideoEvent(9);
                        mEventListener.onVideoEvent(18);
                        break;
                    case 5:
                        QAContext.setVideoSize(msg.arg1, msg.arg2);
                        Log.e("lzq", "video size:"+msg.arg1);
                        if (mVideoSizeChangedListener != null) {
                            mVideoSizeChangedListener.OnVideoSizeChanged(msg.arg1, msg.arg2);
                        }
                        break;
                    //回调异常信息
                    case 100:
                        isJustDoSeek = false;
                        QAContext.submitExceptionInfo();
                        break;
                    //回调所有的 MediaPlayer信息
                    case 200:
                        switch (msg.arg1) {
                            // Timings are differences of debug stamps 1 to 8 and 15 to 18, each
                            // divided by 1000; stamps 1 = 0 and 8 = 850000 give all_time 850. The
                            // decoder kind maps 1 to 0, 2 to 1 and anything else to -1. The QA
                            // open report is sent after events 6 and 602.
                            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                mFirstRenderDuration = String.valueOf(System.currentTimeMillis() - mRenderFirstFrameTime);
                                if (isPZSP) {
                                    String serverIp = ijkMediaPlayer.getNodeIp();
                                    Log.e("ljc", "pzsp serverIP:" + serverIp);
                                    QAContext.setServerIP(serverIp);
                                    curIPString = serverIp;
                                }
                                long openStart = ijkMediaPlayer.getDebugInfoLong(1);
                                long ioStart = ijkMediaPlayer.getDebugInfoLong(2);
                                long afterIo = ijkMediaPlayer.getDebugInfoLong(3);
                                long s2 = ijkMediaPlayer.getDebugInfoLong(4);
                                long httpCode = ijkMediaPlayer.getDebugInfoLong(5);
                                long s2rOpened = ijkMediaPlayer.getDebugInfoLong(6);
                                long s3 = ijkMediaPlayer.getDebugInfoLong(7);
                                long s4 = ijkMediaPlayer.getDebugInfoLong(8);
                                long aioStamp = ijkMediaPlayer.getDebugInfoLong(15);
                                long arroStamp = ijkMediaPlayer.getDebugInfoLong(16);
                                long vioStamp = ijkMediaPlayer.getDebugInfoLong(17);
                                long vrroStamp = ijkMediaPlayer.getDebugInfoLong(18);

                                long ioTime = (ioStart - openStart) / 1000;
                                long connectTime = (afterIo - ioStart) / 1000;
                                long s1Time = (s2 - afterIo) / 1000;
                                long s2Time = (s2rOpened - s2) / 1000;
                                long s3Time = (s3 - s2rOpened) / 1000;
                                long s4Time = (s4 - s3) / 1000;
                                long alltime = (s4 - openStart) / 1000;

                                int mIneerVideoDecoder;
                                switch (ijkMediaPlayer.getVideoDecoder()) {
                                    case 1:
                                        mIneerVideoDecoder = 0;
                                        break;
                                    case 2:
                                        mIneerVideoDecoder = 1;
                                        break;
                                    default:
                                        mIneerVideoDecoder = -1;
                                        break;
                                }

                                playerOpenDetail="{";
                                playerOpenDetail+="\"init_time\":"+ioTime+",";
                                playerOpenDetail+="\"connect_time\":"+connectTime+",";
                                playerOpenDetail+="\"first_rsp_time\":"+s1Time+",";
                                playerOpenDetail+="\"open_success_t\":"+s2Time+",";
                                playerOpenDetail+="\"decode_fft\":"+s3Time+",";
                                playerOpenDetail+="\"render_fft\":"+s4Time+",";
                                playerOpenDetail+="\"http_code\":"+httpCode+",";
                                playerOpenDetail+="\"all_time\":"+alltime+",";
                                playerOpenDetail+="\"audio_open\":"+(arroStamp - aioStamp) / 1000+",";
                                playerOpenDetail+="\"video_open\":"+(vrroStamp - vioStamp) / 1000+",";
                                playerOpenDetail+="\"video_end_to_first_decode\":"+(s3 - vrroStamp) / 1000+",";
                                playerOpenDetail+="\"DecoderMode\":"+mIneerVideoDecoder+",";
                                playerOpenDetail+="\"stream_url\":\""+mStreamUrl+"\",";
                                playerOpenDetail+="\"final_stream_url\":\""+mFinalStreamUrl+"\"";
                                playerOpenDetail+="}";
                                Log.e("ljc", "player open use time:" + alltime + " playerOpenDetail:" + playerOpenDetail);
                                QAContext.setPlayerOpenDetailTimeInfo(playerOpenDetail);

                                mEventListener.onVideoEvent(6);
                                mEventListener.onVideoEvent(602);
                                //提交数据
                                QAContext.submitPlayerOpenInfo();
                                break;
                            // Same handling as top-level code 701: the stall start time is kept
                            // for mCacheDuration, and events 5 and 110 are raised.
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                mLoadingDuration = System.currentTimeMillis();
                                Log.e("ljc2", "player setInteruption");
                                QAContext.setInteruption();
                                mEventListener.onVideoEvent(5);
                                mEventListener.onVideoEvent(110);
                                break;
                            // mCacheDuration is the ms since the matching start. For pzsp streams
                            // the node IP is read here only when no IP is known yet. A pending
                            // seek is reported as event 17 before event 6.
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                mCacheDuration = String.valueOf(System.currentTimeMillis() - mLoadingDuration);
                                QAContext.setContinue();
                                if (isPZSP && curIPString == null) {
                                    String serverIp = ijkMediaPlayer.getNodeIp();
                                    Log.e("ljc", "pzsp  MEDIA_INFO_BUFFERING_END serverIP:" + serverIp);
                                    curIPString = serverIp;
                                }
                                if (isJustDoSeek) {
                                    isJustDoSeek = false;
                                    mEventListener.onVideoEvent(17);
                                }
                                mEventListener.onVideoEvent(6);
                                break;
                            case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                                if (mRotationChangedListener != null) {
                                    mRotationChangedListener.OnVideoRotationChangedDegree(msg.arg2);
                                }
                                break;
                            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                Log.e("ljc", "MEDIA_INFO_AUDIO_RENDERING_START");
                                if (mEventListener != null) {
                                    mEventListener.onVideoEvent(604);
                                    mEventListener.onVideoEvent(611);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    //回调6000信息
                    case 6000:
                        switch (msg.arg1) {
                            // 网速
                            case 91000:
                                mCurBitrate = msg.arg2;
                                mEventListener.onVideoEvent(501);
                                QAContext.setStreamBitrate(msg.arg2, (int)ijkMediaPlayer.getAudioCachedDuration());
                                QAContext.setNetworkBitrate(msg.arg2);
                                QAContext.setVideoBitrate(msg.arg2);

                                mCDNCacheInvokeCount ++;
                                if (mCDNCacheInvokeCount <= 60) {
                                    long now = System.currentTimeMillis();
                                    long  sec = now / 1000;
                                    if (sec % 5 == 0) {
                                        long httpCode = ijkMediaPlayer.getDebugInfoLong(100);
                                        long s1 = ijkMediaPlayer.getDebugInfoLong(101);
                                        long afterIo = ijkMediaPlayer.getDebugInfoLong(102);
                                        long s2 = ijkMediaPlayer.getDebugInfoLong(103);
                                        long bitrate = ijkMediaPlayer.getDebugInfoLong(104);
                                        long fps = ijkMediaPlayer.getDebugInfoLong(105);
                                        long predTime = ijkMediaPlayer.getDebugInfoLong(106);
                                        if (s1 == afterIo) {
                                            QAContext.setCdnCacheInfo(httpCode, afterIo, s2, bitrate, fps, predTime);
                                        }
                                    }
                                }
                                break;
                            //回调krnsZegoPlayInfo的信息
                            case 91005:
                                if (msg.obj != null) {
                                    String krns = (String)msg.obj;
                                    QAContext.setKronosPlayInfo(krns);
                                }
                                break;
                            case 91060:
                                QAContext.setPowerInfoDiffTime(msg.arg2);
                                break;
                            case 91070:
                                QAContext.setPowerInfoBuffTime(msg.arg2);
                                break;
                            // 视频编码ID
                            case 92000:
                                mVideoCodecID = msg.arg2;
                                Log.e("ljc", "Video Player video codec ID:"+mVideoCodecID);
                                break;
                            default:
                                break;
                        }
                        break;

                    case 10002:
                        Log.e("ljc", "MEDIA_INFO_AUDIO_RENDERING_START");
                        if (mEventListener != null) {
                            mEventListener.onVideoEvent(604);
                        }
                        break;
                    case 701:
                        mLoadingDuration = System.currentTimeMillis();
                        Log.e("ljc2", "player setInteruption");
                        QAContext.setInteruption();
                        mEventListener.onVideoEvent(5);
                        mEventListener.onVideoEvent(110);
                        break;
                    // 缓存文件下载进度
                    case 10016:
                        if (mCacheDownloadProListener != null && mLastCachePro != msg.arg2) {
                            mLastCachePro = msg.arg2;
                            mCacheDownloadProListener.onCacheVideoDownloadEvent(msg.arg1, msg.arg2, (String) msg.obj);
                        }
                        break;
                    // 缓存文件下载错误码
                    case 10017:
                        if (mCacheDownloadErrorCodeListener != null && mLastCacheErrorCode != msg.arg2) {
                            mLastCacheErrorCode = msg.arg2;
                            Log.e("lhf","______________________msg");
                            mCacheDownloadErrorCodeListener.onCacheVideoDownloadErrorCodeEvent(msg.arg1, msg.arg2, (String) msg.obj);
                        }
                        break;
                    case 10018:
                        mEventListener.onVideoEvent(16);
                        break;
                    // Kronos 重新调度
                    case 91006:
                        Log.e("ljc", "Kronos player redispatch, SSRC : " + mKronosSSRC);
                        stop();
                        mKronosRoom.kronosRedispatch(false, mKronosSSRC);
                        break;
                    // 卡顿开始
                    case 91040:
                        isBufferedStart = true;
                        lastBufferedStartTime = System.currentTimeMillis();
                        if (observedInterval != 0 && observedBufferedCount != 0) {
                            if (!bufferedList.isEmpty()) {
                                BufferedBlockObject firstObject = bufferedList.get(0);
                                BufferedBlockObject lastObject = bufferedList.get(bufferedList.size() - 1);
                                int btDurationDiff = (int)Math.abs(firstObject.getTotalBufferedDuration() - lastObject.getTotalBufferedDuration());
                                int btCountDiff = (int)Math.abs(firstObject.getBufferedCount() - lastObject.getBufferedCount());
                                if (btDurationDiff > observedBufferedDuration || btCountDiff > observedBufferedCount) {
                                    mEventListener.onVideoEvent(502);
                                }
                            }
                        }
                        break;
                    // 卡顿结束
                    case 91050:
                        if (isBufferedStart && lastBufferedStartTime > 0) {
                            bufferedCount ++;
                            long lastBufferedEndTime = System.currentTimeMillis();
                            int bufferedDuration = (int)(lastBufferedEndTime - lastBufferedStartTime);
                            totalBufferedDuration += bufferedDuration;
                            BufferedBlockObject bufferedBlockObject = new BufferedBlockObject(lastBufferedEndTime, totalBufferedDuration, bufferedCount);
                            Iterator<BufferedBlockObject> iterator = bufferedList.iterator();
                            while (iterator.hasNext()) {
                                BufferedBlockObject object = iterator.next();
                                long diff = bufferedBlockObject.getCurTime() - object.getCurTime();
                                if (diff > observedInterval) {
                                    iterator.remove();
                                }
                            }
                            bufferedList.add(bufferedBlockObject);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Created with the looper of the thread that constructs the player, so retries run on that
     * thread.
     */
    private Handler mErrorHandler = new Handler();
    /**
     * Retry loop posted after an error or flv completion. It stops once the state is STATE_IDLE;
     * otherwise it checks the network every second and, when connected, re-registers listeners,
     * reapplies stream type and starts. The state is then STATE_STOPED, so setStreamUrl rejects
     * the URL and start reopens mStreamUrl on the path already chosen.
     */
    private Runnable mErrorRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("ljc", "mErrorRunnable mTargetState:" + mTargetState);
            if (mTargetState == STATE_IDLE) {
                return;
            }
            int state = netWorkState();
            Log.e("ljc", "mErrorRunnable netWorkState:" + state);
            if (1 == state) {
                ijkMediaPlayer.setOnInkeMessageListener(mInkeMessageListener);
                ijkMediaPlayer.setOnErrorListener(mErrorListener);
                setStreamUrl(mStreamUrl, mDetectFastServerFlag);
                setStreamType(mPlayerStreamType);
                start();
            } else {
                mErrorHandler.postDelayed(mErrorRunnable, 1 * 1000);
            }
        }
    };

    /**
     * Framework error -10000 also raises event 3. The native player is stopped, reset and given
     * back its SID and options, and a retry is posted one second later. Returning true marks the
     * error as handled.
     */
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            Log.e("ljc", "player Error: " + framework_err + "," + impl_err);
            if(ijkMediaPlayer == null || mEventListener == null) {
                return true;
            }
            Log.e("ljc", "player Error 2");
            if (-10000 == framework_err) {
                mEventListener.onVideoEvent(3);
            }
            stop();
            //重新设置播放参数
            ijkMediaPlayer.reset();
            ijkMediaPlayer.setAudioSID(curSid);
            setIJKPlayerOption();
            mErrorHandler.postDelayed(mErrorRunnable, 1 * 1000);
            return true;
        }
    };
    /**
     * Only URLs with ".flv" after index 0 are reset and retried, like an error. Every completion
     * seen with a listener raises event 19.
     */
    private IMediaPlayer.OnCompletionListener mOnCompleteListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer imp) {
            Log.e("ljc", "stream onCompletion call this:"+String.valueOf(this));
            if (ijkMediaPlayer == null || mEventListener == null) {
                return;
            }
            if (mStreamUrl.indexOf(".flv") > 0) {
                Log.e("ljc", "stream onCompletion reset");
                stop();
                //重新设置播放参数
                ijkMediaPlayer.reset();
                ijkMediaPlayer.setAudioSID(curSid);
                setIJKPlayerOption();
                mErrorHandler.postDelayed(mErrorRunnable, 1 * 1000);
            }
            mEventListener.onVideoEvent(19);
        }
    };
    /**
     * Four custom codes are consumed with true: the player-open event (same timing JSON as first
     * render, without the audio and video open fields), SEI data, lyric timestamps and user
     * messages. Any other code is read as a bundle with "url" and "ip" and returns false.
     */
    private IjkMediaPlayer.OnNativeInvokeListener mNativeInvokeListener =  new IjkMediaPlayer.OnNativeInvokeListener() {
        @Override
        public boolean onNativeInvoke(int what, Bundle args) {
            if(ijkMediaPlayer == null || mEventListener == null) {
                return true;
            }
            // 播放器打开事件
            if (what == 538382358) {
                Log.e("ljc", "sync player open event");
                if (isPZSP) {
                    String serverIp = ijkMediaPlayer.getNodeIp();
                    Log.e("ljc", "pzsp serverIP:" + serverIp);
                    QAContext.setServerIP(serverIp);
                    curIPString = serverIp;
                }
                long openStart = ijkMediaPlayer.getDebugInfoLong(1);
                long ioStart = ijkMediaPlayer.getDebugInfoLong(2);
                long afterIo = ijkMediaPlayer.getDebugInfoLong(3);
                long s2 = ijkMediaPlayer.getDebugInfoLong(4);
                long httpCode = ijkMediaPlayer.getDebugInfoLong(5);
                long s2rOpened = ijkMediaPlayer.getDebugInfoLong(6);
                long s3 = ijkMediaPlayer.getDebugInfoLong(7);
                long s4 = ijkMediaPlayer.getDebugInfoLong(8);
                long ioTime = (ioStart - openStart) / 1000;
                long connectTime = (afterIo - ioStart) / 1000;
                long s1Time = (s2 - afterIo) / 1000;
                long s2Time = (s2rOpened - s2) / 1000;
                long s3Time = (s3 - s2rOpened) / 1000;
                long s4Time = (s4 - s3) / 1000;
                long alltime = (s4 - openStart) / 1000;

                int mIneerVideoDecoder;
                switch (ijkMediaPlayer.getVideoDecoder()) {
                    case 1:
                        mIneerVideoDecoder = 0;
                        break;
                    case 2:
                        mIneerVideoDecoder = 1;
                        break;
                    default:
                        mIneerVideoDecoder = -1;
                        break;
                }

                playerOpenDetail="{";
                playerOpenDetail+="\"init_time\":"+ioTime+",";
                playerOpenDetail+="\"connect_time\":"+connectTime+",";
                playerOpenDetail+="\"first_rsp_time\":"+s1Time+",";
                playerOpenDetail+="\"open_success_t\":"+s2Time+",";
                playerOpenDetail+="\"decode_fft\":"+s3Time+",";
                playerOpenDetail+="\"render_fft\":"+s4Time+",";
                playerOpenDetail+="\"http_code\":"+httpCode+",";
                playerOpenDetail+="\"all_time\":"+alltime+",";
                playerOpenDetail+="\"DecoderMode\":"+mIneerVideoDecoder+",";
                playerOpenDetail+="\"stream_url\":\""+mStreamUrl+"\",";
                playerOpenDetail+="\"final_stream_url\":\""+mFinalStreamUrl+"\"";
                playerOpenDetail+="}";
                Log.e("ljc", "player open use time:" + alltime + " playerOpenDetail:" + playerOpenDetail);
                QAContext.setPlayerOpenDetailTimeInfo(playerOpenDetail);
                if (mEventListener != null) {
                    mEventListener.onVideoEvent(6);
                    mEventListener.onVideoEvent(602);
                }
                QAContext.submitPlayerOpenInfo();
                return true;
            } else if (what == 538448160) {
                // SEI 信息
                int sei_type = args.getInt("sei_type");
                String sei_msg = args.getString("sei_msg");
                boolean isLeaf = sei_type == 1002;
                // 透传人脸信息
                if (isLeaf && VideoEvent.getHumanActionDataListener() != null) {
                    Gson gson = new Gson();
                    try {
                        JSONObject jsonObject = new JSONObject(sei_msg);
                        Object type = jsonObject.get("type");
                        if ("SDK HumanAction Data".equals(type)) {
                            String msgStr = jsonObject.getString("msg");
                            STHumanAction humanAction = gson.fromJson(msgStr, STHumanAction.class);
                            VideoEvent.getHumanActionDataListener().onGetHumanActionData(humanAction);
                        }
                    } catch (Exception e) {
                        CrashReporter.report(e);
                    }
                }
                return true;
            } else if (what == 538509849) {
                // 歌词时间戳
                int lrc_ts_ms = args.getInt("lrc_ts_ms");
                mRemoteLrcTs = lrc_ts_ms;
                mLogCount ++;
                if ((mLogCount % 37) == 0) {
                    Log.e("ljc", "player LRC timestamp recvd:" + lrc_ts_ms + "ms.");
                }
                if (mExtraEventListener != null) {
                    mExtraEventListener.reportEvent(1, mRemoteLrcTs, mCurChorusID);
                }
                return true;
            } else if (what == 538509864) {
                // 用户消息
                String extra_umsg = args.getString("extra_umsg");
                Log.e("ljc", "extra_umsg:" + extra_umsg);
                // The format is "type,payload". Type 1 stores the payload as the chorus id, so
                // "1,abc" gives "abc". Type 2 reports event 2. A first field that is not an
                // integer, or type 1 without a payload, is reported and otherwise ignored.
                if (extra_umsg != null) {
                    String[] saStrings = extra_umsg.split(",");
                    try {
                        int user_msg_type = Integer.parseInt(saStrings[0]);
                        if (user_msg_type == 1) {
                            mCurChorusID = saStrings[1];
                        } else if (user_msg_type == 2) {
                            if (mExtraEventListener != null) {
                                mExtraEventListener.reportEvent(2, 0, null);
                            }
                        }
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        CrashReporter.report(e);
                    }
                }
                return true;
            } else {
                // mFinalStreamUrl is overwritten on every such call and becomes null when the
                // bundle has no "url", so the open JSON then shows null.
                Log.e("ljc", "player onNativeInvoke bundle:" + args.toString());
                mFinalStreamUrl = args.getString("url");
                String serverIp = args.getString("ip");
                if (serverIp != null) {
                    Log.e("ljc", "player onNativeInvoke get ip:" + serverIp);
                    QAContext.setServerIP(serverIp);
                    curIPString = serverIp;
                }
            }
            return false;
        }
    };
    /**
     * Returns a decoder name for the native player, or null to decline. It returns null below API
     * 16, for VOD, for an empty MIME type, or when the whitelist is on and the device config's
     * decode mode is not 1. Otherwise it scans decoders matching the MIME type, keeps the highest
     * rank (the first on ties) and rejects it below RANK_LAST_CHANCE.
     */
    private IjkMediaPlayer.OnMediaCodecSelectListener WhiltelistMediaCodecSelector = new IjkMediaPlayer.OnMediaCodecSelectListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                    || mPlayerStreamType == PlayerStreamType.PLAYER_STREAM_TYPE_VOD) {
                // default by return null
                return null;
            }
            if (TextUtils.isEmpty(mimeType)) {
                return null;
            }
            if (mEnableWhiteList && AdaptConfigMgr.getInstance().getDecodeMode() != 1) {
                // 可能是没有命中云控，使用软解
                return null;
            }
            Log.i("=====dc", String.format(Locale.US, "onSelectCodec: mime=%s, profile=%d, level=%d", mimeType,
                    profile, level));

            ArrayList<IjkMediaCodecInfo> rawCodecList = new ArrayList<IjkMediaCodecInfo>();
            final int numCodes = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodes; i++) {
                MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
                Log.d("=====dc", String.format(Locale.US, "  found codec: %s", mediaCodecInfo.getName()));

                if (mediaCodecInfo.isEncoder())
                    continue;

                String[] types = mediaCodecInfo.getSupportedTypes();
                if (types == null)
                    continue;

                for (String type : types) {
                    if (TextUtils.isEmpty(type)) {
                        continue;
                    }

                    Log.d("=====dc", String.format(Locale.US, "    mime: %s", type));
                    if (!type.equalsIgnoreCase(mimeType)) {
                        continue;
                    }

                    IjkMediaCodecInfo candidate = IjkMediaCodecInfo.setupCandidate(mediaCodecInfo, mimeType);
                    if (candidate == null)
                        continue;

                    rawCodecList.add(candidate);
                    Log.i("=====dc",
                            String.format(Locale.US, "candidate codec: %s rank=%d", mediaCodecInfo.getName(), candidate.mRank));
                    candidate.dumpProfileLevels(mimeType);
                }
            }

            if (rawCodecList.isEmpty()) {
                // no available codec.
                return null;
            }

            IjkMediaCodecInfo bestCodec = rawCodecList.get(0);
            for (IjkMediaCodecInfo codecInfo : rawCodecList) {
                if (codecInfo.mRank > bestCodec.mRank) {
                    bestCodec = codecInfo;
                }
            }
            if (bestCodec.mRank < IjkMediaCodecInfo.RANK_LAST_CHANCE) {
                Log.w("=====dc", String.format(Locale.US, "unaccetable codec: %s", bestCodec.mCodecInfo.getName()));
                // device can not use mediacodec
                return null;
            }
            Log.i("=====dc", String.format(Locale.US, "selected codec: %s rank=%d", bestCodec.mCodecInfo.getName(), bestCodec.mRank));
            return bestCodec.mCodecInfo.getName();
        }
    };

    public void setEventListener(VideoEvent.EventListener eventListener) {
        mEventListener = eventListener;
    }

    public void setSeiInfoEventListener(VideoEvent.VideoPlayerSeiInfoEventListener eventListener) {
        mSeiEventListener = eventListener;
    }

    public void setCacheDownloadProEventListener(VideoEvent.CacheDownloadProEventListener eventListener) {
        mCacheDownloadProListener = eventListener;
    }

    public void setCacheDownloadErrorCodeEventListener(VideoEvent.CacheDownloadErrorCodeEventListener eventListener) {
        mCacheDownloadErrorCodeListener = eventListener;
    }

    public void setVideoRotationChangedEventListener(VideoEvent.VideoRotationChangedEventListener eventListener) {
        mRotationChangedListener = eventListener;
    }

    public void setVideoSizeChangedListener(VideoEvent.VideoSizeChangedListener videoSizeChangedListener) {
        this.mVideoSizeChangedListener = videoSizeChangedListener;
    }


    /**
     * Splits info on commas into download time, speed, size, URL and server IP, in that order;
     * fewer than five tokens throws NoSuchElementException before the listener runs. The fields
     * are static, so getShortVideoLog on any instance reports the last values.
     */
    private static void get_video_play_info(String info, String vid) {
        StringTokenizer st= new StringTokenizer(info,",");
        mDownloadTime = st.nextToken();
        mSpeed = st.nextToken();
        mFsize = st.nextToken();
        mUrl = st.nextToken();
        mServerIp = st.nextToken();
        mVid = vid;
        if(mCacheDownloadInfoListener != null) {
            mCacheDownloadInfoListener.OnCacheDownloadInfoEventListener(info, vid);
        }
    }

    private static void get_video_play_sei_info(int sei_type, int sei_size, ByteBuffer sei_data) {
        if (mSeiEventListener != null) {
            mSeiEventListener.onSeiInfo(sei_type, sei_size, sei_data);
        }
    }

    /**
     * Stored as strings for getShortVideoLog; info is only logged.
     */
    private static void get_video_metadata_info(String info, float duration, int bitRate) {
        Log.e("lhf", "bitrate:"+bitRate);
        mVideoDuration = String.valueOf(duration);
        mBitRate = String.valueOf(bitRate);
    }

    /**
     * Length in ms of the latest finished buffering of any instance; null until the first
     * buffering end.
     */
    public static String getCacheDuration() {
        return mCacheDuration;
    }

    /**
     * Ms from the last recorded start time to first video render of any instance; null until a
     * first frame is rendered.
     */
    public static String getRenderFirstFrameTime() {
        return mFirstRenderDuration;
    }

    public static void setCacheDownloadInfoListener(VideoEvent.CacheDownloadInfoEventListener eventListener) {
        mCacheDownloadInfoListener = eventListener;
    }

    /**
     * Restarts first-frame timing, then switches the native player to url. Failures are logged,
     * not thrown.
     */
    public void transform(String url) throws IllegalStateException {
        if(ijkMediaPlayer == null) {
            return;
        }
        try {
            mRenderFirstFrameTime = System.currentTimeMillis();
            ijkMediaPlayer.transform(url);
        }catch (Exception e){
            Log.e("ljc", "transform fail for:"+e);
        }
    }

    public void playCache(String path,String name) throws IllegalStateException {
        if(ijkMediaPlayer == null) {
            return;
        }
        try {
            mRenderFirstFrameTime = System.currentTimeMillis();
            ijkMediaPlayer.playCache(path, name);
        }catch (Exception e) {
            Log.e("ljc", "playCache fail for:"+e);
        }
    }

    /**
     * Only URLs containing ".mp4" are passed on; other URLs do nothing.
     */
    public void playCacheBackground(String name,String url) throws IllegalStateException {
        if(ijkMediaPlayer == null) {
            return;
        }
        try {
            mRenderFirstFrameTime = System.currentTimeMillis();
            if (url.contains(".mp4")) {
                ijkMediaPlayer.playCacheBackground(name, url);
            }
        }catch (Exception e){
            Log.e("ljc", "playCacheBackground fail for:"+e);
        }
    }

    /**
     * Returns false when there is no native player or the check throws.
     */
    public boolean checkPreDownloadedFile(String url) throws IllegalStateException {
        if(ijkMediaPlayer == null) {
            return false;
        }
        boolean hasCache = false;
        try {
            hasCache = ijkMediaPlayer.checkPreDownloadedFile(url);
        }catch (Exception e) {
            Log.e("ljc", "playCacheBackground fail for:" + e);
        }
        return hasCache;
    }

    public void enableFilter(boolean enable) throws IllegalStateException {
        if(ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.enableFilter(enable);
    }

    public void setFilterType(String filter, int type) throws IllegalStateException {
        if(ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.setFilterType(filter, type);
    }

    public void enableVideoFadeOut(boolean enable) throws IllegalStateException {
        if(ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.enableVideoFadeOut(enable);
    }

    /**
     * Sets the seek flag so that the next buffering end raises event 17.
     */
    public void Seek(long time) {
        if (ijkMediaPlayer == null) {
            return;
        }
        isJustDoSeek = true;
        ijkMediaPlayer.seekTo(time);
    }

    public long getCurrentPosition() {
        if (ijkMediaPlayer == null) {
            return 0;
        }

        return ijkMediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        if (ijkMediaPlayer == null) {
            return 0;
        }
        return ijkMediaPlayer.getDuration();
    }

    public int setAudioDumpPath(String path) throws IllegalStateException {
        if(ijkMediaPlayer == null) {
            return 0;
        }
        return ijkMediaPlayer.setAudioDumpPath(path);
    }

    public int setAudioDumpStart() throws IllegalStateException {
        if(ijkMediaPlayer == null) {
            return 0;
        }
        return ijkMediaPlayer.setAudioDumpStart();
    }

    public int setAudioDumpStop() throws IllegalStateException {
        if (ijkMediaPlayer == null) {
            return 0;
        }
        return ijkMediaPlayer.setAudioDumpStop();
    }

    public void setAudioFade(int state) throws IllegalStateException {
        if(ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.setAudioFade(state);
    }

    public void setAudioGain(int state) throws IllegalStateException {
        if(ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.setAudioGain(state);
    }


    /**
     * On ZEGO_LINK the scaled value also becomes the volume restored on unmute. Elsewhere the
     * float goes to the native player unchanged.
     */
    public void setVolume(float volume) {
        if(mLinkType == ZEGO_LINK) {
            mDefaultVolume = (int) (volume * 100);
            IZegoSaber mLeftWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
            mLeftWrapper.setVolume(mZegoStreamID, mDefaultVolume);
        } else {
            if(ijkMediaPlayer == null) {
                return;
            }

            ijkMediaPlayer.setVolume_(volume);
        }
    }

    /**
     * Sets both the ZEGO_LINK wrapper, through mZegoAllStreamID, and this native player, whichever
     * path is in use. The scaled value becomes the volume restored on unmute.
     */
    public void setAllVolume(float volume) {
        mZegoAllStreamID = "";
        mDefaultVolume = (int) (volume * 100);
        IZegoSaber mLeftWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
        mLeftWrapper.setVolume(mZegoAllStreamID, mDefaultVolume);

        if(ijkMediaPlayer == null) {
            return;
        }

        ijkMediaPlayer.setAllVolume_(volume);
    }

    public void setPlayerCachePreload(String uid, long len) throws IllegalStateException {
        if (ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.setPlayerCachePreload(uid, len);

    }

    public void stopPlayerCachePreload() throws IllegalStateException {
        if (ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.stopPlayerCachePreload();
    }

    /**
     * Remembered even without a native player, so the reset paths can apply it later.
     */
    public void setAudioSID(int sid) {
        curSid = sid;
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setAudioSID(sid);
        }
    }

    /**
     * Returns the wrapper's sound level on ZEGO_LINK, the native player's level otherwise, and 0
     * after release.
     */
    public int getVoicePower() {
        if(mLinkType == ZEGO_LINK) {
            IZegoSaber mLeftWrapper = ZegoFactory.getZegoWrapper(ZEGO_LINK);
            return mLeftWrapper.getSoundLevelOfStream(mZegoStreamID);
        } else if(ijkMediaPlayer != null) {
            return ijkMediaPlayer.getVoicePower();
        } else {
            return 0;
        }
    }

    public int getAudioSession() {
        Log.e("ljc", "getAudioSession");
        if(ijkMediaPlayer == null) {
            Log.e("ljc", "ijkMediaPlayer is null!");
            return 0;
        }
        return ijkMediaPlayer.getAudioSessionId();
    }

    /**
     * Sends a short-video report from the static download and metadata fields, which are null
     * until get_video_play_info and get_video_metadata_info have run.
     */
    public void getShortVideoLog(String uid) {
        QAContextShortVideo.changeLogType(768);
        QAContextShortVideo.setShortVideoDownloadInfo(mServerIp, mSpeed, mFsize, mVid, uid);
        QAContextShortVideo.setShortVideoPlayInfo(mBitRate, mVideoDuration);
        QAContextShortVideo.setShortVideoPlayCacheDuration(mDownloadTime);
        QAContextShortVideo.submitShortVideoInfo();
    }

    public void startPlayTime(long time) {
        if (ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.startPlayTime(time);
    }

    public void setBufferDuration(long bufferDur) {
        if (ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.setBufferDuration(bufferDur);
    }

    /**
     * Unlike transform, this does not reset first-frame timing or catch exceptions, and the start
     * position is set right after the switch.
     */
    public void playMusic(String path, long startPos) {
        Log.e("ljc", "music path:" + path + " pos:" + startPos);
        if (ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.transform(path);
        ijkMediaPlayer.startPlayTime(startPos);
    }

    /**
     * Comma-joined width, height, stall count, total stall ms, then the player's metadata and
     * cache strings.
     */
    public String getPlayerDebugInfo() {
        if (ijkMediaPlayer == null) {
            return "";
        }
        return ijkMediaPlayer.getVideoWidth()+","+ijkMediaPlayer.getVideoHeight()+","+bufferedCount+","+totalBufferedDuration+","+ijkMediaPlayer.getDebugMetaData()+","+ijkMediaPlayer.getDebugCacheInfo();
    }

    /**
     * Builds the text for a debug overlay. Without a native player it returns fixed zero values.
     * Open time is stamp 8 minus stamp 1 divided by 1000, shown as 0 when not positive. Decoder
     * kind 1 shows hard decoding as closed. The rate shown is stamp 11 / 1000, so 1100 shows 1.1.
     */
    public String getSdkDebugInfo() {
        StringBuilder sb = new StringBuilder();
        if (ijkMediaPlayer == null) {
            sb.append("URL").append(": ");
            sb.append("null");
            sb.append("\n");
            sb.append("宽高").append(": null");

            sb.append(" 秒开").append(":");
            sb.append(0);
            sb.append("ms");

            sb.append(" IP: null");
            sb.append("\n");

            sb.append("缓冲").append(":");
            sb.append("0ms");

            sb.append(" 倍速").append(":0.0");
            sb.append(" 观察时长").append(":0s");
            sb.append(" 追赶").append(":0次");
            sb.append("\n");

            sb.append("当前码率").append(":0KB/s");
            sb.append(" 帧率").append(":0fps");
            sb.append("\n");

            sb.append("总共卡顿次数").append(":0");
            sb.append(" 总卡顿时间").append(":0");
            sb.append("\n");
            sb.append("Ping").append(":").append("<off>");

            return sb.toString();
        }

        long secOpen = (ijkMediaPlayer.getDebugInfoLong(8) - ijkMediaPlayer.getDebugInfoLong(1))/1000;
        String videoDecoder = "NA";
        if (1 == mVideoCodecID) {
            videoDecoder = "H.264";
        } else if (2 == mVideoCodecID) {
            videoDecoder = "H.265";
        }
        String isHardDecode;
        if (ijkMediaPlayer.getVideoDecoder() == 1) {
            isHardDecode = "close";
        } else {
            isHardDecode = "open";
        }

        sb.append("URL").append(":");
        sb.append(mStreamUrl);
        sb.append("\n");

        sb.append("视频").append(":");
        sb.append(videoDecoder);
        sb.append("\n");

        sb.append("宽高").append(":");
        sb.append(ijkMediaPlayer.getVideoWidth());
        sb.append("x");
        sb.append(ijkMediaPlayer.getVideoHeight());
        sb.append("\n");

        sb.append("硬解").append(":");
        sb.append(isHardDecode);

        sb.append(" 秒开").append(":");
        sb.append(secOpen > 0 ? secOpen:0);
        sb.append("ms");

        sb.append(" IP:");
        sb.append(curIPString);
        sb.append("\n");

        sb.append("缓冲").append(":");
        sb.append(ijkMediaPlayer.getDebugInfoLong(9));
        sb.append("ms");

        sb.append(" 倍速").append(":");
        sb.append((float)ijkMediaPlayer.getDebugInfoLong(11)/1000.0);

        sb.append(" 观察时长").append(":");
        sb.append(ijkMediaPlayer.getDebugInfoLong(12)/1000);

        sb.append(" 追赶").append(":");
        sb.append(ijkMediaPlayer.getDebugInfoLong(14));
        sb.append("次");
        sb.append("\n");

        sb.append("当前码率").append(":");
        sb.append((getCurPlayerBitrate() * 8 ) / 1000);
        sb.append("kbps");

        sb.append(" 帧率").append(":");
        sb.append(ijkMediaPlayer.getDebugInfoLong(13));
        sb.append("fps");
        sb.append("\n");

        sb.append("总共卡顿次数").append(":");
        sb.append(bufferedCount);

        sb.append(" 总卡顿时间").append(":");
        sb.append(totalBufferedDuration);
        sb.append("\n");
        sb.append("Ping").append(":").append(pingDebugInfo);

        return sb.toString();
    }

    /**
     * Replaces the native player for a new URL while a stream is active. It is ignored on
     * ZEGO_LINK, for an empty URL, or in STATE_IDLE. The old player is released on the calling
     * thread, and the state is set to idle so that setStreamUrl accepts the URL.
     */
    public void switchUrl(String url, int streamType, long walletUserId) {
        if(mLinkType == ZEGO_LINK) {
            return;
        }
        if(ijkMediaPlayer == null) {
            return;
        }
        Log.e("ljc", "2 switch new newUrl:" + url);
        if (TextUtils.isEmpty(url))
            return;

        if (mTargetState == STATE_IDLE) {
            return;
        }

        if (isPlaying()) {
            stop();
        }
        ijkMediaPlayer.release();
        mTargetState = STATE_IDLE;

        ijkMediaPlayer = new IjkMediaPlayer(inkeLibLoader, streamType, walletUserId);
        setIJKPlayerOption();
        ijkMediaPlayer.setOnInkeMessageListener(mInkeMessageListener);
        ijkMediaPlayer.setOnErrorListener(mErrorListener);
        ijkMediaPlayer.setOnCompletionListener(mOnCompleteListener);
        ijkMediaPlayer.setOnNativeInvokeListener(mNativeInvokeListener);

        setStreamType(PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
        setStreamUrl(url, false);
        start();
    }

    /**
     * Same as the three-argument form, but it also stores and applies sid on the new player.
     */
    public void switchUrl(String newUrl, int streamType, long walletUserId, int sid) {
        if (mLinkType == ZEGO_LINK) {
            return;
        }
        if (ijkMediaPlayer == null) {
            return;
        }
        Log.e("ljc", "switch new newUrl:" + newUrl);
        if (TextUtils.isEmpty(newUrl))
            return;

        if (mTargetState == STATE_IDLE) {
            return;
        }

        if (isPlaying()) {
            stop();
        }
        ijkMediaPlayer.release();
        mTargetState = STATE_IDLE;

        ijkMediaPlayer = new IjkMediaPlayer(inkeLibLoader, streamType, walletUserId);
        setIJKPlayerOption();
        ijkMediaPlayer.setOnInkeMessageListener(mInkeMessageListener);
        ijkMediaPlayer.setOnErrorListener(mErrorListener);
        ijkMediaPlayer.setOnCompletionListener(mOnCompleteListener);
        ijkMediaPlayer.setOnNativeInvokeListener(mNativeInvokeListener);
        curSid = sid;
        ijkMediaPlayer.setAudioSID(curSid);

        setStreamType(PlayerStreamType.PLAYER_STREAM_TYPE_LIVE);
        setStreamUrl(newUrl, false);
        start();
    }

    /**
     * Keeps the same native instance but returns it to STATE_IDLE, so setStreamUrl accepts a new
     * URL. Options and SID are reapplied on the reset player. It does nothing before the first
     * start.
     */
    public void reset() {
        Log.e("ljc", "reset this:"+this);
        if (ijkMediaPlayer == null) {
            return;
        }

        if (mTargetState == STATE_IDLE) {
            return;
        }
        if(isPlaying()) {
            stop();
        }
        ijkMediaPlayer.reset();
        setIJKPlayerOption();
        ijkMediaPlayer.setAudioSID(curSid);
        mTargetState = STATE_IDLE;
    }

    public String getStreamURL() {
        return mStreamUrl;
    }

    public Surface getSurface() {
        return mSurface;
    }

    /**
     * stop leaves the state at STATE_STOPED, so after the surface is detached and the native
     * player reset, attachViewAndStart can reopen the stream.
     */
    public void detachViewAndStop() {
        stop();
        if (null != ijkMediaPlayer) {
            ijkMediaPlayer.setDisplay((Surface) null);
            ijkMediaPlayer.reset();
        }
    }

    /**
     * The remembered surface is attached before start, so normalStart opens straight onto it.
     */
    public void attachViewAndStart() {
        if (null != ijkMediaPlayer) {
            ijkMediaPlayer.setDisplay(mSurface);
        }
        start();
    }

    /**
     * Ignores any non-zero status. On success it builds mStreamUrlKrns with _A and _V parameters
     * from each SSRC and the next value; srcSsrc 100 and dstSsrc 200 give 100, 101, 200 and 201.
     * It marks the info as fetched, keeps dstSsrc for redispatch and posts normalStart to the main
     * looper.
     */
    public void streamInfoCallback(int callbackSeq, int status, long srcSsrc, long dstSsrc, String csServerIp, int port) {
        Log.e("ljc", "play streamInfoCallback " + "reqSeq:" + callbackSeq + " status:" + status + " local_ssrc:" + srcSsrc + " dst_ssrc:" + dstSsrc + " cls_srv_ip:" + csServerIp + " port:" + port);
        if (status != 0) {
            return;
        }
        QAContext.setStreamURL(false, mStreamUrl, ""+csServerIp+":"+port+" ssrc:"+srcSsrc+"", csServerIp, false);
        mKronosRoomInfoGet = true;
        mKronosSSRC = dstSsrc;
        mStreamUrlKrns = "krns://"+csServerIp+":"+port+"/channel/fakeLiveId?L_SSRC_A="+srcSsrc+"&L_SSRC_V="+ (srcSsrc + 1) +"&R_SSRC_A="+dstSsrc+"&R_SSRC_V="+(dstSsrc+1)+"&ikKnRoomID="+mKronosRoomID+"&ikKnSlot="+mKronosSlot;
        LogcatHelper.getInstance(SDKToolkit.getApplicationContext()).addLogString("mStreamUrlKrns:"+mStreamUrlKrns);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                normalStart();
            }
        });
    }

    public void setSpeed(float speed) {
        if(ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.setAudioSpeed(speed);
    }

    /**
     * Read only by setStreamUrl, so it must be set before that call.
     */
    public void enableChaseRate(boolean chaseFlag) {
        mEnableChaseRate = chaseFlag;
    }

    public int getPlayerDelayState() {
        if(ijkMediaPlayer == null) {
            return 0;
        }

        return ijkMediaPlayer.usReportPlayState();
    }

    public int setPlayerMasterSlaveState(int streamType) {
        if(ijkMediaPlayer == null) {
            return 0;
        }
        return ijkMediaPlayer.psSetMasterSlaveMode(streamType);
    }

    /**
     * The stored lyric timestamp in ms, cut to int.
     */
    public int getCurChorusMusicTime() {
        return  (int) mRemoteLrcTs;
    }

    public String getCurChorusID() {
        return mCurChorusID;
    }

    /**
     * Read by setStreamUrl, so it must be set before that call.
     */
    public void setPullerRole(int role) {
        mPullerRole = role;
    }
}

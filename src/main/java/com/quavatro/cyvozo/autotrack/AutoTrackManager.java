/*
 * Singleton entry point that starts automatic behavior tracking. initAutoTrack checks the config,
 * copies its URLs into shared static fields and sets up the activity helper, atom manager, network
 * layer and Trackers. It then starts the behavior monitor, the heartbeat timer, the
 * tracking-config query and the failed-event retry timer. Page-open, page-close and click
 * callbacks are sent only when the page name or view path fully matches a regex from the set the
 * config query fills. App start and end events are always sent. refreshAutoTrackConfig swaps the
 * config and sends an extra heartbeat when the uid changes.
 */
package com.quavatro.cyvozo.autotrack;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.autotrack.model.TrackAppClick;
import com.quavatro.cyvozo.autotrack.model.TrackAppEnd;
import com.quavatro.cyvozo.autotrack.model.TrackAppStart;
import com.quavatro.cyvozo.autotrack.model.TrackAppViewScreenIn;
import com.quavatro.cyvozo.autotrack.model.TrackAppViewScreenLeave;
import com.quavatro.cyvozo.autotrack.model.TrackHeartBeat;
import com.quavatro.cyvozo.autotrack.monitor.api.BehaviorMonitor;
import com.quavatro.cyvozo.autotrack.monitor.biz.XPathFinder;
import com.quavatro.cyvozo.autotrack.monitor.impl.BehaviorMonitorImpl;
import com.quavatro.cyvozo.autotrack.monitor.model.BehaviorModel;
import com.quavatro.cyvozo.autotrack.monitor.model.ClickModel;
import com.quavatro.cyvozo.autotrack.monitor.model.PageModel;
import com.quavatro.cyvozo.autotrack.monitor.utils.ActivityHelper;
import com.quavatro.cyvozo.autotrack.network.NetworkManager;
import com.quavatro.cyvozo.autotrack.track.TrackAtomManager;
import com.quavatro.cyvozo.autotrack.track.Trackers;
import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoTrackManager {
    /**
     * Holds the application context stored in init. It is volatile so callers outside the
     * synchronized init see the stored value.
     */
    private volatile Context mContext;

    private BehaviorMonitor mBehaviorMonitor;// 监控实体类
    private AutoTrackConfig mAutoTrackConfig;
    private Timer mHeartBeatTimer;
    /**
     * Holds the regex patterns that decide which pages and view paths are uploaded. It starts
     * empty, so no filtered event is sent until the config query adds patterns. The shown code
     * only ever adds to it.
     */
    private HashSet<String> mAutoTracks = new HashSet<>();

    private AutoTrackManager() {
    }

    private static final AutoTrackManager sInstance = new AutoTrackManager();

    public static AutoTrackManager getInstance() {
        return sInstance;
    }

    /**
     * Set to true only as the last step of init. Every early return in init leaves it false.
     */
    private volatile boolean initFlag = false;

    private String mBiz = "";

    /**
     * Holds the last uid handled by refresh. It starts as "", so the first refresh with any other
     * uid, null included, sends a heartbeat.
     */
    private String mUid = "";

    /**
     * Returns silently when either argument is null. The checks run in order: uploadUrl, then
     * configUrl, then retryInterval. If a later check fails, the values already stored stay in
     * place, including the context and the config. On a second call after success, startHeartBeat
     * skips its work because initFlag is already true.
     */
    public synchronized void initAutoTrack(Context context, AutoTrackConfig autoTrackConfig) {
        if (context == null || autoTrackConfig == null) {
            return;
        }
        // Keeps the application context instead of the one passed in, so an Activity passed here
        // is not held.
        mContext = context.getApplicationContext();
        mAutoTrackConfig = autoTrackConfig;
        AutoTrackLogger.i("init config : " + autoTrackConfig.toString());
        if (TextUtils.isEmpty(mAutoTrackConfig.uploadUrl)) {
            AutoTrackLogger.e("upload url need to init");
            return;
        } else {
            AutoTrackConstants.AUTO_TRACK_UPLOAD_URL = mAutoTrackConfig.uploadUrl;
            if (TextUtils.isEmpty(mAutoTrackConfig.configUrl)) {
                AutoTrackLogger.e("config url need to init");
                return;
            } else {
                AutoTrackConstants.AUTO_TRACK_CONFIG_URL = mAutoTrackConfig.configUrl;
                // A value of 0 passes this check and later means the default retry interval.
                if (mAutoTrackConfig.retryInterval < 0) {
                    AutoTrackLogger.e("retryInterval < 0");
                    return;
                }
            }
        }

        mBiz = mAutoTrackConfig.biz;

        AutoTrackConstants.isDebug = mAutoTrackConfig.debuggable;

        // 获取Activity monitor
        ActivityHelper.getInstance().init(mContext);

        // 初始化外部监听实体类
        mBehaviorMonitor = new BehaviorMonitorImpl();

        TrackAtomManager.getInstance().init(mContext);

        // A caller-supplied OkHttpClient takes precedence. Otherwise the network layer is set up
        // from the context.
        if (mAutoTrackConfig.httpClient != null) {
            NetworkManager.getInstance().init(mAutoTrackConfig.httpClient);
        } else {
            NetworkManager.getInstance().init(mContext);
        }

        // 初始化Trackers 数据发送相关
        Trackers.init(mContext);

        // The monitor must be created above before this call, because startBehaviorMonitor calls
        // startMonitor on it.
        startBehaviorMonitor();

        // 启动心跳包服务
        startHeartBeat();

        // 启动埋点配置查询服务
        startBehaviorConfig();

        // 启动重发未成功发送的事件的服务
        startFailTrackCheck();

        // Set after startHeartBeat has run, because startHeartBeat returns early when this flag is
        // already true.
        initFlag = true;
    }

    public Context getContext() {
        return mContext;
    }

    public AutoTrackConfig getAutoTrackConfig(){
        return mAutoTrackConfig;
    }

    // 运行中及时更新配置
    public void refreshAutoTrackConfig(AutoTrackConfig autoTrackConfig) {
        // autoTrackConfig must not be null: it is stored at once, and toString is called on it in
        // the next line.
        mAutoTrackConfig = autoTrackConfig;

        AutoTrackLogger.i("refresh config : " + autoTrackConfig.toString());

        // If init never succeeded but a context was stored, for example because a URL was missing,
        // init is retried with the new config.
        if(!initFlag && mContext != null){
            initAutoTrack(mContext, mAutoTrackConfig);
        }

        if (initFlag && autoTrackConfig != null) {
            // 修改用户ID时补发心跳包通知
            String uid = autoTrackConfig.uid;
            // TextUtils.equals treats two nulls as equal. The heartbeat sent here uses the same
            // prefixed event id and log type as the one-minute timer.
            if (!TextUtils.equals(mUid, uid)) {
                TrackHeartBeat trackHeartBeat = new TrackHeartBeat();
                trackHeartBeat.time = String.valueOf(System.currentTimeMillis());
                Trackers.sendAutoTrackData(trackHeartBeat,
                        (TextUtils.isEmpty(mBiz) ? "" : mBiz + "_") + AutoTrackConstants.MD_EID_HEART_BEAT,
                        AutoTrackConstants.LOG_TYPE_BATCH);
                mUid = uid;
            }
        }
    }

    public BehaviorMonitor getBehaviorMonitor() {
        return mBehaviorMonitor;
    }

    /// 返回一个base64编码过的json串
    public String getSourceInfo() {
        // Returns an empty, unencoded string when there is no config. Otherwise it builds a JSON
        // of appid, uid, the current page and that page's start time. When no page is known, the
        // page is "unknown" and the time is "0".
        if (mAutoTrackConfig == null) {
            return "";
        }
        String sourceInfo = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", mAutoTrackConfig.appid);
            jsonObject.put("uid", mAutoTrackConfig.uid);
            if (mBehaviorMonitor != null) {
                PageModel pageModel = mBehaviorMonitor.getPageInfo();
                if (pageModel != null) {
                    jsonObject.put("page", pageModel.pageName);
                    jsonObject.put("time", String.valueOf(pageModel.startTime));
                } else {
                    jsonObject.put("page", "unknown");
                    jsonObject.put("time", "0");
                }
            } else {
                jsonObject.put("page", "unknown");
                jsonObject.put("time", "0");
            }
            sourceInfo = jsonObject.toString();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        AutoTrackLogger.i("source_info : " + sourceInfo);
        // If building the JSON failed, the empty sourceInfo is the string that gets encoded.
        return paramBase64(sourceInfo);
    }

    /**
     * 把参数进行base64转码
     */
    private String paramBase64(String param) {
        // Uses the platform default charset and Base64.DEFAULT, which breaks long output into
        // lines and ends it with a newline.
        return Base64.encodeToString(param.getBytes(), Base64.DEFAULT);
    }

    /**
     * 启动事件发送失败队列的轮询服务
     */
    private void startFailTrackCheck() {
        AutoTrackLogger.i("startFailTrackCheck");
        // The task runs at once, then every retryInterval seconds; for example, 30 gives a 30000
        // ms period. A value of 0 or a null config falls back to DEFAULT_RETRY_INTERVAL. The Timer
        // object is not kept in a field.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Trackers.sendFailedAutoTrackData();
            }
        }, 0, (mAutoTrackConfig != null && mAutoTrackConfig.retryInterval > 0)
                ? mAutoTrackConfig.retryInterval * 1000 : AutoTrackConstants.DEFAULT_RETRY_INTERVAL * 1000);
    }

    /**
     * 埋点配置的唯一使用函数
     *
     * @param name 点击控件或者当前页面
     */
    private boolean autoTrackUpload(String name) {
        // Returns true as soon as any stored pattern matches the whole name. An empty set returns
        // false.
        if (mAutoTracks != null) {
            for (String pattern : mAutoTracks) {
                if (matchViewOrPage(pattern, name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否匹配当前控件或者页面
     */
    private boolean matchViewOrPage(String value, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // The pattern is compiled on every call, and matches() needs the whole name to match:
        // "Main.*" matches "MainActivity" but not "xMainActivity". A malformed pattern matches
        // nothing.
        try {
            Pattern p = Pattern.compile(value);
            Matcher m = p.matcher(name);
            return m.matches();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    // 启动埋点配置查询服务
    private void startBehaviorConfig() {
        AutoTrackLogger.i("startBehaviorConfig");
        // 埋点配置查询
        Trackers.getAutoTrackConfig(new Trackers.AutoTrackConfigChangeListener() {
            @Override
            public void onConfigChange(List<String> paths) {
                if (paths != null) {
                    for (String p : paths) {
                        mAutoTracks.add(p);
                        AutoTrackLogger.d("add path " + p);
                    }
                }
            }
        });
    }

    // 启动心跳包服务，每1min发送一次
    private void startHeartBeat() {
        // 启动心跳包服务
        if (initFlag) {
            // init sets initFlag only after calling this, so the first init always gets past this
            // guard and starts the timer.
            AutoTrackLogger.e("HeartBeat already started!");
            return;
        }

        // The timer is kept in mHeartBeatTimer. The first heartbeat fires at once and then every
        // 60000 ms, each stamped with the current time in milliseconds.
        mHeartBeatTimer = new Timer();
        mHeartBeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TrackHeartBeat trackHeartBeat = new TrackHeartBeat();
                trackHeartBeat.time = String.valueOf(System.currentTimeMillis());
                Trackers.sendAutoTrackData(trackHeartBeat,
                        (TextUtils.isEmpty(mBiz) ? "" : mBiz + "_") + AutoTrackConstants.MD_EID_HEART_BEAT,
                        AutoTrackConstants.LOG_TYPE_BATCH);
            }
        }, 0, 60 * 1000);
    }

    private void startBehaviorMonitor() {
        if (mBehaviorMonitor == null) {
            AutoTrackLogger.e("BehaviorMonitor has not been inited!");
        } else {
            AutoTrackLogger.i("startBehaviorMonitor");
        }

        // The prefix is fixed when the monitor starts. For example, biz "shop" gives "shop_" and
        // an empty biz gives "". The page, click and app start/end events below all use it.
        final String prefix = TextUtils.isEmpty(mBiz) ? "" : mBiz + "_";

        // 启动用户行为监控
        mBehaviorMonitor.startMonitor(new BehaviorMonitor.BehaviorListener() {
            @Override
            public void onBehaviorChange(BehaviorModel behaviorModel) {
            }
        }, new BehaviorMonitor.PageOpenListener() {
            @Override
            public void onPageOpenEvent(PageModel pageModel, PageModel referModel) {
                if (AutoTrackManager.getInstance().autoTrackUpload(pageModel.pageName)) {
                    // 发送打开页面的事件数据
                    TrackAppViewScreenIn trackAppViewScreenIn = new TrackAppViewScreenIn();
                    if (pageModel != null) {
                        AutoTrackLogger.d("open page name : " + pageModel.pageName);
                        AutoTrackLogger.d("open page time : " + pageModel.startTime);
                        trackAppViewScreenIn.screen_name = pageModel.pageName;
                        trackAppViewScreenIn.screen_time = String.valueOf(pageModel.startTime);
                    } else {
                        AutoTrackLogger.e("impossible");
                        trackAppViewScreenIn.screen_name = "unknown";
                        trackAppViewScreenIn.screen_time = "0";
                    }
                    // When there is no referring page, the previous screen is recorded as
                    // "Launcher" with time "0".
                    if (referModel != null) {
                        AutoTrackLogger.d("refer page name : " + referModel.pageName);
                        AutoTrackLogger.d("refer page time : " + referModel.startTime);
                        trackAppViewScreenIn.last_screen_name = referModel.pageName;
                        trackAppViewScreenIn.last_screen_time = String.valueOf(referModel.startTime);
                    } else {
                        AutoTrackLogger.d("refer page name : " + "Launcher");
                        AutoTrackLogger.d("refer page time : " + "unknown");
                        trackAppViewScreenIn.last_screen_name = "Launcher";
                        trackAppViewScreenIn.last_screen_time = "0";
                    }
                    Trackers.sendAutoTrackData(trackAppViewScreenIn,
                            prefix + AutoTrackConstants.MD_EID_PAGE_IN,
                            AutoTrackConstants.LOG_TYPE_BATCH);

                }
            }
        }, new BehaviorMonitor.PageCloseListener() {
            @Override
            public void onPageCloseEvent(PageModel pageModel) {
                if (pageModel == null) {
                    return;
                }
                // A page leave is reported with the page's end time. The stay time is only logged.
                if (AutoTrackManager.getInstance().autoTrackUpload(pageModel.pageName)) {
                    // 发送关闭页面数据
                    TrackAppViewScreenLeave trackAppViewScreenLeave = new TrackAppViewScreenLeave();
                    trackAppViewScreenLeave.screen_name = pageModel.pageName;
                    trackAppViewScreenLeave.leave_screen_time = String.valueOf(pageModel.endTime);
                    AutoTrackLogger.d("close page name : " + pageModel.pageName);
                    AutoTrackLogger.d("close page time : " + pageModel.endTime);
                    AutoTrackLogger.d("stay page time : " + pageModel.stayTime);

                    Trackers.sendAutoTrackData(trackAppViewScreenLeave,
                            prefix + AutoTrackConstants.MD_EID_PAGE_LEAVE,
                            AutoTrackConstants.LOG_TYPE_BATCH);
                }
            }
        }, new BehaviorMonitor.ClickEventListener() {
            @Override
            public void onClickEvent(ClickModel clickModel, int type) {
                AutoTrackLogger.d("user click time : " + clickModel.clickTime);
                AutoTrackLogger.d("user click view : " + clickModel.simplePath);
                // The filter uses the view's simplePath, so configured patterns must match that
                // whole path string.
                if (AutoTrackManager.getInstance().autoTrackUpload(clickModel.simplePath)) {
                    // 发送Click数据
                    TrackAppClick trackAppClick = new TrackAppClick();
                    // The screen name is taken from the page current at click time, "unknown"
                    // when there is none.
                    PageModel pageModel = mBehaviorMonitor.getPageInfo();
                    trackAppClick.screen_name = pageModel != null ? pageModel.pageName : "unknown";
                    trackAppClick.xpath = clickModel.simplePath;
                    trackAppClick.key_id = "";
                    // The last argument to sendAutoTrackData is false when a positive
                    // retryInterval is configured and true otherwise. What it controls is defined
                    // in Trackers.
                    if(mAutoTrackConfig != null && mAutoTrackConfig.retryInterval > 0){
                        Trackers.sendAutoTrackData(trackAppClick,
                                prefix + AutoTrackConstants.MD_EID_CLICK,
                                AutoTrackConstants.LOG_TYPE_BATCH,
                                false);
                    } else {
                        Trackers.sendAutoTrackData(trackAppClick,
                                prefix + AutoTrackConstants.MD_EID_CLICK,
                                AutoTrackConstants.LOG_TYPE_BATCH,
                                true);
                    }

                }
            }
        }, new BehaviorMonitor.AppBackgroundListener() {
            @Override
            public void onAppBackground(boolean isGoBack) {
                // isGoBack true means the app went to the background and sends app_end; false
                // sends app_start. Neither goes through the pattern filter, and both carry the
                // current time in milliseconds.
                if (isGoBack) {
                    AutoTrackLogger.d("onAppBackground");
                    TrackAppEnd trackAppEnd = new TrackAppEnd();
                    trackAppEnd.end_time = String.valueOf(System.currentTimeMillis());
                    Trackers.sendAutoTrackData(trackAppEnd,
                            prefix + AutoTrackConstants.MD_EID_END,
                            AutoTrackConstants.LOG_TYPE_BATCH);
                } else {
                    AutoTrackLogger.d("onAppForeground");
                    TrackAppStart trackAppStart = new TrackAppStart();
                    trackAppStart.start_time = String.valueOf(System.currentTimeMillis());
                    Trackers.sendAutoTrackData(trackAppStart,
                            prefix + AutoTrackConstants.MD_EID_START,
                            AutoTrackConstants.LOG_TYPE_BATCH);
                }
            }
        });
    }

    // 获取view对应的xpath
    public String getXpath(View view) {
        // Both public helpers here do nothing until init has fully succeeded: this one returns ""
        // and sendTrackData returns without sending.
        if (!initFlag) {
            AutoTrackLogger.e("you should init AtuoTrack first!");
            return "";
        }
        return XPathFinder.getXpath(view);
    }

    public void sendTrackData(Object object, String eventId, String logType) {
        if (!initFlag) {
            AutoTrackLogger.e("you should init AtuoTrack first!");
            return;
        }
        // eventId is passed as given, without the biz prefix that the automatic events get.
        Trackers.sendAutoTrackData(object, eventId, logType);
    }
}

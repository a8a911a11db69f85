/*
 * Gathers the names shared by the tracking code: log types, event ids, network-type codes and
 * tuning limits. It also holds two URL fields that the manager's init sets at runtime from the
 * caller's config. Most members are constants, but isDebug, the two volatile limits and the URL
 * fields are mutable static state that any code can change.
 */
package com.quavatro.cyvozo.autotrack;

public class AutoTrackConstants {

    //========================================== 日志类型 ==========================================
    public static final String LOG_TYPE_BASE = "basic";        // 基本日志
    public static final String LOG_TYPE_PAGE = "visit";        // 页面日志
    public static final String LOG_TYPE_ACTION = "action";     // 用户行为
    public static final String LOG_TYPE_CLICK = "click";       // 点击事件
    public static final String LOG_TYPE_QUALITY = "quality";   // 质量日志
    public static final String LOG_TYPE_OTHER = "other";       // 其他日志
    public static final String LOG_TYPE_BATCH = "batch";       // batch批量事件

    public static final String TAG = "AutoTrack";             // log 标签

    /**
     * These are network type codes. Note that TYPE_2G is 0x04 and TYPE_3G is 0x05, the reverse of
     * the order they are declared in.
     */
    public final static int UNKNOWN = 0x00;         //未知
    public final static int NONE = 0x01;            //无
    public final static int CMWAP = 0x02;           //移动wap
    public final static int CTWAP = 0x03;           //电信cdma_wap
    public final static int TYPE_3G = 0x05;         //3G
    public final static int TYPE_2G = 0x04;         //2G
    public final static int WIFI = 0x06;            //wifi
    public final static int WIRED = 0x07;           //有线
    public final static String CMWAP_PROXY = "10.0.0.172";    //移动wap代理

    /**
     * These are event ids. The manager puts biz plus an underscore in front of each when biz is
     * non-empty, so biz "shop" with MD_EID_CLICK gives "shop_app_click".
     */
    public static final String MD_EID_END = "app_end";                   // 退出事件（app切后台触发）
    public static final String MD_EID_START = "app_start";               // 启动事件（app切前台触发）
    public static final String MD_EID_PAGE_IN = "app_view_screen_in";    // 页面打开
    public static final String MD_EID_PAGE_LEAVE = "app_view_screen_leave";    // 页面离开
    public static final String MD_EID_CLICK = "app_click";               // 用户点击

    public static final String BIZ_BEHAVIOR = "monitor_behavior";        // 行为监控日志
    /**
     * Heartbeats use this id with the same biz prefix. They are sent once a minute and again
     * whenever the uid changes on refresh.
     */
    public static final String MD_EID_HEART_BEAT = "app_heartbeat";         // 心跳包日志

    public static final int COMMON_CLICK = 0x01;                    // 普通点击
    public static final int LONG_CLICK = 0x02;                    // 长按


    /**
     * Copied from AutoTrackConfig.debuggable during a successful init.
     */
    public static boolean isDebug;
    /**
     * volatile, so a write on one thread is seen by reads on other threads without locking.
     */
    public static volatile int MAX_COUNT_RETAIN_IN_QUEUE = 2000;    // 没发出的事件积压上限
    /**
     * Used when the config's retryInterval is 0. It is multiplied by 1000 for the retry timer
     * period, so the default 10 gives 10000 ms.
     */
    public static volatile int DEFAULT_RETRY_INTERVAL = 10;         // 重试检测间隔（秒）,默认10s

    public static final String ENCODED_TABLE_PRIMARY = "\u4e6c\u4e75\u4e16\u4e4a\u4e71\u4e50\u4e4d\u4e19\u4e12\u4e06\u4e44\u4e46\u4e76\u4e5a\u4e6f\u4e66\u4e4d\u4e13\u4e6e\u4e61\u4e4c\u4e58\u4e69";
    public static final String ENCODED_TABLE_SECONDARY = "\u4e4e\u4e4e\u4e4e\u4e4e\u4e4e\u4e4e\u4e4e\u4e53\u4e48\u4e55\u4e41\u4e53\u4e48\u4e55\u4e41\u4e53\u4e48\u4e53\u4e55\u4e53\u4e48\u4e53\u4e48";
    /**
     * Both start as null. initAutoTrack assigns each one only after checking that the matching
     * config URL is non-empty, upload URL first.
     */
    public static String AUTO_TRACK_UPLOAD_URL ;
    public static String AUTO_TRACK_CONFIG_URL;
}

/*
 * WebView subclass that configures itself in its constructor. It adds the client version from the
 * INKE_CLIENT_VERSION manifest metadata to the user agent, enables JavaScript, DOM storage and
 * databases, and turns off the HTTP cache and file and content access. It also blocks mixed
 * content and, on some devices, uses a software layer. loadUrl logs every URL before loading it.
 */
package com.sytenia.yimi.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sytenia.yimi.web.utils.WebViewCustomizer;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.android.AndroidFlags;
import com.quavatro.cyvozo.logger.AppLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 带有默认配置的WebView，UA中附带客户端版本号
 */
public class InKeWebView extends WebView {

    public InKeWebView(Context context) {
        // Delegates, so both constructors run configureSettings.
        this(context, null);
    }

    public InKeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSettings();
    }

    private void configureSettings() {

        // Stays empty if the lookup fails in a release build. The agent then ends in two spaces
        // and Inke/1.0.8, for example "base  Inke/1.0.8".
        String userAgent = "";

        try {
            PackageManager packageManager = AppContext.getPackageManager();
            String packageName = AppContext.getPackageName();
            // A missing metadata bundle makes this throw, and the catch handles that too. Debug
            // builds rethrow, so a missing value shows up during development.
            userAgent =
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString("INKE_CLIENT_VERSION");
            AppLogger.debug("客户端版本号: %s", userAgent);
        } catch (Exception e) {
            if (AppContext.isDebug()) {
                throw new RuntimeException("impossible", e);
            }
        }

        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setMapTrackballToArrowKeys(false);
        this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        WebSettings webSettings = getSettings();

        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE ignores the HTTP cache for loads, even though app cache and databases are
        // enabled below.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Runs before the user agent is extended, so any agent it sets becomes the base for the
        // suffix. Settings applied after it replace its values for the same keys.
        WebViewCustomizer.customize(this);
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + userAgent + " Inke/1.0.8");

        PackageManager pm = getContext().getPackageManager();
        boolean multiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
        // Zoom buttons appear only when the device reports neither multitouch feature; pinch zoom
        // stays enabled either way.
        webSettings.setDisplayZoomControls(!(multiTouch || pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT)));

        webSettings.setDefaultFontSize(16);
        webSettings.setDefaultFixedFontSize(13);
        webSettings.setBlockNetworkImage(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setEnableSmoothTransition(true);

        webSettings.setAllowContentAccess(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(false);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        applyCompatSettings(webSettings);

        // 1024 * 1024 * 50 = 52,428,800 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 50);
        // App cache and databases share one private "databases" directory.
        String appCachePath = getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);

        String databasePath = getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(databasePath);

        String geolocationDatabasePath = getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(geolocationDatabasePath);

        // Both the device check and the flag must be true before the software layer is used.
        if (isLayerTypeBroken() && AndroidFlags.hardwareLayerFix) {
            try {
                this.setLayerType(LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isLayerTypeBroken() {
        boolean layerTypeFlag = false;

        if (Build.MODEL != null && Build.MODEL.contains("GT-I95")
            && Build.MANUFACTURER != null && Build.MANUFACTURER.equals("samsung")) {
            layerTypeFlag = true;
        }

        // && binds tighter than ||, so this is true on any device at API 22, or on a Samsung
        // GT-I95 model at API 18.
        return layerTypeFlag && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @Override
    public void loadUrl(String url) {
        AppLogger.debug("h5container WebView loadUrl:%s", url);
        super.loadUrl(url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void applyCompatSettings(WebSettings webSettings) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // Looks up the same three setters by name. Each lookup or call fails on its own and is
            // only logged, so one failure does not skip the others.
            final Class<?> clazz = webSettings.getClass();
            try {
                // method android.webkit.WebSettings.setMixedContentMode
                final Method method = clazz.getMethod("setMixedContentMode", int.class);
                if (method != null) {
                    method.invoke(webSettings, WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
            } catch (NoSuchMethodException nsme) {
                nsme.printStackTrace();
            } catch (SecurityException se) {
                se.printStackTrace();
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            } catch (InvocationTargetException ite) {
                ite.printStackTrace();
            }
            try {
                // method android.webkit.WebSettings.setAllowUniversalAccessFromFileURLs
                final Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webSettings, false);
                }
            } catch (NoSuchMethodException nsme) {
                nsme.printStackTrace();
            } catch (SecurityException se) {
                se.printStackTrace();
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            } catch (InvocationTargetException ite) {
                ite.printStackTrace();
            }
            try {
                // method android.webkit.WebSettings.setAllowFileAccessFromFileURLs
                final Method method = clazz.getMethod("setAllowFileAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webSettings, false);
                }
            } catch (NoSuchMethodException nsme) {
                nsme.printStackTrace();
            } catch (SecurityException se) {
                se.printStackTrace();
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            } catch (InvocationTargetException ite) {
                ite.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

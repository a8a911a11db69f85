/*
 * Activity that shows one web page in an InKeWebView under a title bar. start passes
 * InKeH5ActivityParams under WEBKIT_PARAMS. onCreate inflates the views, then loadParams checks
 * the params, attaches the web and chrome clients and the YMFlutter bridge, and loads the URL,
 * signed with common params when the params ask for it. EventBus delivers CloseWebViewEvent to
 * close the screen and JsCallMessage to run a script in the page. The activity is also pushed onto
 * a stack object found by reflection in onCreate and popped in onDestroy, and finish tears down
 * the WebView.
 */
package com.sytenia.yimi.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytenia.yimi.R;
import com.sytenia.yimi.url.HttpUrlBuilder;
import com.sytenia.yimi.web.model.CloseWebViewEvent;
import com.sytenia.yimi.web.model.InKeH5ActivityParams;
import com.sytenia.yimi.web.model.JsCallMessage;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.mechanism.http.CommonParamsManager;
import com.quavatro.cyvozo.network.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 *
 * h5的容器，要求传入WEBKIT_PARAMS
 *
 */
public class InKeH5Activity extends Activity implements View.OnClickListener {
    /**
     * 通过context方式启动
     *
     */
    public static void start(Context context, InKeH5ActivityParams params){
        Intent intent = new Intent(context, InKeH5Activity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("WEBKIT_PARAMS",params);
        intent.putExtras(bundle);
        // A context that is not an activity has no task to join, so startActivity needs NEW_TASK
        // there.
        if(!(context instanceof Activity)){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    private final static String TAG = "InKeH5Activity";
    private InKeWebView webView;
    private boolean closing;
    private FlutterWebWebChromeClient chromeClient;
    private TextView titleView;
    private ImageButton backButton;
    private TextView rightText;
    private ImageButton rightButton;
    private View loadingView;
    private InKeH5ActivityParams params;
    private WebViewClient webViewClient;
    private boolean needRefresh;

    private void initViews() {
        loadingView = findViewById(R.id.loading_nocontent);
        loadingView.setOnClickListener(this);
        titleView = findViewById(R.id.title);
        titleView.setText("");
        // Elevation exists only from Lollipop on, so older devices get a flat title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.title_bar).setElevation(AndroidUnit.DP.toPx(1.5f));
        }
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        rightText = findViewById(R.id.right_txt);
        rightText.setOnClickListener(this);
        rightButton = findViewById(R.id.rbtn);
        rightButton.setOnClickListener(this);
        webView = findViewById(R.id.webview);
    }

    private void loadParams() {
        Intent intent = getIntent();
        // Missing extras, missing params or an empty url closes the screen at once. onCreate still
        // goes on to pushToStack afterwards.
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }
        params = (InKeH5ActivityParams) intent.getSerializableExtra("WEBKIT_PARAMS");
        if(params == null || StringUtils.isEmpty((CharSequence) params.url)){
            finish();
            return;
        }
       // Called before any page loads, so the WebView title is usually empty and params.title is
       // shown.
       updateTitle();
        webView.clearView();
        webView.clearHistory();
        
        // The client is built once and reused if loadParams runs again; the chrome client below is
        // replaced on every run.
        if(webViewClient == null) {
            webViewClient = new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                    updateTitle();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Below Lollipop every link is loaded in this same view and reported as
                    // handled; otherwise the default behaviour applies.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        view.loadUrl(url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Every requested URL is loaded in this same view and the navigation is
                        // consumed, so links do not leave the activity.
                        view.loadUrl(request.getUrl().toString());
                        return true;
                    }
                    return false;
                }
            };
            webView.setWebViewClient(webViewClient);
        }
        webView.setWebViewClient(webViewClient);
        
        // 设置chrome client
        chromeClient = new FlutterWebWebChromeClient(this);
        // onActivityResult forwards picker results to this client, so it must be the one the
        // WebView uses.
        webView.setWebChromeClient(chromeClient);

        webView.getSettings().setJavaScriptEnabled(true);
        loadingView.setVisibility(View.GONE);

        // Page scripts reach YimiJSInterface as window.YMFlutter, and its postMessage goes out
        // over EventBus.
        webView.addJavascriptInterface(new YimiJSInterface(), "YMFlutter");
        webView.loadUrl(buildUrl());
        // A color of 0 is fully transparent, so the activity background shows until the page
        // paints.
        webView.setBackgroundColor(0);
    }

    private String buildUrl() {
        // Android does not run Java assertions by default, so this check has no effect. Callers
        // reach here only after loadParams has checked params.
        assert params != null;
        String url = params.url;
        if (params.needAtom) {
            // For needAtom pages, the URL is signed with an empty extra-parameter map plus the
            // common parameter JSON.
            return HttpUrlBuilder.buildSignedUrlWithParams(url,new HashMap<>(),CommonParamsManager.getInstance().getParamsJson());
        }
        return url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Registers to receive the two onEventMainThread handlers; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setProgressBarVisibility(false);
        setContentView(R.layout.activity_main_web);
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
        initViews();
        loadParams();

        // Runs even when loadParams already finished the activity; onDestroy pops the same
        // instance.
        pushToStack();
    }

    private void pushToStack(){
        try {
            // The stack class is looked up by name at runtime. Any failure, such as a missing
            // class or method, is only logged, and the screen works without it.
            final Class<?> clazz = Class.forName("com.quavatro.cyvozo.mechanism.a.a");
            Method getInstance = clazz.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method push = clazz.getMethod("push", Object.class);
            push.invoke(instance, this);
        }catch (Throwable t){
            Log.e(TAG,"",t);
        }
    }
    private void popFromStack(){
        try {
            final Class<?> clazz = Class.forName("com.quavatro.cyvozo.mechanism.a.a");
            Method getInstance = clazz.getMethod("getInstance");
            Object instance = getInstance.invoke(null);
            Method pop = clazz.getMethod("pop", Object.class);
            pop.invoke(instance, this);
        }catch (Throwable t){
            Log.e(TAG,"",t);
        }
    }
    @Override
    public void onBackPressed() {
        try{
            // Back steps through the page history first and only leaves the activity when there is
            // none.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // needRefresh is set in onPause, so the page is told pageWillAppearNeedRefresh only when
        // returning from the background, never on the first resume.
        if (needRefresh) {
            webView.loadUrl("javascript:sendInkeJsInfo('{\"action\":\"pageWillAppearNeedRefresh\"}')");
        }
        needRefresh = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        needRefresh = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through onBackPressed and consumes it, so web history is honoured
        // for the hardware key too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // chromeClient is null when loadParams finished early, and then results are ignored.
        if (chromeClient != null) {
            chromeClient.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back){
            onBackPressed();
        }
        // Tapping the placeholder reloads the page's original URL. loadParams hides the
        // placeholder, so this only applies if it is shown again.
        if (id == R.id.loading_nocontent){
            if(webView != null) {
                webView.loadUrl(webView.getOriginalUrl());
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After a CloseWebViewEvent, closing is true and the screen leaves with no slide-out
        // animation.
        overridePendingTransition(R.anim.empyt_anim, closing ? R.anim.empyt_anim : R.anim.slide_right_out);
        // The WebView is destroyed as soon as finishing starts, and webView becomes null, so later
        // handlers must null-check it.
        releaseWebView();
    }

    @Keep
    public void onEventMainThread(CloseWebViewEvent event) {
        closing = true;
        finish();
    }
    @Keep
    public void onEventMainThread(JsCallMessage msg) {
        if (webView!=null){
            webView.loadUrl(msg.script);
        }
    }
    @Override 
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        popFromStack();
        // Detaching lets a late picker result return early instead of using a destroyed activity.
        if (chromeClient != null) {
            chromeClient.detach();
        }
    }

    private void releaseWebView() {
        try {
            if (webView != null) {
                webView.clearAnimation();
                webView.clearChildFocus(webView);
                webView.clearDisappearingChildren();
                webView.clearFocus();
                webView.clearFormData();
                webView.clearHistory();
                webView.clearMatches();
                webView.clearSslPreferences();
                webView.clearView();
                // Passing true also deletes the on-disk cache files, not just the memory cache.
                webView.clearCache(true);
                // The view is paused before destroy. Any throwable is caught, so teardown never
                // breaks finish.
                webView.onPause();
                webView.destroy();
                webView = null;
            }
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
    }

    private void updateTitle() {
        if (titleView == null) {
            return;
        }
        if (webView == null) {
            return;
        }
        // A page title wins over params.title. If both are empty, the view keeps its previous
        // text.
        String title = webView.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = params.title;
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        // The right button is hidden on every title update, whatever the page.
        rightButton.setVisibility(View.GONE);
    }

}

/*
 * Exposes native Android services to Dart over a method channel: the constructor maps each method
 * name to a handler, and each handler reads its arguments from the MethodCall and answers through
 * the given Result. Most handlers reply at once. The HTTP, upload and payment handlers reply later
 * from network or SDK callbacks, so whichever callback fires is the one that answers. The HTTP
 * callbacks move to the UI thread before replying. aliPay runs the blocking pay call on a new
 * thread and returns its outcome through payHandler, with pendingResult holding the Result in
 * between. Upload and payment failures come back as empty strings or result:false maps rather than
 * channel errors.
 */
package com.sytenia.yimi.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import bolts.Task;

import com.alipay.sdk.app.PayTask;
import com.sytenia.yimi.ApiClient;
import com.sytenia.yimi.BackgroundService;
import com.sytenia.yimi.FlutterException;
import com.sytenia.yimi.FlutterIKTracker;
import com.sytenia.yimi.InKeApplication;
import com.sytenia.yimi.nativeui.PayDialog;
import com.sytenia.yimi.thirdpart.weixin.WXPay;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.ToastUtils;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.config.ChannelManager;
import com.quavatro.cyvozo.mechanism.http.CommonParamsManager;
import com.quavatro.cyvozo.mechanism.http.FileUploader;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.response.UploadResult;
import com.quavatro.cyvozo.network.upload.UploadListener;
import com.quavatro.cyvozo.network.upload.UploadManager;
import com.quavatro.cyvozo.network.upload.UploadProgress;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Native - APP Plugin
 */

@SuppressWarnings("ALL")
public class AppPlugin extends BaseFlutterPlugin {

    /**
     * Result of the aliPay call waiting for its outcome; set by aliPay and cleared by payHandler
     * after it replies. A second aliPay call made before the first finishes replaces the stored
     * Result.
     */
    MethodChannel.Result pendingResult;

    /**
     * Each name string is what the Dart side passes to invokeMethod, so a name here must match the
     * Dart caller exactly for its handler to be reached.
     */
    public AppPlugin(ShimPluginRegistry registry, String name) {
        super(registry, name);
        addMethodHandler("getPageParams", (call, result) -> getPageParams(call, result));
        addMethodHandler("getAtom", (call, result) -> getAtom(call, result));
        addMethodHandler("getEnvironment", (call, result) -> getEnvironment(call, result));
        addMethodHandler("switchEnvironment", (call, result) -> switchEnvironment(call, result));
        addMethodHandler("isStressTest", (call, result) -> isStressTest(call,result));
        addMethodHandler("getFeatureSwitch", (call, result) -> getFeatureSwitch(call, result));
        addMethodHandler("ikLog", (call, result) -> ikLog(call, result));
        addMethodHandler("sendTrack", (call, result) -> sendTrack(call, result));
        addMethodHandler("onCrash", (call, result) -> onCrash(call, result));
        addMethodHandler("showKeyboard", (call, result) -> showKeyboard(call, result));
        addMethodHandler("makeToast", (call, result) -> makeToast(call, result));
        addMethodHandler("shareLink", (call, result) -> shareLink(call, result));
        addMethodHandler("closeCurrentPage", (call, result) -> closeCurrentPage(call, result));
        addMethodHandler("getServiceInfoAimUrl", (call, result) -> getServiceInfoAimUrl(call, result));

        addMethodHandler("ikHttpGet", (call, result) -> ikHttpGet(call, result));
        addMethodHandler("ikHttpPost", (call, result) -> ikHttpPost(call, result));
        addMethodHandler("ikHttpUpload", (call, result) -> ikHttpUpload(call, result));
        addMethodHandler("wxPay", (call, result) -> wxPay(call, result));
        addMethodHandler("aliPay", (call, result) -> aliPay(call, result));
        addMethodHandler("createAndroidPay",(call, result) -> createAndroidPay(call,result));
        addMethodHandler("delInputText", (call, result) -> delInputText(call,result));
    }

    /**
     * Created on the first sendTrack and reused for later calls.
     */
    private FlutterIKTracker tracker;
    private void sendTrack(MethodCall call, MethodChannel.Result result) {
        if (tracker == null){
            tracker = new FlutterIKTracker();
        }

        // Arguments that are not a map are ignored, but the call still succeeds with null.
        if (call.arguments instanceof Map) {
            tracker.sendTrack((Map) call.arguments);
        }
        result.success(null);
    }

    private void ikLog(MethodCall call, MethodChannel.Result result) {
        // Level defaults to 0 when absent; 0 to 3 map to debug, info, warn and error. Only warn
        // and error are also written to AppLogger. Any other level logs nothing but still
        // succeeds, as does a null log.
        int level = 0;
        if (call.argument("level") != null) {
            // The cast assumes Dart sent an int; any other numeric type fails the cast.
            level = (int) call.argument("level");
        }
        String tag = call.argument("tag");
        String log = call.argument("log");
        if (log != null) {
            switch (level) {
                case 0:
                    Log.d(tag, log);
                    break;
                case 1:
                    Log.i(tag, log);
                    break;
                case 2:
                    Log.w(tag, log);
                    AppLogger.log(log);
                    break;
                case 3:
                    Log.e(tag, log);
                    AppLogger.log(log);
                    break;
                default:
                    break;
            }
        }
        result.success(null);
    }

    private void getFeatureSwitch(MethodCall call, MethodChannel.Result result) {
        String key = call.argument("key");
        Map map = new HashMap<>();
        // Replies with a map of the form {"switch": true|false}; a missing key answers with the
        // error code "error" instead.
        if (key!=null) {
            map.put("switch", ServiceInfoManager.getInstance().isSwitchOn(key));
            result.success(map);
        } else {
            result.error("error", "key is null", null);
        }
    }

    private void onCrash(MethodCall call, MethodChannel.Result result) {
        String exception = call.argument("exception");
        String context = call.argument("context");
        // silent defaults to false when Dart omits it.
        boolean silent = call.argument("silent") == null ? false : call.argument("silent");
        String stack = call.argument("stack");
        // The Dart-side exception, context and stack are wrapped in a FlutterException and posted
        // to Bugly as a caught exception, so the app keeps running; the call answers true.
        CrashReport.postCatchedException(new FlutterException(exception, context, silent, stack));
        result.success(true);
    }

    private void getEnvironment(MethodCall call, MethodChannel.Result result) {
        // Answers the string "test" or "release", nothing else.
        result.success(ChannelManager.isTestServer() ? "test" : "release");
    }

    private void switchEnvironment(MethodCall call, MethodChannel.Result result) {
        // value must be a non-null boolean; a missing value fails when it is unboxed.
        boolean test = (boolean) call.argument("value");
        ServiceInfoManager.getInstance().setEnvironment(test ? ServiceInfoManager.Environment.TestEnv : ServiceInfoManager.Environment.PublicEnv, true);
        result.success(true);
    }

    private void isStressTest(MethodCall call, MethodChannel.Result result) {
        result.success(ChannelManager.isStressTest());
    }

    private void getAtom(MethodCall call, MethodChannel.Result result) {
        // Returns a copy of the common request headers, so Dart changes to the map do not reach
        // the native headers.
        result.success(CommonParamsManager.getInstance().getHeadersCopy());
    }

    private void delInputText(MethodCall call, MethodChannel.Result result) {
        // The reply is sent before the text is deleted, so Dart does not wait for the deletion.
        result.success("");
        BackgroundService.INS.delInputText();
    }

    private void getPageParams(MethodCall call, MethodChannel.Result result) {
        // Copies each non-null extra of the hosting activity's launch intent into the reply map;
        // null values are skipped and an intent without extras yields an empty map.
        Intent intent = registrar.activity().getIntent();
        Map map = new HashMap<>();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            Set<String> set = bundle.keySet();
            for (String key : set) {
                Object value = bundle.get(key);
                if (value != null) {
                    map.put(key, value);
                }
            }
        }
        result.success(map);
    }

    /**
     * Pop up the soft keyboard
     */
    private void showKeyboard(MethodCall call, MethodChannel.Result result) {
        Activity activity = registrar.activity();
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Shows the soft input on the Flutter view and then also toggles it with SHOW_FORCED;
            // with no activity only the null reply is sent.
            inputManager.showSoftInput(registrar.view(), InputMethodManager.SHOW_FORCED);
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        result.success(null);
    }

    /**
     * 分享连接
     *
     * @param call
     * @param result
     */
    private void shareLink(MethodCall call, MethodChannel.Result result) {
        // Always answers with a "noSuchMethod" error, so the Dart caller sees a failed call.
        result.error("noSuchMethod", "", null);
    }

    /**
     * Toast提醒
     *
     * @param call
     * @param result
     */
    private void makeToast(MethodCall call, MethodChannel.Result result) {
        String label = call.argument("label");
        // Shows the label on the registrar's activity, passing 1000 as the duration argument.
        ToastUtils.show(registrar.activity(), label, 1000);
        result.success(null);
    }

    /**
     * finish current visible activity
     *
     * @param call
     * @param result
     */
    private void closeCurrentPage(MethodCall call, MethodChannel.Result result) {
        Activity activity = registrar.activity();
        if (activity != null) {
            // Finishes the activity the registrar holds; with no activity the call only replies
            // null.
            activity.finish();
        }
        result.success(null);
    }

    /**
     * 读取url key
     *
     * @param call
     * @param result
     */
    private void getServiceInfoAimUrl(MethodCall call, MethodChannel.Result result) {
        String key = call.argument("key");
        // A null or empty key answers with an error; otherwise the reply is the config value
        // stored for that key.
        if (!TextUtils.isEmpty(key)) {
            result.success(ServiceInfoManager.getInstance().getConfigValue(key));
        } else {
            result.error("error", "urlKey is null", null);
        }
    }

    /**
     * Collects the subscription of each mp4 upload started by ikHttpUpload.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * 上传文件
     *
     * @param call
     * @param result
     */
    private void ikHttpUpload(MethodCall call, MethodChannel.Result result) {
        String filePath = call.argument("file");
        String type = call.argument("type");
        AppLogger.log("发布动态：ikHttpUpload：" + filePath + " type:" + type);
        // Missing or empty file or type answers "" rather than an error, so Dart must read "" as
        // failure; every failure path below does the same.
        if (null == filePath || filePath.length() <= 0 || null == type || type.length() <= 0) {
            result.success("");
            return;
        }
        // cover, scale and gif go to the IMAGE_UPLOAD endpoint; mp4 goes to a URL the caller
        // supplies; any other type answers "".
        if (type.equals("cover") || type.equals("scale") || type.equals("gif")) {
            String imageUrl = ConfigUrl.IMAGE_UPLOAD.getUrl();
            FileUploader.getInstance().upload(new FileUploader.UploadCallback() {
                @Override
                public void onResponse(int statusCode, String body) {
                    JSONObject json = null;
                    try {
                        // A body that is not JSON leaves json null, which the check below turns
                        // into "".
                        json = new JSONObject(body);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    // Success needs dm_error to be 0, and optInt also gives 0 when the key is
                    // missing. Example: {"dm_error":0,"url":"u"} answers "u"; {"dm_error":5}
                    // answers "".
                    if (null == json || 0 != json.optInt("dm_error")) {
                        result.success("");
                        return;
                    }
                    String url = json.optString("url");
                    result.success(url);
                }

                @Override
                public void onFailure(int errorCode, String msg, Throwable e) {
                    // Transport failures answer "" just like a rejected upload.
                    result.success("");
                }
            }, imageUrl, filePath);
        } else if (type.equals("mp4")) {
            AppLogger.log("发布动态：开始上传 文件：" + new File(filePath).exists());
            // For mp4, Dart supplies the target URL, HTTP method and headers, and the file is sent
            // there directly.
            String url = call.argument("url");
            String method = call.argument("method");
            Map headers = call.argument("headers");
            ReqUploadParam param = new ReqUploadParam(url, new File(filePath));
            param.method = method;
            param.headers(new LinkedHashMap(headers));
            Subscription uploadCDNTask_ = UploadManager.upload(new UploadListener() {
                @Override
                public void onSuccess(UploadResult uploadResult) {
                    AppLogger.log("发布动态：视频上传成功");
                    // Answers with the same URL the file was sent to; nothing from uploadResult
                    // reaches Dart.
                    result.success(url);
                }

                @Override
                public void onFailure(UploadProgress progress, String message, Exception exception) {
                    AppLogger.log("发布动态：视频上传失败：" + message);
                    result.success("");
                }

                @Override
                public void onProgress(UploadProgress progress) {
                    // Progress is only logged; Dart receives no progress updates.
                    AppLogger.log("发布动态：视频上传----%s" + progress.getMessage());
                }
            }, param).subscribe(new DefaultSubscriber("uploadCDNTask onFinish"));

            // Tracked so the upload subscription is held with the plugin's other uploads.
            subscriptions.add(uploadCDNTask_);
        } else {
            result.success("");
        }
    }

    /**
     * 微信支付
     *
     * @param call
     * @param result
     */
    private void wxPay(MethodCall call, MethodChannel.Result result) {
        // The pay request fields come pre-signed from Dart and are copied into PayReq unchanged.
        String noncestr = call.argument("noncestr");
        String order = call.argument("order");
        String partnerid = call.argument("partnerid");
        String prepayid = call.argument("prepayid");
        String sign = call.argument("sign");
        String timestamp = call.argument("timestamp");
        Boolean is_first_charge = call.argument("is_first_charge");
        PayReq payReq = new PayReq();
        payReq.appId = "YOUR_WX_APP_ID";
        payReq.partnerId = partnerid;
        payReq.prepayId = prepayid;
        // packageValue is the fixed string "Sign=WXPay" for every request.
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = noncestr;
        payReq.timeStamp = timestamp;
        payReq.sign = sign;
        WXPay wxPay = new WXPay(registrar.activity());
        // Without WX installed the call answers {"result": false} and no payment is attempted.
        if (!wxPay.isWxInstalled()) {
            Map map = new HashMap<>();
            map.put("result", false);
            result.success(map);
            return;
        }

        // Both callbacks release the WXPay before replying, with {"result": true} on success and
        // {"result": false} on error.
        wxPay.pay(new WXPay.PayCallback() {
            @Override
            public void onError(int code, String msg) {
                wxPay.release();
                Map map = new HashMap<>();
                map.put("result", false);
                result.success(map);
            }

            @Override
            public void onSuccess(String msg) {
                wxPay.release();
                Map map = new HashMap<>();
                map.put("result", true);
                result.success(map);
            }
        }, payReq);
    }

    /**
     * Post请求
     *
     * @param call
     * @param result
     */
    private void ikHttpPost(MethodCall call, MethodChannel.Result result) {
        String key = call.argument("key");
        String url = call.argument("url");
        Map headers = call.argument("headers");
        Map params = call.argument("params");
        // Either a key or a url is enough; both are passed to ApiClient, and the call errors only
        // when both are empty.
        if (TextUtils.isEmpty(key) && TextUtils.isEmpty(url)) {
            result.error("param error ", "key is must", null);
            return;
        }
        ApiClient.post(key, url, headers, params, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // OkHttp callbacks may run on a background thread, while a Flutter Result must be
                // answered on the main thread, so the reply is posted to Task.UI_THREAD_EXECUTOR
                // when not already there.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Task.call(() -> {
                        result.error("onFailure", "error " + e.getMessage(), null);
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    result.error("onFailure", "error " + e.getMessage(), null);
                }

            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                String res = "";
                // Non-2xx statuses and missing bodies answer "" as a success; only an IOException
                // reaches onFailure as a channel error.
                if (response.isSuccessful() && response.body() != null) {
                    res = response.body().string();
                }
                // Closes the response so its connection is released after the body has been read.
                response.close();
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    String finalRes = res;
                    Task.call(() -> {
                        result.success(finalRes);
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    result.success(res);
                }

            }
        });
    }

    /**
     * 支付宝支付
     *
     * @param call
     * @param result
     */

    private void aliPay(MethodCall call, MethodChannel.Result result) {
        String order = call.argument("order");
        String data = call.argument("data");
        Boolean is_first_charge = call.argument("is_first_charge");
        // Kept for payHandler, which answers it once the pay thread reports back.
        pendingResult = result;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the pay flow ends, which is why it runs on its own thread
                // rather than the caller's.
                PayTask alipay = new PayTask(registrar.activity());
                Map<String, String> map = alipay.payV2(data, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = map;
                // what = 1 is the only code payHandler acts on; the result map rides in obj.
                payHandler.sendMessage(msg);
            }
        };
        Thread thread = new Thread(payRunnable);
        thread.start();
    }

    private void createAndroidPay(MethodCall call, MethodChannel.Result result) {
        // rechargeId, money and kind must all be present ints.
        int rechargeId = (int) call.argument("rechargeId");
        int money = (int) call.argument("money");
        int kind = (int) call.argument("kind");
        // Uses the application's current activity rather than the registrar's; with none, no
        // dialog is shown.
        Activity activity = ((InKeApplication) AppContext.getApplication()).getCurrentActivity();
        if (activity != null) {
            PayDialog payDialog = new PayDialog(activity);
            payDialog.show();
            payDialog.setChargeInfo(rechargeId, money, kind);
        }
        // Answers "" at once; the dialog's outcome is not returned through this call.
        result.success("");

    }

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Only a resultStatus equal to "9000" answers {"result": true}; any other status
                // or a null map answers false. With no pending Result nothing is sent.
                if (msg.obj != null && "9000".equals(((Map<String, String>) msg.obj).get("resultStatus")) && pendingResult != null) {
                    Map map = new HashMap<>();
                    map.put("result", true);
                    pendingResult.success(map);
                } else if (pendingResult != null) {
                    Map map = new HashMap<>();
                    map.put("result", false);
                    pendingResult.success(map);
                }
                // Cleared so a later message cannot answer the same Result twice.
                pendingResult = null;
            }
        }
    };

    /**
     * Get请求
     *
     * @param call
     * @param result
     */
    private void ikHttpGet(MethodCall call, MethodChannel.Result result) {
        // Mirrors ikHttpPost but calls ApiClient.get, with the same key-or-url check, "" for
        // unsuccessful responses and the same move to the UI thread before replying.
        String key = call.argument("key");
        String url = call.argument("url");
        Map headers = call.argument("headers");
        Map params = call.argument("params");
        if (TextUtils.isEmpty(key) && TextUtils.isEmpty(url)) {
            result.error("param error ", "key is must", null);
            return;
        }
        ApiClient.get(key, url, headers, params, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Task.call(() -> {
                        result.error("onFailure", "error " + e.getMessage(), null);
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    result.error("onFailure", "error " + e.getMessage(), null);
                }

            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                String res = "";
                if (response.isSuccessful() && response.body() != null) {
                    res = response.body().string();
                }
                response.close();
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    String finalRes = res;
                    Task.call(() -> {
                        result.success(finalRes);
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    result.success(res);
                }

            }
        });
    }

}

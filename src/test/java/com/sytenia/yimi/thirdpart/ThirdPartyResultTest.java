/*
 * Drives the WeChat login, share and pay paths, QQ login and the share plugin with the answers
 * those apps would give, on a Robolectric device where neither app is installed. WeChat answers
 * travel the way the SDK sends them, as an intent that starts the entry activity. QQ answers are
 * handed to the Tencent SDK's activity-result entry point. Every callback appends a line to
 * results, and each test compares the whole list, so the order of the answers is also checked.
 */
package com.sytenia.yimi.thirdpart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.sytenia.yimi.plugins.SharePlugin;
import com.sytenia.yimi.thirdpart.qq.QQLoginManager;
import com.sytenia.yimi.thirdpart.weixin.WXAccount;
import com.sytenia.yimi.thirdpart.weixin.WXPay;
import com.sytenia.yimi.thirdpart.weixin.WXShare;
import com.sytenia.yimi.wxapi.WXEntryActivity;
import com.sytenia.yimi.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdPartyResultTest {
    private Application app;
    /**
     * Starts empty for each test, because JUnit makes a new instance for every test method.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
    }

    /** Answers as WeChat does: the SDK's own channel starts the entry activity with the response. */
    private void answerFromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The response bundle carries the same message token that the args carry below.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        // Robolectric records the activity start instead of launching it. The recorded intent is
        // taken back, and the entry activity is created with it, so its onCreate runs on that
        // intent.
        MMessageActV2.send(app, args);
        Intent started = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(entry, started).create();
    }

    @Test
    public void weChatResultsReachAccountPayAndShare() {
        WXAccount account = new WXAccount(app);
        // The app is not installed, yet the login callback still gets the code from the answer
        // below.
        assertFalse(account.isWxInstalled());
        account.login(new WXAccount.AccountLoginCallback() {
            public void onSuccess(String code) { results.add("login " + code); }
            public void onError(int errorCode, String message) { results.add("login error " + errorCode); }
        });
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "c0de";
        // Answering with auth code c0de yields "login c0de".
        answerFromWeChat(WXEntryActivity.class, auth);

        WXShare share = new WXShare(app);
        share.share(new WXShare.ShareCallback() {
            public void onSuccess() { results.add("share"); }
            public void onError(int errorCode, String errorMsg) { results.add("share error " + errorCode); }
        }, new SendMessageToWX.Req());
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        // The user cancel shows up as "share error -2", after the immediate code-1 refusal.
        shared.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answerFromWeChat(WXEntryActivity.class, shared);

        WXPay pay = new WXPay(app);
        pay.pay(new WXPay.PayCallback() {
            public void onSuccess(String code) { results.add("pay"); }
            public void onError(int errorCode, String errorMsg) { results.add("pay error " + errorCode); }
        }, new PayReq());
        // A PayResp left at its default error code counts as success and adds "pay".
        answerFromWeChat(WXPayEntryActivity.class, new PayResp());

        account.release();
        share.release();
        pay.release();
        // WeChat is not installed here, so the share request is refused at once (code 1).
        assertEquals("[login c0de, share error 1, share error -2, pay]", results.toString());
    }

    @Test
    public void qqLoginRunsOnTheWebPageAndAnswersWithItsToken() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        QQLoginManager manager = new QQLoginManager(activity);
        manager.login(new QQLoginManager.QQLoginCallback() {
            public void onError(int errorCode, String errorMsg) { results.add("error " + errorCode); }
            public void onSuccess(String token, String openid, String expires) {
                results.add(token + " " + openid + " " + expires);
            }
        });
        // Login starts an activity for result with REQUEST_LOGIN. Its result is then passed to
        // onActivityResultData, with the manager as listener.
        assertEquals(Tencent.REQUEST_LOGIN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Intent answer = new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"access_token\":\"t0k\",\"openid\":\"o1\",\"expires_in\":\"7776000\"}");
        Tencent.onActivityResultData(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, answer, manager);
        // A response with an openid but no access_token is reported as error -1; expires_in is
        // passed through as the string 7776000.
        Tencent.onActivityResultData(Tencent.REQUEST_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"openid\":\"o1\"}"), manager);
        assertEquals("[t0k o1 7776000, error -1]", results.toString());
    }

    @Test
    public void sharesAnswerAsOnAPhoneWithoutWeChatOrQQ() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlutterEngine engine = new FlutterEngine(activity, FlutterLoader.getInstance(), new FlutterJNI(), null, false);
        new SharePlugin(new ShimPluginRegistry(engine), "yimi.share.flutter.bridge").attach();
        Map<String, Object> args = new HashMap<>();
        args.put("title", "t");
        args.put("content", "c");
        args.put("iconUrl", "http://127.0.0.1:18080/files/none");
        args.put("linkUrl", "http://127.0.0.1:18080/page.html");
        // Type 1 goes to shareByWX, 3 and 4 go to shareByQQ, and each should answer errcode 1.
        for (int type : new int[] {1, 3, 4}) {
            args.put("type", type);
            engine.getDartExecutor().send("yimi.share.flutter.bridge", new MethodCall(type == 1 ? "shareByWX" : "shareByQQ", args),
                    new MethodChannel.Result() {
                        // Success results are maps, and only their errcode is recorded.
                        public void success(Object result) { results.add(String.valueOf(((Map<?, ?>) result).get("errcode"))); }
                        public void error(String code, String message, Object details) { results.add(code); }
                        public void notImplemented() { results.add("none"); }
                    });
        }
        // One idle after all three sends delivers the replies, recorded in the order they were
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1, 1, 1]", results.toString());
    }
}

/*
 * Feeds QQ, Weibo and WeChat share outcomes into ShareDispatcher and checks what its observers
 * get, flattened to platform/code/extra strings. QQ outcomes arrive as activity results, Weibo
 * outcomes as intents and WeChat outcomes as response objects. The main looper is run 300 ms ahead
 * before the results are read. The observer is removed in tearDown so that results from one test
 * do not reach the next.
 */
package com.wellara.share.result;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;
import com.wellara.share.ShareManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareDispatcherTest {
    private final List<String> results = new ArrayList<>();
    /**
     * e.g. a QQ success becomes 0/0/{"ret":0}: platform 0, code 0 and the raw response as extra.
     */
    private final Observer observer = (o, arg) -> {
        ShareResult r = (ShareResult) arg;
        results.add(r.platform + "/" + r.code + "/" + r.extra);
    };

    @Before
    public void setUp() {
        ShareManager.init(null);
        ShareDispatcher.addObserver(observer);
    }

    @After
    public void tearDown() {
        ShareDispatcher.deleteObserver(observer);
    }

    private static SendMessageToWX.Resp wechat(String transaction, int code) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = transaction;
        resp.errCode = code;
        resp.errStr = "err";
        return resp;
    }

    @Test
    public void qqWeiboAndWechatSuccessReachTheObserver() {
        // Request code 10103 with a KEY_RESPONSE extra counts as a QQ success, and the raw
        // response string becomes the extra.
        ShareDispatcher.handleActivityResult(10103, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"ret\":0}"));
        ShareDispatcher.handleIntent(new Intent().putExtra(WbShareHandler.EXTRA_RESULT, WbShareHandler.RESULT_OK));
        // A transaction in the ik-wechat-share form counts as a share; login-1 in the next test
        // publishes nothing.
        ShareDispatcher.handleWechatResponse(wechat("ik-wechat-share-1-1", BaseResp.ErrCode.ERR_OK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(List.of("0/0/{\"ret\":0}", "5/0/分享成功", "3/0/分享成功"), results);
    }

    @Test
    public void cancelAndErrorCodesAndForeignResults() {
        // A cancel on 10104 gives QQ code 8194 with its cancel message and needs no intent.
        ShareDispatcher.handleActivityResult(10104, Activity.RESULT_CANCELED, null);
        // An error code in the extras gives 8195, with the error message as extra.
        ShareDispatcher.handleActivityResult(10103, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_ERROR_CODE, -6).putExtra(Tencent.KEY_ERROR_MSG, "bad"));
        // Another request code, and an intent that carries no Weibo outcome: nothing is published.
        ShareDispatcher.handleActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("x", 1));
        // This one call publishes two results: the QQ cancel for 10103 and, from its extra, the
        // Weibo failure 12290.
        ShareDispatcher.handleActivityResult(10103, Activity.RESULT_CANCELED,
                new Intent().putExtra(WbShareHandler.EXTRA_RESULT, WbShareHandler.RESULT_FAIL));
        // A Weibo cancel gives 12289.
        ShareDispatcher.handleIntent(new Intent().putExtra(WbShareHandler.EXTRA_RESULT, WbShareHandler.RESULT_CANCEL));
        // A user cancel gives WeChat 4100, and a send failure gives 4101 with the response's
        // errStr as extra.
        ShareDispatcher.handleWechatResponse(wechat("ik-wechat-share-2", BaseResp.ErrCode.ERR_USER_CANCEL));
        ShareDispatcher.handleWechatResponse(wechat("ik-wechat-share-3", BaseResp.ErrCode.ERR_SENT_FAILED));
        // Neither login-1 nor a null response publishes anything, so nine calls yield seven
        // results.
        ShareDispatcher.handleWechatResponse(wechat("login-1", BaseResp.ErrCode.ERR_OK));
        ShareDispatcher.handleWechatResponse(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(List.of("0/8194/用户取消了分享", "0/8195/bad", "0/8194/用户取消了分享", "5/12290/分享失败",
                "5/12289/用户取消分享", "3/4100/用户取消分享", "3/4101/err"), results);
    }
}

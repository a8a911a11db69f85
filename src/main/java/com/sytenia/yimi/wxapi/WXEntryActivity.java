/*
 * Receives WeChat's callback intents and lets the WeChat API parse them into requests or
 * responses. Each response becomes an event on the default EventBus, and then the activity closes
 * itself. Every path through handle, onReq and onResp ends in finish. WXPayEntryActivity reuses
 * the same intent handling with its own onResp.
 */
package com.sytenia.yimi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sytenia.yimi.thirdpart.weixin.bean.WxLoginEvent;
import com.sytenia.yimi.thirdpart.weixin.bean.WxShareEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat opens this activity with its answer to a sign-in or share request; the answer goes out on
 * the default EventBus as WxLoginEvent or WxShareEvent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    protected IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent matches the callback being handled now.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // handleIntent returns false when the WeChat API cannot parse the intent, and then the
        // activity is closed at once.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not acted on; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Sign-in answers carry the SendAuth fields; every other response type is reported as a
        // share result.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            WxLoginEvent event = new WxLoginEvent();
            event.errorCode = resp.errCode;
            event.errorMsg = resp.errStr;
            // If building the JSON fails, event.json stays unset, but the event is still posted
            // with its error code and message.
            try {
                event.json = new JSONObject().put("code", auth.code).put("state", auth.state)
                        .put("lang", auth.lang).put("country", auth.country).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(event);
        } else {
            WxShareEvent event = new WxShareEvent();
            event.errorCode = resp.errCode;
            event.errorMsg = resp.errStr;
            EventBus.getDefault().post(event);
        }
        finish();
    }
}

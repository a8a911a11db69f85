/*
 * Reuses the parent's intent handling and replaces onResp, so every response, whatever its type,
 * is posted as a payment event.
 */
package com.sytenia.yimi.wxapi;

import android.os.Bundle;

import com.sytenia.yimi.thirdpart.weixin.bean.WxPayEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import de.greenrobot.event.EventBus;

/**
 * WeChat opens this activity with its answer to a pay request; the answer goes out on the default
 * EventBus as WxPayEvent.
 */
public class WXPayEntryActivity extends WXEntryActivity {
    @Override
    public void onResp(BaseResp resp) {
        WxPayEvent event = new WxPayEvent();
        event.errorCode = resp.errCode;
        event.errorMsg = resp.errStr;
        event.bundle = new Bundle();
        // toBundle copies the response's fields, so subscribers can read values that errorCode and
        // errorMsg do not carry.
        resp.toBundle(event.bundle);
        EventBus.getDefault().post(event);
        finish();
    }
}

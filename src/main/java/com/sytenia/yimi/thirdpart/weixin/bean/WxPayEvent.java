/*
 * Carries a pay result: an error code, a message and the raw response bundle.
 */
package com.sytenia.yimi.thirdpart.weixin.bean;

import android.os.Bundle;

/**
 * WeChat's answer to a pay request; bundle holds the whole response.
 */
public class WxPayEvent {
    public int errorCode;
    public String errorMsg;
    public Bundle bundle;
}

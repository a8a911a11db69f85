/*
 * Carries a sign-in result as errorCode, errorMsg and json; toString prints all three for logging.
 */
package com.sytenia.yimi.thirdpart.weixin.bean;

/**
 * WeChat's answer to a sign-in request; json holds the code WeChat returned.
 */
public class WxLoginEvent {
    public int errorCode;
    public String errorMsg;
    public String json;

    @Override
    public String toString() {
        return "WxLoginEvent{errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", json=" + json + "}";
    }
}

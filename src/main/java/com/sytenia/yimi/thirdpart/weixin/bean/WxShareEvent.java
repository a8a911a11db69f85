/*
 * Carries a share result as a code and a message; toString prints both for logs.
 */
package com.sytenia.yimi.thirdpart.weixin.bean;

/**
 * WeChat's answer to a share request.
 */
public class WxShareEvent {
    public int errorCode;
    public String errorMsg;

    @Override
    public String toString() {
        return "WxShareEvent{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }
}

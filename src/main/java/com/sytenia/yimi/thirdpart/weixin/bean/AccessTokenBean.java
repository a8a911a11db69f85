/*
 * Serializable holder for a token reply: the access and refresh tokens, lifetime, openid and
 * scope, or an error code and message instead.
 */
package com.sytenia.yimi.thirdpart.weixin.bean;

import java.io.Serializable;

public class AccessTokenBean implements Serializable {

    public String access_token;
    public long expires_in;
    public String refresh_token;
    public String openid;
    public String scope;

    public String errcode; //当用户不同意授权返回的错误码
    public String errmsg; //当用户不同意授权返回的错误码说明

}

/*
 * Serializable holder for a user-profile reply that also carries the token fields, so one object
 * can hold a profile, a token result or an error code and message.
 */
package com.sytenia.yimi.thirdpart.weixin.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class WxUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * openid : 用户的唯一标识
     * nickname : 用户昵称
     * sex : 用户的性别，值为1时是男性，值为2时是女性，值为0时是未知
     * province : 用户个人资料填写的省份
     * city : 普通用户个人资料填写的城市
     * country : 国家，如中国为CN
     * headimgurl : 用户头像，最后一个数值代表正方形头像大小（有0、46、64、96、132数值可选，0代表640*640正方形头像），用户没有头像时该项为空。若用户更换头像，原有头像URL将失效。
     * privilege : 用户特权信息，json 数组，如微信沃卡用户为（chinaunicom）
     * unionid : 只有在用户将公众号绑定到微信开放平台帐号后，才会出现该字段。
     */

    public String access_token;
    public long expires_in;
    public String refresh_token;

    public String openid;
    public String nickname;
    /**
     * An int that stays 0 when the reply omits it, which the field list above reads as unknown.
     */
    public int sex; //（1为男性，2为女性）
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    /**
     * json 数组
     */
    public ArrayList<String> privilege;
    public String unionid;
    public String errcode;
    public String errmsg;
}

/*
 * Immutable value carrying one share outcome: platform id, response code and extra text. create
 * fixes the code at 0 for success, createWithCode takes any code, and toString renders all three
 * fields for the dispatcher's log line.
 */
package com.wellara.share.result;

public class ShareResult {
    /**
     * 平台
     */
    public final int platform;
    /**
     * 响应码
     */
    public final int code;
    /**
     * 附加信息
     */
    public final String extra;

    public ShareResult(int platform, int code, String extra) {
        this.platform = platform;
        this.code = code;
        this.extra = extra;
    }

    /**
     * 创建一个分享成功回包
     * @param platformId 平台id
     */
    public static ShareResult create(int platformId, String extra) {
        // Code 0 marks success, while the listeners use nonzero codes such as 4100 or 8194 for
        // cancel and failure.
        return new ShareResult(platformId, 0, extra);
    }

    /**
     * 创建一个指定响应码的分享回包
     * @param platformId 平台id
     * @param errCode 响应码
     * @param extra 附加信息
     */
    public static ShareResult createWithCode(int platformId, int errCode, String extra) {
        return new ShareResult(platformId, errCode, extra);
    }

    @Override
    public String toString() {
        return "ShareResult{" +
                "platform=" + platform +
                ", code=" + code +
                ", extra='" + extra + '\'' +
                '}';
    }
}

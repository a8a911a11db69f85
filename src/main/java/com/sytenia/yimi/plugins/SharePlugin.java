/*
 * Shares a web link to WX chat or timeline and to QQ or Qzone for Dart, answering with a map of
 * errcode and msg in which 0 means success. The WX path loads the icon as a 50x50 bitmap, builds a
 * webpage message and replies from the WXShare callback. The QQ path fills a Bundle, starts the
 * Tencent share on the UI thread and keeps its listener in shareListener. onActivityResult routes
 * the SDK's result back to that listener, which replies and then clears it.
 */
package com.sytenia.yimi.plugins;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;

import com.sytenia.yimi.thirdpart.weixin.WXShare;
import com.quavatro.cyvozo.mechanism.image.ImageHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SharePlugin
 */

public class SharePlugin extends BaseFlutterPlugin {

    /**
     * Starts at a random value from 0 to 2^30 - 2 and is incremented once per transaction id; the
     * atomic counter gives concurrent calls distinct numbers.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger(new Random().nextInt((1 << 30) - 1));

    public SharePlugin(ShimPluginRegistry registry, String name) {
        super(registry, name);
        addMethodHandler("shareByWX", (call, result) -> shareByWX(call, result));
        addMethodHandler("shareByQQ", (call, result) -> shareByQQ(call, result));
    }

    /**
     * Every reply in this plugin goes through this map, for example {"errcode": 0, "msg": ...}.
     */
    private Map buildResult(Integer code, String msg){
        Map map = new HashMap();
        map.put("errcode", code);
        map.put("msg", msg);
        return map;
    }

    /**
     * 微信分享到聊天/朋友圈
     *
     *@param call
     * @param result
     */
    private void shareByWX(MethodCall call, MethodChannel.Result result){
        // Null arguments answer errcode 1 without touching the SDK.
        if (call != null && call.arguments != null){
            String title = call.argument("title");
            String content = call.argument("content");
            String iconUrl = call.argument("iconUrl");
            String linkUrl = call.argument("linkUrl");
            Integer type = call.argument("type");
            if (registrar.activity() != null){
                WXShare wxShare = new WXShare(registrar.activity());
                // When WX is not installed the call answers errcode 1 before any image is loaded.
                if (!wxShare.isWxInstalled()){
                    result.success(buildResult(1, "用户未安装微信"));
                    return;
                }
                // The icon must be loaded first because the message carries it as thumbnail bytes;
                // a failed load answers errcode 1.
                ImageHelper.load(iconUrl, 50,50, new ImageHelper.ImageCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (bitmap != null){
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = linkUrl;
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = title;
                            msg.description = content;
                            msg.thumbData = ImageHelper.compressToBytes(bitmap);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = generateTransactionId();
                            req.message = msg;
                            // type 1 targets a chat session and type 2 the timeline; any other
                            // value leaves scene unset.
                            if (type == 1){
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                            } else if (type == 2){
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            }
                            // Both callbacks release the WXShare before replying; an error passes
                            // the SDK's code and message through.
                            wxShare.share(new WXShare.ShareCallback() {
                                @Override
                                public void onError(int code, String msg) {
                                    wxShare.release();
                                    result.success(buildResult(code, msg));
                                }

                                @Override
                                public void onSuccess() {
                                    wxShare.release();
                                    result.success(buildResult(0, "分享成功"));
                                }
                            }, req);
                        } else {
                            result.success(buildResult(1, "图片下载出错"));
                        }

                    }
                });

            } else {
                result.success(buildResult(1, "界面已销毁"));
            }
        } else {
            result.success(buildResult(1, "参数为空"));
        }
    }

    public static String generateTransactionId() {
        // Example: an uptime of 123456 ms with the counter at 42 gives
        // "ik-wechat-share-123456-42".
        return "ik-wechat-share-" + SystemClock.elapsedRealtime() + "-" + requestCounter.incrementAndGet();
    }

    /**
     * Listener of the QQ share in progress, null when none is pending, so onActivityResult only
     * forwards while a share is waiting.
     */
    IUiListener shareListener;
    /**
     * 分享到QQ
     *
     *@param call
     * @param result
     */
    private void shareByQQ(MethodCall call, MethodChannel.Result result){
        if (call != null && call.arguments != null){
            String title = call.argument("title");
            String content = call.argument("content");
            String iconUrl = call.argument("iconUrl");
            String linkUrl = call.argument("linkUrl");
            Integer type = call.argument("type");
            if (registrar.activity() != null){
                final Bundle params = new Bundle();
                // type 3 (QQ) takes imageUrl as a single string, while type 4 (Qzone) takes it as
                // a string list; other types leave the bundle empty.
                if(type == 3) {//分享到QQ
                    params.putInt("req_type", 1);
                    params.putString("title", title);// 标题
                    params.putString("summary", content);// 内容
                    params.putString("targetUrl", linkUrl);// 内容地址
                    ArrayList<String> authList = new ArrayList<>();
                    authList.add(iconUrl);
                    params.putString("imageUrl", iconUrl);// 网络图片地址
                }else if (type == 4){//分享到QZone
                    params.putInt("req_type", 1);
                    params.putString("title", title); // 标题
                    params.putString("summary", content);  // 摘要
                    params.putString("targetUrl", linkUrl);  // 内容地址
                    ArrayList<String> urlList = new ArrayList<String>();
                    urlList.add(iconUrl);
                    params.putStringArrayList("imageUrl", urlList); // 图片地址
                }
                // A Tencent instance is created for each share call.
                final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", registrar.activity());
                registrar.activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        shareListener = new IUiListener() {
                            @Override
                            public void onComplete(Object response) {
                                result.success(buildResult(0, "分享成功"));
                                shareListener = null;
                            }

                            @Override
                            public void onCancel() {
                                // A cancel is answered like a completed share, with errcode 0.
                                result.success(buildResult(0, "分享成功"));
                                shareListener = null;
                            }

                            @Override
                            public void onError(UiError e) {
                                result.success(buildResult(1, e.errorMessage));
                                shareListener = null;
                            }
                        };
                        if(type == 3) {//分享到QQ
                            tencent.shareToQQ(registrar.activity(), params, shareListener);
                        }else if (type == 4){//分享到QZone
                            tencent.shareToQzone(registrar.activity(), params, shareListener);
                        } else {
                            // An unknown type goes through the listener's error path, answering
                            // errcode 1 with "unknown share type" and the value.
                            shareListener.onError(new UiError(1, "unknown share type " + type, null));
                        }
                    }
                });
            } else {
                result.success(buildResult(1, "界面已销毁"));
            }
        } else {
            result.success(buildResult(1, "参数为空"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ and Qzone share request codes
        if (shareListener != null && (requestCode == 10103 || requestCode == 10104)){
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }
    }
}

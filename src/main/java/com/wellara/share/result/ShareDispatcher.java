/*
 * Collects share outcomes: the platform listeners call publish, which logs the result and then
 * notifies each registered Observer on the main thread, passing the ShareResult as the argument.
 * The handle methods route incoming activity results, intents and WeChat responses to the matching
 * listener.
 */
package com.wellara.share.result;

import android.content.Intent;

import com.wellara.share.listener.QqShareListener;
import com.wellara.share.listener.WechatShareResultHandler;
import com.wellara.share.listener.WeiboShareListener;
import com.wellara.share.util.ShareLog;
import com.wellara.share.util.ShareUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.Observable;
import java.util.Observer;

public class ShareDispatcher {
    private static final ResultObservable observable = new ResultObservable();

    /**
     * The observer gets each published ShareResult as the argument of update.
     */
    public static void addObserver(Observer observer) {
        observable.addObserver(observer);
    }

    public static void deleteObserver(Observer observer) {
        observable.deleteObserver(observer);
    }

    public static void publish(ShareResult result) {
        ShareLog.info("ShareResult", result.toString());

        // setChanged and notifyObservers run together in one main-thread task; without setChanged
        // first, java.util.Observable notifies nobody.
        ShareUtil.runOnMainThread(() -> {
            observable.setChanged();
            observable.notifyObservers(result);
        });
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        QqShareListener.handleActivityResult(requestCode, resultCode, data);
        // Both listeners see every activity result: QQ filters by request code and Weibo by the
        // presence of extras.
        WeiboShareListener.handleResult(data);
    }

    public static void handleIntent(Intent intent) {
        WeiboShareListener.handleResult(intent);
    }

    public static void handleWechatResponse(BaseResp resp) {
        // A null response is dropped here because handleResponse reads its fields and is marked
        // NonNull.
        if (resp == null) {
            return;
        }

        WechatShareResultHandler.handleResponse(resp);
    }

    /**
     * Observable.setChanged is protected, and this override makes it callable from publish.
     */
    static class ResultObservable extends Observable {
        @Override
        public synchronized void setChanged() {
            super.setChanged();
        }
    }
}

/*
 * Keeps a singleton that turns URLs into cipher-encoded forms through UrlCipher. It picks one of
 * two cipher methods by the volatile encryptEnabled flag. Each convert call, and a RefreshTask run
 * by a PeriodicTimer, passes through a gate that compares the current time in seconds with
 * lastRequestTime, the fetching flag and the model's expiry.
 */
package com.quavatro.cyvozo.mechanism.secret;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.concurrent.timer.PeriodicTask;
import com.quavatro.cyvozo.base.utils.concurrent.timer.PeriodicTimer;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.seven.UrlCipher;

import java.util.concurrent.Callable;

import rx.Observable;

public class SecretManager {
    private SecretDataModel dataModel;
    private long lastRequestTime;
    private PeriodicTimer scheduler;
    private RefreshTask refreshTask ;
    private volatile  boolean encryptEnabled;
    private long lastUpdateTime;
    private boolean fetching;
    private boolean ready;
    private UrlCipher cipher;

    private static class SingletonHolder {
        private static final SecretManager INSTANCE = new SecretManager();
    }

    public static SecretManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SecretManager() {
        lastUpdateTime = 0l;
        fetching = false;
        ready = false;
        cipher = UrlCipher.getInstance();
        initScheduler();
    }

    private void initScheduler() {
        if (scheduler == null) {
            scheduler = new PeriodicTimer();
            refreshTask = new RefreshTask();
            // The task is registered with arguments 0 and 60 000 ms.
            scheduler.schedule(refreshTask, 0, 60 * 1000);
        }
    }

    private class RefreshTask extends PeriodicTask {
        @Override
        public void run() {
            getSecretObservable().subscribe();
        }
    }

    /**
     * The checks run in this order: visitor, a request within the last 5 s, missing model or
     * non-positive expiry, fetch in progress, then expiry. The first two and the fetch check
     * return the lazy result, which reads dataModel only when subscribed. With expiry 300 and
     * lastUpdateTime 1000, a call at second 1290 still returns the result and a call at 1291
     * returns empty.
     */
    private Observable<SecretDataModel> getSecretObservable() {
        Observable<SecretDataModel> result = Observable.fromCallable(new Callable<SecretDataModel>() {
            @Override
            public SecretDataModel call() throws Exception {
                return dataModel;
            }
        });

        long now = System.currentTimeMillis() / 1000l;

        if (UserManager.getInstance().isVisitor()) {
            return result;
        }

        if (now - lastRequestTime <= 5) { // frequency guard
            return result;
        }

        if (dataModel == null || dataModel.expiry <= 0) {
            return emptyObservable();
        }

        if (fetching) { //  requesting
            return result;
        }

        if (now - lastUpdateTime > dataModel.expiry - 10) {
            return emptyObservable();
        }

        return result;
    }

    private Observable<SecretDataModel> emptyObservable() {
        return Observable.empty();
    }

    /**
     * Returns the input URL unchanged when the cipher is null, the URL is null or empty, or the
     * cipher yields an empty string.
     */
    public synchronized String convert(String url) {
        this.getSecretObservable().subscribe();

        String result = "";
        if (cipher != null && !TextUtils.isEmpty(url)) {
            if(this.encryptEnabled){
                result = cipher.encryptUrl(url);
            }else {
                result = cipher.encryptPreUrl(url);
            }

        }
        if (!TextUtils.isEmpty(result))
            return result;

        return url;
    }


}

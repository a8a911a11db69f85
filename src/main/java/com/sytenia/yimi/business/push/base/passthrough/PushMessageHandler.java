/*
 * Handles a raw push message string: it parses the string into a PushModel, reports receipt to the
 * connection SDK for some sources, tracks arrival, and passes the model on for dispatch. Dispatch
 * first drops duplicates by task id on an IO thread, then hands the model to PushDispatcher on the
 * main thread.
 */
package com.sytenia.yimi.business.push.base.passthrough;

import android.support.annotation.NonNull;

import com.sytenia.yimi.business.push.PushTracker;
import com.sytenia.yimi.business.push.business.PushDispatcher;
import com.wellara.conn.core.ConnectionClient;
import com.wellara.conn.core.ConnectionProvider;
import com.quavatro.cyvozo.base.utils.StringUtil;
import com.quavatro.cyvozo.network.utils.StringUtils;
import com.quavatro.cyvozo.json.JsonUtils;
import com.quavatro.cyvozo.mechanism.helper.CrashReportAction1;

import java.util.ArrayList;
import java.util.Collections;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PushMessageHandler {
    /**
     * 解析推送消息，上报到达并分发给业务处理
     */
    public static void handleMessage(String message, String source) {
        // 过滤无效数据
        if (StringUtils.isEmpty(message)) {
            return;
        }

        // Parsing, reporting and arrival tracking run synchronously on the caller's thread, since
        // this chain sets no scheduler; a null parse result skips every step.
        Observable.just(message).map(s -> JsonUtils.fromJson(s, PushModel.class)).doOnNext(new Action1<PushModel>() {
            @Override
            public void call(PushModel model) {
                if (model != null && shouldReport(source)) {
                    //向长链SDK上报服务端推送收到了
                    reportToConnection(source, model);
                }
                if (model != null) {
                    // Arrival is tracked for every parsed model, duplicates included, because
                    // deduplication only happens later in dispatchToBusiness.
                    PushTracker.trackArrive(model, source, "1");
                }
            }
        }).subscribe(new Action1<PushModel>() {
            @Override
            public void call(PushModel model) {
                if (model != null) {
                    dispatchToBusiness(model);
                }
            }
        });
    }

    private static void reportToConnection(String pushType, PushModel model){
        try{
            // Any exception while reporting is swallowed, so a failing connection never stops
            // tracking or dispatch.
            ConnectionClient connection = ConnectionProvider.getClient();
            if (connection != null) {
                ArrayList<String> callbackTaskIdList = new ArrayList<>(Collections.singletonList(model.taskid));
                connection.reportReceived(pushType,callbackTaskIdList);
            }
        } catch (Exception e) {
        }
    }

    private static boolean shouldReport(String pushType){
        // Sources "3" and "4" are not reported to the connection; any other source, such as "1",
        // is.
        return !StringUtil.isEqual(pushType, "3") && !StringUtil.isEqual(pushType, "4");
    }

    private static void dispatchToBusiness(@NonNull PushModel model) {
        // checkAndRecord reads and writes files, so it runs on Schedulers.io(). Only a task id not
        // seen before reaches PushDispatcher on the main thread, and errors go to
        // CrashReportAction1.
        Observable.just(model)
                .subscribeOn(Schedulers.io())
                //通过TaskId过滤掉重复消息
                .filter(value -> value != null && !PushTaskIdCache.checkAndRecord(value.taskid))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pushModel -> {
                    //通过TaskId过滤过的消息进入到业务处理
                    PushDispatcher.getInstance().dispatch(pushModel);
                }, new CrashReportAction1("推送消息处理器 PushInfoManager"));
    }
}

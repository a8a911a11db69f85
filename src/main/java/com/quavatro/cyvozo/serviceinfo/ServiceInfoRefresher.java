/*
 * Runs ServiceInfoManager.refresh on the computation scheduler, first with no delay and then every
 * ten minutes, and also offers an on-demand refresh.
 */
package com.quavatro.cyvozo.serviceinfo;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;

import java.util.concurrent.TimeUnit;

/**
 * 服务配置信息定时更新器
 */
class ServiceInfoRefresher {

    private final ServiceInfoManager manager;

    ServiceInfoRefresher(ServiceInfoManager manager) {
        this.manager = manager;
    }

    void start() {
        RxExecutors.Computation.schedulePeriodically(new rx.functions.Action0() {
            @Override
            public void call() {
                manager.refresh();
            }
        }, 0, 10, TimeUnit.MINUTES);
    }

    /**
     * Does nothing; periodic refreshes that have started keep running.
     */
    void stop() {
        //NOP
    }

    void refresh() {
        manager.refresh();
    }
}

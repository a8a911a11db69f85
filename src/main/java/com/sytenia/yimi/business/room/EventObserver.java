/*
 * Adapts java.util.Observer to EventCenter: update unpacks an EventCenter.Event into its name and
 * payload for onEvent and ignores any other argument type.
 */
package com.sytenia.yimi.business.room;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 事件观察者
 */
public abstract class EventObserver implements Observer {
    @Override
    public final void update(Observable o, Object arg) {
        if (arg instanceof EventCenter.Event) {
            EventCenter.Event event = (EventCenter.Event) arg;
            onEvent(event.name, event.payload);
        }
    }

    /**
     * 事件回调
     *
     * @param name 事件名
     * @param json 事件负载
     */
    public abstract void onEvent(String name, JSONObject json);
}

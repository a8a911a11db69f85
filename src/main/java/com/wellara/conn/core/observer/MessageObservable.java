/*
 * Fans out parsed messages. dispatch parses a packet's text, and notifyMessage delivers the object
 * first to the typed observers and then to plain Observers.
 */
package com.wellara.conn.core.observer;

import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.utils.Logger;

import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each JSON message to its registered MessageObservers, then to its java.util observers.
 */
public class MessageObservable extends Observable {
    /**
     * Copy-on-write, so registering during a notification neither throws nor changes the pass
     * already under way.
     */
    private final List<MessageObserver> observers = new CopyOnWriteArrayList<>();

    public void register(MessageObserver observer) {
        observers.add(observer);
    }

    /** Notifies the message's text, a JSON object. */
    public void dispatch(InkeProtocol msg) {
        try {
            notifyMessage(new JSONObject(msg.text));
        } catch (JSONException e) {
            // A text that does not parse is logged and reaches no observer.
            Logger.error("MessageObservable", "not a json message: " + msg, e);
        }
    }

    public void notifyMessage(JSONObject json) {
        for (MessageObserver observer : observers) {
            observer.onMessage(json);
        }
        // Observable.notifyObservers does nothing unless the changed flag is set, and it clears
        // the flag again after notifying.
        setChanged();
        notifyObservers(json);
    }
}

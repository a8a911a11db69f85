/*
 * Routes integer-keyed messages to registered listeners, either on the main thread or on one
 * background worker thread. post wraps the arguments in a Message for a main-looper handler, whose
 * handleMessage calls dispatch. dispatch calls foreground (direct) listeners at once and queues a
 * copy of each other registration, carrying the arguments, onto pending. The worker drains pending
 * in order, waits on lock when the queue is empty, and is woken by dispatch after each enqueue.
 */
package com.quavatro.cyvozo.mechanism.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.concurrent.ThreadSetup;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

/**
 * 消息分发器
 */
@Deprecated
public class MessageDispatcher {
    private static MessageDispatcher instance = null;

    /**
     * Bound to the main looper, so dispatch and every foreground callback run on the main thread,
     * whichever thread called post.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MessageDispatcher.getInstance().dispatch(msg.what, msg.arg1, msg.arg2, msg.obj);
        }
    };

    private final Map<Integer, ArrayList<Registration>> listeners = new Hashtable();

    private final LinkedList<Registration> pending = new LinkedList();

    private final Object lock = new Object();

    public static synchronized MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    private MessageDispatcher() {
        // The thread field is already set here because instance field initializers run before the
        // constructor body. Priority 3 is below the normal priority of 5.
        thread.setPriority(3);
        synchronized (thread) {
            if (!thread.isAlive())
                thread.start();
        }
    }

    public void post(int what, int arg1, int arg2, Object payload) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = payload;
        handler.sendMessage(msg);
    }

    private final Thread thread = new Thread("DistributeThread") {
        @Override
        public void run() {
            ThreadSetup.prepare();
            try {
                while (true) {
                    if (!pending.isEmpty()) {
                        Registration reg = null;
                        synchronized (pending) {
                            reg = pending.getFirst();
                            pending.removeFirst();
                        }
                        try {
                            // A listener's exception is printed and swallowed, so the loop keeps
                            // serving later messages.
                            reg.getListener().onMessage(reg.getWhat(), reg.getArg1(), reg.getArg2(), reg.getPayload());
                        } catch (Throwable e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        // Clears the delivered copy's payload so the queue entry no longer holds a
                        // reference to it.
                        reg.setPayload(null);
                    } else {
                        synchronized (lock) {
                            // Rechecking under lock avoids a missed wake-up: dispatch notifies
                            // while holding lock, so an item added after this check can only
                            // notify once wait has released the lock.
                            if (pending.isEmpty()) {
                                lock.wait();
                            }
                        }
                    }
                }

            } catch (InterruptedException e) {
                // An interrupt ends the loop and with it the worker thread.
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    /**
     * 监听器注册
     *
     * @param msgID    消息ID
     * @param listener 监听器
     * @param foreground 是否在前台线程中执行
     * @return 已注册过时返回false
     */
    public boolean addListener(int msgID, MessageListener listener, boolean foreground) {
        // A registration duplicates another when it has the same id and the same listener object.
        // The foreground flag is not compared, so registering again with a different flag returns
        // false and keeps the first mode.
        Registration listen = new Registration(msgID, listener, foreground);

        ArrayList<Registration> list = listeners.get(msgID);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Registration element = list.get(i);
                if (listen.matches(element))
                    return false;
            }
            list.add(listen);
        } else {
            list = new ArrayList<Registration>();
            list.add(listen);
            listeners.put(msgID, list);
        }
        return true;
    }

    /**
     * Defaults to foreground delivery on the main thread.
     */
    public boolean addListener(int msgID, MessageListener listener) {
        return addListener(msgID, listener, true);
    }

    /**
     * 移除监听器
     *
     * @param msgID    消息ID
     * @param listener 监听器
     */
    public void removeListener(int msgID, MessageListener listener) {
        ArrayList<Registration> list = listeners.get(msgID);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Registration element = list.get(i);
                // Matches by listener identity and removes only the first match; nothing happens
                // when the pair is not registered.
                if (element.getWhat() == msgID && element.getListener() == listener) {
                    list.remove(i);
                    return;
                }
            }

        }
    }

    /**
     * 分发实现
     */
    private void dispatch(int msgID, int arg1, int arg2, Object payload) {
        if (listeners == null)
            return;

        ArrayList<Registration> list = listeners.get(msgID);
        if (list == null)
            return;

        int count = list.size();
        // Works on a copy, so listeners added or removed inside a callback only affect later
        // messages.
        ArrayList<Registration> targetList = new ArrayList<Registration>();
        for (int i = 0; i < count; i++) {
            Registration listen = list.get(i);
            if (listen.getWhat() == msgID) {
                targetList.add(listen);
            }
        }

        for (Registration listen : targetList) {
            if (listen.getWhat() != msgID) {
                continue;
            }

            if (listen.isDirect()) {
                try {
                    listen.getListener().onMessage(msgID, arg1, arg2, payload);
                } catch (Throwable e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else {
                // A fresh copy per delivery keeps each queued message's arguments and payload
                // apart from the stored registration and from other pending deliveries.
                Registration reg = new Registration(listen.getWhat(), listen.getListener(), listen.isDirect());
                reg.arg1 = arg1;
                reg.arg2 = arg2;
                reg.setPayload(payload);


                synchronized (pending) {
                    pending.add(reg);
                }

                try {
                    synchronized (lock) {
                        lock.notify();
                    }
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * One listener's subscription to one id; a copy queued for the worker also carries that
     * message's arguments and payload.
     */
    private class Registration {
        private int what = 0;
        private int arg1 = 0;
        private int arg2 = 0;
        private MessageListener listener = null;
        private boolean direct = false;
        private Object payload = null;

        public Registration(int what, MessageListener listener, boolean direct) {
            this.what = what;
            this.listener = listener;
            this.direct = direct;
        }

        public int getWhat() {
            return what;
        }

        public int getArg1() {
            return arg1;
        }

        public int getArg2() {
            return arg2;
        }

        public MessageListener getListener() {
            return listener;
        }

        public boolean isDirect() {
            return direct;
        }

        private void setPayload(Object payload) {
            this.payload = payload;
        }

        private Object getPayload() {
            return payload;
        }

        public boolean matches(Registration another) {
            return another.getWhat() == this.what && another.getListener() == this.listener;
        }
    }

}

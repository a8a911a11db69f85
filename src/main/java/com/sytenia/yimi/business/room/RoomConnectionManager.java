/*
 * Holds the single current room and sends room messages over the user connection. enterRoom sets
 * EventCenter's live id, makes sure a user connection exists, joins the room, starts a sync, and
 * only then publishes the instance. exitRoom leaves the room and clears both the instance and the
 * live id. Outgoing payloads get the room id as liveid and go through the current UaConnection,
 * with timed retries when an ack is requested.
 */
package com.sytenia.yimi.business.room;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import bolts.Task;

import com.sytenia.yimi.conn.init.ConnEventListeners;
import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.utils.Logger;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.extend.request.ConnRequest;
import com.wellara.conn.extend.request.ErrorCallback;
import com.wellara.conn.client.ConnContext;
import com.wellara.conn.room.RoomConnector;
import com.wellara.conn.ua.UaConnection;
import com.wellara.conn.user.UserConnManager;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.helper.AssertHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomConnectionManager {
    public final String roomId;
    public final int uid;
    public final int channel;

    private static RoomConnectionManager instance;

    private RoomConnectionManager(String roomId, int uid, int channel) {
        this.roomId = roomId;
        this.uid = uid;
        this.channel = channel;
    }

    private JSONObject attachLiveId(JSONObject payload) {
        try {
            // JSONObject.put returns the same object, so the caller's payload is modified in
            // place. If put throws, the payload is sent without a liveid.
            return payload.put("liveid", this.roomId);
        } catch (JSONException e) {
        }

        return payload;
    }

    static RoomConnectionManager getInstance() {
        return instance;
    }

    public static void enterRoom(String lid, int uid, int ch) {
        AppLogger.info("flutter", "JAVA RoomConnectionManager enterRoom uid=" + uid);
        EventCenter.getInstance().setLiveId(lid);
        RoomConnectionManager connectionMgr = new RoomConnectionManager(lid, uid, ch);
        connectionMgr.ensureConnection();
        connectionMgr.connectRoom();
        // The instance is assigned only after join and sync have started, so a sendWithCallback
        // before this point is reported as not in room.
        instance = connectionMgr;
    }

    private void connectRoom() {
        ConnEventListeners.markConnectTime();
        RoomConnector.join(UInt32.of(UserManager.getInstance().getUid()), roomId, this.channel);
        this.sendSyncWithRetry(0);
    }

    private void sendSyncWithRetry(int retryTimes) {
        // At most three attempts: sends 0, 1 and 2 each schedule the next 200 ms after a failure.
        // A failure at 2 schedules attempt 3, which returns without sending.
        if (retryTimes < 3) {
            ConnContext ctx = RoomConnector.getContext();
            AssertHelper.assertTrue(ctx != null);
            assert ctx != null;

            ctx.sendSync(new InkeConnection.Callback() {
                @Override
                public void onSuccess() {
                    AppLogger.info("[sa sync] 发送sync消息成功 " + retryTimes);
                }

                @Override
                public void onFailure(int code, @Nullable Throwable err) {
                    Task.delay(200L).continueWith(task -> {
                        sendSyncWithRetry(retryTimes + 1);
                        return null;
                    });
                }
            });
        }
    }

    private void ensureConnection() {
        int uid = UserManager.getInstance().getUid();
        // Starts a user connection only when none exists; an existing connection is left as is.
        if (UserConnManager.current() == null) {
            AppLogger.info("flutter", "JAVA RoomConnectionManager UaManager conn is null . start conn " + uid);
            UserConnManager.connect(UInt32.of(uid), true);
        }
    }

    /**
     * 退出房间
     */
    public static void exitRoom(String lid) {
        // Does nothing if no room was ever entered. The instance is cleared, so later sends are
        // dropped and that room's messages no longer pass the filter.
        if (instance != null) {
            instance.disconnectRoom(lid);
            instance = null;
            EventCenter.getInstance().setLiveId("");
        }
    }

    private void disconnectRoom(String lid) {
        RoomConnector.leave();
    }

    public static void sendWithCallback(UInt16 cmd, JSONObject payload, boolean withAck) {
        RoomConnectionManager connectionMgr = getInstance();
        if (connectionMgr == null) {
            AppLogger.info("RoomConnectionManager.sendWithCallback() not in room, send fail. cmd: %s", cmd);
        } else {
            connectionMgr.sendWithRetry(cmd, payload, withAck);
        }
    }

    /**
     * @param withAck 发送失败时是否重试
     */
    private void sendWithRetry(UInt16 cmd, JSONObject payload, final boolean withAck) {
        // One counter per message, shared by every resend of it, so the retry limit counts all
        // failures of that request.
        final AtomicInteger counter = new AtomicInteger(0);
        final ConnRequest request = ConnRequest.create(cmd, this.attachLiveId(payload)).build();

        request.listener = new ErrorCallback() {
            @Override
            public void onError(int code, @Nullable Throwable th) {
                // -1 is what dispatchSend reports when no user connection exists, so a reconnect
                // starts before any retry. A failed send arrives as -2 and does not reconnect.
                if (code == -1) {
                    ensureConnection();
                }
                // Retries while fewer failures than request.timeoutSec have occurred. With
                // timeoutSec 3, the first three failures each schedule a resend and the fourth is
                // dropped. Without withAck nothing is retried. The delay passed to the scheduler
                // is request.priority seconds.
                if (withAck && counter.getAndIncrement() < request.timeoutSec) {
                    Log.i("SendEx", "RoomConnection send retry. times: " + counter.get() + " msg:" + request.tag);
                    ConnectionManager.getScheduler().schedule(() -> {
                        dispatchSend(request);
                    }, request.priority, TimeUnit.SECONDS);
                }
            }
        };

        this.dispatchSend(request);
    }

    private void dispatchSend(final ConnRequest request) {
        UaConnection sender = UserConnManager.current();
        if (sender == null) {
            // With no connection, the listener is called synchronously with -1. That starts
            // ensureConnection and, when withAck is set, a delayed resend.
            request.listener.onError(-1, null);

        } else {
            sender.sendObject(request.cmd, request.payload, new InkeConnection.Callback() {
                @Override
                public void onSuccess() {
                    Logger.info("SendEx", "发送成功, msg: " + request.tag);
                }

                @Override
                public void onFailure(int code, @Nullable Throwable err) {
                    Logger.info("SendEx", "发送失败, code: " + code + "msg: " + request.tag + " case: " + err);
                    // Every send failure is reported as -2 whatever the underlying code was, so it
                    // can retry but never triggers ensureConnection.
                    request.listener.onError(-2, err);
                }
            });
        }
    }

    /**
     * Builds the b object of a room command: id is added only when uid is non-empty, and ev is
     * always added.
     */
    public static JSONObject buildEventJson(String uid, String event) {
        JSONObject param = new JSONObject();
        try {
            if (!TextUtils.isEmpty(uid)) {
                param.put("id", uid);
            }
            param.put("ev", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }
}

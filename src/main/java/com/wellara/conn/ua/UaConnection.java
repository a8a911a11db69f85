/*
 * Runs the user connection on top of InkeConnection. createSession stores the address that login
 * later signs. On each active channel, the handshake, when enabled, fetches and saves the server
 * key and then logs in. A successful login sets the gid and starts a fixed-rate heartbeat, which
 * stops when the channel goes inactive or the connection is cleaned up. reportReceived
 * acknowledges push messages over the same channel.
 */
package com.wellara.conn.ua;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.ConnectionClient;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.codec.MessageBodyDecoder;
import com.wellara.conn.core.codec.MessageEncryptHandler;
import com.wellara.conn.core.constant.Commands;
import com.wellara.conn.core.constant.Versions;
import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.conn.core.protocol.auth.AuthInfo;
import com.wellara.conn.core.rescode.RescodeTypes;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.utils.CodecUtils;
import com.wellara.conn.core.utils.Logger;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's connection: on each new channel it does the handshake (when supported), logs in, then
 * sends heartbeats; every other message goes to UaDispatcher as JSON.
 */
public class UaConnection extends InkeConnection implements ConnectionClient {
    /** The receipt for arrived push messages. */
    private static final UInt16 PUSH_RECEIVED = UInt16.of(0x1006);

    /**
     * Shared callback for sends whose result is not awaited: success is ignored and failures are
     * only logged.
     */
    private static final Callback LOG_FAILURE = new Callback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int code, Throwable cause) {
            Logger.error("UaConnection", "send failed: " + code, cause);
        }
    };

    private final boolean supportHandshake;
    /**
     * Written by createSession and read by login; String.valueOf turns a null address into the
     * text null.
     */
    private volatile ConnAddress address;
    /**
     * The pending heartbeat task, touched only inside the synchronized start and stop methods.
     */
    private volatile ScheduledFuture<?> heartbeat;

    protected UaConnection(UInt32 uid, boolean supportHandshake) {
        super(uid, Versions.DEFAULT);
        this.supportHandshake = supportHandshake;
    }

    public static UaConnection create(UInt32 uid, boolean supportHandshake) {
        return new UaConnection(uid, supportHandshake);
    }

    @Override
    public ConnAddress createSession() {
        address = ConnectionManager.getUaCache();
        return address;
    }

    @Override
    protected void addOutboundHandlers(ChannelPipeline pipeline) {
        // Without a handshake no key is handed out, so bodies go as they are.
        if (supportHandshake) {
            // Outgoing bodies are encrypted through the RSA manager's encrypt method.
            pipeline.addLast("inke-encrypt", new MessageEncryptHandler(this, ConnectionManager.getRsaManager()::encrypt));
        }
    }

    @Override
    protected void addInboundHandlers(ChannelPipeline pipeline) {
        pipeline.addLast("inke-decompress", new MessageBodyDecoder(this));
    }

    @Override
    protected void onChannelActive(ChannelHandlerContext chn) {
        super.onChannelActive(chn);
        if (supportHandshake) {
            // Sends the id of the key saved so far; the handshake answer handled in receive may
            // replace that key.
            sendCommand(Commands.HANDSHAKE, "rsa_id", ConnectionManager.getRsaManager().getRsaKey().publicId);
        } else {
            login();
        }
    }

    private void login() {
        // The sign covers the address text, the user id as an unsigned long, and the current time
        // in milliseconds as text.
        String sign = ConnectionManager.sign(new AuthInfo(String.valueOf(address), getUserId().toUnsignedLong(),
                String.valueOf(CodecUtils.now())));
        try {
            // The body is {"sign":...,"info":...}, with ConnectionManager's raw info.
            sendObject(Commands.LOGIN, new JSONObject().put("sign", sign).put("info", ConnectionManager.getRawInfo()), LOG_FAILURE);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void sendCommand(UInt16 cmd, String key, Object value) {
        try {
            sendObject(cmd, new JSONObject().put(key, value), LOG_FAILURE);
        } catch (JSONException e) {
            // JSON errors become IllegalStateException, so callers see no checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void reportReceived(String pushType, ArrayList<String> taskIds) {
        try {
            // Sends {"type":pushType,"taskids":[...]} under PUSH_RECEIVED, with the task ids in
            // list order.
            sendObject(PUSH_RECEIVED, new JSONObject().put("type", pushType).put("taskids", new JSONArray(taskIds)), LOG_FAILURE);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void receive(InkeProtocol msg) {
        super.receive(msg);
        // Heartbeat answers are dropped after the base handling.
        if (Commands.HEARTBEAT.equals(msg.cmd)) {
            return;
        }
        // Only handshake and login answers are handled here; every other command goes to
        // UaDispatcher whatever its rescode.
        if (!Commands.HANDSHAKE.equals(msg.cmd) && !Commands.LOGIN.equals(msg.cmd)) {
            UaDispatcher.getInstance().dispatch(msg);
        } else if (!RescodeTypes.SUCCESS.equals(msg.rescode)) {
            // A refused handshake or login is only logged, so no login or heartbeat follows.
            Logger.error("UaConnection", "refused: " + msg);
        } else {
            try {
                // Handshake and login answers are read from the raw body, not from text.
                JSONObject answer = new JSONObject(CodecUtils.bytesToString(msg.body));
                if (Commands.HANDSHAKE.equals(msg.cmd)) {
                    // A missing rsa_id or rsa_key throws JSONException, which is logged below, and
                    // no login is sent.
                    ConnectionManager.getRsaManager().saveRsaKey(new RsaKey(answer.getInt("rsa_id"), answer.getString("rsa_key")));
                    login();
                } else {
                    // optString does not throw when gid is absent, so the heartbeat still starts.
                    setGid(answer.optString("gid"));
                    startHeartbeat();
                }
            } catch (JSONException e) {
                Logger.error("UaConnection", "bad answer: " + msg, e);
            }
        }
    }

    private synchronized void startHeartbeat() {
        // Cancels any earlier task, so repeated logins never run two heartbeats.
        stopHeartbeat();
        long period = ConnectionManager.getHeartbeatTimeout();
        // The first beat goes out one full period after login, then one every period.
        heartbeat = ConnectionManager.getScheduler().scheduleAtFixedRate(
                () -> send(newPacket(Commands.HEARTBEAT), LOG_FAILURE), period, period, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.cancel(false);
            heartbeat = null;
        }
    }

    @Override
    protected void onChannelInactive() {
        // Stops the beats before the base handling of the closed channel.
        stopHeartbeat();
        super.onChannelInactive();
    }

    @Override
    protected void cleanup() {
        // Stops the heartbeat, so the scheduler keeps no task for a released connection.
        stopHeartbeat();
        super.cleanup();
    }
}

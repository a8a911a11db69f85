/*
 * Fetches messages over HTTP while the long connection is down, acting as a connection listener. A
 * failed connect or a ConnectEvent schedules a first attempt after 4 seconds. Each attempt encodes
 * a request from the connection, posts it to the server resolved for the current slot, and
 * dispatches the decoded frames that pass the filter. It then polls again after 200 ms, or after 3
 * seconds on an exception. An active channel, shutdown, CancelEvent or DisconnectEvent clears
 * armed and cancels pending tasks.
 */
package com.wellara.conn.extend.sa.backup;

import android.support.annotation.GuardedBy;
import android.text.TextUtils;

import com.wellara.conn.client.ConnContext;
import com.wellara.conn.client.ConnectEvent;
import com.wellara.conn.client.Dispatcher;
import com.wellara.conn.client.DisconnectEvent;
import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.ListenerDispatcher;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.codec.MessageBodyDecoder;
import com.wellara.conn.core.codec.ProtocolDecoder;
import com.wellara.conn.core.codec.ProtocolEncoder;
import com.wellara.conn.core.handler.event.CancelEvent;
import com.wellara.conn.core.handler.msg.ConnConfig;
import com.wellara.conn.core.handler.msg.MsgFilter;
import com.wellara.conn.core.handler.msg.RequestEncoder;
import com.wellara.conn.core.utils.CodecUtils;
import com.wellara.conn.core.utils.Logger;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import xin.banana.function.Consumer;

public class SaBackupManager implements ConnectionListener {
    /**
     * This single thread is shared by all managers, and its name is what checkThread tests.
     * Renaming it makes every attempt throw.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        return new Thread(r, "SaBackup");
    });

    private final ConnContext connection;
    private final MessageBodyDecoder bodyDecoder;
    private final MsgFilter msgFilter;
    private final ProtocolDecoder protocolDecoder;
    private final RequestEncoder requestEncoder;
    private final ProtocolEncoder messageEncoder;

    /**
     * The first scheduled attempt sets this and cancelBackup clears it, so an attempt that runs
     * after a cancel sees false and ends the poll.
     */
    private volatile boolean armed = false;

    /**
     * Holds the number of frames decoded from the most recent response, filtered ones included;
     * each response overwrites it.
     */
    public static volatile int receivedCount;

    @GuardedBy("this")
    private Future<?> scheduledBackup;
    private volatile Future<?> retryTask = null;

    public SaBackupManager(ConnContext connection) {
        this.connection = connection;
        ConnConfig config = connection.getConfig();
        protocolDecoder = new ProtocolDecoder();
        bodyDecoder = new MessageBodyDecoder(connection);
        msgFilter = new MsgFilter(config);
        requestEncoder = new RequestEncoder(config);
        messageEncoder = new ProtocolEncoder();
    }

    @Override
    public void onConnectFailed(Throwable cause, long cost) {
        scheduleBackup();
    }

    @Override
    public void onUserEvent(Object evt) {
        if (evt instanceof ConnectEvent) {
            scheduleBackup();
        } else if (evt instanceof CancelEvent) {
            cancelBackup();
        } else if (evt instanceof DisconnectEvent) {
            cancelBackup();
        }
    }

    /**
     * Nothing is scheduled while an earlier first attempt is still pending. Once that task has
     * run, isDone is true and a later trigger schedules again.
     */
    private void scheduleBackup() {
        if (!hasScheduledBackup()) {
            scheduledBackup = scheduler.schedule(() -> {
                armed = true;
                doBackup();
            }, 4, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onChannelActive() {
        cancelBackup();
    }

    @Override
    public void onShutdown() {
        cancelBackup();
    }

    private void cancelBackup() {
        Logger.debug("SaBackup", "cancel");
        armed = false;
        cancelFuture(scheduledBackup);
        cancelFuture(retryTask);
    }

    private void cancelFuture(Future<?> future) {
        if (future != null && !future.isDone()) {
            // cancel(true) also requests an interrupt of the scheduler thread if the attempt has
            // already started.
            future.cancel(true);
        }
    }

    private boolean hasScheduledBackup() {
        return scheduledBackup != null && !scheduledBackup.isDone();
    }

    private void doBackup() {
        // None of the early returns below schedules a retry, so polling stops until another
        // connect failure or ConnectEvent starts it again. This includes the case where no server
        // is resolved for the slot.
        checkThread();

        if (connection.isShutdown()) {
            Logger.info("SaBackup", "conn hasShutdown");
            return;
        }

        if (connection.isChannelActive()) {
            Logger.info("SaBackup", "channelActive, no need backup");
            return;
        }

        if (!CodecUtils.isNetworkConnected()) {
            Logger.info("SaBackup", "网络未连接，不发送请求");
            return;
        }

        if (!armed) {
            Logger.info("SaBackup", "has canceled");
            return;
        }

        int slot = connection.getSlot();
        String server = SaBackupConfig.getInstance().serverResolver.apply(slot);
        if (TextUtils.isEmpty(server)) {
            return;
        }
        try {
            byte[] reqBody = buildRequest();
            Logger.debug("SaBackup", "backupRequest, slot: " + connection.getSlot()
                    + ", liveId: " + connection.getLiveId()
            );

            // A null reply is not treated as an error: nothing is dispatched, but the 200 ms poll
            // still follows.
            byte[] rsp = SaBackupConfig.createChannel().post(server, reqBody);
            if (rsp != null) {
                handleResponse(rsp);
            }
            // poll again shortly while the long connection is still down
            retryTask = scheduler.schedule(this::doBackup, 200, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Logger.error("SaBackup", "http 备份失败", e);
            // Failures from building, config lookup or posting retry after 3 seconds. Decode
            // errors are caught inside handleResponse and take the 200 ms path instead.
            retryTask = scheduler.schedule(this::doBackup, 3, TimeUnit.SECONDS);
        }
    }

    private byte[] buildRequest() {
        checkThread();

        // The connection supplies the message and requestEncoder prepares it. messageEncoder then
        // produces a buffer whose bytes are copied out before the buffer is released.
        InkeProtocol reqMsg = connection.createRequestMessage();
        requestEncoder.prepare(reqMsg);
        ByteBuf in = messageEncoder.encodeProtocol(reqMsg);
        try {
            return ByteBufUtil.getBytes(in);
        } finally {
            ReferenceCountUtil.release(in);
        }
    }

    private void handleResponse(byte[] body) {
        checkThread();

        Logger.info("SaBackup", "success: " + body.length);
        try {
            // Every message that passes the filter goes to the shared Dispatcher on this thread,
            // in the order its frame appears in the body.
            receivedCount = decodeMessages(body, msg -> {
                Dispatcher.getInstance().dispatch(msg);
            });
        } catch (Exception e) {
            Logger.error("SaBackup", "解析回执消息失败", e);
        }
    }

    private int decodeMessages(byte[] body, Consumer<InkeProtocol> listener) throws Exception {
        checkThread();

        // The array is wrapped without copying. Decoding runs until decodeProtocol returns null,
        // and each frame is counted before filtering, so filtered frames still count.
        ByteBuf ibb = Unpooled.wrappedBuffer(body);
        int saReceived = 0;
        try {
            InkeProtocol message;
            while ((message = protocolDecoder.decodeProtocol(null, ibb)) != null) {
                ++saReceived;

                bodyDecoder.decompress(message);

                if (!msgFilter.isFiltered(message)) {
                    Logger.info("SaBackup", "http 备份收到msg: " + message);
                    listener.accept(message);
                }
            }
        } finally {
            ReferenceCountUtil.release(ibb);
        }
        return saReceived;
    }

    private void checkThread() {
        if (!Thread.currentThread().getName().equals("SaBackup")) {
            throw new RuntimeException("impossible-validate-thread-contract");
        }
    }

    /**
     * The remaining callbacks do no backup work; each only hands its event, along with this
     * listener, to ListenerDispatcher.
     */
    @Override
    public void onConnectSuccess(ConnAddress addr, long cost) {
        ListenerDispatcher.onConnectSuccess(this, addr, cost);
    }

    @Override
    public void onMessage(InkeProtocol in) {
        ListenerDispatcher.onMessage(this, in);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        ListenerDispatcher.onExceptionCaught(this, cause);
    }

    @Override
    public void onConnectStart() {
        ListenerDispatcher.onConnectStart(this);
    }

    @Override
    public void onConnectCanceled(ConnAddress addr, long cost) {
        ListenerDispatcher.onConnectCanceled(this, addr, cost);
    }

    @Override
    public void onChannelInActive() {
        ListenerDispatcher.onChannelInActive(this);
    }
}

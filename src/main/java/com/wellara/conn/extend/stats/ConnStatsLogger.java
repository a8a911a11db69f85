/*
 * Logs connection lifecycle events under a caller-supplied tag and keeps simple counters of
 * connect attempts, successes and received messages. It also records when the last connect
 * started, the channel became active and the connect succeeded. Every callback is synchronized on
 * the logger, so counters and timestamps change under one lock, and the totals are printed on
 * shutdown.
 */
package com.wellara.conn.extend.stats;

import com.wellara.conn.core.ConnectionListener;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.rescode.RescodeTypes;
import com.wellara.conn.core.utils.CodecUtils;
import com.wellara.conn.core.utils.Logger;

public class ConnStatsLogger implements ConnectionListener {
    private final String TAG;

    private int receiveMsgCount = 0;
    private int totalConnectTimes = 0;
    private int successConnectTimes = 0;
    private int totalConnectCostMs = 0;
    /**
     * This starts at -1, so the first onConnectStart logs a gap of now() + 1 rather than a real
     * interval.
     */
    private volatile long lastConnectStartTime = -1;
    private long channelActiveTime;
    private long connectSuccessTime;

    public ConnStatsLogger(String tag) {
        TAG = tag;
    }

    @Override
    public synchronized void onShutdown() {
        Logger.debug(TAG, "onShutdown() called");

        Logger.debug(TAG, "stat: total receiveMsgCount: " + receiveMsgCount
                + ", totalConnectTimes: " + totalConnectTimes
                + ", successConnectTimes: " + successConnectTimes
        );
    }

    @Override
    public synchronized void onConnectStart() {
        Logger.debug(TAG, "onConnectStart() called, cost since last connect: " + (CodecUtils.now() - lastConnectStartTime));
        lastConnectStartTime = CodecUtils.now();
        ++totalConnectTimes;
    }

    @Override
    public synchronized void onConnectSuccess(ConnAddress addr, long cost) {
        Logger.debug(TAG, "onConnectSuccess，addr: " + addr + ", cost: " + cost);
        connectSuccessTime = CodecUtils.now();
        ++successConnectTimes;
        // The compound assignment narrows the long sum back to int.
        totalConnectCostMs += cost;
    }

    @Override
    public synchronized void onConnectCanceled(ConnAddress addr, long cost) {
        Logger.debug(TAG, "onConnectCanceled() called with: addr = [" + addr + "], cost = [" + cost + "]");
    }

    @Override
    public synchronized void onConnectFailed(Throwable cause, long cost) {
        Logger.debug(TAG, "onConnectFailed() called with: cause = [" + cause + "], cost = [" + cost + "]");
    }

    @Override
    public synchronized void onExceptionCaught(Throwable cause) {
        Logger.debug(TAG, "onExceptionCaught() called with: cause = [" + cause + "]");
    }

    @Override
    public synchronized void onChannelActive() {
        Logger.debug(TAG, "onChannelActive() called");
        channelActiveTime = CodecUtils.now();
    }

    @Override
    public synchronized void onChannelInActive() {
        Logger.debug(TAG, "onChannelInActive() called");
        // Active time is now minus the last onChannelActive stamp. receiveMsgCount is the running
        // total, not the count for this channel.
        Logger.debug(TAG, "active time: " + (CodecUtils.now() - channelActiveTime)
                + ", receiveMsgCount: " + receiveMsgCount
        );
    }

    @Override
    public synchronized void onUserEvent(Object evt) {
        Logger.debug(TAG, "onUserEvent() called with: evt = [" + evt + "]");
    }

    @Override
    public synchronized void onMessage(InkeProtocol in) {
        ++receiveMsgCount;
        // The counter is never reset, so this latency report fires once per logger. After a
        // reconnect, the first message is number 2 or later and is not timed.
        if (receiveMsgCount == 1) {
            long now = CodecUtils.now();
            Logger.debug(TAG, "receive first msg, cost since connected: " + (now - connectSuccessTime) + ", cost since last active: " + (now - channelActiveTime));
        }
        // A message whose rescode is not SUCCESS is still counted; it is only logged as an error
        // as well.
        if (!in.rescode.equals(RescodeTypes.SUCCESS)) {
            Logger.error(TAG, "收到resCode不成功的消息: " + in);
        }
    }
}

/*
 * Runs one client connection over Netty and turns its channel events into listener callbacks.
 * connect builds a fresh Bootstrap on the shared event loop, installs the pipeline and hands the
 * attempt to the ConnectStrategy. The strategy then reports back through onConnected or
 * onConnectFailed, and the watch handler reports through onChannelActive, onChannelInactive,
 * receive and onError. A failed attempt or an unexpected drop calls reconnect, which closes the
 * old channel and asks the Reconnector for a new attempt. The channel, gid and shutdown flag are
 * shared across threads under this object's lock, and once shutdown is called no further connect
 * is allowed.
 */
package com.wellara.conn.core;

import android.support.annotation.CallSuper;
import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.codec.ProtocolDecoder;
import com.wellara.conn.core.codec.ProtocolEncoder;
import com.wellara.conn.core.constant.BasicTypes;
import com.wellara.conn.core.constant.Marks;
import com.wellara.conn.core.rescode.RescodeTypes;
import com.wellara.conn.core.reconnect.Backoff;
import com.wellara.conn.core.reconnect.Reconnector;
import com.wellara.conn.core.strategy.ConnectStrategy;
import com.wellara.conn.core.strategy.DefaultConnectStrategy;
import com.wellara.conn.core.utils.CodecUtils;
import com.wellara.conn.core.utils.Logger;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply createSession and may add codec handlers through the two pipeline hooks;
 * overrides marked CallSuper must call the base method.
 */
public abstract class InkeConnection {

    /**
     * One NIO thread shared by every connection instance, so all their socket I/O and pipeline
     * callbacks run on that single thread.
     */
    private static final EventLoopGroup eventLoopGroup = new NioEventLoopGroup(1);

    private final UInt16 version;

    private final UInt32 uid;

    /**
     * Replaceable through setConnector, which binds the new Reconnector to this connection so it
     * can drive later attempts.
     */
    @GuardedBy("this")
    private volatile Reconnector connector;

    /**
     * Decides how a prepared Bootstrap is connected and reports isConnecting; shutdown calls stop
     * on it.
     */
    @GuardedBy("this")
    private volatile ConnectStrategy connectStrategy = new DefaultConnectStrategy();

    /**
     * An empty gid makes wrapJson leave out gid and clientId; it is reset to empty whenever the
     * channel goes inactive.
     */
    @GuardedBy("this")
    private volatile String gid = "";

    @GuardedBy("this")
    private volatile ConnAddress session;

    /**
     * The watch handler's context, stored in onChannelActive and cleared by disconnectChannel.
     * Writes through it start at the watch handler and pass back through the outbound handlers and
     * the encoder.
     */
    @GuardedBy("this")
    private ChannelHandlerContext channel;

    /**
     * Only ever set from false to true, so a shut-down instance cannot be restarted.
     */
    @GuardedBy("this")
    private boolean shutdown = false;

    /**
     * Copy-on-write, so a listener may add or remove listeners during a callback; the loop in
     * progress keeps its snapshot.
     */
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public InkeConnection(@NonNull UInt32 uid, @NonNull UInt16 version) {
        this.uid = uid;
        this.version = version;
        // Installs a default Backoff so reconnect works even if no Reconnector is supplied.
        setConnector(createBackoff());
    }

    @NonNull
    private Backoff createBackoff() {
        return new Backoff(400, 1.5F, 2000);
    }

    public void setConnectStrategy(ConnectStrategy connectStrategy) {
        this.connectStrategy = connectStrategy;
    }

    public void setConnector(@NonNull Reconnector connector) {
        this.connector = connector;
        connector.bind(this);
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGid() {
        return gid;
    }

    public synchronized boolean isShutdown() {
        return shutdown;
    }

    /**
     * The flag is set before the channel is closed, so the inactive event caused by that close
     * returns early instead of reconnecting; cleanup then checks the flag and fires onShutdown.
     */
    public void shutdown() {
        synchronized (this) {
            shutdown = true;
            connectStrategy.stop();
        }
        disconnectChannel();
        cleanup();
    }

    /**
     * Starts an asynchronous disconnect and close and only logs their results. The reference is
     * cleared at once, without waiting for them, so isChannelActive and send treat the connection
     * as gone right away.
     */
    private void disconnectChannel() {
        ChannelHandlerContext chn = getChannel();
        if (chn != null) {
            chn.disconnect()
                    .addListener(future -> Logger.info("InkeConnection", "disconnect finished, " + future));

            chn.close().addListener(future -> Logger.info("InkeConnection", "close finished, " + future));
        }
        synchronized (this) {
            channel = null;
        }
    }

    /**
     * Does nothing after shutdown. Otherwise the old channel is dropped first so that connect's
     * isChannelActive check does not see it and skip the new attempt.
     */
    public final void reconnect(String reason) {
        Logger.debug("InkeConnection", "reconnect, reason: " + reason);
        if (isShutdown()) {
            return;
        }
        //需要关闭原来的channel（可能已经dead）
        disconnectChannel();

        connector.reconnect();
    }

    public boolean isConnecting() {
        return connectStrategy.isConnecting();
    }

    public void connect(String reason) {
        // Checks that the instance is not shut down before any connect.
        CodecUtils.checkState(!isShutdown(), "has shutdown, should not connect");
        Logger.debug("InkeConnection", "connect, reason: " + reason);

        // Avoids building a second channel while one is live or an attempt is already in flight.
        if (isChannelActive() || isConnecting()) {
            Logger.error("InkeConnection", getClass().getSimpleName() + " channel Active or isConnecting, no need to build new connection");
            return;
        }

        // A new Bootstrap is built for every attempt, but all of them share the static event loop
        // group.
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(eventLoopGroup);

        configureBootstrap(bootstrap);

        bootstrap.channel(NioSocketChannel.class);

        // The initializer runs once for each new socket, so every connection gets fresh handler
        // instances.
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                ChannelPipeline pipeline = ch.pipeline();
                initPipeline(pipeline);
            }
        });
        //开始连接
        connectStrategy.connect(bootstrap, this);
    }

    @CallSuper
    protected void configureBootstrap(Bootstrap bootstrap) {
        // Keepalive and no-Nagle are on, and a connection attempt fails after 5000 ms.
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5 * 1000);
    }


    /**
     * Order matters. Outbound writes go tail to head, so subclass outbound handlers see an
     * InkeProtocol before the encoder turns it into bytes. Inbound reads go head to tail: decoder,
     * then subclass inbound handlers, then the watch handler, then the read timeout, which uses
     * the ConnectionManager value in milliseconds.
     */
    @CallSuper
    protected final void initPipeline(ChannelPipeline pipeline) {
        //write timeout
        pipeline.addLast("inke-write-timeout", new WriteTimeoutHandler(5, TimeUnit.SECONDS));

        //使用Protocol编码
        pipeline.addLast("inke-Encoder", new ProtocolEncoder());
        addOutboundHandlers(pipeline);

        //使用自定义的Protocol解码
        pipeline.addLast("inke-Decoder", new ProtocolDecoder());
        addInboundHandlers(pipeline);

        //监听器
        pipeline.addLast("inke-watch-conn-state", createWatchHandler());

        //read timeout
        pipeline.addLast("inke-read-timeout", new ReadTimeoutHandler(ConnectionManager.getReadTimeout(), TimeUnit.MILLISECONDS));
    }

    /**
     * Hook for decoded-message handlers such as decryption or decompression; they run before the
     * watch handler sees the message.
     */
    protected void addInboundHandlers(ChannelPipeline pipeline) {
    }

    /**
     * Hook for handlers that must see the InkeProtocol before the encoder serialises it.
     */
    protected void addOutboundHandlers(ChannelPipeline pipeline) {
    }


    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Checks that shutdown was set first. Listeners are cleared after onShutdown, so no callback
     * reaches them afterwards.
     */
    @CallSuper
    protected void cleanup() {
        synchronized (this) {
            CodecUtils.checkTrue(shutdown);
        }

        CodecUtils.forEach(listeners, ConnectionListener::onShutdown);
        listeners.clear();
    }

    public abstract ConnAddress createSession();

    @CallSuper
    public void notifyStarted() {
        CodecUtils.forEach(listeners, ConnectionListener::onStarted);
    }

    /**
     * Remembers the connected session before telling listeners.
     */
    @CallSuper
    public void onConnected(ConnAddress session, long cost) {
        this.session = session;
        CodecUtils.forEach(listeners, it -> it.onConnected(session, cost));
    }

    @CallSuper
    public void onDisconnected(ConnAddress session, long upTime) {
        CodecUtils.forEach(listeners, it -> it.onDisconnected(session, upTime));
    }

    /**
     * Every failed attempt leads back into reconnect, so the Reconnector's backoff sets the retry
     * pace until shutdown.
     */
    @CallSuper
    public void onConnectFailed(Throwable cause, long cost) {
        CodecUtils.forEach(listeners, it -> it.onConnectFailed(cause, cost));
        reconnect("connect failed");
    }

    @CallSuper
    protected void onChannelActive(ChannelHandlerContext chn) {
        if (isShutdown()) {
            return;
        }

        // Stored under the lock because send and isChannelActive read it from other threads.
        synchronized (this) {
            channel = chn;
        }
        CodecUtils.forEach(listeners, it -> dispatch(it::onChannelActive));
    }

    @CallSuper
    protected void onChannelInactive() {
        if (isShutdown()) {
            return;
        }

        // Clears the gid so that JSON wrapped while disconnected carries no gid or clientId.
        synchronized (this) {
            setGid("");
        }
        CodecUtils.forEach(listeners, it -> dispatch(it::onChannelInactive));
        // Reconnects only while a channel reference is still held. disconnectChannel clears it, so
        // a drop already handled by reconnect or shutdown can skip a second attempt.
        if (getChannel() != null) {
            reconnect("channel inactive");
        }
    }

    /**
     * Unlike the other notifiers, it calls listeners directly rather than through dispatch.
     */
    @CallSuper
    protected void onError(Throwable cause) {
        if (isShutdown()) {
            return;
        }
        CodecUtils.forEach(listeners, it -> it.onError(cause));
    }

    /**
     * Public entry for non-protocol events such as the codec handlers' failure objects. An
     * InkeProtocol argument instead picks the protocol overload wherever that overload can be
     * reached.
     */
    public void receive(Object message) {
        onMessage(message);
    }

    @CallSuper
    protected void onMessage(Object message) {
        if (isShutdown()) {
            return;
        }
        CodecUtils.forEach(listeners, it -> dispatch(() -> it.onEvent(message)));
    }

    @CallSuper
    protected void receive(InkeProtocol protocol) {
        if (isShutdown()) {
            return;
        }
        CodecUtils.forEach(listeners, it -> dispatch(() -> it.onReceive(protocol)));
    }

    /**
     * Catches exceptions from one listener so that forEach still reaches the rest; each one is
     * logged and passed to onError.
     */
    private void dispatch(Runnable action) {
        try {
            action.run();
        } catch (Exception e) {
            Logger.error("InkeConnection", "exception caught", e);
            onError(e);//TODO 是否需要catch？
        }
    }

    /**
     * The raw SimpleChannelInboundHandler accepts any message type; the cast in channelRead0
     * relies on every earlier inbound handler passing on InkeProtocol.
     */
    private ChannelHandler createWatchHandler() {
        return new SimpleChannelInboundHandler() {

            @Override
            protected void channelRead0(ChannelHandlerContext chn, Object msg) throws Exception {
                dispatchMessage(chn, (InkeProtocol) msg);
            }

            @Override
            public void channelActive(ChannelHandlerContext chn) throws Exception {
                // The event is forwarded down the pipeline first, then recorded locally.
                super.channelActive(chn);
                onChannelActive(chn);
            }

            @Override
            public void channelInactive(ChannelHandlerContext chn) throws Exception {
                super.channelInactive(chn);
                onChannelInactive();
            }

            @Override
            public void userEventTriggered(ChannelHandlerContext chn, Object evt) throws Exception {
                // User events, such as timeout events from earlier handlers, are forwarded and
                // also given to listeners through onEvent.
                super.userEventTriggered(chn, evt);

                onMessage(evt);
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext chn, Throwable cause) throws Exception {
                super.exceptionCaught(chn, cause);
                onError(cause);
            }

            // Listeners get the message first, then it is passed on so the read-timeout handler
            // after this one sees the read and does not fire while traffic arrives.
            protected void dispatchMessage(ChannelHandlerContext chn, InkeProtocol message) {
                InkeConnection.this.receive(message);
                chn.fireChannelRead(message);
            }
        };
    }

    public boolean isChannelActive() {
        return CodecUtils.isActive(getChannel());
    }

    @Nullable
    public synchronized ChannelHandlerContext getChannel() {
        return channel;
    }

    @NonNull
    public UInt32 getUserId() {
        return uid;
    }

    //region encode summary
    public InkeProtocol newPacket(UInt16 command) {
        // Fills every header field the encoder writes. The uid comes from this instance, the
        // session field from ConnectionManager.getUid() and seq from CodecUtils.nextSeq. The body
        // starts empty and is filled later from text by the encoders.
        InkeProtocol pkt = new InkeProtocol();
        pkt.mark = Marks.FLAGGED;
        pkt.version = version;
        pkt.basic = BasicTypes.DEFAULT;
        pkt.cmd = command;
        pkt.session = ConnectionManager.getUid();
        pkt.seq = CodecUtils.nextSeq();
        pkt.uid = uid;
        pkt.rescode = RescodeTypes.DEFAULT;
        pkt.body = InkeProtocol.EMPTY_BYTES;
        return pkt;
    }

    public void sendObject(UInt16 command, @NonNull JSONObject json, @NonNull Callback callback) {
        String msgBody = wrapJson(json);
        InkeProtocol message = newPacket(command);
        // The JSON is put in text; MessageEncryptHandler or ProtocolEncoder turns text into body
        // bytes during the write.
        message.text = msgBody;
        send(message, callback);
    }

    /**
     * The callback gets -1 when no active channel exists and -2 when the write throws or its
     * future fails. Success and failure from the future arrive on the event loop thread.
     */
    public void send(@NonNull InkeProtocol msg, @NonNull Callback callback) {
        ChannelHandlerContext chn = getChannel();
        if (chn == null || !CodecUtils.isActive(chn)) {
            callback.onFailure(-1, new InkeConnException("connect is not alive"));
            return;
        }

        try {
            //TODO 需要增加重试机制
            chn.writeAndFlush(msg).addListener(future -> {
                if (future.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(-2, future.cause());
                }
            });
        } catch (Exception e) {
            callback.onFailure(-2, e);
        }

    }

    public String wrapJson(JSONObject json) {
        try {
            // Changes the caller's JSONObject itself, adding gid and clientId only when a gid is
            // known.
            if (json != null && !TextUtils.isEmpty(gid)) {
                json.put("gid", gid);
                json.put("clientId", CodecUtils.encodeClientId(uid.value));//TODO maybe we don't need
            }
            // The envelope is {"uid": <uid>, "bus_buf": <json>}; org.json drops the bus_buf key
            // when json is null.
            JSONObject jo = new JSONObject();
            jo.put("uid", uid.value);
            jo.put("bus_buf", json);
            return jo.toString();
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }

    /**
     * Same envelope as wrapJson, but with an array and without adding gid or clientId.
     */
    public String wrapJsonArray(JSONArray msg) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid", uid.value);
            jo.put("bus_buf", msg);
            return jo.toString();
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }

    //endregion

    public interface Callback {
        void onSuccess();

        /**
         * The code is -1 or -2 as set by send; cause may be null when the write future carries
         * none.
         */
        void onFailure(int code, @Nullable Throwable cause);
    }
}

/*
 * Adds a ConnConfig holding the room's liveId and slot to InkeConnection. The slot picks the
 * server address, and both values go into the SYNC request sent each time a channel becomes
 * active, so a reconnect subscribes again. Inbound packets run through the base receive and then
 * MsgFilter; only successful non-SYNC packets reach Dispatcher. The config must be filled before
 * connect, as RoomConnector does.
 */
package com.wellara.conn.client;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.codec.MessageBodyDecoder;
import com.wellara.conn.core.constant.Commands;
import com.wellara.conn.core.constant.Versions;
import com.wellara.conn.core.handler.msg.ConnConfig;
import com.wellara.conn.core.handler.msg.MsgFilter;
import com.wellara.conn.core.handler.msg.RequestEncoder;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.utils.Logger;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

/**
 * The broadcast connection of a room: it connects to the slot's address, subscribes to the live id
 * with a sync request on each new channel, and hands the room's messages to Dispatcher.
 */
public class ConnContext extends InkeConnection {
    private final ConnConfig config = new ConnConfig();
    /**
     * The filter and every RequestEncoder built in sendSync read this same ConnConfig instance.
     */
    private final MsgFilter filter = new MsgFilter(config);

    public ConnContext(UInt32 uid) {
        super(uid, Versions.DEFAULT);
    }

    public ConnConfig getConfig() {
        return config;
    }

    public int getSlot() {
        return config.slot;
    }

    public String getLiveId() {
        return config.liveId;
    }

    @Override
    public ConnAddress createSession() {
        // A null address makes DefaultConnectStrategy report a failed connect without opening a
        // socket.
        return ConnectionManager.getSaByIndex(config.slot);
    }

    @Override
    protected void addInboundHandlers(ChannelPipeline pipeline) {
        pipeline.addLast("inke-decompress", new MessageBodyDecoder(this));
    }

    public InkeProtocol createRequestMessage() {
        return newPacket(Commands.SYNC);
    }

    public void sendSync(Callback callback) {
        InkeProtocol request = createRequestMessage();
        // Writes liveId and slot into the packet text; this must run before send so the request
        // leaves carrying the room.
        new RequestEncoder(config).prepare(request);
        send(request, callback);
    }

    @Override
    protected void onChannelActive(ChannelHandlerContext chn) {
        super.onChannelActive(chn);
        // The result is only logged; the next SYNC goes out on the next active channel.
        sendSync(new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, Throwable cause) {
                Logger.error("ConnContext", "sync failed: " + code, cause);
            }
        });
    }

    @Override
    protected void receive(InkeProtocol msg) {
        super.receive(msg);
        if (!filter.isFiltered(msg)) {
            Dispatcher.getInstance().dispatch(msg);
        }
    }
}

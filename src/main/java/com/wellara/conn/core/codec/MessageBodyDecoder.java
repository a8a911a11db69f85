/*
 * Inbound handler that replaces a message's text with its decompressed body and always passes the
 * message on. Empty bodies and the login, handshake and sync commands are left alone. When
 * decompression fails, the error is logged and a DecompressFailure event goes to the connection's
 * listeners, while the message itself still moves on with text unchanged.
 */
package com.wellara.conn.core.codec;

import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Commands;
import com.wellara.conn.core.utils.CodecUtils;
import com.wellara.conn.core.utils.Compression;
import com.wellara.conn.core.utils.Logger;
import com.wellara.conn.core.uint.UInt16;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Arrays;
import java.util.List;

public class MessageBodyDecoder extends SimpleChannelInboundHandler {

    /**
     * Matching uses List.contains, so it depends on UInt16 equality between these constants and
     * the decoded cmd.
     */
    private static final List<UInt16> skipDecompressCmds = Arrays.asList(
            Commands.LOGIN, Commands.HANDSHAKE
            , Commands.SYNC
    );

    private final InkeConnection connection;

    public MessageBodyDecoder(InkeConnection connection) {
        // Only InkeProtocol messages reach channelRead0; any other message is passed along
        // untouched.
        super(InkeProtocol.class);
        this.connection = connection;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext chn, Object msg) throws Exception {
        handleMessage(chn, (InkeProtocol) msg);
    }

    protected void handleMessage(ChannelHandlerContext chn, InkeProtocol msg) {
        decompress(msg);
        // Forwarded even after a failed decompression, so later handlers still see every message.
        chn.fireChannelRead(msg);
    }

    public void decompress(InkeProtocol msg) {
        if (CodecUtils.isEmptyBytes(msg.body)) {
            return;
        }
        if (skipDecompressCmds.contains(msg.cmd)) {
            return;
        }
        try {
            msg.text = CodecUtils.bytesToString(Compression.decompress(msg.body));
        } catch (Exception e) {
            Logger.error("MsgBodyDecoder", "解压消息体失败: " + msg, e);
            // The public receive(Object) overload delivers this to listeners through onEvent
            // instead of onReceive.
            connection.receive(new DecompressFailure(e, msg));
        }
    }

    //解压失败
    public static class DecompressFailure {

        public final Exception cause;

        public final InkeProtocol protocol;

        DecompressFailure(Exception cause, InkeProtocol protocol) {
            this.cause = cause;
            this.protocol = protocol;
        }
    }
}

/*
 * Inbound handler that decrypts a message's body into its text with the supplied function and
 * always forwards the message. Empty bodies and the login, handshake and sync commands are
 * skipped. A failure is logged and reported to listeners as a DecryptFailure event, and the
 * message still continues with text unchanged. body keeps the encrypted bytes either way.
 */
package com.wellara.conn.core.codec;

import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Commands;
import com.wellara.conn.core.utils.CodecUtils;
import com.wellara.conn.core.utils.Logger;
import com.wellara.conn.core.uint.UInt16;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import xin.banana.function.Function;

import java.util.Arrays;
import java.util.List;

public class MessageDecryptHandler extends SimpleChannelInboundHandler {

    /**
     * Same commands as MessageBodyDecoder's skip list; the encrypt side skips only handshake and
     * login.
     */
    private static final List<UInt16> skipDecryptCmds = Arrays.asList(
            Commands.LOGIN, Commands.HANDSHAKE, Commands.SYNC
    );

    private final InkeConnection connection;

    /**
     * Any exception it throws is caught in decrypt and turned into a DecryptFailure.
     */
    private final Function<byte[], byte[]> decryptor;

    public MessageDecryptHandler(InkeConnection connection, Function<byte[], byte[]> decryptor) {
        super(InkeProtocol.class);
        this.connection = connection;
        this.decryptor = decryptor;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext chn, Object msg) throws Exception {
        handleMessage(chn, (InkeProtocol) msg);
    }

    protected void handleMessage(ChannelHandlerContext chn, InkeProtocol msg) {
        decrypt(msg);
        // Runs even after a failure, so the watch handler still receives the message.
        chn.fireChannelRead(msg);
    }

    private void decrypt(InkeProtocol msg) {
        if (CodecUtils.isEmptyBytes(msg.body)) {
            return;
        }
        if (skipDecryptCmds.contains(msg.cmd)) {
            return;
        }
        try {
            msg.text = CodecUtils.bytesToString(decryptor.apply(msg.body));
        } catch (Exception e) {
            Logger.error("MsgDecrypt", "decrypt failed", e);
            // Goes through receive(Object), so listeners get it through onEvent.
            connection.receive(new DecryptFailure(e, msg));
        }
    }

    public static class DecryptFailure {

        public final Throwable cause;
        public final InkeProtocol protocol;

        DecryptFailure(Throwable cause, InkeProtocol protocol) {
            this.cause = cause;
            this.protocol = protocol;
        }
    }
}

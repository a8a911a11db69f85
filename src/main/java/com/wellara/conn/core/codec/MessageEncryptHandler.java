/*
 * Outbound handler that encrypts an InkeProtocol's body in place before the encoder writes it.
 * Handshake and login are sent as they are, and other message types pass through unchanged. When
 * only text is set, it is first turned into body bytes, so encryption covers JSON sent with
 * sendObject. A failure is reported to listeners and then rethrown, so the write fails.
 */
package com.wellara.conn.core.codec;

import android.text.TextUtils;

import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Commands;
import com.wellara.conn.core.utils.CodecUtils;
import com.wellara.conn.core.utils.Logger;
import com.wellara.conn.core.uint.UInt16;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.ChannelOutboundHandlerAdapter;

import xin.banana.function.Function;

import java.util.Arrays;
import java.util.List;

public class MessageEncryptHandler extends ChannelOutboundHandlerAdapter {

    /**
     * Sync is missing here although the decrypt side skips it, so outgoing sync bodies are
     * encrypted.
     */
    private static final List<UInt16> skipEncryptCmds = Arrays.asList(
            Commands.HANDSHAKE,
            Commands.LOGIN
    );

    private final InkeConnection connection;

    private final Function<byte[], byte[]> encryptor;

    public MessageEncryptHandler(InkeConnection connection, Function<byte[], byte[]> encryptor) {
        this.connection = connection;
        this.encryptor = encryptor;
    }

    @Override
    public void write(ChannelHandlerContext chn, Object msg, ChannelPromise promise) throws Exception {
        // Changes the message in place before handing it on, so the ProtocolEncoder further toward
        // the head writes the encrypted body.
        if (msg instanceof InkeProtocol) {
            encrypt((InkeProtocol) msg);
        }
        super.write(chn, msg, promise);
    }

    private void encrypt(InkeProtocol msg) {
        if (skipEncryptCmds.contains(msg.cmd)) {
            return;
        }
        // Done here because the encoder fills body from text only when body is empty; once
        // encrypted, body is no longer empty and the text is not used again.
        if (CodecUtils.isEmptyBytes(msg.body) && !TextUtils.isEmpty(msg.text)) {
            msg.body = CodecUtils.toBytes(msg.text);
        }
        // Nothing to encrypt; an empty message passes through unchanged.
        if (CodecUtils.isEmptyBytes(msg.body)) {
            return;
        }
        try {
            msg.body = encryptor.apply(msg.body);
        } catch (Exception e) {
            Logger.error("MsgEncrypt", "encrypt", e);
            connection.receive(new EncryptFailure(e, msg));
            // Netty fails the write promise when a handler's write throws, so send's callback
            // receives -2 with this cause.
            throw e;
        }
    }

    public static class EncryptFailure {

        public final Throwable cause;
        public final InkeProtocol protocol;

        EncryptFailure(Throwable cause, InkeProtocol protocol) {
            this.cause = cause;
            this.protocol = protocol;
        }
    }

}

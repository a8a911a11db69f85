/*
 * Serialises an InkeProtocol into a new heap buffer in the exact field order ProtocolDecoder
 * reads. Before writing the body it fills body from text when body is empty, then writes the real
 * length. When the mark carries the extra flag, it compresses headerInJson into extraBytes if
 * needed and writes that section's length and bytes after the body. The lengths it computes are
 * stored back on the message.
 */
package com.wellara.conn.core.codec;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Marks;
import com.wellara.conn.core.utils.CodecUtils;
import com.wellara.conn.core.utils.Compression;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

/**
 * Encodes an {@link InkeProtocol} message into a {@link ByteBuf}.
 * <p>This encoder is the counterpart of {@link ProtocolDecoder}.
 */
public class ProtocolEncoder extends MessageToMessageEncoder<InkeProtocol> {

    public ProtocolEncoder() {
        // Only InkeProtocol messages are encoded; any other outbound message passes through.
        super(InkeProtocol.class);
    }

    @Override
    protected void encode(ChannelHandlerContext chn, InkeProtocol msg, List<Object> out) {
        out.add(encodeProtocol(msg));
    }

    @NonNull
    public ByteBuf encodeProtocol(InkeProtocol msg) {
        // totalLength only sets the initial capacity; the buffer grows if more bytes are written.
        ByteBuf buf = Unpooled.buffer(msg.totalLength());//调整为编码后最大长度

        // cmd, seq, uid and session have no defaults in InkeProtocol, so they must be set before
        // this point.
        msg.mark.write(buf);//mark
        msg.version.write(buf);//version
        msg.basic.write(buf);//basic
        msg.cmd.write(buf);//cmd
        msg.seq.write(buf);//seq
        msg.uid.write(buf);//uid
        msg.session.write(buf);//session
        msg.rescode.write(buf);//rescode
        //body
        if (CodecUtils.isEmptyBytes(msg.body) && !TextUtils.isEmpty(msg.text)) {
            // Reached only when no earlier handler filled body, for example when no encrypt
            // handler is installed or the command skips encryption.
            msg.body = CodecUtils.toBytes(msg.text);
        }
        // Recomputed from the actual bytes, so a bodyLength left from an earlier value never
        // reaches the wire.
        msg.bodyLength = UInt16.of(msg.body.length);
        msg.bodyLength.write(buf);//body_len
        buf.writeBytes(msg.body);


        // The same flag the decoder checks, so both sides agree on whether the extra section is
        // present.
        if (Marks.hasExtraFlag(msg.mark.toUnsignedInt())) {
            if (CodecUtils.isEmptyBytes(msg.extraBytes) && !TextUtils.isEmpty(msg.headerInJson)) {
                msg.extraBytes = Compression.compress(CodecUtils.toBytes(msg.headerInJson));
            }
            //extra_len
            msg.headLen = UInt32.of(msg.extraBytes.length);
            // Written as 4 bytes, matching the decoder's 4-byte second length field.
            msg.headLen.write(buf);
            //extra_body
            buf.writeBytes(msg.extraBytes);
        }
        // The returned buffer goes on toward the head, past the write-timeout handler, to the
        // socket.
        return buf;
    }
}

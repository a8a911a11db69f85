/*
 * Turns each raw frame into an InkeProtocol by reading big-endian fields in a fixed order. It asks
 * the parent decoder for a complete frame, parses it, and always releases the frame afterwards.
 * When the mark carries the extra flag, the trailing section is copied into extraBytes and its
 * decompressed text into headerInJson. In debug mode every decoded message is also checked with
 * validate.
 */
package com.wellara.conn.core.codec;

import android.support.annotation.NonNull;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Marks;
import com.wellara.conn.core.utils.CodecUtils;
import com.wellara.conn.core.utils.Compression;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.uint.UInt8;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * Decodes the frames cut by {@link LengthFieldFrameDecoder} from the received {@link ByteBuf}s
 * into {@link InkeProtocol} messages.
 */
public class ProtocolDecoder extends LengthFieldFrameDecoder {

    @Override
    public Object decodeFrame(ChannelHandlerContext chn, ByteBuf in) throws Exception {
        // Replaces the parent's frame output with a parsed message, so the next inbound handler
        // receives an InkeProtocol.
        return decodeProtocol(chn, in);
    }

    public ProtocolDecoder() {
        // The header before the body length is 18 bytes: 1 mark, 2 version, 1 basic, 2 cmd, 2 seq,
        // 4 uid, 4 session and 2 rescode. The body length takes 2 bytes and the extra length 4.
        super(ByteOrder.BIG_ENDIAN, 18, 2, 4);
    }

    public InkeProtocol decodeProtocol(ChannelHandlerContext chn, ByteBuf in) throws Exception {
        // Calls the parent directly to get the raw slice, not the override that would loop back
        // here.
        ByteBuf frame = (ByteBuf) super.decodeFrame(chn, in);

        if (frame == null) {
            return null;
        }

        InkeProtocol msg;
        try {
            msg = readProtocol(frame);
        } finally {
            // Releases the retained slice even when parsing throws, so a malformed frame does not
            // leak its buffer.
            ReferenceCountUtil.release(frame);
        }


        // validate's checks run only when ConnectionManager reports debug mode.
        if (ConnectionManager.isDebugEnabled()) {
            msg.validate();
        }
        return msg;
    }

    @NonNull
    private InkeProtocol readProtocol(ByteBuf frame) throws IOException {
        InkeProtocol msg;
        msg = new InkeProtocol();
        // Fields are read in the same order ProtocolEncoder writes them; mark is kept to test the
        // extra flag after the body.
        UInt8 mark = msg.mark = UInt8.read(frame);//mark
        msg.version = UInt16.read(frame);//version
        msg.basic = UInt8.read(frame);//basic
        msg.cmd = UInt16.read(frame);//cmd
        msg.seq = UInt16.read(frame);//seq
        msg.uid = UInt32.read(frame);//uid
        msg.session = UInt32.read(frame);//session
        msg.rescode = UInt16.read(frame);//rescode
        msg.bodyLength = UInt16.read(frame);//bodyLength
        //body
        byte[] body = new byte[msg.bodyLength.toUnsignedInt()];
        // The body is copied out because the frame is released once parsing ends.
        frame.readBytes(body);
        msg.body = body;

        if (Marks.hasExtraFlag(mark.toUnsignedInt())) {
            msg.headLen = UInt32.read(frame);//headLength

            // Restricts reading to headLen bytes.
            frame = frame.slice(frame.readerIndex(), msg.headLen.value);

            //extra
            byte[] extraBytes = new byte[frame.readableBytes()];
            frame.readBytes(extraBytes);
            msg.extraBytes = extraBytes;

            // The extra section is expected to be compressed; a decompression error propagates out
            // of decode.
            msg.headerInJson = CodecUtils.bytesToString(Compression.decompress(extraBytes));
        }
        return msg;
    }
}

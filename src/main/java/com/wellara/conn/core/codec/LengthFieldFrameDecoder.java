/*
 * Cuts a byte stream into whole frames without decoding their fields. It reads the body length at
 * a fixed offset and, when the first byte carries the extra flag, a second length just after the
 * body. It returns a frame only when every byte is buffered and consumes exactly that many.
 * Subclasses override decodeFrame, call this version to get the raw frame, and parse it
 * themselves.
 */
package com.wellara.conn.core.codec;

import android.support.annotation.CallSuper;

import com.wellara.conn.core.constant.Marks;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.DecoderException;

import java.nio.ByteOrder;
import java.util.List;

/**
 * A decoder that splits the received {@link ByteBuf}s by the value of the length fields in the message.
 * When the mark byte carries the extra flag, a second length field following the body is read as well.
 */
public abstract class LengthFieldFrameDecoder extends ByteToMessageDecoder {
    /**
     * Applied when reading both length fields.
     */
    private final ByteOrder byteOrder;

    /**
     * Bytes before the body length field, which counts only the body.
     */
    private final int lengthFieldOffset;

    private final int lengthFieldLength;

    private final int frameHeaderLength;

    /**
     * Used here as the byte width of the second length field, the one that follows the body.
     */
    private final int lengthAdjustment;

    public LengthFieldFrameDecoder(ByteOrder byteOrder,
                                   int lengthFieldOffset,
                                   /* frameHeaderLength = lengthFieldOffset + lengthFieldLength */
                                   int lengthFieldLength,
                                   int lengthAdjustment) {
        this.byteOrder = byteOrder;
        this.lengthFieldOffset = lengthFieldOffset;
        this.lengthFieldLength = lengthFieldLength;
        this.frameHeaderLength = lengthFieldOffset + lengthFieldLength;
        this.lengthAdjustment = lengthAdjustment;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // At most one frame per call; ByteToMessageDecoder calls again while buffered bytes remain
        // and the previous call made progress.
        Object decoded = decodeFrame(ctx, in);
        if (decoded != null) {
            out.add(decoded);
        }
    }

    /**
     * Create a frame out of the {@link ByteBuf} and return it.
     *
     * @param ctx the ChannelHandlerContext which this {@link ByteToMessageDecoder} belongs to
     * @param in  the {@link ByteBuf} from which to read data
     * @return frame             the {@link ByteBuf} which represents the frame or {@code null} if no frame could
     * be created.
     */
    @CallSuper
    protected Object decodeFrame(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        // The mark byte must be present before the extra flag can be checked.
        if (in.readableBytes() < 1) {
            return null;
        }

        boolean encrypt = hasEncryptFlag(in);

        int readFrameOffset = lengthFieldOffset;
        if (in.readableBytes() < readFrameOffset + lengthFieldLength) {
            // The length field is not fully received.
            return null;
        }
        // frameLength was the length field value
        int len = readLength(in, in.readerIndex() + readFrameOffset, lengthFieldLength);
        // The running offset now points just past the body. With ProtocolDecoder's settings and a
        // 10-byte body it is 18 + 2 + 10 = 30.
        readFrameOffset += lengthFieldLength + len;
        if (encrypt) {
            // The second length field must be fully buffered: 30 + 4 = 34 bytes in the example.
            if (in.readableBytes() < readFrameOffset + lengthAdjustment) {
                // The length field is not fully received.
                return null;
            }
            int keyLen = readLength(in, in.readerIndex() + readFrameOffset, lengthAdjustment);
            // With an extra length of 5, the offset becomes 30 + 5 + 4 = 39, the whole frame size;
            // without the flag it stays 30.
            readFrameOffset += keyLen + lengthAdjustment;
        }

        // Returning null leaves readerIndex alone, so the next call starts again from the mark
        // byte once more data has arrived.
        if (in.readableBytes() < readFrameOffset) {
            // The whole bytes were not received yet - return null.
            return null;
        }

        int frameOffset = in.readerIndex();
        // A retained slice shares memory with the input, so the caller must release it;
        // ProtocolDecoder does so after parsing.
        ByteBuf frame = in.retainedSlice(frameOffset, readFrameOffset);
        // Skips the frame in the input so the next decode starts at the following frame.
        in.readerIndex(frameOffset + readFrameOffset);
        return frame;
    }

    private boolean hasEncryptFlag(ByteBuf in) {
        // Looks at the mark byte with getByte, which leaves readerIndex unchanged.
        return Marks.hasExtraFlag(in.getByte(in.readerIndex()));
    }

    /**
     * Decodes the specified region of the buffer into an unadjusted frame length.  This method is
     * capable of decoding the specified region into an unsigned 8/16/24/32/64 bit integer.  Note that this method
     * must not modify the state of the specified buffer (e.g. {@code readerIndex}, {@code writerIndex}, and the
     * content of the buffer.)
     *
     * @throws DecoderException if failed to decode the specified region
     */
    private int readLength(ByteBuf buf, int offset, int length) {
        // Reads with absolute get calls, so readerIndex stays put and a partly received frame can
        // be retried.
        ByteBuf ordered = buf.order(byteOrder);
        long frameLength;

        switch (length) {
            case 1:
                frameLength = ordered.getUnsignedByte(offset);
                break;
            case 2:
                frameLength = ordered.getUnsignedShort(offset);
                break;
            case 3:
                frameLength = ordered.getUnsignedMedium(offset);
                break;
            case 4:
                frameLength = ordered.getUnsignedInt(offset);
                break;
            // An 8-byte field is read as a signed long; the check below rejects values above
            // Integer.MAX_VALUE.
            case 8:
                frameLength = ordered.getLong(offset);
                break;
            default:
                throw new DecoderException(
                        "unsupported lengthFieldLength: " + lengthFieldLength + " (expected: 1, 2, 3, 4, or 8)");
        }
        // Frame sizes are int offsets into the buffer, so anything larger is treated as a
        // corrupted frame.
        if (frameLength > Integer.MAX_VALUE) {
            throw new CorruptedFrameException(
                    "too long len: " + frameLength + ", exceed" + Integer.MAX_VALUE);
        }
        return (int) frameLength;
    }
}

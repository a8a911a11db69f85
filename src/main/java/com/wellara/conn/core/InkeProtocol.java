/*
 * Mutable holder for one protocol frame, passed in turn through the decode and encode handlers,
 * each of which reads or overwrites its public fields. It holds the fixed header, the body with
 * its length, an optional extra section with its own length, and text forms of the body and extra
 * section. On the way out, the encoders build body from text and extraBytes from headerInJson when
 * those byte arrays are empty.
 */
package com.wellara.conn.core;

import com.wellara.conn.core.constant.BasicTypes;
import com.wellara.conn.core.constant.Marks;
import com.wellara.conn.core.constant.Versions;
import com.wellara.conn.core.utils.CodecUtils;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.uint.UInt8;

import java.nio.charset.Charset;

public final class InkeProtocol {

    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Marks.hasExtraFlag on this value decides whether the extra section is present on the wire.
     */
    public UInt8 mark = Marks.DEFAULT;
    public UInt16 version = Versions.DEFAULT;
    public UInt8 basic = BasicTypes.DEFAULT;
    /**
     * Left null here; the encoder calls write on each of them, so they must be set first, as
     * newPacket does.
     */
    public UInt16 cmd = null;
    public UInt16 seq = null;
    public UInt32 uid = null;
    public UInt32 session = null;
    public UInt16 rescode = UInt16.of(0);
    //body section
    public UInt16 bodyLength = UInt16.of(0);
    /**
     * Shared empty array, so a message with no body uses no buffer of its own.
     */
    public byte[] body = EMPTY_BYTES;
    //extra section
    public UInt32 headLen = UInt32.of(0);
    /**
     * Compressed bytes of headerInJson, sent only when mark carries the extra flag.
     */
    public byte[] extraBytes = EMPTY_BYTES;

    //for debug
    public String text = "";
    /**
     * Decompressed extra section on decode; the source of extraBytes on encode when those are
     * empty.
     */
    public String headerInJson = "";

    /**
     * Checks that both declared lengths match the byte arrays actually held; ProtocolDecoder calls
     * it only when debug is enabled.
     */
    public void validate() {
        CodecUtils.checkTrue(bodyLength.toUnsignedInt() >= 0);
        CodecUtils.checkTrue(body.length == bodyLength.toUnsignedInt());
        CodecUtils.checkArgument(headLen.toUnsignedLong() >= 0);
        CodecUtils.checkArgument(extraBytes.length == headLen.toUnsignedLong());
    }

    public int totalLength() {
        // 24 counts the 18 header bytes, the 2-byte body length and the 4-byte extra length. For
        // example, a 10-byte body with headLen 5 gives 22 + 2 + 10 + 5 = 39.
        return (24 - 2) + 2 + bodyLength.toUnsignedInt() + headLen.value;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append("InkeProtocol{");
        ret.append("mark=").append(mark);
        ret.append(", version=").append(version);
        ret.append(", basic=").append(basic);
        ret.append(", cmd=").append(cmd);
        ret.append(", seq=").append(seq);
        ret.append(", uid=").append(uid);
        ret.append(", session=").append(session);
        ret.append(", rescode=").append(rescode);
        ret.append(", bodyLength=").append(bodyLength);
        ret.append(", headLen=").append(headLen);
        ret.append(", text='").append(text).append('\'');
        ret.append(", headerInJson='").append(headerInJson).append('\'');
        ret.append('}');
        return ret.toString();
    }
}

/*
 * Wraps a 32-bit unsigned value, stored as a signed int with the same bits, for reading and
 * writing four bytes on a Netty ByteBuf. Zero is a shared instance.
 */
package com.wellara.conn.core.uint;

import com.wellara.conn.core.utils.CodecUtils;

import io.netty.buffer.ByteBuf;

public final class UInt32 {
  private static final UInt32 ZERO = new UInt32(0);

  public static UInt32 of(long wannaBeUnsignedInt) {
    if (wannaBeUnsignedInt == 0) {
      return ZERO;
    }
    // Only 0..0xFFFFFFFF is accepted. For example, 0xFFFFFFFFL is stored as int -1, and
    // toUnsignedLong turns it back into 4294967295.
    CodecUtils.checkArgument((wannaBeUnsignedInt & 0xFFFFFFFFL) == wannaBeUnsignedInt);
    return new UInt32((int) wannaBeUnsignedInt & 0xFFFFFFFF);
  }

  public final int value;

  @SuppressWarnings("all")
  private UInt32(int value) {
    this.value = value;
  }

  public long toUnsignedLong() {
    return value & 0xFFFFFFFFL;
  }

  public void write(ByteBuf buf) {
    buf.writeInt(value);
  }

  public static UInt32 read(ByteBuf buf) {
    // readUnsignedInt returns a long already in range, so of never rejects it.
    return UInt32.of(buf.readUnsignedInt());
  }

  @SuppressWarnings("all")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    UInt32 uInt32 = (UInt32) o;

    return value == uInt32.value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public String toString() {
    return "UInt32{" + value + '}';
  }
}

/*
 * Wraps an 8-bit unsigned value, stored as a signed byte, that is read from and written to a Netty
 * ByteBuf as one byte. The values 0, 1 and 2 come from a shared cache.
 */
package com.wellara.conn.core.uint;

import com.wellara.conn.core.utils.CodecUtils;

import io.netty.buffer.ByteBuf;

public final class UInt8 {
  private final byte value;

  private UInt8(byte value) {
    this.value = value;
  }

  /**
   * Inputs 0..2 return the cached VALUES entry, and any other input must lie in 0..255. For
   * example, 200 is stored as byte -56 and toUnsignedInt masks it back to 200, while -1 fails the
   * check.
   */
  public static UInt8 of(int wannaBeUnsignedInt) {
    if (wannaBeUnsignedInt < VALUES.length && wannaBeUnsignedInt >= 0) {
      return VALUES[wannaBeUnsignedInt];
    }
    CodecUtils.checkArgument((wannaBeUnsignedInt & 0xFF) == wannaBeUnsignedInt);
    return new UInt8((byte) ((byte) wannaBeUnsignedInt & 0xFF));
  }

  private static final UInt8[] VALUES = {
      new UInt8((byte) 0),
      new UInt8((byte) 1),
      new UInt8((byte) 2),
  };

  public int toUnsignedInt() {
    return value & 0xFF;
  }

  @SuppressWarnings("all")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    UInt8 uInt8 = (UInt8) o;

    return value == uInt8.value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public String toString() {
    return "UInt8{" + value + '}';
  }

  public void write(ByteBuf buf) {
    buf.writeByte(value);
  }

  public static UInt8 read(ByteBuf buf) {
    return UInt8.of(buf.readUnsignedByte());
  }
}

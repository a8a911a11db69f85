/*
 * Wraps a 16-bit unsigned value, held as an int in 0..0xFFFF, that is written to and read from a
 * Netty ByteBuf as two bytes and can pass through an Android Parcel. Instances come from of, read
 * or the Parcel constructor, and zero is a shared instance.
 */
package com.wellara.conn.core.uint;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellara.conn.core.utils.CodecUtils;

import io.netty.buffer.ByteBuf;

public final class UInt16 implements Parcelable {
  private static final UInt16 ZERO = new UInt16(0);
  public static final Creator<UInt16> CREATOR = new Creator<UInt16>() {
    @Override
    public UInt16 createFromParcel(Parcel in) {
      return new UInt16(in);
    }

    @Override
    public UInt16[] newArray(int size) {
      return new UInt16[size];
    }
  };

  /**
   * Zero returns the shared ZERO. Anything outside 0..0xFFFF fails the mask check: for example, -1
   * & 0xFFFF is 65535, which differs from -1.
   */
  public static UInt16 of(int wannaBeUnsignedInt) {
    if (wannaBeUnsignedInt == 0) {
      return ZERO;
    }
    CodecUtils.checkArgument((wannaBeUnsignedInt & 0xFFFF) == wannaBeUnsignedInt);
    // The cast binds before the mask, so 0x8000 becomes short -32768 and & 0xFFFF brings it back
    // to 32768. The stored int is therefore never negative.
    return new UInt16((short) wannaBeUnsignedInt & 0xFFFF);
  }

  private final int value;

  @SuppressWarnings("all")
  private UInt16(int value) {
    this.value = value;
  }

  public int toUnsignedInt() {
    return value & 0xFFFF;
  }

  public void write(ByteBuf buf) {
    // writeShort keeps only the low 16 bits, in the buffer's byte order.
    buf.writeShort(value);
  }

  public static UInt16 read(ByteBuf buf) {
    // readUnsignedShort yields 0..65535, so the range check in of always passes.
    return UInt16.of(buf.readUnsignedShort());
  }

  @SuppressWarnings("all")
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    UInt16 uInt16 = (UInt16) o;

    return value == uInt16.value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public String toString() {
    return "UInt16{0x" + Integer.toHexString(value) + "}";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(value);
  }

  protected UInt16(Parcel in) {
    this.value = in.readInt();
  }
}

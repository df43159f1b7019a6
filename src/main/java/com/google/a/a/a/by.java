/*
 * Holds an optional int32 field 1 and four optional uint64 fields, numbers 2 to 5, encoded in
 * protocol buffer wire format. It also supplies a shared empty array that serves as the initial
 * value for repeated fields of this type. No field is range-checked on read, and each tag simply
 * overwrites its field. Because the name d is used by the static array accessor, the copy method
 * is named e.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class by extends
    com.google.protobuf.nano.ExtendableMessageNano<by> implements Cloneable {
  /**
   * The empty array is created lazily, and volatile ensures that a thread that sees it as non-null
   * also sees it fully built.
   */
  private static volatile by[] a;

  private Integer b;

  private Long c;

  private Long d;

  private Long e;

  private Long f_3;

  /**
   * Double-checked locking on the library's shared lock creates the array once, and every caller
   * then gets the same zero-length instance, which has no slots that could be changed.
   */
  public static by[] d() {
    if (a == null) {
      synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
        if (a == null) {
          a = new by[0];
        }
      }
    }
    return a;
  }

  public by() {
    this.b = null;
    this.c = null;
    this.d = null;
    this.e = null;
    this.f_3 = null;
    this.unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {

    int serializedSize = super.computeSerializedSize();

    if (this.b != null) {
      serializedSize += CodedOutputByteBufferNano
          .computeInt32Size(1, this.b.intValue());
    }

    if (this.c != null) {
      // For example, c = 300 takes one tag byte and two varint bytes, 3 in all.
      serializedSize += CodedOutputByteBufferNano
          .computeUInt64Size(2, this.c.longValue());
    }

    if (this.d != null) {
      serializedSize += CodedOutputByteBufferNano
          .computeUInt64Size(3, this.d.longValue());
    }

    if (this.e != null) {
      serializedSize += CodedOutputByteBufferNano
          .computeUInt64Size(4, this.e.longValue());
    }

    if (this.f_3 != null) {
      serializedSize += CodedOutputByteBufferNano
          .computeUInt64Size(5, this.f_3.longValue());
    }

    return serializedSize;
  }

  @Override
  public final com.google.protobuf.nano.MessageNano mergeFrom(
      com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;

        default:
          if (!super.storeUnknownField(input, tag)) {
            return this;
          }
          break;

        case 8:
          this.b = input.readInt32();
          break;

        case 16:
          // Unsigned values above Long.MAX_VALUE come back as negative longs, and writeUInt64
          // encodes them back to the same 64 bits.
          this.c = input.readUInt64();
          break;

        case 24:
          this.d = input.readUInt64();
          break;

        case 32:
          this.e = input.readUInt64();
          break;

        case 40:
          this.f_3 = input.readUInt64();
          break;
      }
    }
  }

  @Override
  public final void writeTo(
      CodedOutputByteBufferNano output)
          throws java.io.IOException {
    if (this.b != null) {
      output.writeInt32(1, this.b.intValue());
    }

    if (this.c != null) {
      output.writeUInt64(2, this.c.longValue());
    }

    if (this.d != null) {
      output.writeUInt64(3, this.d.longValue());
    }

    if (this.e != null) {
      output.writeUInt64(4, this.e.longValue());
    }

    if (this.f_3 != null) {
      output.writeUInt64(5, this.f_3.longValue());
    }
    // Inherited data is written after fields 1 to 5, in the same order counted in computeSerializedSize().
    super.writeTo(output);
  }

  @Override
  public final by clone() {
    return this.e();
  }

  public final by e() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}

/*
 * Holds one optional int32 field and three optional int64 fields, numbered 1 to 4, and moves them
 * to and from the protobuf wire format through the nano runtime. When parsed, field 1 is limited
 * to 0 or 1. mergeFrom overwrites each field with the last value seen. computeSerializedSize and
 * writeTo handle only the non-null fields, in number order, then the superclass's unknown fields.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class s
    extends com.google.protobuf.nano.ExtendableMessageNano<s>
    implements Cloneable {

  private Integer a = null;
  private Long b = null;
  private Long c = null;
  private Long d = null;

  public s() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (a != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, a);
    }
    if (b != null) {
      size += CodedOutputByteBufferNano.computeInt64Size(2, b);
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.computeInt64Size(3, c);
    }
    if (d != null) {
      size += CodedOutputByteBufferNano.computeInt64Size(4, d);
    }
    return size;
  }

  @Override
  public final com.google.protobuf.nano.MessageNano mergeFrom(
      com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException
          {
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

        case 8: {
          // Only 0 and 1 are accepted for field 1. Any other value, say 2, is rewound and
          // preserved as unknown data, and a keeps its earlier value.
          int position = input.getPosition();
          int value = input.readInt32();
          switch (value) {
            case 0:
            case 1:
              this.a = value;
              break;
            default:
              // Unrecognized value: rewind and store as an unknown field.
              input.rewindToPosition(position);
              storeUnknownField(input, tag);
              break;
          }
          break;
        }

        case 16: {
          // Tags 16, 24 and 32 are fields 2, 3 and 4 as varints; a repeated occurrence replaces
          // the earlier value.
          b = input.readInt64();
          break;
        }

        case 24: {
          c = input.readInt64();
          break;
        }

        case 32: {
          d = input.readInt64();
          break;
        }
      }
    }
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (a != null) {
      output.writeInt32(1, a);
    }
    if (b != null) {
      output.writeInt64(2, b);
    }
    if (c != null) {
      output.writeInt64(3, c);
    }
    if (d != null) {
      output.writeInt64(4, d);
    }
    super.writeTo(output);
  }

  @Override
  public final s clone() {
    return d();
  }

  public final s d() {
    try {
      // Every field is an immutable boxed value, so the shallow copy from super.clone() needs no
      // further copying.
      s clone = super.clone();
      return clone;
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
  }

}

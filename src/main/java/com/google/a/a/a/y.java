/*
 * Holds four optional int32 fields numbered 1 to 4 and converts them to and from the protobuf wire
 * format through the nano runtime. Only field 3 is range-checked, accepting 0, 1 or 2; the other
 * three take any int32. mergeFrom overwrites fields with the last value read.
 * computeSerializedSize and writeTo cover exactly the non-null fields, in number order, before the
 * unknown fields.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class y
    extends com.google.protobuf.nano.ExtendableMessageNano<y>
    implements Cloneable {

  private Integer a = null;
  private Integer b = null;
  private Integer c = null;
  private Integer d = null;

  public y() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (a != null) {
      // Each present field costs one tag byte plus its varint. b = 300 would take 1 + 2 = 3 bytes,
      // and a negative int32 is encoded as a ten-byte varint.
      size += CodedOutputByteBufferNano.computeInt32Size(1, a);
    }
    if (b != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(2, b);
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, c);
    }
    if (d != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(4, d);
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
          a = input.readInt32();
          break;
        }

        case 16: {
          b = input.readInt32();
          break;
        }

        case 24: {
          // A value outside 0 to 2, say 3, is kept as unknown data rather than stored in c, so c
          // retains any earlier accepted value.
          int position = input.getPosition();
          int value = input.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
              this.c = value;
              break;
            default:
              // Unrecognized value: rewind and store as an unknown field.
              input.rewindToPosition(position);
              storeUnknownField(input, tag);
              break;
          }
          break;
        }

        case 32: {
          d = input.readInt32();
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
      output.writeInt32(2, b);
    }
    if (c != null) {
      output.writeInt32(3, c);
    }
    if (d != null) {
      output.writeInt32(4, d);
    }
    super.writeTo(output);
  }

  @Override
  public final y clone() {
    return d();
  }

  public final y d() {
    try {
      // A shallow copy suffices because every field is an immutable Integer.
      y clone = super.clone();
      return clone;
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
  }

}

/*
 * Holds three optional int32 fields numbered 1 to 3 and converts them to and from the protobuf
 * wire format through the nano runtime. Fields 1 and 2 accept any int32. Field 3 accepts only 0, 1
 * or 2 and keeps other values as unknown data. Only non-null fields are sized and written. d
 * returns a shallow copy, which is complete because all fields are immutable boxed integers.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class x
    extends com.google.protobuf.nano.ExtendableMessageNano<x>
    implements Cloneable {

  private Integer a = null;
  private Integer b = null;
  private Integer c = null;

  public x() {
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
      size += CodedOutputByteBufferNano.computeInt32Size(2, b);
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, c);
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
          // Fields 1 and 2 are stored without a range check, so negative values are kept as they
          // arrive.
          a = input.readInt32();
          break;
        }

        case 16: {
          b = input.readInt32();
          break;
        }

        case 24: {
          // For field 3, a value like 5 is rewound and stored as unknown bytes, leaving c as it
          // was, so writeTo reemits it after the known fields.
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
    // Ascending field order here mirrors computeSerializedSize; both must change together.
    if (c != null) {
      output.writeInt32(3, c);
    }
    super.writeTo(output);
  }

  @Override
  public final x clone() {
    return d();
  }

  public final x d() {
    try {
      x clone = super.clone();
      return clone;
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
  }

}

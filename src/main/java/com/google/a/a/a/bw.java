/*
 * Holds two optional int32 fields and converts them to and from the protocol buffer wire format.
 * Field 1 is range-checked on read, accepting only 0 to 9 and keeping other values as unknown
 * data, while field 2 accepts any int32 value without a check. writeTo emits the set fields in
 * number order and then the inherited data, matching computeSerializedSize.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class bw extends
    com.google.protobuf.nano.ExtendableMessageNano<bw> implements Cloneable {
  private Integer a;

  private Integer b;

  public bw() {
    this.a = null;
    this.b = null;
    this.unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {

    int serializedSize = super.computeSerializedSize();

    if (this.a != null) {
      serializedSize += CodedOutputByteBufferNano
          .computeInt32Size(1, this.a.intValue());
    }

    if (this.b != null) {
      serializedSize += CodedOutputByteBufferNano
          .computeInt32Size(2, this.b.intValue());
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
          int value;

          // The position is saved so that a value outside 0 to 9 can be read again from its start
          // and kept as an unknown field.
          int position = input.getPosition();

          value = input.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
              this.a = value;
              break;

            default:
              // Unrecognized enum value: rewind and keep it as an unknown field.
              input.rewindToPosition(position);
              storeUnknownField(input, tag);
              break;
          }
          break;

        case 16:
          // Any int32 is accepted here, negatives included, and a later tag 16 overwrites the
          // earlier value.
          this.b = input.readInt32();
          break;
      }
    }
  }

  @Override
  public final void writeTo(
      CodedOutputByteBufferNano output)
          throws java.io.IOException {
    if (this.a != null) {
      output.writeInt32(
          1, this.a.intValue());
    }

    if (this.b != null) {
      output.writeInt32(
          2, this.b.intValue());
    }
    // Unknown data, including rejected field 1 values, is written last, so reparsing the output
    // rejects those values again and keeps them as unknown data.
    super.writeTo(output);
  }

  @Override
  public final bw clone() {
    return this.d();
  }

  public final bw d() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}

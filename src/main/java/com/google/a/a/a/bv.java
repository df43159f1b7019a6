/*
 * Holds three optional int32 fields, numbers 1 to 3, and each is limited on read to a fixed range:
 * 0 to 9 for field 1, and 0 to 4 for fields 2 and 3. Parsing, sizing and writing all handle the
 * fields in number order. A value outside a field's range is kept as unknown data rather than
 * being set. Cloning is shallow, since every field is an immutable Integer.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class bv extends
    com.google.protobuf.nano.ExtendableMessageNano<bv> implements Cloneable {
  /**
   * Null when unset; parsing sets it only to a value from 0 to 9.
   */
  private Integer a;

  private Integer b;

  private Integer c;

  public bv() {
    this.a = null;
    this.b = null;
    this.c = null;
    this.unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {

    int serializedSize = super.computeSerializedSize();

    // For example, with a = 9, b = 4 and c = 0, each field takes one tag byte and one value byte,
    // giving 6 bytes plus any inherited unknown data.
    if (this.a != null) {
      serializedSize += CodedOutputByteBufferNano
          .computeInt32Size(1, this.a.intValue());
    }

    if (this.b != null) {
      serializedSize += CodedOutputByteBufferNano
          .computeInt32Size(2, this.b.intValue());
    }

    if (this.c != null) {
      serializedSize += CodedOutputByteBufferNano
          .computeInt32Size(3, this.c.intValue());
    }

    return serializedSize;
  }

  @Override
  public final com.google.protobuf.nano.MessageNano mergeFrom(
      com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      // Tags 8, 16 and 24 are fields 1, 2 and 3 with the varint wire type, and any other tag falls
      // to default.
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

          // The position is saved before the read so that a rejected value can be parsed again
          // from its start as an unknown field.
          int position = input.getPosition();

          value = input.readInt32();
          // For example, a value of 12 on field 1 leaves a unchanged; its bytes are stored as
          // unknown data and written back after the known fields.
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
          int value_1;

          int position_1 = input.getPosition();

          value_1 = input.readInt32();
          // Fields 2 and 3 accept a narrower range, 0 to 4, than field 1 does.
          switch (value_1) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
              this.b = value_1;
              break;

            default:
              // Unrecognized enum value: rewind and keep it as an unknown field.
              input.rewindToPosition(position_1);
              storeUnknownField(input, tag);
              break;
          }
          break;

        case 24:
          int value_2;

          int position_2 = input.getPosition();

          value_2 = input.readInt32();
          switch (value_2) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
              this.c = value_2;
              break;

            default:
              // Unrecognized enum value: rewind and keep it as an unknown field.
              input.rewindToPosition(position_2);
              storeUnknownField(input, tag);
              break;
          }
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

    if (this.c != null) {
      output.writeInt32(
          3, this.c.intValue());
    }
    // Fields are written in number order 1, 2, 3, then inherited data, which keeps the output
    // consistent with the size from computeSerializedSize().
    super.writeTo(output);
  }

  @Override
  public final bv clone() {
    return this.d();
  }

  public final bv d() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}

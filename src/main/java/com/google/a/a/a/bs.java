/*
 * Holds two optional int32 fields, numbers 1 and 2, and converts them to and from the protocol
 * buffer wire format. mergeFrom sets field 1 only for values 0 to 1 and field 2 only for values 0
 * to 3. Other values are kept as unknown data instead of being dropped, so writeTo, which emits
 * the set fields and then the inherited data, writes them back out. computeSerializedSize counts
 * the fields in the same order writeTo writes them.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class bs extends
    com.google.protobuf.nano.ExtendableMessageNano<bs> implements Cloneable {
  /**
   * Null means field 1 is unset, so nothing is counted or written for it; a value parsed from
   * input is only ever 0 or 1.
   */
  private Integer a;

  private Integer b;

  public bs() {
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
      // A tag is the field number shifted left three bits, ORed with the wire type: 0 marks end of
      // input, 8 is field 1 as a varint and 16 is field 2 as a varint.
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

          // The position is saved before the value is read. For example, a value of 5 on field 1
          // leaves a unchanged, and the rewind lets its bytes be stored as unknown data.
          int position = input.getPosition();

          value = input.readInt32();
          switch (value) {
            case 0:
            case 1:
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
          switch (value_1) {
            case 0:
            case 1:
            case 2:
            case 3:
              this.b = value_1;
              break;

            default:
              // Unrecognized enum value: rewind and keep it as an unknown field.
              input.rewindToPosition(position_1);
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
    // Known fields are written first, in field-number order, followed by inherited data, matching
    // the order counted in computeSerializedSize().
    super.writeTo(output);
  }

  @Override
  public final bs clone() {
    return this.d();
  }

  /**
   * A shallow copy is enough because both fields are immutable Integers, and the AssertionError
   * cannot be reached because the class implements Cloneable.
   */
  public final bs d() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}

/*
 * Holds one optional string as field 1, encodes and decodes it in protocol buffer wire format, and
 * keeps any other fields as unknown data.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class bz extends
    com.google.protobuf.nano.ExtendableMessageNano<bz> implements Cloneable {
  private String a;

  public bz() {
    this.a = null;
    this.unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {

    int serializedSize = super.computeSerializedSize();

    // The size counts the tag, a length prefix and the string's UTF-8 bytes; for example, "abc"
    // gives 1 + 1 + 3 = 5.
    if (this.a != null) {
      serializedSize += CodedOutputByteBufferNano
          .computeStringSize(1, this.a);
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
          // Tags other than 10 are stored as unknown data, and a false result stops parsing and
          // returns the message as read so far.
          if (!super.storeUnknownField(input, tag)) {
            return this;
          }
          break;

        case 10:
          this.a = input.readString();
          break;
      }
    }
  }

  @Override
  public final void writeTo(
      CodedOutputByteBufferNano output)
          throws java.io.IOException {
    if (this.a != null) {
      output.writeString(1, this.a);
    }
    // Inherited data is written after field 1, matching the size from computeSerializedSize().
    super.writeTo(output);
  }

  @Override
  public final bz clone() {
    return this.d();
  }

  /**
   * A shallow copy is enough because String is immutable, and the catch cannot trigger because the
   * class implements Cloneable.
   */
  public final bz d() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}

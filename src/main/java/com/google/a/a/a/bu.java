/*
 * Holds two optional nested messages, a bw as field 1 and a bv as field 2, and encodes and decodes
 * them in protocol buffer wire format. Reading merges into a nested message that already exists
 * rather than replacing it, and d copies both nested messages so the clone does not share those
 * objects with the original.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class bu extends
    com.google.protobuf.nano.ExtendableMessageNano<bu> implements Cloneable {
  private bw a;

  private bv b;

  public bu() {
    this.a = null;
    this.b = null;
    this.unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {

    int serializedSize = super.computeSerializedSize();

    if (this.a != null) {
      // The message size includes the tag and a length prefix as well as the nested message's own
      // bytes.
      serializedSize += CodedOutputByteBufferNano
          .computeMessageSize(1, this.a);
    }

    if (this.b != null) {
      serializedSize += CodedOutputByteBufferNano
          .computeMessageSize(2, this.b);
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

        case 10:
          // The nested message is created only when absent, so a second occurrence of tag 10
          // merges its fields into the same object instead of discarding the first.
          if (this.a == null) {
            this.a = new bw();
          }
          input.readMessage(this.a);
          break;

        case 18:
          if (this.b == null) {
            this.b = new bv();
          }
          input.readMessage(this.b);
          break;
      }
    }
  }

  @Override
  public final void writeTo(
      CodedOutputByteBufferNano output)
          throws java.io.IOException {
    if (this.a != null) {
      output.writeMessage(1, this.a);
    }

    if (this.b != null) {
      output.writeMessage(2, this.b);
    }
    super.writeTo(output);
  }

  @Override
  public final bu clone() {
    return this.d();
  }

  public final bu d() {
    bu cloned;
    try {
      cloned = super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }

    if (this.a != null) {
      cloned.a = this.a.d();
    }

    if (this.b != null) {
      cloned.b = this.b.d();
    }

    return cloned;
  }
}

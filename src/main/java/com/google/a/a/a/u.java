/*
 * Holds an optional int32 (field 1) and an optional string (field 2) and serializes them through
 * the nano protobuf runtime, with no range check on the integer. Only non-null fields are sized
 * and written, in number order, before the preserved unknown fields. clone and d give a shallow
 * copy of the immutable values.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class u
    extends com.google.protobuf.nano.ExtendableMessageNano<u>
    implements Cloneable {

  private Integer a = null;
  private String b = null;

  public u() {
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
      size += CodedOutputByteBufferNano.computeStringSize(2, b);
    }
    return size;
  }

  @Override
  public final com.google.protobuf.nano.MessageNano mergeFrom(
      com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException
          {
    while (true) {
      // Tag 8 is field 1 as a varint and 18 is field 2 length-delimited; a later occurrence of
      // either overwrites the earlier one.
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

        case 18: {
          b = input.readString();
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
      output.writeString(2, b);
    }
    super.writeTo(output);
  }

  @Override
  public final u clone() {
    return d();
  }

  public final u d() {
    try {
      // Both fields are immutable, so sharing them with the copy is enough.
      u clone = super.clone();
      return clone;
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
  }

}

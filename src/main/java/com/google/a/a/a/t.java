/*
 * Holds an optional string (field 1) and an optional int64 (field 2) and converts them to and from
 * the protobuf wire format through the nano runtime. Null fields are skipped both when sizing and
 * when writing, and unknown fields are carried through after the known ones.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class t
    extends com.google.protobuf.nano.ExtendableMessageNano<t>
    implements Cloneable {

  private String a = null;
  private Long b = null;

  public t() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (a != null) {
      size += CodedOutputByteBufferNano.computeStringSize(1, a);
    }
    if (b != null) {
      size += CodedOutputByteBufferNano.computeInt64Size(2, b);
    }
    return size;
  }

  @Override
  public final com.google.protobuf.nano.MessageNano mergeFrom(
      com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException
          {
    while (true) {
      // Tag 10 is field 1 with the length-delimited wire type, and 16 is field 2 as a varint.
      // Anything else goes to the superclass, and tag 0 marks the end of input.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;

        default:
          if (!super.storeUnknownField(input, tag)) {
            return this;
          }
          break;

        case 10: {
          a = input.readString();
          break;
        }

        case 16: {
          b = input.readInt64();
          break;
        }
      }
    }
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (a != null) {
      output.writeString(1, a);
    }
    if (b != null) {
      output.writeInt64(2, b);
    }
    super.writeTo(output);
  }

  @Override
  public final t clone() {
    return d();
  }

  public final t d() {
    try {
      // The String and Long fields are immutable, so the shallow copy is complete.
      t clone = super.clone();
      return clone;
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
  }

}

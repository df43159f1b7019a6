/*
 * Holds two optional int32 fields, the first kept only when it is 0, 1 or 2, and converts them to
 * and from the protobuf wire format. Sizing and writing use the same checks and order, and d()
 * returns a base clone.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class g extends com.google.protobuf.nano.ExtendableMessageNano<g> implements Cloneable {

  /**
   * Field 1; any other value read from input is kept as unknown data instead.
   */
  private Integer a;
  private Integer b;

  public g() {
    a = null;
    b = null;
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {
    // computeInt32Size sizes a negative int32 as a ten-byte varint, so a negative value in either
    // field adds eleven bytes with its tag.
    int size = super.computeSerializedSize();
    if (a != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, a.intValue());
    }
    if (b != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(2, b.intValue());
    }
    return size;
  }

  @SuppressWarnings("fallthrough")
  @Override
  public final com.google.protobuf.nano.MessageNano mergeFrom(
          com.google.protobuf.nano.CodedInputByteBufferNano it) throws java.io.IOException {
    while (true) {
      int tag = it.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          if (!super.storeUnknownField(it, tag)) {
            return this;
          }
          break;
        }
        case 8: {
          // The saved position lets an out-of-range value be rewound and stored as unknown data,
          // leaving a unchanged.
          int tmpRewindPos = it.getPosition();
          int value = it.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
              a = value;
              break;
            default:
              // Unrecognized enum values are kept as unknown fields.
              it.rewindToPosition(tmpRewindPos);
              storeUnknownField(it, tag);
              break;
          }
          break;
        }
        case 16: {
          // Tag 16 is field 2 as a varint; the last value read wins.
          b = it.readInt32();
          break;
        }
      }
    }
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
          throws java.io.IOException {
    if (a != null) {
      output.writeInt32(1, a.intValue());
    }
    if (b != null) {
      output.writeInt32(2, b.intValue());
    }
    super.writeTo(output);
  }

  @Override
  public final g clone() {
    return d();
  }

  public final g d() {
    g clone = null;
    try {
      // Both fields are immutable boxed values, so a base clone is enough.
      clone = super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    return clone;
  }
}

/*
 * Holds an int32 field 1 kept only when it is 0 to 7, a boolean field 2 and an int32 field 3, and
 * converts them to and from the protobuf wire format. Sizing and writing share the same null
 * checks and order. mergeFrom stops at tag 0 or when the base class declines a tag. d() returns a
 * base clone.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class f extends com.google.protobuf.nano.ExtendableMessageNano<f>
        implements Cloneable {

  /**
   * Null means unset; a value read from input outside 0 to 7 is not stored here but kept in the
   * unknown data.
   */
  private Integer a;
  private Boolean b;
  private Integer c;

  public f() {
    a = null;
    b = null;
    c = null;
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {
    // The base size covers the unknown and extension data that super.writeTo emits at the end of
    // writeTo.
    int size = super.computeSerializedSize();
    if (a != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, a.intValue());
    }
    if (b != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(2, b.booleanValue());
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, c.intValue());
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
          // Saving the position lets a rejected value be rewound and kept whole; for example, a 9
          // read under tag 8 is stored as unknown bytes and a keeps its prior value.
          int tmpRewindPos = it.getPosition();
          int value = it.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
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
        // Tag 16 is field 2 and tag 24 is field 3, both varints; the last occurrence wins.
        case 16: {
          b = it.readBool();
          break;
        }
        case 24: {
          c = it.readInt32();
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
      output.writeBool(2, b.booleanValue());
    }
    if (c != null) {
      output.writeInt32(3, c.intValue());
    }
    super.writeTo(output);
  }

  @Override
  public final f clone() {
    return d();
  }

  public final f d() {
    f clone = null;
    try {
      // A base clone is enough because the fields hold immutable boxed values.
      clone = super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    return clone;
  }
}

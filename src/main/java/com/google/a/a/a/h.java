/*
 * Holds an int32 field 1 kept only when it is 0 to 2, two boolean fields 2 and 3 and an int32
 * field 4, and converts them to and from the protobuf wire format. Sizing and writing walk the
 * fields in one order with matching null checks. mergeFrom fills the fields from tagged input
 * until tag 0, and d() returns a base clone.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class h extends com.google.protobuf.nano.ExtendableMessageNano<h>
        implements Cloneable {

  /**
   * Null means unset; values from input outside 0 to 2 go to the unknown data.
   */
  private Integer a;
  private Boolean b;
  private Boolean c;
  private Integer d;

  public h() {
    a = null;
    b = null;
    c = null;
    d = null;
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (a != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, a.intValue());
    }
    if (b != null) {
      // A present boolean costs its one-byte tag plus one byte.
      size += CodedOutputByteBufferNano.computeBoolSize(2, b.booleanValue());
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(3, c.booleanValue());
    }
    if (d != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(4, d.intValue());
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
          // Saving the position lets an out-of-range varint be rewound and kept whole as unknown
          // data.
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
        // Tags 16 and 24 are boolean fields 2 and 3, and tag 32 is int32 field 4 (4 << 3 | 0); the
        // last occurrence of each wins.
        case 16: {
          b = it.readBool();
          break;
        }
        case 24: {
          c = it.readBool();
          break;
        }
        case 32: {
          d = it.readInt32();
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
      output.writeBool(3, c.booleanValue());
    }
    if (d != null) {
      output.writeInt32(4, d.intValue());
    }
    // Unknown and extension data are written last, after field 4.
    super.writeTo(output);
  }

  @Override
  public final h clone() {
    return d();
  }

  public final h d() {
    h clone = null;
    try {
      // The base clone is enough because every field is an immutable boxed value.
      clone = super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    return clone;
  }
}

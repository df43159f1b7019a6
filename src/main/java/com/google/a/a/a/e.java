/*
 * Holds seven optional scalar fields (an int32 kept only when it is 0 to 4, a float, two booleans
 * and three int64 values) and converts them to and from the protobuf wire format.
 * computeSerializedSize and writeTo apply the same null tests and field numbers in the same order,
 * so the announced size matches the bytes written. mergeFrom reads until the end of input, and the
 * last occurrence of each field wins. d() and clone() return a base clone.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class e extends com.google.protobuf.nano.ExtendableMessageNano<e>
        implements Cloneable {

  /**
   * Field 1; only 0 to 4 are stored from input.
   */
  private Integer a;
  /**
   * Field 2, written as a fixed four-byte float.
   */
  private Float b;
  private Boolean c;
  private Boolean d;
  /**
   * Fields 5 to 7; null means the field is absent.
   */
  private Long e;
  private Long f;
  private Long g;

  public e() {
    a = null;
    b = null;
    c = null;
    d = null;
    e = null;
    f = null;
    g = null;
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
      // A float always takes four bytes plus its tag, whatever its value.
      size += CodedOutputByteBufferNano.computeFloatSize(2, b.floatValue());
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(3, c.booleanValue());
    }
    if (d != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(4, d.booleanValue());
    }
    if (e != null) {
      // The longs use computeInt64Size for size and writeInt64 for writing, a different encoding from the int fields;
      // both sides must be changed together.
      size += CodedOutputByteBufferNano.computeInt64Size(5, e.longValue());
    }
    if (f != null) {
      size += CodedOutputByteBufferNano.computeInt64Size(6, f.longValue());
    }
    if (g != null) {
      size += CodedOutputByteBufferNano.computeInt64Size(7, g.longValue());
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
          // The position is saved before the varint so that a value outside 0 to 4 can be rewound
          // and stored whole as unknown data.
          int tmpRewindPos = it.getPosition();
          int value = it.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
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
        // Tag 21 is field 2 with fixed 32-bit wire type (2 << 3 | 5).
        case 21: {
          b = it.readFloat();
          break;
        }
        // Tags 24 and 32 are fields 3 and 4 as varint booleans.
        case 24: {
          c = it.readBool();
          break;
        }
        case 32: {
          d = it.readBool();
          break;
        }
        // Tags 40, 48 and 56 are fields 5 to 7 as varints.
        case 40: {
          e = it.readInt64();
          break;
        }
        case 48: {
          f = it.readInt64();
          break;
        }
        case 56: {
          g = it.readInt64();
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
      output.writeFloat(2, b.floatValue());
    }
    if (c != null) {
      output.writeBool(3, c.booleanValue());
    }
    if (d != null) {
      output.writeBool(4, d.booleanValue());
    }
    if (e != null) {
      output.writeInt64(5, e.longValue());
    }
    if (f != null) {
      output.writeInt64(6, f.longValue());
    }
    if (g != null) {
      output.writeInt64(7, g.longValue());
    }
    // Unknown and extension data follow the known fields.
    super.writeTo(output);
  }

  @Override
  public final e clone() {
    return d();
  }

  public final e d() {
    e clone = null;
    try {
      // Only the base clone is needed because every field holds an immutable boxed value, so the
      // copy and the original can share them.
      clone = super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new AssertionError(ex);
    }
    return clone;
  }
}

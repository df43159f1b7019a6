/*
 * Holds seven optional double fields numbered 1 to 7 and converts them to and from the protobuf
 * wire format. Every present field is stored as a fixed 64-bit value, so its size depends only on
 * the tag and not on the number. Sizing and writing test the same fields in the same order.
 * mergeFrom lets the last occurrence of a field win, and d() returns a base clone.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class i extends com.google.protobuf.nano.ExtendableMessageNano<i> implements Cloneable {

  /**
   * Null means the field is absent and is not written.
   */
  private Double a;
  private Double b;
  private Double c;
  private Double d;
  private Double e;
  private Double f;
  private Double g;

  public i() {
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
      // Each present field adds a one-byte tag and eight bytes, so all seven come to 63 bytes plus
      // the base size.
      size += CodedOutputByteBufferNano.computeDoubleSize(1, a.doubleValue());
    }
    if (b != null) {
      size += CodedOutputByteBufferNano.computeDoubleSize(2, b.doubleValue());
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.computeDoubleSize(3, c.doubleValue());
    }
    if (d != null) {
      size += CodedOutputByteBufferNano.computeDoubleSize(4, d.doubleValue());
    }
    if (e != null) {
      size += CodedOutputByteBufferNano.computeDoubleSize(5, e.doubleValue());
    }
    if (f != null) {
      size += CodedOutputByteBufferNano.computeDoubleSize(6, f.doubleValue());
    }
    if (g != null) {
      size += CodedOutputByteBufferNano.computeDoubleSize(7, g.doubleValue());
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
          // Parsing stops at tag 0 or when storeUnknownField returns false; otherwise an
          // unrecognized tag is kept as unknown data.
          if (!super.storeUnknownField(it, tag)) {
            return this;
          }
          break;
        }
        // Tag 9 is field 1 with fixed 64-bit wire type (1 << 3 | 1); tags 17 to 57 step by 8 for
        // fields 2 to 7.
        case 9: {
          a = it.readDouble();
          break;
        }
        case 17: {
          b = it.readDouble();
          break;
        }
        case 25: {
          c = it.readDouble();
          break;
        }
        case 33: {
          d = it.readDouble();
          break;
        }
        case 41: {
          e = it.readDouble();
          break;
        }
        case 49: {
          f = it.readDouble();
          break;
        }
        case 57: {
          g = it.readDouble();
          break;
        }
      }
    }
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
          throws java.io.IOException {
    if (a != null) {
      output.writeDouble(1, a.doubleValue());
    }
    if (b != null) {
      output.writeDouble(2, b.doubleValue());
    }
    if (c != null) {
      output.writeDouble(3, c.doubleValue());
    }
    if (d != null) {
      output.writeDouble(4, d.doubleValue());
    }
    if (e != null) {
      output.writeDouble(5, e.doubleValue());
    }
    if (f != null) {
      output.writeDouble(6, f.doubleValue());
    }
    if (g != null) {
      output.writeDouble(7, g.doubleValue());
    }
    // Unknown and extension data follow the seven doubles.
    super.writeTo(output);
  }

  @Override
  public final i clone() {
    return d();
  }

  public final i d() {
    i clone = null;
    try {
      // A base clone is enough because boxed Doubles are immutable.
      clone = super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new AssertionError(ex);
    }
    return clone;
  }
}

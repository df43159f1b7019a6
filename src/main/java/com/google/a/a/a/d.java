/*
 * Holds up to four optional embedded messages of types e, h, f and g as fields 1 to 4 and converts
 * them to and from the protobuf wire format. Sizing and writing visit the fields in the same
 * order; reading merges into a sub-message already held rather than replacing it; d() copies each
 * present sub-message through that message's own d().
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class d extends com.google.protobuf.nano.ExtendableMessageNano<d>
        implements Cloneable {

  /**
   * Each field is null until set or read, and null fields are neither sized nor written.
   */
  private e a;
  private h b;
  private f c;
  private g d;

  public d() {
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
      size += CodedOutputByteBufferNano.computeMessageSize(1, a);
    }
    if (b != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, b);
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(3, c);
    }
    if (d != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(4, d);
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
        // Tags 10, 18, 26 and 34 are fields 1 to 4 with length-delimited wire type, for example 1
        // << 3 | 2 = 10.
        case 10: {
          // A repeated occurrence merges into the message already held, so the later one
          // overwrites only the subfields it carries.
          if (a == null) {
            a = new e();
          }
          it.readMessage(a);
          break;
        }
        case 18: {
          if (b == null) {
            b = new h();
          }
          it.readMessage(b);
          break;
        }
        case 26: {
          if (c == null) {
            c = new f();
          }
          it.readMessage(c);
          break;
        }
        case 34: {
          if (d == null) {
            d = new g();
          }
          it.readMessage(d);
          break;
        }
      }
    }
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
          throws java.io.IOException {
    if (a != null) {
      output.writeMessage(1, a);
    }
    if (b != null) {
      output.writeMessage(2, b);
    }
    if (c != null) {
      output.writeMessage(3, c);
    }
    if (d != null) {
      output.writeMessage(4, d);
    }
    // Unknown and extension data are written after the known fields, matching the base size
    // counted first in computeSerializedSize.
    super.writeTo(output);
  }

  @Override
  public final d clone() {
    return d();
  }

  public final d d() {
    d clone = null;
    try {
      clone = super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    if (a != null) {
      // Each present sub-message is replaced by its d() copy, so the copy holds its own
      // sub-message objects instead of sharing them with this one.
      clone.a = a.d();
    }
    if (b != null) {
      clone.b = b.d();
    }
    if (c != null) {
      clone.c = c.d();
    }
    if (d != null) {
      clone.d = d.d();
    }
    return clone;
  }
}

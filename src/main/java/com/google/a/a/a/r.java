package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class r
    extends com.google.protobuf.nano.ExtendableMessageNano<r>
    implements Cloneable {

  private String a = null;
  private String b = null;
  private Integer c = null;
  private v d = null;

  public r() {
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
      size += CodedOutputByteBufferNano.computeStringSize(2, b);
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, c);
    }
    if (d != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(4, d);
    }
    return size;
  }

  @Override
  public final com.google.protobuf.nano.MessageNano mergeFrom(
      com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException
          {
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

        case 10: {
          a = input.readString();
          break;
        }

        case 18: {
          b = input.readString();
          break;
        }

        case 24: {
          c = input.readInt32();
          break;
        }

        case 34: {
          if (d == null) {
            d = new v();
          }
          input.readMessage(d);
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
      output.writeString(2, b);
    }
    if (c != null) {
      output.writeInt32(3, c);
    }
    if (d != null) {
      output.writeMessage(4, d);
    }
    super.writeTo(output);
  }

  @Override
  public final r clone() {
    return d();
  }

  public final r d() {
    r clone;
    try {
      clone = super.clone();
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
    if (d != null) {
      clone.d = d.d();
    }
    return clone;
  }

}

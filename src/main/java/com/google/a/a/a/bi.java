/*
 * Holds an optional 32-bit integer limited to 0, 1 or 2 (field 1) and an optional boolean (field
 * 2), and converts them to and from the protocol buffer wire format. d returns a shallow copy,
 * which is enough for the immutable Integer and Boolean fields.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class bi extends ExtendableMessageNano<bi>
  implements Cloneable
{
  private Integer a = null;
  private Boolean b = null;

  public bi() { this.unknownFieldData = null;
    this.cachedSize = -1; }


  @Override
  protected final int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.a != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
    }
    if (this.b != null) {
      // A bool is one varint byte, so a set field 2 adds one tag byte plus one value byte, 2 bytes
      // in all.
      size += CodedOutputByteBufferNano.computeBoolSize(2, this.b.booleanValue());
    }
    return size;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      int position;
      switch (tag) {
      default:
        // an unknown field that cannot be stored ends parsing like the end of input
        if (super.storeUnknownField(input, tag)) {
          break;
        }
      case 0:
        return this;
      case 8:
        // The position is saved after the tag and before the value, so an out-of-range value can
        // be rewound and recorded unchanged as unknown data. For example, 3 is stored that way and
        // a keeps its prior value.
        position = input.getPosition();
        int value = input.readInt32();
        switch (value)
        {
        default:
          // values outside the known range are kept as unknown field data
          input.rewindToPosition(position);
          storeUnknownField(input, tag);
          break;
        case 0:
        case 1:
        case 2:
          this.a = Integer.valueOf(value);
        }
        break;
      case 16:
        // Tag 16 is field 2 with wire type 0 (varint).
        this.b = Boolean.valueOf(input.readBool());
      }
    }
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
    throws java.io.IOException
  {
    if (this.a != null) {
      output.writeInt32(1, this.a.intValue());
    }
    if (this.b != null) {
      output.writeBool(2, this.b.booleanValue());
    }
    super.writeTo(output);
  }

  @Override
  public final bi clone() {
    return d();
  }

  public final bi d() {
    try {
      bi cloned = super.clone();

      return cloned;
    } catch (CloneNotSupportedException ex) {
      throw new AssertionError(ex);
    }
  }
}

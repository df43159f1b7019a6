/*
 * Carries eight optional 32-bit integers under field numbers 1 to 8 and converts them to and from
 * the protocol buffer wire format. While parsing, field 1 only accepts 0 to 4. Any other value is
 * kept as unknown-field data, so the base class writes it back out instead of losing it. d returns
 * a shallow copy, which is enough because the fields are immutable Integer objects.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class bh extends ExtendableMessageNano<bh>
  implements Cloneable
{
  private Integer a = null;
  private Integer b = null;
  private Integer c = null;
  private Integer d = null;
  private Integer e = null;
  private Integer f = null;
  private Integer g = null;
  private Integer h = null;

  public bh() { this.unknownFieldData = null;
    this.cachedSize = -1; }


  @Override
  protected final int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.a != null) {
      // computeInt32Size counts the tag and the varint. A negative value is sign-extended to ten
      // bytes, so -1 in field 1 costs 1 + 10 = 11 bytes.
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
    }
    if (this.b != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(2, this.b.intValue());
    }
    if (this.c != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, this.c.intValue());
    }
    if (this.d != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(4, this.d.intValue());
    }
    if (this.e != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(5, this.e.intValue());
    }
    if (this.f != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(6, this.f.intValue());
    }
    if (this.g != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(7, this.g.intValue());
    }
    if (this.h != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(8, this.h.intValue());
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
      // Tag 8 is field 1 with wire type 0 (varint); 16 to 64 in steps of 8 are fields 2 to 8.
      case 8:
        // The position is taken after the tag but before the value, so rewinding lets
        // storeUnknownField skip and record the same varint again.
        position = input.getPosition();
        int value = input.readInt32();
        switch (value)
        {
        default:
          // values outside the known range are kept as unknown field data
          input.rewindToPosition(position);
          // For example, a value of 7 rewinds, is stored under tag 8 as unknown data, and leaves a
          // unchanged, either null or its earlier value.
          storeUnknownField(input, tag);
          break;
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
          this.a = Integer.valueOf(value);
        }
        break;
      case 16:
        // Fields 2 to 8 take any int32 value, and a later occurrence of the same field replaces
        // the earlier one.
        this.b = Integer.valueOf(input.readInt32());
        break;
      case 24:
        this.c = Integer.valueOf(input.readInt32());
        break;
      case 32:
        this.d = Integer.valueOf(input.readInt32());
        break;
      case 40:
        this.e = Integer.valueOf(input.readInt32());
        break;
      case 48:
        this.f = Integer.valueOf(input.readInt32());
        break;
      case 56:
        this.g = Integer.valueOf(input.readInt32());
        break;
      case 64:
        this.h = Integer.valueOf(input.readInt32());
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
      output.writeInt32(2, this.b.intValue());
    }
    if (this.c != null) {
      output.writeInt32(3, this.c.intValue());
    }
    if (this.d != null) {
      output.writeInt32(4, this.d.intValue());
    }
    if (this.e != null) {
      output.writeInt32(5, this.e.intValue());
    }
    if (this.f != null) {
      output.writeInt32(6, this.f.intValue());
    }
    if (this.g != null) {
      output.writeInt32(7, this.g.intValue());
    }
    if (this.h != null) {
      output.writeInt32(8, this.h.intValue());
    }
    // Extension and unknown-field bytes, including any out-of-range field 1 value kept while
    // parsing, are written after field 8.
    super.writeTo(output);
  }

  @Override
  public final bh clone() {
    return d();
  }

  public final bh d() {
    try {
      bh cloned = super.clone();
 
      return cloned;
    } catch (CloneNotSupportedException ex) {
      throw new AssertionError(ex);
    }
  }
}

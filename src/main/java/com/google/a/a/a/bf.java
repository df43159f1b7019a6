/*
 * Holds three optional float values under field numbers 1 to 3 and reads, sizes and writes them in
 * the protocol buffer wire format, keeping extensions and unknown fields through the base class; d
 * returns a copy.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class bf extends ExtendableMessageNano<bf>
  implements Cloneable
{
  private Float a = null;
  private Float b = null;
  private Float c = null;

  public bf() { this.unknownFieldData = null;
    this.cachedSize = -1; }


  @Override
  protected final int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.a != null) {
      // A float is fixed32, so each set field costs one tag byte plus four data bytes, 5 in all.
      size += CodedOutputByteBufferNano.computeFloatSize(1, this.a.floatValue());
    }
    if (this.b != null) {
      size += CodedOutputByteBufferNano.computeFloatSize(2, this.b.floatValue());
    }
    if (this.c != null) {
      size += CodedOutputByteBufferNano.computeFloatSize(3, this.c.floatValue());
    }
    return size;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
      default:
        // an unknown field that cannot be stored ends parsing like the end of input
        if (super.storeUnknownField(input, tag)) {
          break;
        }
      case 0:
        return this;
      // Tag 13 is field 1 with wire type 5 (fixed32), since (1 << 3) | 5 = 13; tags 21 and 29 are
      // fields 2 and 3. A repeated occurrence overwrites the earlier value.
      case 13:
        this.a = Float.valueOf(input.readFloat());
        break;
      case 21:
        this.b = Float.valueOf(input.readFloat());
        break;
      case 29:
        this.c = Float.valueOf(input.readFloat());
      }
    }
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
    throws java.io.IOException
  {
    if (this.a != null) {
      output.writeFloat(1, this.a.floatValue());
    }
    if (this.b != null) {
      output.writeFloat(2, this.b.floatValue());
    }
    if (this.c != null) {
      output.writeFloat(3, this.c.floatValue());
    }
    super.writeTo(output);
  }

  @Override
  public final bf clone() {
    return d();
  }

  /**
   * A shallow copy is enough here because the fields hold immutable Float objects.
   */
  public final bf d()
  {
    try {
      return super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new AssertionError(ex);
    }
  }
}

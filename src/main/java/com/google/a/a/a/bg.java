/*
 * Pairs an optional bh message (field 1) with an optional bi message (field 2) and converts them
 * to and from the protocol buffer wire format; d makes a deep copy by also copying each nested
 * message.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class bg extends ExtendableMessageNano<bg>
  implements Cloneable
{
  private bh a = null;
  private bi b = null;

  public bg() { this.unknownFieldData = null;
    this.cachedSize = -1; }


  @Override
  protected final int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.a != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, this.a);
    }
    if (this.b != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, this.b);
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
      // Tag 10 is field 1 and tag 18 is field 2, both length-delimited. An existing child is
      // reused, so a repeated occurrence merges into it rather than replacing it.
      case 10:
        if (this.a == null) {
          this.a = new bh();
        }
        input.readMessage(this.a);
        break;
      case 18:
        if (this.b == null) {
          this.b = new bi();
        }
        input.readMessage(this.b);
      }
    }
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
    throws java.io.IOException
  {
    if (this.a != null) {
      output.writeMessage(1, this.a);
    }
    if (this.b != null) {
      output.writeMessage(2, this.b);
    }
    // Extension and unknown-field bytes are written last, after the known fields in ascending
    // field order.
    super.writeTo(output);
  }

  @Override
  public final bg clone() {
    return d();
  }

  public final bg d() {
    bg copy = null;
    try {
      // The shallow copy from super.clone still points at this message's children, so each
      // non-null child is copied below.
      bg cloned = super.clone();
      copy = cloned;
    }
    catch (CloneNotSupportedException ex)
    {
      throw new AssertionError(ex);
    }

    if (this.a != null) {
      copy.a = this.a.d();
    }
    if (this.b != null) {
      copy.b = this.b.d();
    }
    return copy;
  }
}

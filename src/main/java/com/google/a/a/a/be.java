/*
 * Holds up to four optional nested bf messages under field numbers 1 to 4 and converts them to and
 * from the protocol buffer wire format. computeSerializedSize and writeTo cover the same set
 * fields in the same order, and d builds a deep copy by also copying each nested message.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class be extends ExtendableMessageNano<be>
  implements Cloneable
{
  private bf a = null;
  private bf b = null;
  private bf c = null;
  private bf d = null;

  public be() { this.unknownFieldData = null;
    this.cachedSize = -1; }


  @Override
  protected final int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.a != null) {
      // computeMessageSize counts the tag byte, the length varint and the nested size. For
      // example, a nested bf holding one float is 5 bytes, so this adds 1 + 1 + 5 = 7.
      size += CodedOutputByteBufferNano.computeMessageSize(1, this.a);
    }
    if (this.b != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, this.b);
    }
    if (this.c != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(3, this.c);
    }
    if (this.d != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(4, this.d);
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
      // Tag 10 is field 1 with wire type 2 (length-delimited), since (1 << 3) | 2 = 10; tags 18,
      // 26 and 34 are fields 2, 3 and 4.
      case 10:
        // An existing child is reused, so a second occurrence of field 1 merges into it instead of
        // replacing it.
        if (this.a == null) {
          this.a = new bf();
        }
        input.readMessage(this.a);
        break;
      case 18:
        if (this.b == null) {
          this.b = new bf();
        }
        input.readMessage(this.b);
        break;
      case 26:
        if (this.c == null) {
          this.c = new bf();
        }
        input.readMessage(this.c);
        break;
      case 34:
        if (this.d == null) {
          this.d = new bf();
        }
        input.readMessage(this.d);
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
    if (this.c != null) {
      output.writeMessage(3, this.c);
    }
    if (this.d != null) {
      output.writeMessage(4, this.d);
    }
    super.writeTo(output);
  }

  @Override
  public final be clone() {
    return d();
  }

  public final be d() {
    be copy = null;
    try {
      // super.clone gives a shallow copy whose fields still point at this message's children, so
      // each non-null child is replaced by its own copy below.
      be cloned = super.clone();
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
    if (this.c != null) {
      copy.c = this.c.d();
    }
    if (this.d != null) {
      copy.d = this.d.d();
    }
    return copy;
  }
}

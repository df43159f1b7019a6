/*
 * Holds an optional 32-bit integer (field 1) and a repeated list of bk messages (field 2),
 * converting both to and from the protocol buffer wire format. Parsing appends to the existing
 * list rather than replacing it. d copies each list element, so the copy shares no bk objects with
 * the original.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class bj extends ExtendableMessageNano<bj>
  implements Cloneable
{
  private Integer a = null;
  /**
   * Starts as the shared zero-length array from bk.d, so an empty list needs no allocation per
   * message.
   */
  private bk[] b = bk.d();

  public bj() { this.unknownFieldData = null;
    this.cachedSize = -1; }


  @Override
  protected final int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.a != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
    }
    // Null entries are skipped here and in writeTo, so they take no space and produce no output.
    if ((this.b != null) && (this.b.length > 0)) {
      for (int j = 0; j < this.b.length; j++) {
        bk item = this.b[j];
        if (item != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(2, item);
        }
      }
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
      case 8:
        this.a = Integer.valueOf(input.readInt32());
        break;
      case 18:
        // Counts how many consecutive field 2 entries follow, starting with the current one, so
        // the array is grown once for the whole run.
        int count = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
        int n;
        if (this.b == null) {
          n = 0;
        }
        else {
          n = this.b.length;
        }

        bk[] merged = new bk[n + count];
        if (n != 0) {
          System.arraycopy(this.b, 0, merged, 0, n);
        }
        // Each pass reads one message and then the tag of the next one in the run. The last entry
        // is read after the loop without reading a tag, which leaves the following tag for the
        // outer loop. For example, 2 existing entries and a run of 3 give length 5: indices 2 and
        // 3 are filled here and index 4 below.
        while (n < merged.length - 1) {
          merged[n] = new bk();
          input.readMessage(merged[n]);
          input.readTag();
          n++;
        }
        merged[n] = new bk();
        input.readMessage(merged[n]);
        this.b = merged;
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
    if ((this.b != null) && (this.b.length > 0)) {
      for (int i = 0; i < this.b.length; i++) {
        bk item = this.b[i];
        if (item != null) {
          output.writeMessage(2, item);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  public final bj clone() {
    return d();
  }

  public final bj d() {
    bj copy = null;
    try {
      bj cloned = super.clone();
      copy = cloned;
    }
    catch (CloneNotSupportedException ex)
    {
      throw new AssertionError(ex);
    }

    if ((this.b != null) && (this.b.length > 0)) {
      copy.b = new bk[this.b.length];
      for (int i = 0; i < this.b.length; i++) {
        if (this.b[i] != null) {
          copy.b[i] = this.b[i].e();
        }
      }
    }
    return copy;
  }
}

/*
 * Holds five optional integers and one optional float under field numbers 1 to 6, plus three
 * repeated float lists under fields 7, 8 and 9, and converts them to and from the protocol buffer
 * wire format. Parsing accepts repeated floats in both packed and unpacked form. writeTo always
 * writes them unpacked, one tag per value, and the size calculation counts bytes the same way. d
 * supplies a shared empty array for lists of this type, and e makes a copy whose float arrays are
 * not shared with the original.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class bk extends ExtendableMessageNano<bk>
  implements Cloneable
{
  private Integer b = null;
  private Float c = null;
  private Integer d = null;
  private Integer e = null;
  private Integer f = null;
  private Integer g = null;
  /**
   * Lists start as the library's shared empty float array. Parsing always builds a new array
   * instead of writing into the current one.
   */
  private float[] h = WireFormatNano.EMPTY_FLOAT_ARRAY;
  private float[] i = WireFormatNano.EMPTY_FLOAT_ARRAY;
  private float[] l = WireFormatNano.EMPTY_FLOAT_ARRAY;
  /**
   * A single zero-length array, created on first use and shared by all callers of d.
   */
  private static volatile bk[] a;

  public bk() { this.unknownFieldData = null;
    this.cachedSize = -1; }

  public static bk[] d()
  {
    // Double-checked locking: the volatile field lets the unlocked first check see a fully
    // published array, and the second check inside the lock stops two threads from each creating
    // one.
    if (a == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (a == null) {
          a = new bk[0];
        }
      }
    }
    return a;
  }

  @Override
  protected final int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.b != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.b.intValue());
    }
    if (this.c != null) {
      size += CodedOutputByteBufferNano.computeFloatSize(2, this.c.floatValue());
    }
    if (this.d != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, this.d.intValue());
    }
    if (this.e != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(4, this.e.intValue());
    }
    if (this.f != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(5, this.f.intValue());
    }
    if (this.g != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(6, this.g.intValue());
    }
    // each float takes four bytes plus a one-byte tag
    if ((this.h != null) && (this.h.length > 0)) {
      // Example: three floats in field 7 add 3 * 4 + 3 * 1 = 15 bytes. Tags 61, 69 and 77 each fit
      // in one varint byte.
      size += this.h.length * 4 + this.h.length * 1;
    }
    if ((this.i != null) && (this.i.length > 0)) {
      size += this.i.length * 4 + this.i.length * 1;
    }
    if ((this.l != null) && (this.l.length > 0)) {
      size += this.l.length * 4 + this.l.length * 1;
    }
    return size;
  }

  @Override
  public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
    parsing: 
    while (true) {
      int tag = input.readTag();
      int length;
      int limit;
      int count;
      int n;
      switch (tag) {
      default:
        // an unknown field that cannot be stored ends parsing like the end of input
        if (super.storeUnknownField(input, tag)) {
          break;
        }
      case 0:
        break parsing;
      case 8:
        this.b = Integer.valueOf(input.readInt32());
        break;
      case 21:
        this.c = Float.valueOf(input.readFloat());
        break;
      case 24:
        this.d = Integer.valueOf(input.readInt32());
        break;
      case 32:
        this.e = Integer.valueOf(input.readInt32());
        break;
      case 40:
        this.f = Integer.valueOf(input.readInt32());
        break;
      case 48:
        this.g = Integer.valueOf(input.readInt32());
        break;
      // Tag 58 is field 7 with wire type 2: one length prefix followed by back-to-back 4-byte
      // floats.
      case 58:
        // packed encoding
        length = input.readRawVarint32();
        // pushLimit stops reads at the end of this packed block, and the old limit it returns is
        // restored after the values are read.
        limit = input.pushLimit(length);
        // Each float is four bytes, so a 12-byte block holds 3 values and, with 2 already present,
        // the array grows to 5.
        count = length / 4;
        if (this.h == null) {
          n = 0;
        }
        else {
          n = this.h.length;
        }

        float[] packedH = new float[n + count];
        if (n != 0) {
          System.arraycopy(this.h, 0, packedH, 0, n);
        }
        while (n < packedH.length) {
          packedH[n] = input.readFloat();
          n++;
        }
        this.h = packedH;
        input.popLimit(limit);
        break;
      case 61:
        // Tag 61 is field 7 with wire type 5, one float per tag. The helper counts the run of
        // consecutive tag-61 entries so the array grows once, and new values are appended after
        // earlier packed or unpacked ones.
        count = WireFormatNano.getRepeatedFieldArrayLength(input, 61);
        n = this.h == null ? 0 : this.h.length;

        float[] repeatedH = new float[n + count];
        if (n != 0) {
          System.arraycopy(this.h, 0, repeatedH, 0, n);
        }
        // Each pass reads a value and then the next tag of the run. The last value is read below
        // without a tag, which leaves the following tag for the outer loop.
        while (n < repeatedH.length - 1) {
          repeatedH[n] = input.readFloat();
          input.readTag();
          n++;
        }
        repeatedH[n] = input.readFloat();
        this.h = repeatedH;
        break;
      // Tags 66 and 69 handle field 8, and 74 and 77 handle field 9, the same way 58 and 61 handle
      // field 7.
      case 66:
        // packed encoding
        length = input.readRawVarint32();
        limit = input.pushLimit(length);
        count = length / 4;
        if (this.i == null) {
          n = 0;
        }
        else {
          n = this.i.length;
        }

        float[] packedI = new float[n + count];
        if (n != 0) {
          System.arraycopy(this.i, 0, packedI, 0, n);
        }
        while (n < packedI.length) {
          packedI[n] = input.readFloat();
          n++;
        }
        this.i = packedI;
        input.popLimit(limit);
        break;
      case 69:
        count = WireFormatNano.getRepeatedFieldArrayLength(input, 69);
        n = this.i == null ? 0 : this.i.length;

        float[] repeatedI = new float[n + count];
        if (n != 0) {
          System.arraycopy(this.i, 0, repeatedI, 0, n);
        }
        while (n < repeatedI.length - 1) {
          repeatedI[n] = input.readFloat();
          input.readTag();
          n++;
        }
        repeatedI[n] = input.readFloat();
        this.i = repeatedI;
        break;
      case 74:
        // packed encoding
        length = input.readRawVarint32();
        limit = input.pushLimit(length);
        count = length / 4;
        if (this.l == null) {
          n = 0;
        }
        else {
          n = this.l.length;
        }

        float[] packedL = new float[n + count];
        if (n != 0) {
          System.arraycopy(this.l, 0, packedL, 0, n);
        }
        while (n < packedL.length) {
          packedL[n] = input.readFloat();
          n++;
        }
        this.l = packedL;
        input.popLimit(limit);
        break;
      case 77:
        count = WireFormatNano.getRepeatedFieldArrayLength(input, 77);
        n = this.l == null ? 0 : this.l.length;

        float[] repeatedL = new float[n + count];
        if (n != 0) {
          System.arraycopy(this.l, 0, repeatedL, 0, n);
        }
        while (n < repeatedL.length - 1) {
          repeatedL[n] = input.readFloat();
          input.readTag();
          n++;
        }
        repeatedL[n] = input.readFloat();
        this.l = repeatedL;
      }
    }
    // Reached only through the labelled break, when tag 0 arrives or an unknown field cannot be
    // stored.
    return this;
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
    throws java.io.IOException
  {
    if (this.b != null) {
      output.writeInt32(1, this.b.intValue());
    }
    if (this.c != null) {
      output.writeFloat(2, this.c.floatValue());
    }
    if (this.d != null) {
      output.writeInt32(3, this.d.intValue());
    }
    if (this.e != null) {
      output.writeInt32(4, this.e.intValue());
    }
    if (this.f != null) {
      output.writeInt32(5, this.f.intValue());
    }
    if (this.g != null) {
      output.writeInt32(6, this.g.intValue());
    }
    // Each float gets its own tag 61 (or 69 and 77 below), matching the five-bytes-per-value count
    // in computeSerializedSize.
    if ((this.h != null) && (this.h.length > 0)) {
      for (int j = 0; j < this.h.length; j++) {
        output.writeFloat(7, this.h[j]);
      }
    }
    if ((this.i != null) && (this.i.length > 0)) {
      for (int j = 0; j < this.i.length; j++) {
        output.writeFloat(8, this.i[j]);
      }
    }
    if ((this.l != null) && (this.l.length > 0)) {
      for (int j = 0; j < this.l.length; j++) {
        output.writeFloat(9, this.l[j]);
      }
    }
    super.writeTo(output);
  }

  @Override
  public final bk clone() {
    return e();
  }

  public final bk e() {
    bk copy = null;
    try {
      bk cloned = super.clone();
      copy = cloned;
    }
    catch (CloneNotSupportedException ex)
    {
      throw new AssertionError(ex);
    }

    // The arrays are cloned so the copy's values can change without affecting this message. Empty
    // arrays stay shared, since they hold no values.
    if ((this.h != null) && (this.h.length > 0)) {
      copy.h = this.h.clone();
    }
    if ((this.i != null) && (this.i.length > 0)) {
      copy.i = this.i.clone();
    }
    if ((this.l != null) && (this.l.length > 0)) {
      copy.l = this.l.clone();
    }
    return copy;
  }
}

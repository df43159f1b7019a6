/*
 * Holds a message of three optional int32 fields and four repeated lists of ac messages, and
 * converts it to and from the protobuf wire format through the nano runtime. computeSerializedSize
 * and writeTo walk the fields in the same order with the same field numbers, so the size they
 * report matches the bytes they write. mergeFrom reads tags until the end of input, fills the same
 * fields and appends to the lists. A null boxed field means absent and is neither sized nor
 * written. d() and clone() return a copy whose non-empty lists are new arrays.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class c extends com.google.protobuf.nano.ExtendableMessageNano<c> implements Cloneable {

  /**
   * Field 1; mergeFrom stores only 0 to 3 here, and other values read from input go to the unknown
   * field data instead.
   */
  private Integer a;
  /**
   * Fields 2 and 3 accept any int32 from input; null means unset and nothing is written for them.
   */
  private Integer b;
  private Integer c;
  /**
   * Repeated fields 4 to 7 in declaration order; each non-null element is one embedded message on
   * the wire, and null elements are skipped when sizing, writing and copying.
   */
  private ac[] d;
  private ac[] e;
  private ac[] f;
  private ac[] g;

  /**
   * Starts with every scalar absent and the arrays taken from ac.d(); a cachedSize of -1 marks the
   * size as not yet computed.
   */
  public c() {
    a = (null);
    b = (null);
    c = (null);
    d = ac.d();
    e = ac.d();
    f = ac.d();
    g = ac.d();
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {
    // Starts from the base size, which covers extension and unknown field data, then adds each
    // present field; any change here must be mirrored in writeTo.
    int size = super.computeSerializedSize();
    if (a != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, a.intValue());
    }
    if (b != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(2, b.intValue());
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, c.intValue());
    }
    // Each element counts its own tag, length prefix and body; an array holding only nulls adds
    // nothing.
    if (d != null && d.length > 0) {
      for (int j = 0; j < d.length; j++) {
        ac element = d[j];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(4, element);
        }
      }
    }
    if (e != null && e.length > 0) {
      for (int j = 0; j < e.length; j++) {
        ac element = e[j];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(5, element);
        }
      }
    }
    if (f != null && f.length > 0) {
      for (int j = 0; j < f.length; j++) {
        ac element = f[j];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(6, element);
        }
      }
    }
    if (g != null && g.length > 0) {
      for (int j = 0; j < g.length; j++) {
        ac element = g[j];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(7, element);
        }
      }
    }
    return size;
  }

  @SuppressWarnings("fallthrough")
  @Override
  public final com.google.protobuf.nano.MessageNano mergeFrom(
          com.google.protobuf.nano.CodedInputByteBufferNano it) throws java.io.IOException {
    // Reads one tag per pass; tag 0 ends the input, and when storeUnknownField returns false, as
    // it does for an end-group tag, parsing of this message stops.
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
        // Tag 8 is field 1 with varint wire type (1 << 3 | 0).
        case 8: {
          // The position is saved before the read so that an out-of-range value can be re-read
          // whole into the unknown data rather than lost.
          int tmpRewindPos = it.getPosition();
          int value = it.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
            case 3:
              // A later accepted occurrence of tag 8 overwrites an earlier one; a rejected value
              // leaves a as it was.
              a = value;
              break;
            default:
              // Unrecognized enum values are kept as unknown fields.
              it.rewindToPosition(tmpRewindPos);
              storeUnknownField(it, tag);
              break;
          }
          break;
        }
        // Tags 16 and 24 are fields 2 and 3 as varints; the last value read wins.
        case 16: {
          b = it.readInt32();
          break;
        }
        case 24: {
          c = it.readInt32();
          break;
        }
        // Tag 34 is field 4 with length-delimited wire type (4 << 3 | 2); tags 42, 50 and 58 below
        // are fields 5 to 7, handled the same way.
        case 34: {
          // Grow the array and read all consecutive elements with this tag.
          int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(it, 34);
          int i = (d == null) ? 0 : d.length;
          ac[] newArray =
                  new ac[i + arrayLength];
          if (i != 0) {
            System.arraycopy(d, 0, newArray, 0, i);
          }
          // Every element but the last is followed by a readTag that consumes the next copy of
          // this tag; the last is read without one so the outer loop reads the following tag.
          // Example: d holds 2 elements and 3 tagged entries follow, so newArray has 5 slots,
          // slots 2 and 3 are read with a trailing readTag and slot 4 without.
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new ac();
            it.readMessage(newArray[i]);
            it.readTag();
          }
          newArray[i] = new ac();
          it.readMessage(newArray[i]);
          // The field is pointed at the new array rather than extended in place, so any holder of
          // the old array still sees the old contents.
          d = newArray;
          break;
        }
        case 42: {
          int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(it, 42);
          int i = (e == null) ? 0 : e.length;
          ac[] newArray =
                  new ac[i + arrayLength];
          if (i != 0) {
            System.arraycopy(e, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new ac();
            it.readMessage(newArray[i]);
            it.readTag();
          }
          newArray[i] = new ac();
          it.readMessage(newArray[i]);
          e = newArray;
          break;
        }
        case 50: {
          int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(it, 50);
          int i = (f == null) ? 0 : f.length;
          ac[] newArray =
                  new ac[i + arrayLength];
          if (i != 0) {
            System.arraycopy(f, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new ac();
            it.readMessage(newArray[i]);
            it.readTag();
          }
          newArray[i] = new ac();
          it.readMessage(newArray[i]);
          f = newArray;
          break;
        }
        case 58: {
          int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(it, 58);
          int i = (g == null) ? 0 : g.length;
          ac[] newArray =
                  new ac[i + arrayLength];
          if (i != 0) {
            System.arraycopy(g, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new ac();
            it.readMessage(newArray[i]);
            it.readTag();
          }
          newArray[i] = new ac();
          it.readMessage(newArray[i]);
          g = newArray;
          break;
        }
      }
    }
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
          throws java.io.IOException {
    // Writes in ascending field number, matching computeSerializedSize; extension and unknown data
    // go last through super.writeTo.
    if (a != null) {
      output.writeInt32(1, a.intValue());
    }
    if (b != null) {
      output.writeInt32(2, b.intValue());
    }
    if (c != null) {
      output.writeInt32(3, c.intValue());
    }
    if (d != null && d.length > 0) {
      for (int j = 0; j < d.length; j++) {
        ac element = d[j];
        if (element != null) {
          output.writeMessage(4, element);
        }
      }
    }
    if (e != null && e.length > 0) {
      for (int j = 0; j < e.length; j++) {
        ac element = e[j];
        if (element != null) {
          output.writeMessage(5, element);
        }
      }
    }
    if (f != null && f.length > 0) {
      for (int j = 0; j < f.length; j++) {
        ac element = f[j];
        if (element != null) {
          output.writeMessage(6, element);
        }
      }
    }
    if (g != null && g.length > 0) {
      for (int j = 0; j < g.length; j++) {
        ac element = g[j];
        if (element != null) {
          output.writeMessage(7, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  public final c clone() {
    return d();
  }

  public final c d() {
    c clone = null;
    try {
      // The base clone copies the scalar fields; since this class implements Cloneable,
      // CloneNotSupportedException is not expected, hence the AssertionError.
      clone = super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    // A null or empty array stays as the base clone copied it; a non-empty one gets a new array so
    // that changes to the copy's array leave this one alone, and each non-null element is replaced
    // by its e() result.
    if (d != null && d.length > 0) {
      clone.d =
              new ac[d.length];
      for (int i = 0; i < d.length; i++) {
        if (d[i] != null) {
          clone.d[i] = d[i].e();
        }
      }
    }
    if (e != null && e.length > 0) {
      clone.e =
              new ac[e.length];
      for (int i = 0; i < e.length; i++) {
        if (e[i] != null) {
          clone.e[i] = e[i].e();
        }
      }
    }
    if (f != null && f.length > 0) {
      clone.f =
              new ac[f.length];
      for (int i = 0; i < f.length; i++) {
        if (f[i] != null) {
          clone.f[i] = f[i].e();
        }
      }
    }
    if (g != null && g.length > 0) {
      clone.g =
              new ac[g.length];
      for (int i = 0; i < g.length; i++) {
        if (g[i] != null) {
          clone.g[i] = g[i].e();
        }
      }
    }
    return clone;
  }
}

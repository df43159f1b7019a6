/*
 * Defines a protocol buffer message that holds twenty fields. Three are int32 (fields 1, 3 and
 * 14), three are floats (fields 4 to 6) and one is a nested message (field 7). Seven are repeated
 * message lists (fields 2 and 8 to 13) and six are repeated float lists (fields 15 to 20).
 * mergeFrom reads tagged input into these fields, appending to the lists. computeSerializedSize
 * and writeTo walk the same fields with the same null and empty checks, so the predicted size
 * matches the bytes written. d(), which clone() calls, gives the copy fresh arrays, so changing
 * the copy's lists does not touch the original's.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Declaring Cloneable keeps the super.clone() call in d() from throwing
 * CloneNotSupportedException.
 */
public final class au extends ExtendableMessageNano<au>
        implements Cloneable {
    /**
     * Optional int32 at field 1, read from tag 8. Null means unset, and both sizing and writing
     * then skip it.
     */
    private Integer a = null;
    /**
     * Repeated message field 2, read from tag 18. Null elements are skipped when sizing and
     * writing, so they never reach the output.
     */
    private ac[] b = ac.d();
    /**
     * Optional int32 at field 3, read from tag 24.
     */
    private Integer c = null;
    /**
     * Optional floats at fields 4, 5 and 6, read from the fixed 32-bit tags 37, 45 and 53 and
     * written back under the same numbers.
     */
    private Float d = null;
    private Float e = null;
    private Float f = null;
    /**
     * Nested message at field 7, read from tag 58. mergeFrom merges into an existing instance
     * instead of replacing it.
     */
    private bj g = null;
    /**
     * Repeated float fields 15 to 20, in the order q, r, s, t, u, v. Each accepts both a packed
     * length-delimited tag and a per-value fixed 32-bit tag when read, and writeTo emits one tag
     * per value.
     */
    private float[] q = com.google.protobuf.nano.WireFormatNano.EMPTY_FLOAT_ARRAY;
    private float[] r = com.google.protobuf.nano.WireFormatNano.EMPTY_FLOAT_ARRAY;
    private float[] s = com.google.protobuf.nano.WireFormatNano.EMPTY_FLOAT_ARRAY;
    private float[] t = com.google.protobuf.nano.WireFormatNano.EMPTY_FLOAT_ARRAY;
    private float[] u = com.google.protobuf.nano.WireFormatNano.EMPTY_FLOAT_ARRAY;
    private float[] v = com.google.protobuf.nano.WireFormatNano.EMPTY_FLOAT_ARRAY;
    /**
     * Repeated message fields 8 to 13, in the order h, i, l, m, n, o. They follow the same read,
     * size, write and copy pattern as field 2.
     */
    private ac[] h = ac.d();
    private ac[] i = ac.d();
    private ac[] l = ac.d();
    private ac[] m = ac.d();
    private ac[] n = ac.d();
    private ac[] o = ac.d();
    /**
     * Optional int32 at field 14, read from tag 112.
     */
    private Integer p = null;

    /**
     * Starts with no unknown fields and cachedSize -1, the nano marker for a size not yet
     * computed. The first getCachedSize call therefore runs computeSerializedSize.
     */
    public au() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    /**
     * Sums the bytes writeTo will produce, starting from the superclass's share for unknown fields
     * and extensions. It must skip exactly the null and empty values writeTo skips, so a change to
     * either method needs the same change in the other.
     */
    @Override
    protected final int computeSerializedSize() {
        // Loop counter used only by the field 13 loop further down.
        int index = 0;
        int size = super.computeSerializedSize();
        // computeInt32Size counts the one-byte tag plus the varint value. A negative int32 is
        // sign-extended and takes ten value bytes.
        if (this.a != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
        }
        // Each non-null element adds its tag, a length varint and its own serialized size. An
        // empty or null array adds nothing.
        if (this.b != null && this.b.length > 0) {
            for (int j = 0; j < this.b.length; j++) {
                ac element = this.b[j];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                }
            }
        }
        if (this.c != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.c.intValue());
        }
        // A float costs a one-byte tag plus four fixed bytes, so each set float among fields 4 to
        // 6 adds 5.
        if (this.d != null) {
            size += CodedOutputByteBufferNano.computeFloatSize(4, this.d.floatValue());
        }
        if (this.e != null) {
            size += CodedOutputByteBufferNano.computeFloatSize(5, this.e.floatValue());
        }
        if (this.f != null) {
            size += CodedOutputByteBufferNano.computeFloatSize(6, this.f.floatValue());
        }
        // The nested message is counted like a list element: tag, length prefix, then its body.
        if (this.g != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(7, this.g);
        }
        // Fields 8 to 13 below repeat the field 2 pattern, each with its own field number.
        if (this.h != null && this.h.length > 0) {
            for (int j = 0; j < this.h.length; j++) {
                ac element = this.h[j];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(8, element);
                }
            }
        }
        if (this.i != null && this.i.length > 0) {
            for (int j = 0; j < this.i.length; j++) {
                ac element = this.i[j];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(9, element);
                }
            }
        }
        if (this.l != null && this.l.length > 0) {
            for (int j = 0; j < this.l.length; j++) {
                ac element = this.l[j];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(10, element);
                }
            }
        }
        if (this.m != null && this.m.length > 0) {
            for (int j = 0; j < this.m.length; j++) {
                ac element = this.m[j];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(11, element);
                }
            }
        }
        if (this.n != null && this.n.length > 0) {
            for (int j = 0; j < this.n.length; j++) {
                ac element = this.n[j];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(12, element);
                }
            }
        }
        if (this.o != null && this.o.length > 0) {
            for (; index < this.o.length; index++) {
                ac element = this.o[index];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(13, element);
                }
            }
        }
        // Field 14's tag, 14*8+0 = 112, still fits one varint byte.
        if (this.p != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(14, this.p.intValue());
        }
        // Repeated floats are written unpacked: 4 bytes plus the tag for each value.
        if (this.q != null && this.q.length > 0) {
            // Field 15's tag is 15*8+5 = 125, which fits in one varint byte. For example, three
            // values add 3*4 + 3*1 = 15 bytes.
            size = size + (this.q.length * 4) + (1 * this.q.length);
        }
        if (this.r != null && this.r.length > 0) {
            // From field 16 on, the tag is at least 16*8+5 = 133, above 127, so each value needs a
            // two-byte tag. Three values add 3*4 + 3*2 = 18 bytes.
            size = size + (this.r.length * 4) + (2 * this.r.length);
        }
        if (this.s != null && this.s.length > 0) {
            size = size + (this.s.length * 4) + (2 * this.s.length);
        }
        if (this.t != null && this.t.length > 0) {
            size = size + (this.t.length * 4) + (2 * this.t.length);
        }
        if (this.u != null && this.u.length > 0) {
            size = size + (this.u.length * 4) + (2 * this.u.length);
        }
        // The last float list decides the return: when it is null or empty, the running total is
        // returned unchanged.
        if (this.v == null || this.v.length <= 0) {
            return size;
        }
        return size + (this.v.length * 4) + (2 * this.v.length);
    }

    /**
     * Reads tags until the input runs out or the superclass declines a tag, merging each field
     * into this object. Scalars overwrite earlier values and field 7 merges in place. Every
     * repeated field appends to what it already holds, so merging two inputs concatenates their
     * lists.
     */
    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // Each tag is the field number times 8 plus the wire type. For example, 18 = 2*8+2 is
            // field 2 length-delimited, and 37 = 4*8+5 is field 4 fixed 32-bit.
            int tag = input.readTag();
            int length;
            int i;
            int limit;
            int pushedLimit;
            switch (tag) {
                // Tag 0 means the input is used up. The break leaves the switch, and the return
                // after it ends the loop.
                case 0:
                    break;
                case 8:
                    this.a = input.readInt32();
                    continue;
                case 18:
                    // Takes the element count from getRepeatedFieldArrayLength and grows the array by that many, keeping
                    // the existing entries in front.
                    length = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                    // A null array counts as zero existing entries, so nothing is copied.
                    i = this.b == null ? 0 : this.b.length;
                    ac[] newArray = new ac[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.b, 0, newArray, 0, i);
                    }
                    // Between elements, input.readTag() consumes the repeated tag of the next element.
                    // The last element is read below without consuming a tag, so the outer loop's
                    // input.readTag() sees whatever follows.
                    while (i < newArray.length - 1) {
                        newArray[i] = new ac();
                        input.readMessage(newArray[i]);
                        input.readTag();
                        i++;
                    }
                    // The loop above leaves i on the last slot of the new array, which this
                    // element fills.
                    newArray[i] = new ac();
                    input.readMessage(newArray[i]);
                    // The field is swapped to the new array only after all its elements are read.
                    this.b = newArray;
                    continue;
                case 24:
                    this.c = input.readInt32();
                    continue;
                case 37:
                    this.d = input.readFloat();
                    continue;
                case 45:
                    this.e = input.readFloat();
                    continue;
                case 53:
                    this.f = input.readFloat();
                    continue;
                // Reusing an existing g makes a second field 7 occurrence merge its fields into
                // the first instead of replacing it.
                case 58:
                    if (this.g == null) {
                        this.g = new bj();
                    }
                    input.readMessage(this.g);
                    continue;
                // Cases 66 to 106 handle fields 8 to 13 in the same way as field 2, each with its
                // own tag and array.
                case 66:
                    length = WireFormatNano.getRepeatedFieldArrayLength(input, 66);
                    i = this.h == null ? 0 : this.h.length;
                    ac[] newArray2 = new ac[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.h, 0, newArray2, 0, i);
                    }
                    while (i < newArray2.length - 1) {
                        newArray2[i] = new ac();
                        input.readMessage(newArray2[i]);
                        input.readTag();
                        i++;
                    }
                    newArray2[i] = new ac();
                    input.readMessage(newArray2[i]);
                    this.h = newArray2;
                    continue;
                case 74:
                    length = WireFormatNano.getRepeatedFieldArrayLength(input, 74);
                    i = this.i == null ? 0 : this.i.length;
                    ac[] newArray3 = new ac[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.i, 0, newArray3, 0, i);
                    }
                    while (i < newArray3.length - 1) {
                        newArray3[i] = new ac();
                        input.readMessage(newArray3[i]);
                        input.readTag();
                        i++;
                    }
                    newArray3[i] = new ac();
                    input.readMessage(newArray3[i]);
                    this.i = newArray3;
                    continue;
                case 82:
                    length = WireFormatNano.getRepeatedFieldArrayLength(input, 82);
                    i = this.l == null ? 0 : this.l.length;
                    ac[] newArray4 = new ac[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.l, 0, newArray4, 0, i);
                    }
                    while (i < newArray4.length - 1) {
                        newArray4[i] = new ac();
                        input.readMessage(newArray4[i]);
                        input.readTag();
                        i++;
                    }
                    newArray4[i] = new ac();
                    input.readMessage(newArray4[i]);
                    this.l = newArray4;
                    continue;
                case 90:
                    length = WireFormatNano.getRepeatedFieldArrayLength(input, 90);
                    i = this.m == null ? 0 : this.m.length;
                    ac[] newArray5 = new ac[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.m, 0, newArray5, 0, i);
                    }
                    while (i < newArray5.length - 1) {
                        newArray5[i] = new ac();
                        input.readMessage(newArray5[i]);
                        input.readTag();
                        i++;
                    }
                    newArray5[i] = new ac();
                    input.readMessage(newArray5[i]);
                    this.m = newArray5;
                    continue;
                case 98:
                    length = WireFormatNano.getRepeatedFieldArrayLength(input, 98);
                    i = this.n == null ? 0 : this.n.length;
                    ac[] newArray6 = new ac[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.n, 0, newArray6, 0, i);
                    }
                    while (i < newArray6.length - 1) {
                        newArray6[i] = new ac();
                        input.readMessage(newArray6[i]);
                        input.readTag();
                        i++;
                    }
                    newArray6[i] = new ac();
                    input.readMessage(newArray6[i]);
                    this.n = newArray6;
                    continue;
                case 106:
                    length = WireFormatNano.getRepeatedFieldArrayLength(input, 106);
                    i = this.o == null ? 0 : this.o.length;
                    ac[] newArray7 = new ac[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.o, 0, newArray7, 0, i);
                    }
                    while (i < newArray7.length - 1) {
                        newArray7[i] = new ac();
                        input.readMessage(newArray7[i]);
                        input.readTag();
                        i++;
                    }
                    newArray7[i] = new ac();
                    input.readMessage(newArray7[i]);
                    this.o = newArray7;
                    continue;
                case 112:
                    this.p = input.readInt32();
                    continue;
                case 122:
                    // Packed form: a length-delimited run of 4-byte floats.
                    length = input.readRawVarint32();
                    // pushLimit confines the reads to this field's bytes. popLimit below restores
                    // the outer limit, so it must run after the loop.
                    pushedLimit = input.pushLimit(length);
                    // The float count is the byte length divided by 4. A 12-byte run gives 3
                    // floats, appended after the existing entries.
                    i = length / 4;
                    // In the packed cases, limit holds the write position, starting at the current
                    // array length.
                    limit = this.q == null ? 0 : this.q.length;
                    float[] newArray8 = new float[(i + limit)];
                    if (limit != 0) {
                        System.arraycopy(this.q, 0, newArray8, 0, limit);
                    }
                    // Reading stops once the array is full, which is when the pushed byte limit is
                    // also reached.
                    while (limit < newArray8.length) {
                        newArray8[limit] = input.readFloat();
                        limit++;
                    }
                    this.q = newArray8;
                    input.popLimit(pushedLimit);
                    continue;
                // Per-value form of field 15: one float per tag, counted ahead by
                // getRepeatedFieldArrayLength. The values are appended the way the message lists
                // are, with readTag consuming each repeated tag between values.
                case 125:
                    length = WireFormatNano.getRepeatedFieldArrayLength(input, 125);
                    i = this.q == null ? 0 : this.q.length;
                    float[] newArray9 = new float[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.q, 0, newArray9, 0, i);
                    }
                    while (i < newArray9.length - 1) {
                        newArray9[i] = input.readFloat();
                        input.readTag();
                        i++;
                    }
                    // The last value is read without consuming a tag, so the outer readTag sees
                    // the next field.
                    newArray9[i] = input.readFloat();
                    this.q = newArray9;
                    continue;
                // Tags 130 to 165 handle fields 16 to 20. Each field has a packed case with wire
                // type 2 (16*8+2 = 130) and a per-value case with wire type 5 (16*8+5 = 133),
                // exactly as for field 15.
                case 130:
                    length = input.readRawVarint32();
                    pushedLimit = input.pushLimit(length);
                    i = length / 4;
                    limit = this.r == null ? 0 : this.r.length;
                    float[] newArray10 = new float[(i + limit)];
                    if (limit != 0) {
                        System.arraycopy(this.r, 0, newArray10, 0, limit);
                    }
                    while (limit < newArray10.length) {
                        newArray10[limit] = input.readFloat();
                        limit++;
                    }
                    this.r = newArray10;
                    input.popLimit(pushedLimit);
                    continue;
                case 133:
                    length = WireFormatNano.getRepeatedFieldArrayLength(input, 133);
                    i = this.r == null ? 0 : this.r.length;
                    float[] newArray11 = new float[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.r, 0, newArray11, 0, i);
                    }
                    while (i < newArray11.length - 1) {
                        newArray11[i] = input.readFloat();
                        input.readTag();
                        i++;
                    }
                    newArray11[i] = input.readFloat();
                    this.r = newArray11;
                    continue;
                case 138:
                    length = input.readRawVarint32();
                    pushedLimit = input.pushLimit(length);
                    i = length / 4;
                    limit = this.s == null ? 0 : this.s.length;
                    float[] newArray12 = new float[(i + limit)];
                    if (limit != 0) {
                        System.arraycopy(this.s, 0, newArray12, 0, limit);
                    }
                    while (limit < newArray12.length) {
                        newArray12[limit] = input.readFloat();
                        limit++;
                    }
                    this.s = newArray12;
                    input.popLimit(pushedLimit);
                    continue;
                case 141:
                    length = WireFormatNano.getRepeatedFieldArrayLength(input, 141);
                    i = this.s == null ? 0 : this.s.length;
                    float[] newArray13 = new float[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.s, 0, newArray13, 0, i);
                    }
                    while (i < newArray13.length - 1) {
                        newArray13[i] = input.readFloat();
                        input.readTag();
                        i++;
                    }
                    newArray13[i] = input.readFloat();
                    this.s = newArray13;
                    continue;
                case 146:
                    length = input.readRawVarint32();
                    pushedLimit = input.pushLimit(length);
                    i = length / 4;
                    limit = this.t == null ? 0 : this.t.length;
                    float[] newArray14 = new float[(i + limit)];
                    if (limit != 0) {
                        System.arraycopy(this.t, 0, newArray14, 0, limit);
                    }
                    while (limit < newArray14.length) {
                        newArray14[limit] = input.readFloat();
                        limit++;
                    }
                    this.t = newArray14;
                    input.popLimit(pushedLimit);
                    continue;
                case 149:
                    length = WireFormatNano.getRepeatedFieldArrayLength(input, 149);
                    i = this.t == null ? 0 : this.t.length;
                    float[] newArray15 = new float[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.t, 0, newArray15, 0, i);
                    }
                    while (i < newArray15.length - 1) {
                        newArray15[i] = input.readFloat();
                        input.readTag();
                        i++;
                    }
                    newArray15[i] = input.readFloat();
                    this.t = newArray15;
                    continue;
                case 154:
                    length = input.readRawVarint32();
                    pushedLimit = input.pushLimit(length);
                    i = length / 4;
                    limit = this.u == null ? 0 : this.u.length;
                    float[] newArray16 = new float[(i + limit)];
                    if (limit != 0) {
                        System.arraycopy(this.u, 0, newArray16, 0, limit);
                    }
                    while (limit < newArray16.length) {
                        newArray16[limit] = input.readFloat();
                        limit++;
                    }
                    this.u = newArray16;
                    input.popLimit(pushedLimit);
                    continue;
                case 157:
                    length = WireFormatNano.getRepeatedFieldArrayLength(input, 157);
                    i = this.u == null ? 0 : this.u.length;
                    float[] newArray17 = new float[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.u, 0, newArray17, 0, i);
                    }
                    while (i < newArray17.length - 1) {
                        newArray17[i] = input.readFloat();
                        input.readTag();
                        i++;
                    }
                    newArray17[i] = input.readFloat();
                    this.u = newArray17;
                    continue;
                case 162:
                    length = input.readRawVarint32();
                    pushedLimit = input.pushLimit(length);
                    i = length / 4;
                    limit = this.v == null ? 0 : this.v.length;
                    float[] newArray18 = new float[(i + limit)];
                    if (limit != 0) {
                        System.arraycopy(this.v, 0, newArray18, 0, limit);
                    }
                    while (limit < newArray18.length) {
                        newArray18[limit] = input.readFloat();
                        limit++;
                    }
                    this.v = newArray18;
                    input.popLimit(pushedLimit);
                    continue;
                case 165:
                    length = WireFormatNano.getRepeatedFieldArrayLength(input, 165);
                    i = this.v == null ? 0 : this.v.length;
                    float[] newArray19 = new float[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.v, 0, newArray19, 0, i);
                    }
                    while (i < newArray19.length - 1) {
                        newArray19[i] = input.readFloat();
                        input.readTag();
                        i++;
                    }
                    newArray19[i] = input.readFloat();
                    this.v = newArray19;
                    continue;
                // Any other tag goes to the superclass, which keeps it so that writeTo can emit it
                // again. If storeUnknownField returns false, parsing stops and this is returned.
                default:
                    if (super.storeUnknownField(input, tag)) {
                        continue;
                    }
                    return this;
            }
            return this;
        }
    }

    /**
     * Writes each set field in ascending field order, then the superclass's unknown fields and
     * extensions. Every check mirrors computeSerializedSize, so the bytes written match the cached
     * size.
     */
    @Override
    public final void writeTo(CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // Loop counter used only by the field 20 loop.
        int index = 0;
        if (this.a != null) {
            output.writeInt32(1, this.a.intValue());
        }
        // Null list elements are skipped, so a list with holes writes fewer entries than its
        // length.
        if (this.b != null && this.b.length > 0) {
            for (int j = 0; j < this.b.length; j++) {
                ac element = this.b[j];
                if (element != null) {
                    output.writeMessage(2, element);
                }
            }
        }
        if (this.c != null) {
            output.writeInt32(3, this.c.intValue());
        }
        if (this.d != null) {
            output.writeFloat(4, this.d.floatValue());
        }
        if (this.e != null) {
            output.writeFloat(5, this.e.floatValue());
        }
        if (this.f != null) {
            output.writeFloat(6, this.f.floatValue());
        }
        if (this.g != null) {
            output.writeMessage(7, this.g);
        }
        if (this.h != null && this.h.length > 0) {
            for (int j = 0; j < this.h.length; j++) {
                ac element = this.h[j];
                if (element != null) {
                    output.writeMessage(8, element);
                }
            }
        }
        if (this.i != null && this.i.length > 0) {
            for (int j = 0; j < this.i.length; j++) {
                ac element = this.i[j];
                if (element != null) {
                    output.writeMessage(9, element);
                }
            }
        }
        if (this.l != null && this.l.length > 0) {
            for (int j = 0; j < this.l.length; j++) {
                ac element = this.l[j];
                if (element != null) {
                    output.writeMessage(10, element);
                }
            }
        }
        if (this.m != null && this.m.length > 0) {
            for (int j = 0; j < this.m.length; j++) {
                ac element = this.m[j];
                if (element != null) {
                    output.writeMessage(11, element);
                }
            }
        }
        if (this.n != null && this.n.length > 0) {
            for (int j = 0; j < this.n.length; j++) {
                ac element = this.n[j];
                if (element != null) {
                    output.writeMessage(12, element);
                }
            }
        }
        if (this.o != null && this.o.length > 0) {
            for (int j = 0; j < this.o.length; j++) {
                ac element = this.o[j];
                if (element != null) {
                    output.writeMessage(13, element);
                }
            }
        }
        if (this.p != null) {
            output.writeInt32(14, this.p.intValue());
        }
        // Each float goes out with its own tag, even one that was read in packed form. This is the
        // layout computeSerializedSize assumes.
        if (this.q != null && this.q.length > 0) {
            for (int j = 0; j < this.q.length; j++) {
                output.writeFloat(15, this.q[j]);
            }
        }
        if (this.r != null && this.r.length > 0) {
            for (int j = 0; j < this.r.length; j++) {
                output.writeFloat(16, this.r[j]);
            }
        }
        if (this.s != null && this.s.length > 0) {
            for (int j = 0; j < this.s.length; j++) {
                output.writeFloat(17, this.s[j]);
            }
        }
        if (this.t != null && this.t.length > 0) {
            for (int j = 0; j < this.t.length; j++) {
                output.writeFloat(18, this.t[j]);
            }
        }
        if (this.u != null && this.u.length > 0) {
            for (int j = 0; j < this.u.length; j++) {
                output.writeFloat(19, this.u[j]);
            }
        }
        if (this.v != null && this.v.length > 0) {
            for (; index < this.v.length; index++) {
                output.writeFloat(20, this.v[index]);
            }
        }
        // Unknown fields and extensions come after all known fields.
        super.writeTo(output);
    }

    /**
     * Delegates to d(), so both calls give the same kind of copy.
     */
    @Override
    public final au clone() {
        return d();
    }

    /**
     * Copies the message so the copy and the original hold separate arrays. Each non-null element
     * of the message lists is replaced by that element's e() result, g by its d() result, and each
     * float array by Array.clone. Boxed Integer and Float fields stay shared references, and those
     * types are immutable.
     */
    public final au d() {
        // Loop counter used only by the field 13 copy loop.
        int index = 0;
        try {
            // super.clone() gives a field-by-field copy. Every array reference below is then replaced,
            // so the copy and the original never share a mutable non-empty array.
            au copy = super.clone();
            // Empty or null arrays are left as super.clone() copied them. They hold no elements, so
            // sharing them cannot leak changes.
            if (this.b != null && this.b.length > 0) {
                // The new array keeps the original length, and null slots stay null.
                copy.b = new ac[this.b.length];
                for (int j = 0; j < this.b.length; j++) {
                    if (this.b[j] != null) {
                        copy.b[j] = this.b[j].e();
                    }
                }
            }
            // g is replaced only when set; a null g stays null in the copy.
            if (this.g != null) {
                copy.g = this.g.d();
            }
            if (this.h != null && this.h.length > 0) {
                copy.h = new ac[this.h.length];
                for (int j = 0; j < this.h.length; j++) {
                    if (this.h[j] != null) {
                        copy.h[j] = this.h[j].e();
                    }
                }
            }
            if (this.i != null && this.i.length > 0) {
                copy.i = new ac[this.i.length];
                for (int j = 0; j < this.i.length; j++) {
                    if (this.i[j] != null) {
                        copy.i[j] = this.i[j].e();
                    }
                }
            }
            if (this.l != null && this.l.length > 0) {
                copy.l = new ac[this.l.length];
                for (int j = 0; j < this.l.length; j++) {
                    if (this.l[j] != null) {
                        copy.l[j] = this.l[j].e();
                    }
                }
            }
            if (this.m != null && this.m.length > 0) {
                copy.m = new ac[this.m.length];
                for (int j = 0; j < this.m.length; j++) {
                    if (this.m[j] != null) {
                        copy.m[j] = this.m[j].e();
                    }
                }
            }
            if (this.n != null && this.n.length > 0) {
                copy.n = new ac[this.n.length];
                for (int j = 0; j < this.n.length; j++) {
                    if (this.n[j] != null) {
                        copy.n[j] = this.n[j].e();
                    }
                }
            }
            if (this.o != null && this.o.length > 0) {
                copy.o = new ac[this.o.length];
                for (; index < this.o.length; index++) {
                    if (this.o[index] != null) {
                        copy.o[index] = this.o[index].e();
                    }
                }
            }
            // Float arrays hold primitives, so Array.clone gives an independent copy of the
            // values.
            if (this.q != null && this.q.length > 0) {
                copy.q = this.q.clone();
            }
            if (this.r != null && this.r.length > 0) {
                copy.r = this.r.clone();
            }
            if (this.s != null && this.s.length > 0) {
                copy.s = this.s.clone();
            }
            if (this.t != null && this.t.length > 0) {
                copy.t = this.t.clone();
            }
            if (this.u != null && this.u.length > 0) {
                copy.u = this.u.clone();
            }
            if (this.v != null && this.v.length > 0) {
                copy.v = this.v.clone();
            }
            // Unknown fields and extensions are handled by super.clone(), not by this method.
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

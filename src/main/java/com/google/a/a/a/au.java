package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;
import com.google.protobuf.nano.g;
import com.google.protobuf.nano.j;

/**
 * Message with twenty fields: scalars a, c, d, e, f and p, a nested bj in g, six repeated ac lists
 * and six repeated float lists. Every field is written only when set, so null and empty mean
 * "absent" on the wire.
 */
public final class au extends b_2
        implements Cloneable {
    private Integer a = null;
    private ac[] b = ac.d();
    private Integer c = null;
    private Float d = null;
    private Float e = null;
    private Float f = null;
    private bj g = null;
    private float[] q = com.google.protobuf.nano.j.c;
    private float[] r = com.google.protobuf.nano.j.c;
    private float[] s = com.google.protobuf.nano.j.c;
    private float[] t = com.google.protobuf.nano.j.c;
    private float[] u = com.google.protobuf.nano.j.c;
    private float[] v = com.google.protobuf.nano.j.c;
    private ac[] h = ac.d();
    private ac[] i = ac.d();
    private ac[] l = ac.d();
    private ac[] m = ac.d();
    private ac[] n = ac.d();
    private ac[] o = ac.d();
    private Integer p = null;

    /**
     * Both base fields are reset here, so a new instance starts with no fields carried over from
     * any earlier parse.
     */
    public au() {
        j_3 = null;
        k_3 = -1;
    }

    @Override
    protected final int a() {
        int index = 0;
        // Starts from the base class's size so fields the base class carries are counted too; the
        // writer emits them last.
        int size = super.a();
        if (this.a != null) {
            size += CodedOutputByteBufferNano.b(1, this.a.intValue());
        }
        // Null entries inside a repeated array are skipped here and in the writer alike, so they
        // take no bytes and vanish on a round trip.
        if (this.b != null && this.b.length > 0) {
            for (int j = 0; j < this.b.length; j++) {
                ac element = this.b[j];
                if (element != null) {
                    size += CodedOutputByteBufferNano.c(2, element);
                }
            }
        }
        if (this.c != null) {
            size += CodedOutputByteBufferNano.b(3, this.c.intValue());
        }
        if (this.d != null) {
            size += CodedOutputByteBufferNano.b(4, this.d.floatValue());
        }
        if (this.e != null) {
            size += CodedOutputByteBufferNano.b(5, this.e.floatValue());
        }
        if (this.f != null) {
            size += CodedOutputByteBufferNano.b(6, this.f.floatValue());
        }
        if (this.g != null) {
            size += CodedOutputByteBufferNano.c(7, this.g);
        }
        if (this.h != null && this.h.length > 0) {
            for (int j = 0; j < this.h.length; j++) {
                ac element = this.h[j];
                if (element != null) {
                    size += CodedOutputByteBufferNano.c(8, element);
                }
            }
        }
        if (this.i != null && this.i.length > 0) {
            for (int j = 0; j < this.i.length; j++) {
                ac element = this.i[j];
                if (element != null) {
                    size += CodedOutputByteBufferNano.c(9, element);
                }
            }
        }
        if (this.l != null && this.l.length > 0) {
            for (int j = 0; j < this.l.length; j++) {
                ac element = this.l[j];
                if (element != null) {
                    size += CodedOutputByteBufferNano.c(10, element);
                }
            }
        }
        if (this.m != null && this.m.length > 0) {
            for (int j = 0; j < this.m.length; j++) {
                ac element = this.m[j];
                if (element != null) {
                    size += CodedOutputByteBufferNano.c(11, element);
                }
            }
        }
        if (this.n != null && this.n.length > 0) {
            for (int j = 0; j < this.n.length; j++) {
                ac element = this.n[j];
                if (element != null) {
                    size += CodedOutputByteBufferNano.c(12, element);
                }
            }
        }
        if (this.o != null && this.o.length > 0) {
            for (; index < this.o.length; index++) {
                ac element = this.o[index];
                if (element != null) {
                    size += CodedOutputByteBufferNano.c(13, element);
                }
            }
        }
        if (this.p != null) {
            size += CodedOutputByteBufferNano.b(14, this.p.intValue());
        }
        // Repeated floats are written unpacked: 4 bytes plus the tag for each value.
        if (this.q != null && this.q.length > 0) {
            // Field 15's tag is 125, which fits in one varint byte, so each value costs 4 + 1 = 5
            // bytes. For three values that is 15 bytes.
            size = size + (this.q.length * 4) + (1 * this.q.length);
        }
        if (this.r != null && this.r.length > 0) {
            // Fields 16 to 20 have tags of 130 or more, which need two varint bytes, so each value
            // costs 4 + 2 = 6 bytes. If a field is renumbered below 16, this multiplier must
            // change with it.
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
        // Returns early when v is empty, so an absent last field adds nothing.
        if (this.v == null || this.v.length <= 0) {
            return size;
        }
        return size + (this.v.length * 4) + (2 * this.v.length);
    }

    @Override
    public final g a(a_2 input) {
        while (true) {
            int tag = input.a();
            int length;
            int i;
            int limit;
            int pushedLimit;
            switch (tag) {
                // Tag 0 marks the end of the input; the break below leads to the return after the
                // switch.
                case 0:
                    break;
                // Each case label is the wire tag: (field number << 3) | wire type. So 8 is field
                // 1 as a varint, 37 is field 4 as a 32-bit fixed value, and 18 is field 2 as a
                // length-delimited value.
                case 8:
                    this.a = input.g();
                    continue;
                case 18:
                    // Takes the element count from j.a and grows the array by that many, keeping
                    // the existing entries in front.
                    length = j.a(input, 18);
                    i = this.b == null ? 0 : this.b.length;
                    ac[] newArray = new ac[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.b, 0, newArray, 0, i);
                    }
                    // Between elements, input.a() consumes the repeated tag of the next element.
                    // The last element is read below without consuming a tag, so the outer loop's
                    // input.a() sees whatever follows.
                    while (i < newArray.length - 1) {
                        newArray[i] = new ac();
                        input.a(newArray[i]);
                        input.a();
                        i++;
                    }
                    newArray[i] = new ac();
                    input.a(newArray[i]);
                    this.b = newArray;
                    continue;
                case 24:
                    this.c = input.g();
                    continue;
                case 37:
                    this.d = input.d();
                    continue;
                case 45:
                    this.e = input.d();
                    continue;
                case 53:
                    this.f = input.d();
                    continue;
                case 58:
                    // A second occurrence of field 7 merges into the bj already held instead of
                    // replacing it.
                    if (this.g == null) {
                        this.g = new bj();
                    }
                    input.a(this.g);
                    continue;
                case 66:
                    length = j.a(input, 66);
                    i = this.h == null ? 0 : this.h.length;
                    ac[] newArray2 = new ac[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.h, 0, newArray2, 0, i);
                    }
                    while (i < newArray2.length - 1) {
                        newArray2[i] = new ac();
                        input.a(newArray2[i]);
                        input.a();
                        i++;
                    }
                    newArray2[i] = new ac();
                    input.a(newArray2[i]);
                    this.h = newArray2;
                    continue;
                case 74:
                    length = j.a(input, 74);
                    i = this.i == null ? 0 : this.i.length;
                    ac[] newArray3 = new ac[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.i, 0, newArray3, 0, i);
                    }
                    while (i < newArray3.length - 1) {
                        newArray3[i] = new ac();
                        input.a(newArray3[i]);
                        input.a();
                        i++;
                    }
                    newArray3[i] = new ac();
                    input.a(newArray3[i]);
                    this.i = newArray3;
                    continue;
                case 82:
                    length = j.a(input, 82);
                    i = this.l == null ? 0 : this.l.length;
                    ac[] newArray4 = new ac[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.l, 0, newArray4, 0, i);
                    }
                    while (i < newArray4.length - 1) {
                        newArray4[i] = new ac();
                        input.a(newArray4[i]);
                        input.a();
                        i++;
                    }
                    newArray4[i] = new ac();
                    input.a(newArray4[i]);
                    this.l = newArray4;
                    continue;
                case 90:
                    length = j.a(input, 90);
                    i = this.m == null ? 0 : this.m.length;
                    ac[] newArray5 = new ac[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.m, 0, newArray5, 0, i);
                    }
                    while (i < newArray5.length - 1) {
                        newArray5[i] = new ac();
                        input.a(newArray5[i]);
                        input.a();
                        i++;
                    }
                    newArray5[i] = new ac();
                    input.a(newArray5[i]);
                    this.m = newArray5;
                    continue;
                case 98:
                    length = j.a(input, 98);
                    i = this.n == null ? 0 : this.n.length;
                    ac[] newArray6 = new ac[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.n, 0, newArray6, 0, i);
                    }
                    while (i < newArray6.length - 1) {
                        newArray6[i] = new ac();
                        input.a(newArray6[i]);
                        input.a();
                        i++;
                    }
                    newArray6[i] = new ac();
                    input.a(newArray6[i]);
                    this.n = newArray6;
                    continue;
                case 106:
                    length = j.a(input, 106);
                    i = this.o == null ? 0 : this.o.length;
                    ac[] newArray7 = new ac[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.o, 0, newArray7, 0, i);
                    }
                    while (i < newArray7.length - 1) {
                        newArray7[i] = new ac();
                        input.a(newArray7[i]);
                        input.a();
                        i++;
                    }
                    newArray7[i] = new ac();
                    input.a(newArray7[i]);
                    this.o = newArray7;
                    continue;
                case 112:
                    this.p = input.g();
                    continue;
                case 122:
                    // Packed form: a length-delimited run of 4-byte floats.
                    length = input.j();
                    pushedLimit = input.c(length);
                    // Each float is 4 bytes, so a 12-byte run yields 3 values. Any remainder below
                    // 4 bytes is not counted.
                    i = length / 4;
                    limit = this.q == null ? 0 : this.q.length;
                    float[] newArray8 = new float[(i + limit)];
                    if (limit != 0) {
                        System.arraycopy(this.q, 0, newArray8, 0, limit);
                    }
                    // Unlike the unpacked case, there are no tags between values here, so the loop
                    // reads straight through to the end of the new array.
                    while (limit < newArray8.length) {
                        newArray8[limit] = input.d();
                        limit++;
                    }
                    this.q = newArray8;
                    // The previous limit must be restored before the next tag is read. Without
                    // this, every later read would be cut off at the end of the packed run.
                    input.d(pushedLimit);
                    continue;
                case 125:
                    // Tag 125 is the unpacked form of field 15. The same field also arrives packed
                    // under tag 122, and both forms append to q.
                    length = j.a(input, 125);
                    i = this.q == null ? 0 : this.q.length;
                    float[] newArray9 = new float[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.q, 0, newArray9, 0, i);
                    }
                    // As with the message lists, the tag between values is consumed inside the
                    // loop. The final value is read without consuming the tag after it.
                    while (i < newArray9.length - 1) {
                        newArray9[i] = input.d();
                        input.a();
                        i++;
                    }
                    newArray9[i] = input.d();
                    this.q = newArray9;
                    continue;
                // The fields 16 to 20 pairs follow the same pattern as field 15: the even tag is
                // the packed form and the odd tag is the unpacked form.
                case 130:
                    length = input.j();
                    pushedLimit = input.c(length);
                    i = length / 4;
                    limit = this.r == null ? 0 : this.r.length;
                    float[] newArray10 = new float[(i + limit)];
                    if (limit != 0) {
                        System.arraycopy(this.r, 0, newArray10, 0, limit);
                    }
                    while (limit < newArray10.length) {
                        newArray10[limit] = input.d();
                        limit++;
                    }
                    this.r = newArray10;
                    input.d(pushedLimit);
                    continue;
                case 133:
                    length = j.a(input, 133);
                    i = this.r == null ? 0 : this.r.length;
                    float[] newArray11 = new float[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.r, 0, newArray11, 0, i);
                    }
                    while (i < newArray11.length - 1) {
                        newArray11[i] = input.d();
                        input.a();
                        i++;
                    }
                    newArray11[i] = input.d();
                    this.r = newArray11;
                    continue;
                case 138:
                    length = input.j();
                    pushedLimit = input.c(length);
                    i = length / 4;
                    limit = this.s == null ? 0 : this.s.length;
                    float[] newArray12 = new float[(i + limit)];
                    if (limit != 0) {
                        System.arraycopy(this.s, 0, newArray12, 0, limit);
                    }
                    while (limit < newArray12.length) {
                        newArray12[limit] = input.d();
                        limit++;
                    }
                    this.s = newArray12;
                    input.d(pushedLimit);
                    continue;
                case 141:
                    length = j.a(input, 141);
                    i = this.s == null ? 0 : this.s.length;
                    float[] newArray13 = new float[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.s, 0, newArray13, 0, i);
                    }
                    while (i < newArray13.length - 1) {
                        newArray13[i] = input.d();
                        input.a();
                        i++;
                    }
                    newArray13[i] = input.d();
                    this.s = newArray13;
                    continue;
                case 146:
                    length = input.j();
                    pushedLimit = input.c(length);
                    i = length / 4;
                    limit = this.t == null ? 0 : this.t.length;
                    float[] newArray14 = new float[(i + limit)];
                    if (limit != 0) {
                        System.arraycopy(this.t, 0, newArray14, 0, limit);
                    }
                    while (limit < newArray14.length) {
                        newArray14[limit] = input.d();
                        limit++;
                    }
                    this.t = newArray14;
                    input.d(pushedLimit);
                    continue;
                case 149:
                    length = j.a(input, 149);
                    i = this.t == null ? 0 : this.t.length;
                    float[] newArray15 = new float[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.t, 0, newArray15, 0, i);
                    }
                    while (i < newArray15.length - 1) {
                        newArray15[i] = input.d();
                        input.a();
                        i++;
                    }
                    newArray15[i] = input.d();
                    this.t = newArray15;
                    continue;
                case 154:
                    length = input.j();
                    pushedLimit = input.c(length);
                    i = length / 4;
                    limit = this.u == null ? 0 : this.u.length;
                    float[] newArray16 = new float[(i + limit)];
                    if (limit != 0) {
                        System.arraycopy(this.u, 0, newArray16, 0, limit);
                    }
                    while (limit < newArray16.length) {
                        newArray16[limit] = input.d();
                        limit++;
                    }
                    this.u = newArray16;
                    input.d(pushedLimit);
                    continue;
                case 157:
                    length = j.a(input, 157);
                    i = this.u == null ? 0 : this.u.length;
                    float[] newArray17 = new float[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.u, 0, newArray17, 0, i);
                    }
                    while (i < newArray17.length - 1) {
                        newArray17[i] = input.d();
                        input.a();
                        i++;
                    }
                    newArray17[i] = input.d();
                    this.u = newArray17;
                    continue;
                case 162:
                    length = input.j();
                    pushedLimit = input.c(length);
                    i = length / 4;
                    limit = this.v == null ? 0 : this.v.length;
                    float[] newArray18 = new float[(i + limit)];
                    if (limit != 0) {
                        System.arraycopy(this.v, 0, newArray18, 0, limit);
                    }
                    while (limit < newArray18.length) {
                        newArray18[limit] = input.d();
                        limit++;
                    }
                    this.v = newArray18;
                    input.d(pushedLimit);
                    continue;
                case 165:
                    length = j.a(input, 165);
                    i = this.v == null ? 0 : this.v.length;
                    float[] newArray19 = new float[(length + i)];
                    if (i != 0) {
                        System.arraycopy(this.v, 0, newArray19, 0, i);
                    }
                    while (i < newArray19.length - 1) {
                        newArray19[i] = input.d();
                        input.a();
                        i++;
                    }
                    newArray19[i] = input.d();
                    this.v = newArray19;
                    continue;
                default:
                    // Tags this class does not declare go to the base class. When it returns
                    // false, parsing stops and the message is returned as read so far.
                    if (super.a(input, tag)) {
                        continue;
                    }
                    return this;
            }
            return this;
        }
    }

    @Override
    public final void a(CodedOutputByteBufferNano output)
            throws CodedOutputByteBufferNano.OutOfSpaceException {
        int index = 0;
        if (this.a != null) {
            output.a(1, this.a.intValue());
        }
        if (this.b != null && this.b.length > 0) {
            for (int j = 0; j < this.b.length; j++) {
                ac element = this.b[j];
                if (element != null) {
                    output.a(2, element);
                }
            }
        }
        if (this.c != null) {
            output.a(3, this.c.intValue());
        }
        if (this.d != null) {
            output.a(4, this.d.floatValue());
        }
        if (this.e != null) {
            output.a(5, this.e.floatValue());
        }
        if (this.f != null) {
            output.a(6, this.f.floatValue());
        }
        if (this.g != null) {
            output.a(7, this.g);
        }
        if (this.h != null && this.h.length > 0) {
            for (int j = 0; j < this.h.length; j++) {
                ac element = this.h[j];
                if (element != null) {
                    output.a(8, element);
                }
            }
        }
        if (this.i != null && this.i.length > 0) {
            for (int j = 0; j < this.i.length; j++) {
                ac element = this.i[j];
                if (element != null) {
                    output.a(9, element);
                }
            }
        }
        if (this.l != null && this.l.length > 0) {
            for (int j = 0; j < this.l.length; j++) {
                ac element = this.l[j];
                if (element != null) {
                    output.a(10, element);
                }
            }
        }
        if (this.m != null && this.m.length > 0) {
            for (int j = 0; j < this.m.length; j++) {
                ac element = this.m[j];
                if (element != null) {
                    output.a(11, element);
                }
            }
        }
        if (this.n != null && this.n.length > 0) {
            for (int j = 0; j < this.n.length; j++) {
                ac element = this.n[j];
                if (element != null) {
                    output.a(12, element);
                }
            }
        }
        if (this.o != null && this.o.length > 0) {
            for (int j = 0; j < this.o.length; j++) {
                ac element = this.o[j];
                if (element != null) {
                    output.a(13, element);
                }
            }
        }
        if (this.p != null) {
            output.a(14, this.p.intValue());
        }
        if (this.q != null && this.q.length > 0) {
            for (int j = 0; j < this.q.length; j++) {
                output.a(15, this.q[j]);
            }
        }
        if (this.r != null && this.r.length > 0) {
            for (int j = 0; j < this.r.length; j++) {
                output.a(16, this.r[j]);
            }
        }
        if (this.s != null && this.s.length > 0) {
            for (int j = 0; j < this.s.length; j++) {
                output.a(17, this.s[j]);
            }
        }
        if (this.t != null && this.t.length > 0) {
            for (int j = 0; j < this.t.length; j++) {
                output.a(18, this.t[j]);
            }
        }
        if (this.u != null && this.u.length > 0) {
            for (int j = 0; j < this.u.length; j++) {
                output.a(19, this.u[j]);
            }
        }
        if (this.v != null && this.v.length > 0) {
            for (; index < this.v.length; index++) {
                output.a(20, this.v[index]);
            }
        }
        // Writing the base class's data after the declared fields keeps the output order the same
        // as the order a() counts.
        super.a(output);
    }

    @Override
    public final b_2 b() {
        return d();
    }

    @Override
    public final g c() {
        return d();
    }

    @Override
    public final Object clone() {
        return d();
    }

    /**
     * Deep copy. Nested ac and bj messages are copied through their own copy methods, and float
     * arrays are cloned. Boxed Integer and Float values are immutable, so sharing them with the
     * copy is harmless.
     */
    public final au d() {
        int index = 0;
        try {
            // super.b() gives a field-by-field copy. Every array reference below is then replaced,
            // so the copy and the original never share a mutable non-empty array.
            au copy = (au) super.b();
            // Empty or null arrays are left as super.b() copied them. They hold no elements, so
            // sharing them cannot leak changes.
            if (this.b != null && this.b.length > 0) {
                copy.b = new ac[this.b.length];
                for (int j = 0; j < this.b.length; j++) {
                    // Null slots stay null in the copy, matching the way the writer skips them.
                    if (this.b[j] != null) {
                        copy.b[j] = this.b[j].e();
                    }
                }
            }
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
            if (this.q != null && this.q.length > 0) {
                copy.q = (float[]) this.q.clone();
            }
            if (this.r != null && this.r.length > 0) {
                copy.r = (float[]) this.r.clone();
            }
            if (this.s != null && this.s.length > 0) {
                copy.s = (float[]) this.s.clone();
            }
            if (this.t != null && this.t.length > 0) {
                copy.t = (float[]) this.t.clone();
            }
            if (this.u != null && this.u.length > 0) {
                copy.u = (float[]) this.u.clone();
            }
            if (this.v != null && this.v.length > 0) {
                copy.v = (float[]) this.v.clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message of mostly bool fields numbered 1 to 11, plus an enum-like int field 6 and a sub-message
 * field 7; every field is omitted while null.
 */
public final class bb extends com.google.protobuf.nano.b_2 implements Cloneable {

    public bb() {
        this.l = null;
        this.a = null;
        this.b = null;
        this.c = null;
        this.d = null;
        this.e = null;
        this.f = null;
        this.g = null;
        this.h = null;
        this.m = null;
        this.i = null;
        this.j_3 = null;
        this.k_3 = -1;
    }

    /**
     * Fields 1 and 10 are private but are still parsed, sized, written and copied like the public
     * ones.
     */
    private Boolean l;
    public Boolean a;
    public Boolean b;
    public Boolean c;
    public Boolean d;
    public Integer e;
    public bc f;
    public Boolean g;
    public Boolean h;
    private Boolean m;
    public Boolean i;

    @Override
    protected final int a() {
        // Must list the same fields, under the same numbers, as the writer below, so the computed
        // size matches what is written.
        int size = super.a();
        if (this.l != null) {
            size += CodedOutputByteBufferNano.b(1, this.l.booleanValue());
        }
        if (this.a != null) {
            size += CodedOutputByteBufferNano.b(2, this.a.booleanValue());
        }
        if (this.b != null) {
            size += CodedOutputByteBufferNano.b(3, this.b.booleanValue());
        }
        if (this.c != null) {
            size += CodedOutputByteBufferNano.b(4, this.c.booleanValue());
        }
        if (this.d != null) {
            size += CodedOutputByteBufferNano.b(5, this.d.booleanValue());
        }
        if (this.e != null) {
            size += CodedOutputByteBufferNano.b(6, this.e.intValue());
        }
        // Field 7 is a nested message, so its size includes its own length prefix.
        if (this.f != null) {
            size += CodedOutputByteBufferNano.c(7, this.f);
        }
        if (this.g != null) {
            size += CodedOutputByteBufferNano.b(8, this.g.booleanValue());
        }
        if (this.h != null) {
            size += CodedOutputByteBufferNano.b(9, this.h.booleanValue());
        }
        if (this.m != null) {
            size += CodedOutputByteBufferNano.b(10, this.m.booleanValue());
        }
        return this.i != null ? size + CodedOutputByteBufferNano.b(11, this.i.booleanValue()) : size;
    }

    @Override
    public final com.google.protobuf.nano.g a(com.google.protobuf.nano.a_2 input) {
        while (true) {
            int partialUnknownField = input.a();
            switch (partialUnknownField) {
                case 0:
                    return this;
                // Tags 8, 16, 24, 32 and 40 are fields 1 to 5 as varint bools (field << 3).
                case 8:
                    this.l = Boolean.valueOf(input.h());
                    break;
                case 16:
                    this.a = Boolean.valueOf(input.h());
                    break;
                case 24:
                    this.b = Boolean.valueOf(input.h());
                    break;
                case 32:
                    this.c = Boolean.valueOf(input.h());
                    break;
                case 40:
                    this.d = Boolean.valueOf(input.h());
                    break;
                // Tag 48 is field 6 as a varint; only 0 to 3 are stored.
                case 48: {
                    // The position is saved before reading so that an out-of-range value can be
                    // re-read as an unknown field.
                    int position = input.o();
                    int value = input.g();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            this.e = Integer.valueOf(value);
                            break;
                        default:
                            // Unknown enum value: rewind and keep it as an unknown field.
                            input.e(position);
                            // The rejected value is kept with the unknown fields, so field 6 stays
                            // null or keeps its earlier value.
                            a(input, partialUnknownField);
                            break;
                    }
                    break;
                }
                // Tag 58 is field 7, length-delimited; repeated occurrences merge into the same
                // sub-message.
                case 58:
                    if (this.f == null) {
                        this.f = new bc();
                    }
                    input.a(this.f);
                    break;
                // Tags 64, 72, 80 and 88 are fields 8 to 11 as varint bools.
                case 64:
                    this.g = Boolean.valueOf(input.h());
                    break;
                case 72:
                    this.h = Boolean.valueOf(input.h());
                    break;
                case 80:
                    this.m = Boolean.valueOf(input.h());
                    break;
                case 88:
                    this.i = Boolean.valueOf(input.h());
                    break;
                default:
                    // A false return from the base class ends parsing early.
                    if (!super.a(input, partialUnknownField)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void a(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
        if (this.l != null) {
            output.a(1, this.l.booleanValue());
        }
        if (this.a != null) {
            output.a(2, this.a.booleanValue());
        }
        if (this.b != null) {
            output.a(3, this.b.booleanValue());
        }
        if (this.c != null) {
            output.a(4, this.c.booleanValue());
        }
        if (this.d != null) {
            output.a(5, this.d.booleanValue());
        }
        if (this.e != null) {
            output.a(6, this.e.intValue());
        }
        if (this.f != null) {
            output.a(7, this.f);
        }
        if (this.g != null) {
            output.a(8, this.g.booleanValue());
        }
        if (this.h != null) {
            output.a(9, this.h.booleanValue());
        }
        if (this.m != null) {
            output.a(10, this.m.booleanValue());
        }
        if (this.i != null) {
            output.a(11, this.i.booleanValue());
        }
        // Unknown fields, including rejected enum values, go after field 11.
        super.a(output);
    }

    @Override
    public final com.google.protobuf.nano.b_2 b() {
        return d();
    }

    @Override
    public final com.google.protobuf.nano.g c() {
        return d();
    }

    @Override
    public final Object clone() {
        return d();
    }

    /**
     * Only field 7 needs copying; the rest are immutable boxed values shared with the clone.
     */
    public final bb d() {
        try {
            bb result = (bb) super.b();
            if (this.f != null) {
                result.f = this.f.d();
            }
            return result;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

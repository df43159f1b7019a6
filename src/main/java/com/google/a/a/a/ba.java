package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with three optional string fields, numbered 1 to 3; null means absent.
 */
public final class ba extends com.google.protobuf.nano.b_2 implements Cloneable {

    public ba() {
        this.a = null;
        this.b = null;
        this.c = null;
        this.j_3 = null;
        this.k_3 = -1;
    }

    private String a;
    private String b;
    private String c;

    @Override
    protected final int a() {
        int size = super.a();
        if (this.a != null) {
            size += CodedOutputByteBufferNano.b(1, this.a);
        }
        if (this.b != null) {
            size += CodedOutputByteBufferNano.b(2, this.b);
        }
        // Must count the same fields that the writer below emits.
        return this.c != null ? size + CodedOutputByteBufferNano.b(3, this.c) : size;
    }

    @Override
    public final com.google.protobuf.nano.g a(com.google.protobuf.nano.a_2 input) {
        while (true) {
            int partialUnknownField = input.a();
            switch (partialUnknownField) {
                case 0:
                    return this;
                // Tags 10, 18 and 26 are fields 1 to 3, length-delimited; a later occurrence
                // replaces an earlier one.
                case 10:
                    this.a = input.i();
                    break;
                case 18:
                    this.b = input.i();
                    break;
                case 26:
                    this.c = input.i();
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
        if (this.a != null) {
            output.a(1, this.a);
        }
        if (this.b != null) {
            output.a(2, this.b);
        }
        if (this.c != null) {
            output.a(3, this.c);
        }
        // Unknown fields are written after the known fields.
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
     * A shallow copy is enough, since strings are immutable.
     */
    public final ba d() {
        try {
            return (ba) super.b();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

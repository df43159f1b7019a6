package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with two optional 64-bit fields, numbered 1 and 2.
 */
public final class bc extends com.google.protobuf.nano.b_2 implements Cloneable {

    public bc() {
        this.a = null;
        this.b = null;
        this.j_3 = null;
        this.k_3 = -1;
    }

    public Long a;
    private Long b;

    @Override
    protected final int a() {
        int size = super.a();
        if (this.a != null) {
            // Longs are sized with the 64-bit varint helper; a negative value takes the full ten
            // bytes.
            size += CodedOutputByteBufferNano.d(1, this.a.longValue());
        }
        return this.b != null ? size + CodedOutputByteBufferNano.d(2, this.b.longValue()) : size;
    }

    @Override
    public final com.google.protobuf.nano.g a(com.google.protobuf.nano.a_2 input) {
        while (true) {
            int partialUnknownField = input.a();
            switch (partialUnknownField) {
                case 0:
                    return this;
                // Tags 8 and 16 are fields 1 and 2 as varints, each read as a long.
                case 8:
                    this.a = Long.valueOf(input.f());
                    break;
                case 16:
                    this.b = Long.valueOf(input.f());
                    break;
                default:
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
            // Written with the long overload, which matches the size counted in a().
            output.b(1, this.a.longValue());
        }
        if (this.b != null) {
            output.b(2, this.b.longValue());
        }
        // Unknown fields kept by the base class are written last.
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
     * A shallow copy is enough, since Long is immutable.
     */
    public final bc d() {
        try {
            return (bc) super.b();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

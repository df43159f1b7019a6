package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with a single optional float field 1.
 */
public final class ay extends com.google.protobuf.nano.b_2 implements Cloneable {

    public ay() {
        this.a = null;
        this.j_3 = null;
        this.k_3 = -1;
    }

    private Float a;

    @Override
    protected final int a() {
        int size = super.a();
        // Field 1 takes its size only while set; a float is written fixed-width, not as a varint.
        return this.a != null ? size + CodedOutputByteBufferNano.b(1, this.a.floatValue()) : size;
    }

    @Override
    public final com.google.protobuf.nano.g a(com.google.protobuf.nano.a_2 input) {
        while (true) {
            int partialUnknownField = input.a();
            switch (partialUnknownField) {
                case 0:
                    return this;
                // Tag 13 is field 1 with the 32-bit fixed wire type (1 << 3 | 5).
                case 13:
                    this.a = Float.valueOf(input.d());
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
            output.a(1, this.a.floatValue());
        }
        // Unknown fields kept by the base class are written after field 1.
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
     * A shallow copy is enough, since the only field is an immutable Float.
     */
    public final ay d() {
        try {
            return (ay) super.b();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

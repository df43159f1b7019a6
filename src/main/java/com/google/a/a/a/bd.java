package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Wrapper message holding a single optional sub-message in field 1.
 */
public final class bd extends com.google.protobuf.nano.b_2 implements Cloneable {

    public bd() {
        this.a = null;
        this.j_3 = null;
        this.k_3 = -1;
    }

    private be a;

    @Override
    protected final int a() {
        int size = super.a();
        // The nested message adds its tag, its length prefix and its body, but only while it is
        // set.
        return this.a != null ? size + CodedOutputByteBufferNano.c(1, this.a) : size;
    }

    @Override
    public final com.google.protobuf.nano.g a(com.google.protobuf.nano.a_2 input) {
        while (true) {
            int partialUnknownField = input.a();
            switch (partialUnknownField) {
                case 0:
                    return this;
                // Tag 10 is field 1, length-delimited; a repeated tag merges into the existing
                // sub-message.
                case 10:
                    if (this.a == null) {
                        this.a = new be();
                    }
                    input.a(this.a);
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
            output.a(1, this.a);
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
     * The sub-message is copied so the clone and this message can change independently.
     */
    public final bd d() {
        try {
            bd result = (bd) super.b();
            if (this.a != null) {
                result.a = this.a.d();
            }
            return result;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

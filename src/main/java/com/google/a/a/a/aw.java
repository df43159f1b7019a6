package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with an int field 1 and two sub-message fields 2 and 3; null means absent.
 */
public final class aw extends com.google.protobuf.nano.b_2 implements Cloneable {

    public aw() {
        this.a = null;
        this.b = null;
        this.c = null;
        this.j_3 = null;
        this.k_3 = -1;
    }

    private Integer a;
    private ax b;
    private ay c;

    @Override
    protected final int a() {
        int size = super.a();
        if (this.a != null) {
            size += CodedOutputByteBufferNano.b(1, this.a.intValue());
        }
        if (this.b != null) {
            size += CodedOutputByteBufferNano.c(2, this.b);
        }
        // Fields 2 and 3 are sized as nested messages, prefixed by their own length.
        return this.c != null ? size + CodedOutputByteBufferNano.c(3, this.c) : size;
    }

    @Override
    public final com.google.protobuf.nano.g a(com.google.protobuf.nano.a_2 input) {
        while (true) {
            int partialUnknownField = input.a();
            switch (partialUnknownField) {
                case 0:
                    return this;
                // Tag 8 is field 1 as a varint; any int value is accepted, unlike the enum checks
                // in sibling messages.
                case 8:
                    this.a = Integer.valueOf(input.g());
                    break;
                case 18:
                    // Repeated tags for fields 2 and 3 merge into the existing sub-message rather
                    // than replacing it.
                    if (this.b == null) {
                        this.b = new ax();
                    }
                    input.a(this.b);
                    break;
                case 26:
                    if (this.c == null) {
                        this.c = new ay();
                    }
                    input.a(this.c);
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
            output.a(1, this.a.intValue());
        }
        if (this.b != null) {
            output.a(2, this.b);
        }
        if (this.c != null) {
            output.a(3, this.c);
        }
        // Unknown fields kept by the base class go last.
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
     * Sub-messages are copied so the clone shares no mutable state; the boxed Integer is immutable
     * and may be shared.
     */
    public final aw d() {
        try {
            aw result = (aw) super.b();
            if (this.b != null) {
                result.b = this.b.d();
            }
            if (this.c != null) {
                result.c = this.c.d();
            }
            return result;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

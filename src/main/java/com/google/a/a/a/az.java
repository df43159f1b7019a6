package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with an enum-like int field 1 and a string field 2.
 */
public final class az extends com.google.protobuf.nano.b_2 implements Cloneable {

    public az() {
        this.a = null;
        this.b = null;
        this.j_3 = null;
        this.k_3 = -1;
    }

    private Integer a;
    private String b;

    @Override
    protected final int a() {
        int size = super.a();
        if (this.a != null) {
            size += CodedOutputByteBufferNano.b(1, this.a.intValue());
        }
        return this.b != null ? size + CodedOutputByteBufferNano.b(2, this.b) : size;
    }

    @Override
    public final com.google.protobuf.nano.g a(com.google.protobuf.nano.a_2 input) {
        while (true) {
            int partialUnknownField = input.a();
            switch (partialUnknownField) {
                case 0:
                    return this;
                // Values other than 0 to 3 are not stored in field 1; the input is rewound and the
                // pair is kept as an unknown field.
                case 8: {
                    int position = input.o();
                    int value = input.g();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            this.a = Integer.valueOf(value);
                            break;
                        default:
                            // Unknown enum value: rewind and keep it as an unknown field.
                            input.e(position);
                            // Keeping the rejected value as an unknown field lets it come back out
                            // on serialization.
                            a(input, partialUnknownField);
                            break;
                    }
                    break;
                }
                // Tag 18 is field 2 with the length-delimited wire type, read as a string.
                case 18:
                    this.b = input.i();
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
        // Unknown fields kept by the base class are written after the known fields.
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
     * A shallow copy is enough, since Integer and String are immutable.
     */
    public final az d() {
        try {
            return (az) super.b();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

package com.google.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

/**
 * Message with an enum code and a boolean flag; null means the field is absent.
 */
public final class Options extends ExtendableMessageNano implements Cloneable {

    private Integer code = null;
    private Boolean enabled = null;

    public Options() {
        this.j_3 = null;
        this.k_3 = -1;
    }

    @Override
    protected final int a() {
        int size;
        size = super.a();
        if (this.code != null) {
            size += CodedOutputByteBufferNano.b(1, this.code.intValue());
        }
        if (this.enabled != null) {
            // Field 2 returns directly, so a later field requires changing this into an addition.
            return size + CodedOutputByteBufferNano.b(2, this.enabled.booleanValue());
        }
        return size;
    }

    @Override
    public final MessageNano a(CodedInputByteBufferNano input) {
        while (true) {
            int tag = input.a();
            switch (tag) {
                case 0:
                    return this;
                // Tag 8 is field 1 as a varint; position is saved for rewinding unknown enum
                // values.
                case 8:
                    int oldLimit = input.o();
                    int value = input.g();
                    // code accepts only 0 to 6; other values are kept as unknown fields and code
                    // stays unchanged.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            this.code = Integer.valueOf(value);
                            continue;
                        default:
                            // Unrecognized enum value: rewind and keep it as an unknown field.
                            input.e(oldLimit);
                            // Rewinding lets the full varint be recorded, so it survives
                            // re-serialization.
                            a(input, tag);
                            continue;
                    }
                case 16:
                    // Tag 16 is field 2 as a varint decoded to a boolean.
                    this.enabled = Boolean.valueOf(input.h());
                    break;
                default:
                    if (super.a(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    @Override
    public final void a(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
        if (this.code != null) {
            output.a(1, this.code.intValue());
        }
        if (this.enabled != null) {
            output.a(2, this.enabled.booleanValue());
        }
        super.a(output);
    }

    @Override
    public final ExtendableMessageNano b() {
        return copy();
    }

    @Override
    public final MessageNano c() {
        return copy();
    }

    @Override
    public final Object clone() {
        return copy();
    }

    /**
     * Shallow copy is enough because both fields are immutable boxed values.
     */
    public final Options copy() {
        try {
            return (Options) super.b();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

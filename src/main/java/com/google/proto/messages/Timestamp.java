package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;
import com.google.protobuf.nano.g;

/**
 * Message holding one optional 64-bit value in field 1.
 */
public final class Timestamp extends b_2 implements Cloneable {
    private Long timestamp = null;

    public Timestamp() {
        j_3 = null;
        k_3 = -1;
    }

    @Override
    protected final int a() {
        int serializedSize = super.a();
        if (this.timestamp != null) {
            // Size is computed with the 64-bit varint form, to match how the value is written and
            // parsed.
            return serializedSize + CodedOutputByteBufferNano.d(1, this.timestamp.longValue());
        }
        return serializedSize;
    }

    @Override
    public final g a(a_2 input) {
        while (true) {
            int tag = input.a();
            switch (tag) {
                case 0:
                    return this;
                // Tag 8 is field 1 as a varint; a repeated occurrence overwrites the earlier
                // value.
                case 8:
                    this.timestamp = Long.valueOf(input.f());
                    break;
                default:
                    if (!super.a(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void a(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
        if (this.timestamp != null) {
            output.b(1, this.timestamp.longValue());
        }
        super.a(output);
    }

    @Override
    public final b_2 b() {
        return deepCopy();
    }

    @Override
    public final g c() {
        return deepCopy();
    }

    @Override
    public final Object clone() {
        return deepCopy();
    }

    /**
     * The shallow clone is enough because the only field is an immutable Long.
     */
    public final Timestamp deepCopy() {
        try {
            return (Timestamp) super.b();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

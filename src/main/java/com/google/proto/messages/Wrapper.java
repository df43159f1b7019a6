package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;
import com.google.protobuf.nano.g;

/**
 * Message that only holds one nested value in field 1.
 */
public final class Wrapper extends b_2 implements Cloneable {
    private SensorFloats value = null;

    public Wrapper() {
        j_3 = null;
        k_3 = -1;
    }

    @Override
    protected final int a() {
        int serializedSize = super.a();
        if (this.value != null) {
            return serializedSize + CodedOutputByteBufferNano.c(1, this.value);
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
                // Tag 10 is field 1, length-delimited; repeats merge into the same object.
                case 10:
                    if (this.value == null) {
                        this.value = new SensorFloats();
                    }
                    input.a(this.value);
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
        if (this.value != null) {
            output.a(1, this.value);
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
     * Copies the nested value so the copy and the original can be changed independently.
     */
    public final Wrapper deepCopy() {
        try {
            Wrapper localCopy = (Wrapper) super.b();
            if (this.value != null) {
                localCopy.value = this.value.copy();
            }
            return localCopy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

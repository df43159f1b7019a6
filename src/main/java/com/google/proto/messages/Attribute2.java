package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;
import com.google.protobuf.nano.f;
import com.google.protobuf.nano.g;

/**
 * Message with an enum kind limited to 0 through 2 and a nested value.
 */
public final class Attribute2 extends b_2 implements Cloneable {
    private static volatile Attribute2[] cachedEmpty;
    private Integer kind = null;
    private SensorFloats value = null;

    public Attribute2() {
        j_3 = null;
        k_3 = -1;
    }

    /**
     * Shared zero-length array, used as the default for repeated fields of this type; created once
     * under a global lock.
     */
    public static Attribute2[] emptyArray() {
        if (cachedEmpty == null) {
            synchronized (f.c) {
                if (cachedEmpty == null) {
                    cachedEmpty = new Attribute2[0];
                }
            }
        }
        return cachedEmpty;
    }

    @Override
    protected final int a() {
        int serializedSize = super.a();
        if (this.kind != null) {
            serializedSize += CodedOutputByteBufferNano.b(1, this.kind.intValue());
        }
        if (this.value != null) {
            return serializedSize + CodedOutputByteBufferNano.c(2, this.value);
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
                case 8:
                    // Saves the start of the value so an unknown enum number can be re-read as an
                    // unknown field.
                    int beginOffset = input.o();
                    int value2 = input.g();
                    // Values other than 0, 1 and 2 leave kind unchanged rather than failing the
                    // parse.
                    switch (value2) {
                        case 0:
                        case 1:
                        case 2:
                            this.kind = Integer.valueOf(value2);
                            break;
                        default:
                            // Unknown enum value: rewind and keep it as an unknown field
                            input.e(beginOffset);
                            a(input, tag);
                            break;
                    }
                    break;
                case 18:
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
        if (this.kind != null) {
            output.a(1, this.kind.intValue());
        }
        if (this.value != null) {
            output.a(2, this.value);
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
     * Only the nested message is copied; the Integer kind is immutable and shared.
     */
    public final Attribute2 deepCopy() {
        try {
            Attribute2 localCopy = (Attribute2) super.b();
            if (this.value != null) {
                localCopy.value = this.value.copy();
            }
            return localCopy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;
import com.google.protobuf.nano.f;
import com.google.protobuf.nano.g;

/**
 * Message with an enum kind limited to 0 through 2, a nested value, and an enum mode limited to 0
 * through 4.
 */
public final class Item extends b_2 implements Cloneable {
    private static volatile Item[] cachedEmpty;
    private Integer kind = null;
    private SensorFloats value = null;
    private Integer mode = null;

    public Item() {
        j_3 = null;
        k_3 = -1;
    }

    /**
     * Shared zero-length array, created lazily once under a global lock.
     */
    public static Item[] emptyArray() {
        if (cachedEmpty == null) {
            synchronized (f.c) {
                if (cachedEmpty == null) {
                    cachedEmpty = new Item[0];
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
            serializedSize += CodedOutputByteBufferNano.c(2, this.value);
        }
        if (this.mode != null) {
            return serializedSize + CodedOutputByteBufferNano.b(3, this.mode.intValue());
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
                    // Saves the position so a value outside the known range can be rewound and
                    // stored as an unknown field.
                    int beginOffset = input.o();
                    int value2 = input.g();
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
                case 24:
                    int beginOffset2 = input.o();
                    int value3 = input.g();
                    // Mode accepts five values, two more than kind.
                    switch (value3) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            this.mode = Integer.valueOf(value3);
                            break;
                        default:
                            input.e(beginOffset2);
                            a(input, tag);
                            break;
                    }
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
        if (this.mode != null) {
            output.a(3, this.mode.intValue());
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
     * Only the nested message needs its own copy; the Integer fields are immutable and the clone
     * can share them.
     */
    public final Item deepCopy() {
        try {
            Item localCopy = (Item) super.b();
            if (this.value != null) {
                localCopy.value = this.value.copy();
            }
            return localCopy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

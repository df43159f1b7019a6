package com.google.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

/**
 * Message holding two optional floats as fields 1 and 2; null means the field is absent from the
 * encoding.
 */
public final class FloatPair extends ExtendableMessageNano implements Cloneable {

    /**
     * Shared zero-length array; volatile so the double-checked lazy init below publishes it to
     * other threads.
     */
    private static volatile FloatPair[] cachedEmpty = null;
    public Float firstValue = null;
    public Float secondValue = null;

    /**
     * Always returns the same empty array instance after the first call.
     */
    public static FloatPair[] emptyArray() {
        if (cachedEmpty == null) {
            // Locks on a shared library object so all generated types use one initialization lock.
            synchronized (InternalNano.c) {
                if (cachedEmpty == null) {
                    cachedEmpty = new FloatPair[0];
                }
            }
        }
        return cachedEmpty;
    }

    public FloatPair() {
        this.j_3 = null;
        this.k_3 = -1;
    }

    @Override
    protected final int a() {
        int size;
        size = super.a();
        if (this.firstValue != null) {
            size += CodedOutputByteBufferNano.b(1, this.firstValue.floatValue());
        }
        if (this.secondValue != null) {
            return size + CodedOutputByteBufferNano.b(2, this.secondValue.floatValue());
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
                // Tag 13 is field 1 as fixed 32-bit (1 << 3 | 5), and 21 is field 2 (2 << 3 | 5).
                case 13:
                    this.firstValue = Float.valueOf(input.d());
                    break;
                case 21:
                    this.secondValue = Float.valueOf(input.d());
                    break;
                default:
                    // A false return from the superclass stops parsing at the current tag.
                    if (super.a(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    @Override
    public final void a(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
        if (this.firstValue != null) {
            output.a(1, this.firstValue.floatValue());
        }
        if (this.secondValue != null) {
            output.a(2, this.secondValue.floatValue());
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
     * Shallow copy suffices because both fields are immutable Float objects.
     */
    public final FloatPair copy() {
        try {
            return (FloatPair) super.b();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

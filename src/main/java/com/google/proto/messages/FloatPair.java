/*
 * Stores two optional floats as protobuf fields 1 and 2. It can compute their encoded size, write
 * them, read them back and copy them. It also hands out one shared, lazily built empty array for
 * callers that need a zero-length array of this type.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

public final class FloatPair extends ExtendableMessageNano<FloatPair> implements Cloneable {

    /**
     * volatile makes the array written inside the lock visible to threads that read it without
     * taking the lock.
     */
    private static volatile FloatPair[] cachedEmpty = null;
    public Float firstValue = null;
    public Float secondValue = null;

    /**
     * Double-checked locking: once the array is set, the first check skips the lock. The second
     * check, inside the lock, stops two racing threads from each creating an array. A zero-length
     * array has no elements to change, so every caller gets the same instance.
     */
    public static FloatPair[] emptyArray() {
        if (cachedEmpty == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (cachedEmpty == null) {
                    cachedEmpty = new FloatPair[0];
                }
            }
        }
        return cachedEmpty;
    }

    public FloatPair() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * Each float costs one tag byte plus four fixed bytes, so both fields set give 5 + 5 = 10
     * bytes before unknown fields.
     */
    @Override
    protected final int computeSerializedSize() {
        int size;
        size = super.computeSerializedSize();
        if (this.firstValue != null) {
            size += CodedOutputByteBufferNano.computeFloatSize(1, this.firstValue.floatValue());
        }
        if (this.secondValue != null) {
            return size + CodedOutputByteBufferNano.computeFloatSize(2, this.secondValue.floatValue());
        }
        return size;
    }

    /**
     * 13 is field 1 and 21 is field 2, both with wire type 5 (32-bit fixed). A repeated field
     * keeps the last value read.
     */
    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 13:
                    this.firstValue = Float.valueOf(input.readFloat());
                    break;
                case 21:
                    this.secondValue = Float.valueOf(input.readFloat());
                    break;
                default:
                    if (super.storeUnknownField(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.firstValue != null) {
            output.writeFloat(1, this.firstValue.floatValue());
        }
        if (this.secondValue != null) {
            output.writeFloat(2, this.secondValue.floatValue());
        }
        super.writeTo(output);
    }

    @Override
    public final FloatPair clone() {
        return copy();
    }

    /**
     * Both fields are immutable Float objects, so the shallow clone from super.clone is a complete
     * copy.
     */
    public final FloatPair copy() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

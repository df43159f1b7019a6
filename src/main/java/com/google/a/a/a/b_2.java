/*
 * Holds a protobuf nano message of three optional strings in fields 1 to 3, and offers a shared
 * empty array of its own type through the static d(). mergeFrom, computeSerializedSize and writeTo
 * handle the fields in the same order, with unknown fields written last. clone goes through e()
 * and is a shallow copy, since strings are immutable.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class b_2 extends com.google.protobuf.nano.ExtendableMessageNano<b_2> implements Cloneable {

    /**
     * volatile so that a thread which sees a non-null value also sees the finished array created
     * under the lock.
     */
    private static volatile b_2[] a;

    public b_2() {
        this.b = null;
        this.c = null;
        this.d = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * Double-checked locking: the unlocked test skips the lock after the first call, and the
     * locked test stops two threads from both creating the array. The result has zero length and
     * no slots to change, so one instance can be returned to every caller.
     */
    public static b_2[] d() {
        if (a == null) {
            synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                if (a == null) {
                    a = new b_2[0];
                }
            }
        }
        return a;
    }

    private String b;
    private String c;
    private String d;

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.b != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.b);
        }
        if (this.c != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.c);
        }
        return this.d != null ? size + CodedOutputByteBufferNano.computeStringSize(3, this.d) : size;
    }

    @Override
    public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int partialUnknownField = input.readTag();
            switch (partialUnknownField) {
                case 0:
                    return this;
                // Tags 10, 18 and 26 are fields 1, 2 and 3 with length-delimited wire type; a
                // repeated field overwrites the earlier string.
                case 10:
                    this.b = input.readString();
                    break;
                case 18:
                    this.c = input.readString();
                    break;
                case 26:
                    this.d = input.readString();
                    break;
                default:
                    if (!super.storeUnknownField(input, partialUnknownField)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.b != null) {
            output.writeString(1, this.b);
        }
        if (this.c != null) {
            output.writeString(2, this.c);
        }
        if (this.d != null) {
            output.writeString(3, this.d);
        }
        super.writeTo(output);
    }

    @Override
    public final b_2 clone() {
        return e();
    }

    public final b_2 e() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Holds a protobuf nano message with two optional int64 fields, the first public and the second
 * private, converting it to and from the wire format. clone is shallow because Long is immutable.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class bc extends com.google.protobuf.nano.ExtendableMessageNano<bc> implements Cloneable {

    public bc() {
        this.a = null;
        this.b = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    public Long a;
    private Long b;

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // An int64 varint takes one to ten bytes after the tag; e.g. 1 costs 2 bytes in total, and
        // any negative value costs 11.
        if (this.a != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, this.a.longValue());
        }
        return this.b != null ? size + CodedOutputByteBufferNano.computeInt64Size(2, this.b.longValue()) : size;
    }

    @Override
    public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int partialUnknownField = input.readTag();
            switch (partialUnknownField) {
                case 0:
                    return this;
                // Tags 8 and 16 are fields 1 and 2 as varints; no range check is applied and a
                // later occurrence overwrites the earlier value.
                case 8:
                    this.a = Long.valueOf(input.readInt64());
                    break;
                case 16:
                    this.b = Long.valueOf(input.readInt64());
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
        if (this.a != null) {
            // Written with the long overload, which matches the size counted in computeSerializedSize().
            output.writeInt64(1, this.a.longValue());
        }
        if (this.b != null) {
            // Field 2 is written after field 1, in the same order computeSerializedSize counts
            // them.
            output.writeInt64(2, this.b.longValue());
        }
        super.writeTo(output);
    }

    @Override
    public final bc clone() {
        return d();
    }

    public final bc d() {
        try {
            // Both fields hold immutable Long values, so the copy from super.clone() is complete.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

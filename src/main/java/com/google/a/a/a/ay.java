/*
 * Holds a protobuf nano message with one optional float in field 1, read from and written to the
 * wire format and cloned shallowly.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class ay extends com.google.protobuf.nano.ExtendableMessageNano<ay> implements Cloneable {

    public ay() {
        this.a = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    private Float a;

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // When set, the field costs five bytes: the one-byte tag 13 and four bytes of fixed32
        // data; when it is null, only unknown fields add to the size.
        return this.a != null ? size + CodedOutputByteBufferNano.computeFloatSize(1, this.a.floatValue()) : size;
    }

    @Override
    public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int partialUnknownField = input.readTag();
            switch (partialUnknownField) {
                case 0:
                    return this;
                // Tag 13 is field 1 with fixed32 wire type; a second occurrence overwrites the
                // first.
                case 13:
                    this.a = Float.valueOf(input.readFloat());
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
            output.writeFloat(1, this.a.floatValue());
        }
        super.writeTo(output);
    }

    @Override
    public final ay clone() {
        return d();
    }

    public final ay d() {
        try {
            // Float is immutable, so the field copy from super.clone() needs no further work.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

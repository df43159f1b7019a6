/*
 * Holds a protobuf nano message whose only known field is a nested be message in field 1, read by
 * mergeFrom, written by writeTo and sized by computeSerializedSize.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class bd extends com.google.protobuf.nano.ExtendableMessageNano<bd> implements Cloneable {

    public bd() {
        this.a = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    private be a;

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // A set field adds the one-byte tag 10, the varint length of be's serialized size and that
        // many bytes.
        return this.a != null ? size + CodedOutputByteBufferNano.computeMessageSize(1, this.a) : size;
    }

    @Override
    public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int partialUnknownField = input.readTag();
            switch (partialUnknownField) {
                case 0:
                    return this;
                case 10:
                    // Created the first time field 1 appears, so repeated field-1 entries merge
                    // into one be rather than replacing it.
                    if (this.a == null) {
                        this.a = new be();
                    }
                    input.readMessage(this.a);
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
            output.writeMessage(1, this.a);
        }
        super.writeTo(output);
    }

    @Override
    public final bd clone() {
        return d();
    }

    public final bd d() {
        try {
            // The shallow copy would share the be object, so when it is set the clone's field is
            // replaced with the object returned by this.a.d().
            bd result = super.clone();
            if (this.a != null) {
                result.a = this.a.d();
            }
            return result;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

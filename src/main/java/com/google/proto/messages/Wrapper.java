/*
 * Nano protobuf message whose only known field is a nested SensorFloats at field 1 (tag 10).
 * Parsing merges repeated occurrences into one instance, and serialization writes it before
 * retained unknown data. deepCopy replaces the shallow clone's reference with value.copy().
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class Wrapper extends ExtendableMessageNano<Wrapper> implements Cloneable {
    /**
     * Null until a field-1 entry is parsed.
     */
    private SensorFloats value = null;

    public Wrapper() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        int serializedSize = super.computeSerializedSize();
        if (this.value != null) {
            // Message size includes the tag, the length varint and the nested message's own size.
            return serializedSize + CodedOutputByteBufferNano.computeMessageSize(1, this.value);
        }
        return serializedSize;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // Created lazily so a second field-1 entry merges into the first rather than
                    // replacing it.
                    if (this.value == null) {
                        this.value = new SensorFloats();
                    }
                    input.readMessage(this.value);
                    break;
                default:
                    if (!super.storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.value != null) {
            output.writeMessage(1, this.value);
        }
        super.writeTo(output);
    }

    @Override
    public final Wrapper clone() {
        return deepCopy();
    }

    public final Wrapper deepCopy() {
        try {
            // super.clone copies the reference; without the copy below both objects would share
            // one SensorFloats.
            Wrapper localCopy = super.clone();
            if (this.value != null) {
                localCopy.value = this.value.copy();
            }
            return localCopy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

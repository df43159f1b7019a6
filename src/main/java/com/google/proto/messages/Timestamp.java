/*
 * Nano protobuf message wrapping a single optional signed 64-bit value in field 1. The value is
 * parsed from tag 8 (field 1, varint) and is sized and written only when non-null, followed by any
 * retained unknown data. Cloning is shallow because a Long is immutable.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class Timestamp extends ExtendableMessageNano<Timestamp> implements Cloneable {
    /**
     * Null means unset; zero is a real value and is still written.
     */
    private Long timestamp = null;

    public Timestamp() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        int serializedSize = super.computeSerializedSize();
        if (this.timestamp != null) {
            // computeInt64Size counts the tag and the varint; negative values encode in ten bytes.
            return serializedSize + CodedOutputByteBufferNano.computeInt64Size(1, this.timestamp.longValue());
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
                case 8:
                    // A repeated field-1 entry overwrites the earlier value.
                    this.timestamp = Long.valueOf(input.readInt64());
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
        if (this.timestamp != null) {
            output.writeInt64(1, this.timestamp.longValue());
        }
        super.writeTo(output);
    }

    @Override
    public final Timestamp clone() {
        return deepCopy();
    }

    public final Timestamp deepCopy() {
        try {
            // The only field is immutable, so the shallow clone suffices.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

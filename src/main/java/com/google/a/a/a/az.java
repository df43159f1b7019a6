/*
 * Holds a protobuf nano message with an int32 in field 1, limited to the values 0 through 3, and a
 * string in field 2. mergeFrom sends out-of-range values for field 1 to the unknown-field store,
 * so writeTo re-emits them after the known fields. clone copies shallowly because both fields are
 * immutable.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class az extends com.google.protobuf.nano.ExtendableMessageNano<az> implements Cloneable {

    public az() {
        this.a = null;
        this.b = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    private Integer a;
    private String b;

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.a != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
        }
        // A set string costs its tag byte, a varint length and its UTF-8 bytes; e.g. "abc" is 1 +
        // 1 + 3 = 5 bytes.
        return this.b != null ? size + CodedOutputByteBufferNano.computeStringSize(2, this.b) : size;
    }

    @Override
    public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int partialUnknownField = input.readTag();
            switch (partialUnknownField) {
                case 0:
                    return this;
                case 8: {
                    // Saving the position lets a rejected value be stored raw under tag 8,
                    // starting from its first byte.
                    int position = input.getPosition();
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            // Only 0 through 3 are kept; e.g. 4 or -1 leave a at its previous
                            // value, null if it was never set.
                            this.a = Integer.valueOf(value);
                            break;
                        default:
                            // Unknown enum value: rewind and keep it as an unknown field.
                            input.rewindToPosition(position);
                            storeUnknownField(input, partialUnknownField);
                            break;
                    }
                    break;
                }
                case 18:
                    // Tag 18 is field 2, length-delimited; a later occurrence replaces the earlier
                    // string.
                    this.b = input.readString();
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
            output.writeInt32(1, this.a.intValue());
        }
        if (this.b != null) {
            output.writeString(2, this.b);
        }
        super.writeTo(output);
    }

    @Override
    public final az clone() {
        return d();
    }

    public final az d() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

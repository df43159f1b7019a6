/*
 * Holds an optional enum-like code and an optional boolean, and moves them to and from the
 * protobuf wire format. Size, write and read cover field 1 then field 2, and null means absent.
 * While reading, a code outside 0 to 6 is not stored in code. Instead its raw bytes are rewound
 * and kept as unknown field data, so they survive a later write.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class Options extends ExtendableMessageNano<Options> implements Cloneable {

    /**
     * Only 0 to 6 are assigned here during parsing.
     */
    private Integer code = null;
    private Boolean enabled = null;

    public Options() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * A code of 3 costs 1 + 1 = 2 bytes. A bool always costs one tag byte and one value byte.
     */
    @Override
    protected final int computeSerializedSize() {
        int size;
        size = super.computeSerializedSize();
        if (this.code != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.code.intValue());
        }
        if (this.enabled != null) {
            return size + CodedOutputByteBufferNano.computeBoolSize(2, this.enabled.booleanValue());
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    // The position is saved so a rejected code can be rewound and stored as
                    // unknown data.
                    int oldLimit = input.getPosition();
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            this.code = Integer.valueOf(value);
                            // continue moves on to the next tag. A break would leave only the
                            // inner switch and fall into the case 16 code.
                            continue;
                        default:
                            // Unrecognized enum value: rewind and keep it as an unknown field.
                            input.rewindToPosition(oldLimit);
                            storeUnknownField(input, tag);
                            continue;
                    }
                case 16:
                    // Tag 16 is field 2 as a varint, read as a boolean.
                    this.enabled = Boolean.valueOf(input.readBool());
                    break;
                default:
                    if (super.storeUnknownField(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    /**
     * Known fields go out first and unknown fields and extensions last.
     */
    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.code != null) {
            output.writeInt32(1, this.code.intValue());
        }
        if (this.enabled != null) {
            output.writeBool(2, this.enabled.booleanValue());
        }
        super.writeTo(output);
    }

    @Override
    public final Options clone() {
        return copy();
    }

    public final Options copy() {
        try {
            // The fields are immutable Integer and Boolean objects, so the shallow clone is a full
            // copy.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

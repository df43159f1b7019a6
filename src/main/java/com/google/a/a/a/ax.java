/*
 * Holds a protobuf nano message of three scalars: two int32 fields whose accepted values are
 * limited to fixed ranges, and a bool. mergeFrom checks each incoming int32 against its range.
 * When a value falls outside the range, its raw bytes go into the unknown-field store instead of
 * the field, so writeTo still re-emits them after the known fields. Every field holds an immutable
 * boxed value, so clone is a plain shallow copy.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class ax extends com.google.protobuf.nano.ExtendableMessageNano<ax> implements Cloneable {

    public ax() {
        this.a = null;
        this.b = null;
        this.c = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    private Integer a;
    private Integer b;
    private Boolean c;

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.a != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
        }
        if (this.b != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.b.intValue());
        }
        // A set bool always costs two bytes here: one tag byte and one value byte.
        return this.c != null ? size + CodedOutputByteBufferNano.computeBoolSize(3, this.c.booleanValue()) : size;
    }

    @Override
    public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int partialUnknownField = input.readTag();
            switch (partialUnknownField) {
                case 0:
                    return this;
                case 8: {
                    // The position is taken before readInt32, so the rewind returns to the first
                    // byte of the value, not past it.
                    int position = input.getPosition();
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // Field 1 accepts only 0 through 4; e.g. a value of 5 leaves a
                            // unchanged, null if it was never set, and the bytes go to the unknown
                            // fields.
                            this.a = Integer.valueOf(value);
                            break;
                        default:
                            // Unknown enum value: rewind and keep it as an unknown field.
                            input.rewindToPosition(position);
                            // The input is back at the start of the value, so the base class reads
                            // it again under tag 8 and keeps the bytes for writeTo.
                            storeUnknownField(input, partialUnknownField);
                            break;
                    }
                    break;
                }
                case 16: {
                    int position = input.getPosition();
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            // Field 2 accepts a narrower range, 0 through 3, so 4 is kept here
                            // only as an unknown field even though field 1 allows it.
                            this.b = Integer.valueOf(value);
                            break;
                        default:
                            // Unknown enum value: rewind and keep it as an unknown field.
                            input.rewindToPosition(position);
                            storeUnknownField(input, partialUnknownField);
                            break;
                    }
                    break;
                }
                case 24:
                    // Tag 24 is field 3 read as a varint bool.
                    this.c = Boolean.valueOf(input.readBool());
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
            output.writeInt32(2, this.b.intValue());
        }
        if (this.c != null) {
            output.writeBool(3, this.c.booleanValue());
        }
        super.writeTo(output);
    }

    @Override
    public final ax clone() {
        return d();
    }

    public final ax d() {
        try {
            // All three fields hold immutable boxed values, so the field copy from super.clone()
            // is enough.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Holds fifteen optional string and int32 fields and moves them to and from the protobuf wire
 * format. Size, write and read all walk fields 1 to 15 in number order, and a null field counts as
 * absent. Fields 12 and 13 behave like enums: a value outside the accepted set is not stored but
 * rewound and kept as unknown field data. Every field is an immutable String or Integer, so copy
 * is a plain shallow clone.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class Profile extends ExtendableMessageNano<Profile> implements Cloneable {

    private String name = null;
    private String title = null;
    private String label = null;
    private String description = null;
    private String url = null;
    /**
     * Field 6. Like the other plain int32 fields, it takes any value read from input.
     */
    private Integer itemCount = null;
    /**
     * The field is named tag, and mergeFrom has a local variable of the same name. Inside that
     * method, this.tag is the field, and a bare tag is the wire tag just read.
     */
    private String tag = null;
    private Integer version = null;
    private Integer priority = null;
    private Integer timeout = null;
    private Integer retries = null;
    /**
     * Only 0 to 2 are assigned here during parsing.
     */
    private Integer layer = null;
    /**
     * Only 0 to 3 are assigned here during parsing.
     */
    private Integer mode = null;
    private Integer limit = null;
    /**
     * The field is named size, and computeSerializedSize has a local variable of the same name.
     * There, the field is reached only as this.size.
     */
    private Integer size = null;

    public Profile() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * Every field number is 15 or below, so each tag costs one byte. A string adds its length
     * varint and UTF-8 bytes ("ab" is 1 + 1 + 2 = 4 bytes). An int32 adds its varint, so 300 costs
     * 1 + 2 = 3 bytes, while a negative value takes 10.
     */
    @Override
    protected final int computeSerializedSize() {
        int size;
        size = super.computeSerializedSize();
        if (this.name != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
        }
        if (this.title != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.title);
        }
        if (this.label != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.label);
        }
        if (this.description != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.description);
        }
        if (this.url != null) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.url);
        }
        if (this.itemCount != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, this.itemCount.intValue());
        }
        if (this.tag != null) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.tag);
        }
        if (this.version != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(8, this.version.intValue());
        }
        if (this.priority != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(9, this.priority.intValue());
        }
        if (this.timeout != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(10, this.timeout.intValue());
        }
        if (this.retries != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(11, this.retries.intValue());
        }
        if (this.layer != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(12, this.layer.intValue());
        }
        if (this.mode != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(13, this.mode.intValue());
        }
        if (this.limit != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(14, this.limit.intValue());
        }
        if (this.size != null) {
            return size + CodedOutputByteBufferNano.computeInt32Size(15, this.size.intValue());
        }
        return size;
    }

    /**
     * Each tag is the field number times 8 plus the wire type. For example, 58 is 7 × 8 + 2
     * (string field 7), and 120 is 15 × 8 + 0 (varint field 15). A repeated field keeps the last
     * value read.
     */
    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.name = input.readString();
                    break;
                case 18:
                    this.title = input.readString();
                    break;
                case 26:
                    this.label = input.readString();
                    break;
                case 34:
                    this.description = input.readString();
                    break;
                case 42:
                    this.url = input.readString();
                    break;
                case 48:
                    this.itemCount = Integer.valueOf(input.readInt32());
                    break;
                case 58:
                    this.tag = input.readString();
                    break;
                case 64:
                    this.version = Integer.valueOf(input.readInt32());
                    break;
                case 72:
                    this.priority = Integer.valueOf(input.readInt32());
                    break;
                case 80:
                    this.timeout = Integer.valueOf(input.readInt32());
                    break;
                case 88:
                    this.retries = Integer.valueOf(input.readInt32());
                    break;
                case 96:
                    // The position is saved so a rejected layer can be rewound and its raw varint
                    // kept as unknown data.
                    int oldLimit = input.getPosition();
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                            this.layer = Integer.valueOf(value);
                            // continue moves on to the next tag. A break would leave only the
                            // inner switch and fall through into the case 104 code.
                            continue;
                        default:
                            // Unrecognized enum value: rewind and keep it as an unknown field.
                            input.rewindToPosition(oldLimit);
                            storeUnknownField(input, tag);
                            continue;
                    }
                case 104:
                    // oldLimit and value are declared in the case 96 block, but switch cases share
                    // one scope. Here they are only reassigned, and each is given a value before
                    // it is read.
                    oldLimit = input.getPosition();
                    value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            this.mode = Integer.valueOf(value);
                            // A mode of 4, for example, takes the default branch and leaves mode
                            // unchanged.
                            continue;
                        default:
                            // Unrecognized enum value: rewind and keep it as an unknown field.
                            input.rewindToPosition(oldLimit);
                            storeUnknownField(input, tag);
                            continue;
                    }
                case 112:
                    this.limit = Integer.valueOf(input.readInt32());
                    break;
                case 120:
                    this.size = Integer.valueOf(input.readInt32());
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
     * Fields go out in ascending field-number order, and unknown fields and extensions are written
     * after field 15.
     */
    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.name != null) {
            output.writeString(1, this.name);
        }
        if (this.title != null) {
            output.writeString(2, this.title);
        }
        if (this.label != null) {
            output.writeString(3, this.label);
        }
        if (this.description != null) {
            output.writeString(4, this.description);
        }
        if (this.url != null) {
            output.writeString(5, this.url);
        }
        if (this.itemCount != null) {
            output.writeInt32(6, this.itemCount.intValue());
        }
        if (this.tag != null) {
            output.writeString(7, this.tag);
        }
        if (this.version != null) {
            output.writeInt32(8, this.version.intValue());
        }
        if (this.priority != null) {
            output.writeInt32(9, this.priority.intValue());
        }
        if (this.timeout != null) {
            output.writeInt32(10, this.timeout.intValue());
        }
        if (this.retries != null) {
            output.writeInt32(11, this.retries.intValue());
        }
        if (this.layer != null) {
            output.writeInt32(12, this.layer.intValue());
        }
        if (this.mode != null) {
            output.writeInt32(13, this.mode.intValue());
        }
        if (this.limit != null) {
            output.writeInt32(14, this.limit.intValue());
        }
        if (this.size != null) {
            output.writeInt32(15, this.size.intValue());
        }
        super.writeTo(output);
    }

    @Override
    public final Profile clone() {
        return copy();
    }

    public final Profile copy() {
        try {
            // The fields are immutable Strings and Integers, so the shallow clone needs no further
            // copying.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

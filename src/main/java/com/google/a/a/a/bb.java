/*
 * Holds a protobuf nano message of eleven optional fields: nine bools, an int32 in field 6 limited
 * to 0 through 3, and a nested bc message in field 7. mergeFrom maps each tag to its field,
 * range-checks field 6 and merges repeated field-7 entries into one bc. computeSerializedSize and
 * writeTo follow fields 1 to 11 in order, so the counted size matches the bytes written. clone
 * gives the copy its own bc.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class bb extends com.google.protobuf.nano.ExtendableMessageNano<bb> implements Cloneable {

    public bb() {
        this.l = null;
        this.a = null;
        this.b = null;
        this.c = null;
        this.d = null;
        this.e = null;
        this.f = null;
        this.g = null;
        this.h = null;
        this.m = null;
        this.i = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * Field 1 on the wire; the public fields a to d that follow are fields 2 to 5.
     */
    private Boolean l;
    public Boolean a;
    public Boolean b;
    public Boolean c;
    public Boolean d;
    /**
     * Field 6: mergeFrom stores only 0 through 3 here, and other values become unknown fields.
     */
    public Integer e;
    /**
     * Field 7; mergeFrom merges into an existing instance rather than replacing it.
     */
    public bc f;
    public Boolean g;
    public Boolean h;
    /**
     * Field 10, placed between h (field 9) and i (field 11) on the wire.
     */
    private Boolean m;
    public Boolean i;

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Every field number here is at most 15, so each tag is one byte and each set bool adds
        // two bytes; e.g. all nine bools set add 18 bytes.
        if (this.l != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(1, this.l.booleanValue());
        }
        if (this.a != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, this.a.booleanValue());
        }
        if (this.b != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, this.b.booleanValue());
        }
        if (this.c != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(4, this.c.booleanValue());
        }
        if (this.d != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(5, this.d.booleanValue());
        }
        if (this.e != null) {
            // mergeFrom only stores 0 through 3, which take one byte, but a value assigned
            // directly is not range-checked, and a negative one would cost ten bytes.
            size += CodedOutputByteBufferNano.computeInt32Size(6, this.e.intValue());
        }
        if (this.f != null) {
            // Counts the tag, the varint length of bc's size and bc's own bytes.
            size += CodedOutputByteBufferNano.computeMessageSize(7, this.f);
        }
        if (this.g != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(8, this.g.booleanValue());
        }
        if (this.h != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(9, this.h.booleanValue());
        }
        if (this.m != null) {
            size += CodedOutputByteBufferNano.computeBoolSize(10, this.m.booleanValue());
        }
        return this.i != null ? size + CodedOutputByteBufferNano.computeBoolSize(11, this.i.booleanValue()) : size;
    }

    @Override
    public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int partialUnknownField = input.readTag();
            switch (partialUnknownField) {
                case 0:
                    return this;
                // Tags 8, 16 up to 88 are fields 1 to 11 as varints (field number times eight),
                // while 58 is field 7 length-delimited.
                case 8:
                    this.l = Boolean.valueOf(input.readBool());
                    break;
                case 16:
                    this.a = Boolean.valueOf(input.readBool());
                    break;
                case 24:
                    this.b = Boolean.valueOf(input.readBool());
                    break;
                case 32:
                    this.c = Boolean.valueOf(input.readBool());
                    break;
                case 40:
                    this.d = Boolean.valueOf(input.readBool());
                    break;
                case 48: {
                    // Saved so a value outside 0 to 3 can be rewound and stored raw under tag 48.
                    int position = input.getPosition();
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            this.e = Integer.valueOf(value);
                            break;
                        default:
                            // Unknown enum value: rewind and keep it as an unknown field.
                            input.rewindToPosition(position);
                            storeUnknownField(input, partialUnknownField);
                            break;
                    }
                    break;
                }
                case 58:
                    // Created the first time field 7 appears; later field-7 entries merge into the
                    // same bc.
                    if (this.f == null) {
                        this.f = new bc();
                    }
                    input.readMessage(this.f);
                    break;
                case 64:
                    this.g = Boolean.valueOf(input.readBool());
                    break;
                case 72:
                    this.h = Boolean.valueOf(input.readBool());
                    break;
                case 80:
                    this.m = Boolean.valueOf(input.readBool());
                    break;
                case 88:
                    this.i = Boolean.valueOf(input.readBool());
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
        if (this.l != null) {
            output.writeBool(1, this.l.booleanValue());
        }
        if (this.a != null) {
            output.writeBool(2, this.a.booleanValue());
        }
        if (this.b != null) {
            output.writeBool(3, this.b.booleanValue());
        }
        if (this.c != null) {
            output.writeBool(4, this.c.booleanValue());
        }
        if (this.d != null) {
            output.writeBool(5, this.d.booleanValue());
        }
        if (this.e != null) {
            output.writeInt32(6, this.e.intValue());
        }
        if (this.f != null) {
            output.writeMessage(7, this.f);
        }
        if (this.g != null) {
            output.writeBool(8, this.g.booleanValue());
        }
        if (this.h != null) {
            output.writeBool(9, this.h.booleanValue());
        }
        if (this.m != null) {
            output.writeBool(10, this.m.booleanValue());
        }
        if (this.i != null) {
            output.writeBool(11, this.i.booleanValue());
        }
        // Unknown fields, including rejected field-6 values, are written after field 11, so such a
        // value moves to the end on re-encoding.
        super.writeTo(output);
    }

    @Override
    public final bb clone() {
        return d();
    }

    public final bb d() {
        try {
            // Boolean and Integer values are immutable and shared; only bc is mutable, so it gets
            // its own copy through bc.d().
            bb result = super.clone();
            if (this.f != null) {
                result.f = this.f.d();
            }
            return result;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

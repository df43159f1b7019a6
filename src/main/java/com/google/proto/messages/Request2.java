/*
 * Groups two enum-like ints, a count and four nested messages, and moves them to and from the
 * protobuf wire format. Size, write and read walk fields 1 to 7 in number order, and null means
 * absent. For fields 1 and 2, a value outside the accepted set is not stored. Instead it is
 * rewound and kept as unknown field data, so it survives a later write. The nested messages
 * include a Profile and an Envelope, and copy deep-copies all four.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class Request2 extends ExtendableMessageNano<Request2> implements Cloneable {

    /**
     * During parsing, only values from the explicit list in mergeFrom are assigned here. That list
     * is not a contiguous range.
     */
    private Integer kind = null;
    /**
     * Only 0 to 8 are assigned here during parsing.
     */
    private Integer level = null;
    /**
     * Fields 3 and 5 have the same message type but are separate fields. Each is created and
     * merged on its own.
     */
    private KeyValue2 primary = null;
    private Integer count = null;
    private KeyValue2 secondary = null;
    private Profile profile = null;
    private Envelope details = null;

    public Request2() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * Message fields cost a tag byte, a length varint and the child's size. A kind of 401 encodes
     * as a two-byte varint, so it costs 1 + 2 = 3 bytes.
     */
    @Override
    protected final int computeSerializedSize() {
        int size;
        size = super.computeSerializedSize();
        if (this.kind != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.kind.intValue());
        }
        if (this.level != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.level.intValue());
        }
        if (this.primary != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.primary);
        }
        if (this.count != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.count.intValue());
        }
        if (this.secondary != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, this.secondary);
        }
        if (this.profile != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, this.profile);
        }
        if (this.details != null) {
            return size + CodedOutputByteBufferNano.computeMessageSize(7, this.details);
        }
        return size;
    }

    /**
     * Varint tags are 8, 16 and 32 for fields 1, 2 and 4. Length-delimited tags are 26, 42, 50 and
     * 58 for fields 3, 5, 6 and 7. Message fields merge into an existing child, and count keeps
     * the last value read.
     */
    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    // The position is saved so a rejected kind can be rewound and its raw varint
                    // stored as unknown data.
                    int oldLimit = input.getPosition();
                    int value = input.readInt32();
                    switch (value) {
                        // Accepted kinds are 0, 1, 101 to 129, 151 to 153, 176 to 192, 201 to 203,
                        // 301, 401 and 402. A value such as 130 goes to the default branch and
                        // leaves kind unchanged.
                        case 0:
                        case 1:
                        case 101:
                        case 102:
                        case 103:
                        case 104:
                        case 105:
                        case 106:
                        case 107:
                        case 108:
                        case 109:
                        case 110:
                        case 111:
                        case 112:
                        case 113:
                        case 114:
                        case 115:
                        case 116:
                        case 117:
                        case 118:
                        case 119:
                        case 120:
                        case 121:
                        case 122:
                        case 123:
                        case 124:
                        case 125:
                        case 126:
                        case 127:
                        case 128:
                        case 129:
                        case 151:
                        case 152:
                        case 153:
                        case 176:
                        case 177:
                        case 178:
                        case 179:
                        case 180:
                        case 181:
                        case 182:
                        case 183:
                        case 184:
                        case 185:
                        case 186:
                        case 187:
                        case 188:
                        case 189:
                        case 190:
                        case 191:
                        case 192:
                        case 201:
                        case 202:
                        case 203:
                        case 301:
                        case 401:
                        case 402:
                            this.kind = Integer.valueOf(value);
                            // continue starts the next tag. A break would leave only the inner
                            // switch and fall through into the case 16 code.
                            continue;
                        default:
                            // Unrecognized enum value: rewind and keep it as an unknown field.
                            input.rewindToPosition(oldLimit);
                            storeUnknownField(input, tag);
                            continue;
                    }
                case 16:
                    // These variables come from the case 8 block, since switch cases share one
                    // scope. Here they are only reassigned before use.
                    oldLimit = input.getPosition();
                    value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            this.level = Integer.valueOf(value);
                            // As with kind, continue avoids falling through into the case 26 code.
                            continue;
                        default:
                            // Unrecognized enum value: rewind and keep it as an unknown field.
                            input.rewindToPosition(oldLimit);
                            storeUnknownField(input, tag);
                            continue;
                    }
                case 26:
                    if (this.primary == null) {
                        this.primary = new KeyValue2();
                    }
                    input.readMessage(this.primary);
                    break;
                case 32:
                    this.count = Integer.valueOf(input.readInt32());
                    break;
                case 42:
                    if (this.secondary == null) {
                        this.secondary = new KeyValue2();
                    }
                    input.readMessage(this.secondary);
                    break;
                case 50:
                    if (this.profile == null) {
                        this.profile = new Profile();
                    }
                    input.readMessage(this.profile);
                    break;
                case 58:
                    if (this.details == null) {
                        this.details = new Envelope();
                    }
                    input.readMessage(this.details);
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
     * Known fields go out in ascending field-number order, then unknown fields and extensions.
     */
    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.kind != null) {
            output.writeInt32(1, this.kind.intValue());
        }
        if (this.level != null) {
            output.writeInt32(2, this.level.intValue());
        }
        if (this.primary != null) {
            output.writeMessage(3, this.primary);
        }
        if (this.count != null) {
            output.writeInt32(4, this.count.intValue());
        }
        if (this.secondary != null) {
            output.writeMessage(5, this.secondary);
        }
        if (this.profile != null) {
            output.writeMessage(6, this.profile);
        }
        if (this.details != null) {
            output.writeMessage(7, this.details);
        }
        super.writeTo(output);
    }

    @Override
    public final Request2 clone() {
        return copy();
    }

    public final Request2 copy() {
        Request2 obj;
        try {
            // Only references are copied by super.clone, so each non-null nested message is copied
            // again. Otherwise the original and the copy would share mutable children. The boxed
            // ints are immutable and need no copy.
            obj = super.clone();
            if (this.primary != null) {
                obj.primary = this.primary.copy();
            }
            if (this.secondary != null) {
                obj.secondary = this.secondary.copy();
            }
            if (this.profile != null) {
                obj.profile = this.profile.copy();
            }
            if (this.details != null) {
                obj.details = this.details.copy();
            }
            return obj;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}

/*
 * Carries an enum-like status, a 64-bit timestamp, a string and three nested messages, and moves
 * them to and from the protobuf wire format. Size, write and read cover fields 1 to 6 in the same
 * order, and a null field counts as absent. While reading, a status value outside the accepted set
 * is not stored in status. Instead the parser rewinds and keeps that field as unknown data. copy
 * deep-copies the nested messages.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import shared.proto.common.nano.data.messages.ExtraInfo;

public final class Envelope extends ExtendableMessageNano<Envelope> implements Cloneable {

    /**
     * Only 0 to 3 are assigned here during parsing.
     */
    private Integer status = null;
    private Long timestamp = null;
    private String message = null;
    private KeyValue2 header = null;
    private ExtraInfo extra = null;
    private Options options = null;

    public Envelope() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * Varint fields cost one tag byte plus their encoded length, so status 1 costs 1 + 1 = 2
     * bytes, while a negative int32 takes 10 varint bytes. A string costs tag, length and UTF-8
     * bytes: "abc" costs 1 + 1 + 3 = 5.
     */
    @Override
    protected final int computeSerializedSize() {
        int size;
        size = super.computeSerializedSize();
        if (this.status != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.status.intValue());
        }
        if (this.timestamp != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.timestamp.longValue());
        }
        if (this.message != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.message);
        }
        if (this.header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, this.header);
        }
        if (this.extra != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, this.extra);
        }
        if (this.options != null) {
            return size + CodedOutputByteBufferNano.computeMessageSize(6, this.options);
        }
        return size;
    }

    /**
     * Tag 8 is field 1 as a varint and 16 is field 2 as a varint. Tags 26 to 50 are
     * length-delimited fields 3 to 6. Scalars take the last value read, and message fields merge
     * into any existing instance.
     */
    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    // The position is saved before the value is read, so a rejected value can be
                    // rewound and re-read as raw unknown-field bytes.
                    int oldLimit = input.getPosition();
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            this.status = Integer.valueOf(value);
                            // continue is needed here, because break would leave only the inner
                            // switch and fall through into the case 16 code.
                            continue;
                        default:
                            // Unrecognized enum value: rewind and keep it as an unknown field.
                            input.rewindToPosition(oldLimit);
                            storeUnknownField(input, tag);
                            continue;
                    }
                case 16:
                    this.timestamp = Long.valueOf(input.readInt64());
                    break;
                case 26:
                    this.message = input.readString();
                    break;
                case 34:
                    if (this.header == null) {
                        this.header = new KeyValue2();
                    }
                    input.readMessage(this.header);
                    break;
                case 42:
                    if (this.extra == null) {
                        this.extra = new ExtraInfo();
                    }
                    input.readMessage(this.extra);
                    break;
                case 50:
                    if (this.options == null) {
                        this.options = new Options();
                    }
                    input.readMessage(this.options);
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
     * Fields go out in ascending field-number order, with unknown fields and extensions written
     * last.
     */
    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.status != null) {
            output.writeInt32(1, this.status.intValue());
        }
        if (this.timestamp != null) {
            output.writeInt64(2, this.timestamp.longValue());
        }
        if (this.message != null) {
            output.writeString(3, this.message);
        }
        if (this.header != null) {
            output.writeMessage(4, this.header);
        }
        if (this.extra != null) {
            output.writeMessage(5, this.extra);
        }
        if (this.options != null) {
            output.writeMessage(6, this.options);
        }
        super.writeTo(output);
    }

    @Override
    public final Envelope clone() {
        return copy();
    }

    public final Envelope copy() {
        Envelope obj;
        try {
            // Integer, Long and String are immutable, so the references shared by the shallow
            // clone need no copy. Only the three nested messages are copied again.
            obj = super.clone();
            if (this.header != null) {
                obj.header = this.header.copy();
            }
            if (this.extra != null) {
                obj.extra = this.extra.copy();
            }
            if (this.options != null) {
                obj.options = this.options.copy();
            }
            return obj;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}

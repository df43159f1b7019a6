/*
 * Holds four optional nested messages and converts them to and from the protobuf wire format.
 * computeSerializedSize, writeTo and mergeFrom each walk the same four fields in field-number
 * order 1 to 4. A null field is treated as absent and is neither counted nor written. Reading
 * fills the fields in place, creating a child only when the first matching tag arrives. copy gives
 * a clone that shares no nested message with the original.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class Container extends ExtendableMessageNano<Container> implements Cloneable {

    /**
     * Each nested message stays null until it is set or read from input.
     */
    private CompositeMessage first = null;
    private ItemList2 second = null;
    private TextValue third = null;
    private ModeSettings fourth = null;

    /**
     * A cachedSize of -1 marks the serialized size as not yet computed, so the library works it
     * out on first request. No unknown fields are held at this point.
     */
    public Container() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * For each set field, computeMessageSize adds a one-byte tag (field numbers 1 to 15), a varint
     * length prefix and the child's own size. A 5-byte child therefore costs 1 + 1 + 5 = 7 bytes.
     */
    @Override
    protected final int computeSerializedSize() {
        int size;
        size = super.computeSerializedSize();
        if (this.first != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.first);
        }
        if (this.second != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.second);
        }
        if (this.third != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.third);
        }
        if (this.fourth != null) {
            return size + CodedOutputByteBufferNano.computeMessageSize(4, this.fourth);
        }
        return size;
    }

    /**
     * Each tag is the field number shifted left three bits, plus wire type 2 for length-delimited
     * data, so 10 is field 1 and 34 is field 4. A repeated tag merges into the existing child
     * instead of replacing it.
     */
    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    if (this.first == null) {
                        this.first = new CompositeMessage();
                    }
                    input.readMessage(this.first);
                    break;
                case 18:
                    if (this.second == null) {
                        this.second = new ItemList2();
                    }
                    input.readMessage(this.second);
                    break;
                case 26:
                    if (this.third == null) {
                        this.third = new TextValue();
                    }
                    input.readMessage(this.third);
                    break;
                case 34:
                    if (this.fourth == null) {
                        this.fourth = new ModeSettings();
                    }
                    input.readMessage(this.fourth);
                    break;
                default:
                    // Unrecognized fields are kept so they can be written back out. When
                    // storeUnknownField reports false, parsing stops and returns what has been
                    // read so far.
                    if (super.storeUnknownField(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.first != null) {
            output.writeMessage(1, this.first);
        }
        if (this.second != null) {
            output.writeMessage(2, this.second);
        }
        if (this.third != null) {
            output.writeMessage(3, this.third);
        }
        if (this.fourth != null) {
            output.writeMessage(4, this.fourth);
        }
        // Unknown fields and extensions go after the known fields.
        super.writeTo(output);
    }

    @Override
    public final Container clone() {
        return copy();
    }

    public final Container copy() {
        Container obj;
        try {
            // super.clone copies only references, so each non-null child is copied separately.
            // Otherwise the clone and the original would share mutable nested messages.
            obj = super.clone();
            if (this.first != null) {
                obj.first = this.first.copy();
            }
            if (this.second != null) {
                obj.second = this.second.copy();
            }
            if (this.third != null) {
                obj.third = this.third.copy();
            }
            if (this.fourth != null) {
                obj.fourth = this.fourth.copy();
            }
            return obj;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}

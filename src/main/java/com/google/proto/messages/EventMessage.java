/*
 * Encodes and decodes a five-field message: two enum-like integers, a 64-bit value and two nested
 * messages, a FlagMessage and a SingleEnumMessage. Size counting, writing and merging all follow
 * field order 1 to 5 and skip null fields, with stored unknown data handled by the superclass.
 * Parsing reads tags until readTag returns 0. It checks kind against 0 to 3 and status against 0
 * to 2 and diverts any other value to unknown data. copy gives each copy its own nested messages.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class EventMessage extends ExtendableMessageNano<EventMessage>
			implements Cloneable {

    /**
     * Null stands for absent; in mergeFrom, kind only ever takes 0 to 3 and status only 0 to 2.
     */
    private    Integer kind;
    private    Long  timestamp;
    private    Integer status;
    private    FlagMessage options;
    private    SingleEnumMessage  extra;


    public EventMessage() {
        kind = null;
        timestamp = null;
        status = null;
        options = null;
        extra = null;
        unknownFieldData = null;
        // A cachedSize of -1 means the size has not been computed yet, so the runtime calls
        // computeSerializedSize before using it.
        cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        // Starts from the superclass total for stored unknown fields, such as rejected kind or
        // status values.
        int size_value = super.computeSerializedSize();

        if (kind != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt32Size(1,   kind.intValue());

            }
        }

        if (timestamp != null) {
            {
                 // An int64 is a varint of up to ten bytes, so with its tag it costs 2 bytes for 0
                 // and up to 11 for a negative value.
                 size_value += CodedOutputByteBufferNano.computeInt64Size(2,   timestamp.longValue());

            }
        }

        if (status != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt32Size(3,   status.intValue());

            }
        }

        if (options != null) {
            {
                 // computeMessageSize asks options for its own size, so any change inside the
                 // nested FlagMessage is reflected here.
                 size_value += CodedOutputByteBufferNano.computeMessageSize(4,   options);

            }
        }

        if (extra != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeMessageSize(5,   extra);

            }
        }


        return size_value;
    }

    @Override
    public final MessageNano mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        int m_tag;

        while (true) {
            m_tag = input.readTag();

            switch (m_tag) {
                case 0:
                    return this;
                case 8:
                    {
                        int m_value;
                        int m_position;


                        // Saving the position before the read lets the default branch rewind to
                        // the start of the value.
                        m_position = input.getPosition();
                        m_value = input.readInt32();

                        // The accepted range is 0 to 3; a value of 4 leaves kind unchanged and is
                        // kept under tag 8 as unknown data.
                        switch (m_value) {
                            case        0:
                            case        1:
                            case        2:
                            case        3:
                                {
                                kind = m_value;

                                break;

                                    }

                            default:{
                            // Unrecognised value: rewind and keep the field as unknown data.
                            input.rewindToPosition(m_position);
                            storeUnknownField(input, m_tag);
                                    break;

                                    }
                        }

                        break;
                    }
                case 16:
                    {

                        timestamp = input.readInt64();

                        break;
                    }
                case 24:
                    {
                        int m_value;
                        int m_position;


                        m_position = input.getPosition();
                        m_value = input.readInt32();

                        // status accepts a narrower range, 0 to 2; a 3 is treated like any other
                        // unknown value.
                        switch (m_value) {
                            case        0:
                            case        1:
                            case        2:
                                {
                                status = m_value;

                                break;

                                    }

                            default:{
                            // Unrecognised value: rewind and keep the field as unknown data.
                            input.rewindToPosition(m_position);
                            storeUnknownField(input, m_tag);
                                    break;

                                    }
                        }

                        break;
                    }
                case 34:
                    {
                        // An existing options object is merged into, not replaced, so two
                        // occurrences of field 4 combine and later scalars win.
                        if (options == null) {
                            options = new FlagMessage();
                        }


                        input.readMessage(options);

                        break;
                    }
                case 42:
                    {
                        if (extra == null) {
                            extra = new SingleEnumMessage();
                        }


                        input.readMessage(extra);

                        break;
                    }
                default:
                    // A false result, as for an end-group tag, ends this message and returns what
                    // has been read so far.
                    if (!super.storeUnknownField(input, m_tag)) {
                        return this;
                    }

                    break;
            }
        }
    }

    @Override
    public final void  writeTo(
            CodedOutputByteBufferNano output)
            throws java.io.IOException {
        // The write order must match computeSerializedSize, since enclosing messages write a
        // length prefix taken from that size.
        if (kind != null) {

            output.writeInt32(1,   kind.intValue());
        }

        if (timestamp != null) {

            output.writeInt64(2,   timestamp.longValue());
        }

        if (status != null) {

            output.writeInt32(3,   status.intValue());
        }

        if (options != null) {

            output.writeMessage(4,   options);
        }

        if (extra != null) {

            output.writeMessage(5,   extra);
        }

        // Unknown data, including rejected enum values, is written after the known fields.
        super.writeTo(output);
    }

@Override
    public final EventMessage clone() {
        return copy();
    }

    /**
     * super.clone shares the immutable boxed scalars; options and extra are mutable, so each gets
     * its own copy.
     */
    public final EventMessage copy() {
        EventMessage m_copy = null;
        try {
            m_copy = super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        if (options != null) {
            m_copy.options =
        	options.copy();
        }
        if (extra != null) {
            m_copy.extra =
        	extra.copy();
        }
        return m_copy;
    }
}

/*
 * Holds three optional fields, an enum-like level, a flag and a count, and maps them to and from
 * the protobuf wire format. Size and write visit fields 1 to 3 in the same order and skip nulls.
 * mergeFrom keeps level within 0 to 2 and sends other values to unknown data. copy is a plain
 * clone, which is enough here because each field is an immutable boxed value.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class FlagMessage extends ExtendableMessageNano<FlagMessage>
			implements Cloneable {

    private    Integer level;
    private    Boolean enabled;
    private    Integer count;


    /**
     * A cachedSize of -1 marks the serialized size as not computed yet.
     */
    public FlagMessage() {
        level = null;
        enabled = null;
        count = null;
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        // The superclass count covers stored unknown fields, including rejected level values.
        int size_value = super.computeSerializedSize();

        if (level != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt32Size(1,   level.intValue());

            }
        }

        if (enabled != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeBoolSize(2,   enabled.booleanValue());

            }
        }

        if (count != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt32Size(3,   count.intValue());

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


                        // The position before the value is saved so that an unaccepted value can
                        // be re-read as unknown data.
                        m_position = input.getPosition();
                        m_value = input.readInt32();

                        // Only 0, 1 and 2 are accepted; for example 5 leaves level unchanged and
                        // is stored as unknown data under tag 8.
                        switch (m_value) {
                            case        0:
                            case        1:
                            case        2:
                                {
                                level = m_value;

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
                        // For enabled and count, a later occurrence overwrites the earlier one.
                        enabled = input.readBool();

                        break;
                    }
                case 24:
                    {

                        count = input.readInt32();

                        break;
                    }
                default:
                    // A false result, as for an end-group tag, stops parsing and returns this
                    // message as read so far.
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
        // The write order mirrors computeSerializedSize so that the bytes written equal the size
        // counted.
        if (level != null) {

            output.writeInt32(1,   level.intValue());
        }

        if (enabled != null) {

            output.writeBool(2,   enabled.booleanValue());
        }

        if (count != null) {

            output.writeInt32(3,   count.intValue());
        }

        // Stored unknown data follows the known fields.
        super.writeTo(output);
    }

@Override
    public final FlagMessage clone() {
        return copy();
    }

    /**
     * The shallow clone is enough because no field refers to a mutable object.
     */
    public final FlagMessage copy() {
        FlagMessage m_copy = null;
        try {
            m_copy = super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return m_copy;
    }
}

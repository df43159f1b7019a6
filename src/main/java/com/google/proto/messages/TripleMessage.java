/*
 * Three optional int32 fields as wire fields 1 to 3, where only the second is checked on input and
 * must be 0 to 4. An out-of-range second value is rewound and kept as unknown data, so it survives
 * re-encoding while secondary keeps its prior value. Size counting and writing visit the fields in
 * the same order and skip nulls, then defer to the superclass for unknown data. copy is a shallow
 * clone, which suffices because each field is immutable.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class TripleMessage extends ExtendableMessageNano<TripleMessage>
			implements Cloneable {

    private    Integer primary;
    private    Integer secondary;
    private    Integer tertiary;


    public TripleMessage() {
        primary = null;
        secondary = null;
        tertiary = null;
        unknownFieldData = null;
        // A cachedSize of -1 marks the size as not yet computed.
        cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        // The superclass count includes unknown data, such as rejected secondary values.
        int size_value = super.computeSerializedSize();

        if (primary != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt32Size(1,   primary.intValue());

            }
        }

        if (secondary != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt32Size(2,   secondary.intValue());

            }
        }

        if (tertiary != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt32Size(3,   tertiary.intValue());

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
                        // primary has no range check; any int32 is kept, and a later occurrence
                        // overwrites it.
                        primary = input.readInt32();

                        break;
                    }
                case 16:
                    {
                        int m_value;
                        int m_position;


                        // Saving the position first lets the default branch rewind to the start of
                        // the value.
                        m_position = input.getPosition();
                        m_value = input.readInt32();

                        // Accepted values are 0 to 4; for example 9 leaves secondary unchanged and
                        // goes to unknown data under tag 16.
                        switch (m_value) {
                            case        0:
                            case        1:
                            case        2:
                            case        3:
                            case        4:
                                {
                                secondary = m_value;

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
                case 24:
                    {

                        // tertiary, like primary, accepts any int32.
                        tertiary = input.readInt32();

                        break;
                    }
                default:
                    // A false result, as for an end-group tag, stops parsing and returns what has
                    // been read.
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
        // Written in the same order as counted, so the bytes written match the cached size.
        if (primary != null) {

            output.writeInt32(1,   primary.intValue());
        }

        if (secondary != null) {

            output.writeInt32(2,   secondary.intValue());
        }

        if (tertiary != null) {

            output.writeInt32(3,   tertiary.intValue());
        }

        // Unknown data, including rejected secondary values, follows the known fields.
        super.writeTo(output);
    }

@Override
    public final TripleMessage clone() {
        return copy();
    }

    /**
     * The shallow clone is enough because no field refers to a mutable object.
     */
    public final TripleMessage copy() {
        TripleMessage m_copy = null;
        try {
            m_copy = super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return m_copy;
    }
}

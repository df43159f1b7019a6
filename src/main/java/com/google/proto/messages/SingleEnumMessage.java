/*
 * Wraps a single enum-like integer, mode, as field 1, restricted on input to 0, 1 or 2. Values
 * outside that set are not dropped: mergeFrom rewinds and records them as unknown data, which
 * computeSerializedSize counts and writeTo emits. Re-encoding therefore keeps them, while mode
 * keeps its prior value.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class SingleEnumMessage extends ExtendableMessageNano<SingleEnumMessage>
			implements Cloneable {

    /**
     * Null means absent; mergeFrom only ever stores 0, 1 or 2 here.
     */
    private    Integer mode;


    public SingleEnumMessage() {
        mode = null;
        unknownFieldData = null;
        // A cachedSize of -1 marks the size as not yet computed.
        cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        // Includes unknown data, so a rejected mode value still counts toward the size.
        int size_value = super.computeSerializedSize();

        if (mode != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt32Size(1,   mode.intValue());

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


                        // The position before the varint is saved so that the default branch can
                        // rewind to it.
                        m_position = input.getPosition();
                        m_value = input.readInt32();

                        // Reading 1 sets mode to 1, which encodes back as 2 bytes; reading 3
                        // leaves mode null on a fresh message, and the same 2 bytes go to unknown
                        // data instead.
                        switch (m_value) {
                            case        0:
                            case        1:
                            case        2:
                                {
                                mode = m_value;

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
                default:
                    // A false result, as for an end-group tag, ends parsing of this message.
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
        if (mode != null) {

            output.writeInt32(1,   mode.intValue());
        }

        // Unknown fields are written after the known ones, in the same order that computeSerializedSize() counts them.
        super.writeTo(output);
    }

@Override
    public final SingleEnumMessage clone() {
        return copy();
    }

    /**
     * A plain clone is enough since mode is an immutable boxed integer.
     */
    public final SingleEnumMessage copy() {
        SingleEnumMessage m_copy = null;
        try {
            m_copy = super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return m_copy;
    }
}

/*
 * Two optional int32 fields, numbers 1 and 2, encoded and decoded through the nano runtime. Both
 * are null when absent and are overwritten by later occurrences when merging. They are written in
 * the same order their size is counted, and unrecognised tags are left to the superclass.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class PairMessage extends ExtendableMessageNano<PairMessage>
			implements Cloneable {

    private    Integer first;
    private    Integer second;


    public PairMessage() {
        first = null;
        second = null;
        unknownFieldData = null;
        // A cachedSize of -1 marks the size as not yet computed.
        cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        int size_value = super.computeSerializedSize();

        if (first != null) {
            {
                 // A present field costs a tag byte plus its varint: first = 5 adds 2 bytes, while
                 // first = -5 adds 11 because negative int32 values are sign-extended.
                 size_value += CodedOutputByteBufferNano.computeInt32Size(1,   first.intValue());

            }
        }

        if (second != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt32Size(2,   second.intValue());

            }
        }


        return size_value;
    }

    @Override
    public final MessageNano mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        int m_tag;

        while (true) {
            // readTag returns 0 at the end of input; tags 8 and 16 are fields 1 and 2 with the
            // varint wire type.
            m_tag = input.readTag();

            switch (m_tag) {
                case 0:
                    return this;
                case 8:
                    {
                        first = input.readInt32();

                        break;
                    }
                case 16:
                    {

                        second = input.readInt32();

                        break;
                    }
                default:
                    // A false result, as for an end-group tag, stops parsing and returns the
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
        // This order must stay the same as in computeSerializedSize.
        if (first != null) {

            output.writeInt32(1,   first.intValue());
        }

        if (second != null) {

            output.writeInt32(2,   second.intValue());
        }

        // Unknown fields are written last.
        super.writeTo(output);
    }

@Override
    public final PairMessage clone() {
        return copy();
    }

    /**
     * The plain clone is enough because both fields are immutable boxed integers.
     */
    public final PairMessage copy() {
        PairMessage m_copy = null;
        try {
            m_copy = super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return m_copy;
    }
}

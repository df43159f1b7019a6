/*
 * Two optional int32 fields, width and height, as wire fields 1 and 2. Null means absent.
 * mergeFrom overwrites on each occurrence, and size and write follow the same order before handing
 * unknown data to the superclass.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class RangeMessage extends ExtendableMessageNano<RangeMessage>
			implements Cloneable {

    private    Integer width;
    private    Integer height;


    public RangeMessage() {
        width = null;
        height = null;
        unknownFieldData = null;
        // A cachedSize of -1 marks the serialized size as not yet computed.
        cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        int size_value = super.computeSerializedSize();

        if (width != null) {
            {
                 // Each present field costs one tag byte plus its varint; width = 300 adds 3
                 // bytes, since 300 needs two varint bytes.
                 size_value += CodedOutputByteBufferNano.computeInt32Size(1,   width.intValue());

            }
        }

        if (height != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt32Size(2,   height.intValue());

            }
        }


        return size_value;
    }

    @Override
    public final MessageNano mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        int m_tag;

        while (true) {
            // readTag returns 0 when the input is exhausted, which is the normal way out of the
            // loop.
            m_tag = input.readTag();

            switch (m_tag) {
                case 0:
                    return this;
                case 8:
                    {
                        // No range check: any int32 is accepted, and a repeated tag replaces the
                        // earlier value.
                        width = input.readInt32();

                        break;
                    }
                case 16:
                    {

                        height = input.readInt32();

                        break;
                    }
                default:
                    // A false result, as for an end-group tag, ends this message early.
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
        // Written in the same order as counted, so the output length matches the cached size.
        if (width != null) {

            output.writeInt32(1,   width.intValue());
        }

        if (height != null) {

            output.writeInt32(2,   height.intValue());
        }

        super.writeTo(output);
    }

@Override
    public final RangeMessage clone() {
        return copy();
    }

    /**
     * A shallow clone suffices since both fields are immutable.
     */
    public final RangeMessage copy() {
        RangeMessage m_copy = null;
        try {
            m_copy = super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return m_copy;
    }
}

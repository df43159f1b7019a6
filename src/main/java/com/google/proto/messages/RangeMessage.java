package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;
import com.google.protobuf.nano.g;

/**
 * Two int fields, width as field 1 and height as field 2. Neither has a range check on read.
 */
public final class RangeMessage extends b_2
			implements Cloneable {

    private    Integer width;
    private    Integer height;


    public RangeMessage() {
        width = null;
        height = null;
        j_3 = null;
        k_3 = -1;
    }

    @Override
    protected final int a() {
        int size_value = super.a();

        if (width != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(1,   width.intValue());

            }
        }

        if (height != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(2,   height.intValue());

            }
        }


        return size_value;
    }

    @Override
    public final g a(
            a_2 input) {
        int m_tag;

        while (true) {
            m_tag = input.a();

            switch (m_tag) {
                case 0:
                    return this;
                // Tag 8 is field 1 as a varint, and tag 16 is field 2. Any int value is accepted.
                case 8:
                    {
                        width = input.g();

                        break;
                    }
                case 16:
                    {

                        height = input.g();

                        break;
                    }
                default:
                    // A tag the superclass cannot keep ends the parse, and the message is returned
                    // as it stands.
                    if (!super.a(input, m_tag)) {
                        return this;
                    }

                    break;
            }
        }
    }

    @Override
    public final void  a(
            CodedOutputByteBufferNano output)
            throws CodedOutputByteBufferNano.OutOfSpaceException {
        if (width != null) {

            output.a(1,   width.intValue());
        }

        if (height != null) {

            output.a(2,   height.intValue());
        }

        super.a(output);
    }

@Override
    public final b_2 b() {
        return copy();
    }

@Override
    public final g c() {
        return copy();
    }

@Override
    public final Object clone() {
        return copy();
    }

    /**
     * A shallow clone is enough because both fields are immutable boxed values.
     */
    public final RangeMessage copy() {
        RangeMessage m_copy = null;
        try {
            m_copy = (RangeMessage) super.b();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return m_copy;
    }
}

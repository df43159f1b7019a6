package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;
import com.google.protobuf.nano.g;

/**
 * Two unchecked int fields, first as field 1 and second as field 2.
 */
public final class PairMessage extends b_2
			implements Cloneable {

    private    Integer first;
    private    Integer second;


    public PairMessage() {
        first = null;
        second = null;
        j_3 = null;
        k_3 = -1;
    }

    @Override
    protected final int a() {
        int size_value = super.a();

        if (first != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(1,   first.intValue());

            }
        }

        if (second != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(2,   second.intValue());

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
                // Tag 8 is field 1 and tag 16 is field 2, both varints.
                case 8:
                    {
                        first = input.g();

                        break;
                    }
                case 16:
                    {

                        second = input.g();

                        break;
                    }
                default:
                    // A false result from the superclass stops the parse with the fields read so
                    // far.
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
        if (first != null) {

            output.a(1,   first.intValue());
        }

        if (second != null) {

            output.a(2,   second.intValue());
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
     * A shallow clone is enough because both fields are immutable.
     */
    public final PairMessage copy() {
        PairMessage m_copy = null;
        try {
            m_copy = (PairMessage) super.b();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return m_copy;
    }
}

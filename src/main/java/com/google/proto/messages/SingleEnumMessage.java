package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;
import com.google.protobuf.nano.g;

/**
 * Message with a single enum field, number 1. Values outside 0..2 are not stored in the field but
 * are kept as unknown data.
 */
public final class SingleEnumMessage extends b_2
			implements Cloneable {

    private    Integer mode;


    public SingleEnumMessage() {
        mode = null;
        j_3 = null;
        k_3 = -1;
    }

    /**
     * Sums the encoded size of the fields that are set, on top of what the superclass counts. A
     * null field adds nothing.
     */
    @Override
    protected final int a() {
        int size_value = super.a();

        if (mode != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(1,   mode.intValue());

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

            // Each tag is the field number shifted left by three, plus the wire type. Tag 8 is
            // field 1 as a varint. Tag 0 means the end of the input.
            switch (m_tag) {
                case 0:
                    return this;
                case 8:
                    {
                        int m_value;
                        int m_position;


                        // The position is saved before the value is read so that an out-of-range
                        // value can be read again as unknown data.
                        m_position = input.o();
                        m_value = input.g();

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
                            input.e(m_position);
                            a(input, m_tag);
                                    break;

                                    }
                        }

                        break;
                    }
                default:
                    // Unknown tags go to the superclass. A false result stops the parse, and the
                    // fields read so far are kept.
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
        if (mode != null) {

            output.a(1,   mode.intValue());
        }

        // Unknown fields are written after the known ones, in the same order that a() counts them.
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
     * A shallow clone is enough here because the only field is an immutable Integer.
     */
    public final SingleEnumMessage copy() {
        SingleEnumMessage m_copy = null;
        try {
            m_copy = (SingleEnumMessage) super.b();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return m_copy;
    }
}

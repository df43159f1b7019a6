package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;
import com.google.protobuf.nano.g;

/**
 * Three int fields. Only field 2, secondary, is range-checked, and it accepts 0..4.
 */
public final class TripleMessage extends b_2
			implements Cloneable {

    private    Integer primary;
    private    Integer secondary;
    private    Integer tertiary;


    public TripleMessage() {
        primary = null;
        secondary = null;
        tertiary = null;
        j_3 = null;
        k_3 = -1;
    }

    @Override
    protected final int a() {
        int size_value = super.a();

        if (primary != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(1,   primary.intValue());

            }
        }

        if (secondary != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(2,   secondary.intValue());

            }
        }

        if (tertiary != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(3,   tertiary.intValue());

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
                // Tags 8 and 24, for primary and tertiary, accept any int value.
                case 8:
                    {
                        primary = input.g();

                        break;
                    }
                // Tag 16 is field 2. Values outside 0..4 are rewound and kept as unknown data, not
                // stored.
                case 16:
                    {
                        int m_value;
                        int m_position;


                        // The start position lets a rejected value be read again as unknown data.
                        m_position = input.o();
                        m_value = input.g();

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
                            input.e(m_position);
                            a(input, m_tag);
                                    break;

                                    }
                        }

                        break;
                    }
                case 24:
                    {

                        tertiary = input.g();

                        break;
                    }
                default:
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
        if (primary != null) {

            output.a(1,   primary.intValue());
        }

        if (secondary != null) {

            output.a(2,   secondary.intValue());
        }

        if (tertiary != null) {

            output.a(3,   tertiary.intValue());
        }

        // Unknown fields are written after fields 1 to 3.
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
     * A shallow clone is enough because all the fields are immutable boxed values.
     */
    public final TripleMessage copy() {
        TripleMessage m_copy = null;
        try {
            m_copy = (TripleMessage) super.b();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return m_copy;
    }
}

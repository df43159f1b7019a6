package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;
import com.google.protobuf.nano.g;

/**
 * Holds level as an enum with range 0..2, enabled as a boolean, and count as an unchecked int.
 */
public final class FlagMessage extends b_2
			implements Cloneable {

    private    Integer level;
    private    Boolean enabled;
    private    Integer count;


    public FlagMessage() {
        level = null;
        enabled = null;
        count = null;
        j_3 = null;
        k_3 = -1;
    }

    @Override
    protected final int a() {
        int size_value = super.a();

        if (level != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(1,   level.intValue());

            }
        }

        if (enabled != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(2,   enabled.booleanValue());

            }
        }

        if (count != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(3,   count.intValue());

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
                case 8:
                    {
                        int m_value;
                        int m_position;


                        // The start position lets an out-of-range level be rewound and stored as
                        // unknown data.
                        m_position = input.o();
                        m_value = input.g();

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
                            input.e(m_position);
                            a(input, m_tag);
                                    break;

                                    }
                        }

                        break;
                    }
                // Tag 16 is field 2, a boolean varint. Tag 24 is field 3.
                case 16:
                    {
                        enabled = input.h();

                        break;
                    }
                case 24:
                    {

                        count = input.g();

                        break;
                    }
                default:
                    // A false result from the superclass stops the parse early.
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
        if (level != null) {

            output.a(1,   level.intValue());
        }

        if (enabled != null) {

            output.a(2,   enabled.booleanValue());
        }

        if (count != null) {

            output.a(3,   count.intValue());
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
     * A shallow clone is enough because every field is immutable.
     */
    public final FlagMessage copy() {
        FlagMessage m_copy = null;
        try {
            m_copy = (FlagMessage) super.b();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return m_copy;
    }
}

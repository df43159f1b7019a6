package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;
import com.google.protobuf.nano.g;

/**
 * Holds two enum fields, a long, and two nested messages. kind accepts 0..3 and status accepts
 * 0..2. Values outside those ranges are kept as unknown data.
 */
public final class EventMessage extends b_2
			implements Cloneable {

    private    Integer kind;
    private    Long  timestamp;
    private    Integer status;
    private    FlagMessage options;
    private    SingleEnumMessage  extra;


    public EventMessage() {
        kind = null;
        timestamp = null;
        status = null;
        options = null;
        extra = null;
        j_3 = null;
        k_3 = -1;
    }

    @Override
    protected final int a() {
        int size_value = super.a();

        if (kind != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(1,   kind.intValue());

            }
        }

        if (timestamp != null) {
            {
                 size_value += CodedOutputByteBufferNano.d(2,   timestamp.longValue());

            }
        }

        if (status != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(3,   status.intValue());

            }
        }

        if (options != null) {
            {
                 size_value += CodedOutputByteBufferNano.c(4,   options);

            }
        }

        if (extra != null) {
            {
                 size_value += CodedOutputByteBufferNano.c(5,   extra);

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


                        // The position is saved before the read so that a rejected value can be
                        // rewound and stored whole as unknown data.
                        m_position = input.o();
                        m_value = input.g();

                        switch (m_value) {
                            case        0:
                            case        1:
                            case        2:
                            case        3:
                                {
                                kind = m_value;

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
                // Tag 16 is field 2 as a varint holding a 64-bit value. Its size is counted with
                // the long size method.
                case 16:
                    {

                        timestamp = input.f();

                        break;
                    }
                // Tag 24 is field 3, status. Its accepted range differs from kind's.
                case 24:
                    {
                        int m_value;
                        int m_position;


                        m_position = input.o();
                        m_value = input.g();

                        // An accepted value overwrites any earlier one. A rejected value leaves
                        // status untouched.
                        switch (m_value) {
                            case        0:
                            case        1:
                            case        2:
                                {
                                status = m_value;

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
                case 34:
                    {
                        // An existing nested message is merged into rather than replaced when the
                        // field repeats.
                        if (options == null) {
                            options = new FlagMessage();
                        }


                        input.a(options);

                        break;
                    }
                case 42:
                    {
                        if (extra == null) {
                            extra = new SingleEnumMessage();
                        }


                        input.a(extra);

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
        if (kind != null) {

            output.a(1,   kind.intValue());
        }

        if (timestamp != null) {

            output.b(2,   timestamp.longValue());
        }

        if (status != null) {

            output.a(3,   status.intValue());
        }

        if (options != null) {

            output.a(4,   options);
        }

        if (extra != null) {

            output.a(5,   extra);
        }

        // Unknown fields are written last, after every known field.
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
     * Only the nested messages need a deep copy. The boxed values are immutable.
     */
    public final EventMessage copy() {
        EventMessage m_copy = null;
        try {
            m_copy = (EventMessage) super.b();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        if (options != null) {
            m_copy.options =
        	options.copy();
        }
        if (extra != null) {
            m_copy.extra =
        	extra.copy();
        }
        return m_copy;
    }
}

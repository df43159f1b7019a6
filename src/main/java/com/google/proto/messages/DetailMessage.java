package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;
import com.google.protobuf.nano.g;

/**
 * Thirteen fields. summary and detail are nested messages, ratio is a 64-bit fixed double, and
 * level and kind are enums accepting 0..4. The other fields are varints or booleans.
 */
public final class DetailMessage extends b_2
			implements Cloneable {

    private    Long  timestamp;
    private    PairMessage  summary;
    private    Double ratio;
    private    Integer first;
    private    Integer second;
    private    Integer third;
    private    Integer level;
    private    Integer kind;
    private    TripleMessage  detail;
    private    Integer code;
    private    Boolean enabled;
    private    Boolean visible;
    private    Boolean archived;


    public DetailMessage() {
        timestamp = null;
        summary = null;
        ratio = null;
        first = null;
        second = null;
        third = null;
        level = null;
        kind = null;
        detail = null;
        code = null;
        enabled = null;
        visible = null;
        archived = null;
        j_3 = null;
        k_3 = -1;
    }

    @Override
    protected final int a() {
        int size_value = super.a();

        if (timestamp != null) {
            {
                 size_value += CodedOutputByteBufferNano.d(1,   timestamp.longValue());

            }
        }

        if (summary != null) {
            {
                 size_value += CodedOutputByteBufferNano.c(2,   summary);

            }
        }

        if (ratio != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(3,   ratio.doubleValue());

            }
        }

        if (first != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(4,   first.intValue());

            }
        }

        if (second != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(5,   second.intValue());

            }
        }

        if (third != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(6,   third.intValue());

            }
        }

        if (level != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(7,   level.intValue());

            }
        }

        if (kind != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(8,   kind.intValue());

            }
        }

        if (detail != null) {
            {
                 size_value += CodedOutputByteBufferNano.c(9,   detail);

            }
        }

        if (code != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(10,   code.intValue());

            }
        }

        if (enabled != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(11,   enabled.booleanValue());

            }
        }

        if (visible != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(12,   visible.booleanValue());

            }
        }

        if (archived != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(13,   archived.booleanValue());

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
                        timestamp = input.f();

                        break;
                    }
                // Tag 18 is field 2, length-delimited. An existing summary is merged into.
                case 18:
                    {
                        if (summary == null) {
                            summary = new PairMessage();
                        }


                        input.a(summary);

                        break;
                    }
                // Tag 25 is field 3 with wire type 1, a fixed 8-byte value, read as a double.
                case 25:
                    {
                        ratio = input.c();

                        break;
                    }
                case 32:
                    {
                        first = input.g();

                        break;
                    }
                case 40:
                    {
                        second = input.g();

                        break;
                    }
                case 48:
                    {
                        third = input.g();

                        break;
                    }
                // Tag 56 is field 7, level. Values outside 0..4 are rewound and kept as unknown
                // data.
                case 56:
                    {
                        int m_value;
                        int m_position;


                        m_position = input.o();
                        m_value = input.g();

                        switch (m_value) {
                            case        0:
                            case        1:
                            case        2:
                            case        3:
                            case        4:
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
                // Tag 64 is field 8, kind, with the same 0..4 range as level.
                case 64:
                    {
                        int m_value;
                        int m_position;


                        m_position = input.o();
                        m_value = input.g();

                        switch (m_value) {
                            case        0:
                            case        1:
                            case        2:
                            case        3:
                            case        4:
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
                // Tag 74 is field 9, a nested message that is merged into if it is already
                // present.
                case 74:
                    {
                        if (detail == null) {
                            detail = new TripleMessage();
                        }


                        input.a(detail);

                        break;
                    }
                case 80:
                    {
                        code = input.g();

                        break;
                    }
                // Tags 88, 96 and 104 are fields 11 to 13, which are booleans encoded as varints.
                case 88:
                    {
                        enabled = input.h();

                        break;
                    }
                case 96:
                    {
                        visible = input.h();

                        break;
                    }
                case 104:
                    {

                        archived = input.h();

                        break;
                    }
                default:
                    // Unknown tags go to the superclass, and a false result ends the parse.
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
        if (timestamp != null) {

            output.b(1,   timestamp.longValue());
        }

        if (summary != null) {

            output.a(2,   summary);
        }

        if (ratio != null) {

            output.a(3,   ratio.doubleValue());
        }

        if (first != null) {

            output.a(4,   first.intValue());
        }

        if (second != null) {

            output.a(5,   second.intValue());
        }

        if (third != null) {

            output.a(6,   third.intValue());
        }

        if (level != null) {

            output.a(7,   level.intValue());
        }

        if (kind != null) {

            output.a(8,   kind.intValue());
        }

        if (detail != null) {

            output.a(9,   detail);
        }

        if (code != null) {

            output.a(10,   code.intValue());
        }

        if (enabled != null) {

            output.a(11,   enabled.booleanValue());
        }

        if (visible != null) {

            output.a(12,   visible.booleanValue());
        }

        if (archived != null) {

            output.a(13,   archived.booleanValue());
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
     * The clone shares references, so summary and detail are copied again to keep the copy
     * independent.
     */
    public final DetailMessage copy() {
        DetailMessage m_copy = null;
        try {
            m_copy = (DetailMessage) super.b();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        if (summary != null) {
            m_copy.summary =
        	summary.copy();
        }
        if (detail != null) {
            m_copy.detail =
        	detail.copy();
        }
        return m_copy;
    }
}

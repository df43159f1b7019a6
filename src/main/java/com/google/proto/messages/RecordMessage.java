package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;
import com.google.protobuf.nano.g;

/**
 * Holds a string and three nested messages under fields 1 to 4. The nested messages are encoded
 * length-delimited, with wire type 2.
 */
public final class RecordMessage extends b_2
			implements Cloneable {

    private    String  name;
    private    DetailMessage  owner;
    private    FlagSetting  address;
    private    Metrics  location;


    public RecordMessage() {
        name = null;
        owner = null;
        address = null;
        location = null;
        j_3 = null;
        k_3 = -1;
    }

    @Override
    protected final int a() {
        int size_value = super.a();

        if (name != null) {
            {
                 size_value += CodedOutputByteBufferNano.b(1,   name);

            }
        }

        if (owner != null) {
            {
                 size_value += CodedOutputByteBufferNano.c(2,   owner);

            }
        }

        if (address != null) {
            {
                 size_value += CodedOutputByteBufferNano.c(3,   address);

            }
        }

        if (location != null) {
            {
                 size_value += CodedOutputByteBufferNano.c(4,   location);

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
                // Tag 10 is field 1 with wire type 2. A repeated occurrence replaces the earlier
                // string.
                case 10:
                    {


                        name = input.i();

                        break;
                    }
                case 18:
                    {
                        // A nested message is reused when it already exists, so a repeated
                        // occurrence merges into it instead of replacing it.
                        if (owner == null) {
                            owner = new DetailMessage();
                        }


                        input.a(owner);

                        break;
                    }
                case 26:
                    {
                        if (address == null) {
                            address = new FlagSetting();
                        }


                        input.a(address);

                        break;
                    }
                case 34:
                    {
                        if (location == null) {
                            location = new Metrics();
                        }


                        input.a(location);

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
        if (name != null) {

            output.a(1,   name);
        }

        if (owner != null) {

            output.a(2,   owner);
        }

        if (address != null) {

            output.a(3,   address);
        }

        if (location != null) {

            output.a(4,   location);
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
     * The clone shares references, so each nested message is copied again. Otherwise changes to
     * the copy would reach the original.
     */
    public final RecordMessage copy() {
        RecordMessage m_copy = null;
        try {
            m_copy = (RecordMessage) super.b();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        if (owner != null) {
            m_copy.owner =
        	owner.copy();
        }
        if (address != null) {
            m_copy.address =
        	address.copy();
        }
        if (location != null) {
            m_copy.location =
        	location.copy();
        }
        return m_copy;
    }
}

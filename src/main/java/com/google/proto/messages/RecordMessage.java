/*
 * Groups a string with three nested messages, a DetailMessage, a FlagSetting and a Metrics, as
 * fields 1 to 4 of one wire-format message. mergeFrom creates each nested field the first time it
 * appears and merges into it on later occurrences; the string is simply replaced. Size and write
 * walk the fields in the same order, and each nested message's size feeds the length prefix
 * written before it. copy gives the copy its own nested messages and shares the immutable string.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class RecordMessage extends ExtendableMessageNano<RecordMessage>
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
        unknownFieldData = null;
        // A cachedSize of -1 marks the size as not yet computed.
        cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        // The superclass count covers any stored unknown fields.
        int size_value = super.computeSerializedSize();

        if (name != null) {
            {
                 // computeStringSize counts UTF-8 bytes, not chars, plus a length prefix and tag;
                 // for example a one-char name "é" adds 1 + 1 + 2 = 4 bytes.
                 size_value += CodedOutputByteBufferNano.computeStringSize(1,   name);

            }
        }

        if (owner != null) {
            {
                 // Each nested size is computed recursively, so owner's own nested messages and
                 // unknown data are included.
                 size_value += CodedOutputByteBufferNano.computeMessageSize(2,   owner);

            }
        }

        if (address != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeMessageSize(3,   address);

            }
        }

        if (location != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeMessageSize(4,   location);

            }
        }


        return size_value;
    }

    @Override
    public final MessageNano mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        int m_tag;

        while (true) {
            m_tag = input.readTag();

            switch (m_tag) {
                case 0:
                    return this;
                case 10:
                    {


                        // Tag 10 is field 1 with the length-delimited wire type; a later
                        // occurrence replaces the earlier string.
                        name = input.readString();

                        break;
                    }
                case 18:
                    {
                        // owner is created only on first sight, so later field-2 occurrences merge
                        // into the same DetailMessage.
                        if (owner == null) {
                            owner = new DetailMessage();
                        }


                        input.readMessage(owner);

                        break;
                    }
                case 26:
                    {
                        if (address == null) {
                            address = new FlagSetting();
                        }


                        input.readMessage(address);

                        break;
                    }
                case 34:
                    {
                        if (location == null) {
                            location = new Metrics();
                        }


                        input.readMessage(location);

                        break;
                    }
                default:
                    // A false result, as for an end-group tag, stops parsing and returns this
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
        // The order matches computeSerializedSize; keep both in step when adding fields.
        if (name != null) {

            output.writeString(1,   name);
        }

        if (owner != null) {

            output.writeMessage(2,   owner);
        }

        if (address != null) {

            output.writeMessage(3,   address);
        }

        if (location != null) {

            output.writeMessage(4,   location);
        }

        // Unknown data is written after the known fields.
        super.writeTo(output);
    }

@Override
    public final RecordMessage clone() {
        return copy();
    }

    /**
     * super.clone shares every reference; the string is immutable, but the three nested messages
     * are mutable and are each replaced with a copy.
     */
    public final RecordMessage copy() {
        RecordMessage m_copy = null;
        try {
            m_copy = super.clone();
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

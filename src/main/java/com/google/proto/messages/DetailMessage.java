/*
 * Holds thirteen optional fields, mostly scalars plus two nested messages, and converts them to
 * and from the protobuf wire format through the nano runtime. Each field is a boxed value whose
 * null means absent. computeSerializedSize and writeTo both visit fields 1 to 13 in the same order
 * and skip nulls, then defer to the superclass for stored unknown fields, so the two methods must
 * stay in step. mergeFrom reads tags until the input ends: it overwrites scalars, merges into
 * existing nested messages, and accepts only 0 to 4 for fields 7 and 8. copy returns an instance
 * that is independent, with its own copies of both nested messages.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class DetailMessage extends ExtendableMessageNano<DetailMessage>
			implements Cloneable {

    /**
     * Boxed types let null mean the field was never set or read; only non-null fields are counted
     * and written.
     */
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


    /**
     * Every field starts absent and there is no unknown data; a cachedSize of -1 marks the
     * serialized size as not yet computed, so the runtime computes it before first use.
     */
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
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        // Starts from the superclass's count, which covers stored unknown fields, so values kept
        // from unrecognised tags or rejected enum values are part of the total.
        int size_value = super.computeSerializedSize();

        if (timestamp != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt64Size(1,   timestamp.longValue());

            }
        }

        if (summary != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeMessageSize(2,   summary);

            }
        }

        if (ratio != null) {
            {
                 // A double is fixed width: one tag byte plus eight value bytes, 9 in all,
                 // whatever the value.
                 size_value += CodedOutputByteBufferNano.computeDoubleSize(3,   ratio.doubleValue());

            }
        }

        if (first != null) {
            {
                 // Int32 values are varints and a negative value is sign-extended, so first = -1
                 // adds 11 bytes while first = 1 adds 2.
                 size_value += CodedOutputByteBufferNano.computeInt32Size(4,   first.intValue());

            }
        }

        if (second != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt32Size(5,   second.intValue());

            }
        }

        if (third != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt32Size(6,   third.intValue());

            }
        }

        if (level != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt32Size(7,   level.intValue());

            }
        }

        if (kind != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt32Size(8,   kind.intValue());

            }
        }

        if (detail != null) {
            {
                 // Includes detail's own size, recursively, plus its length prefix and tag, so
                 // changes inside the nested message change this total.
                 size_value += CodedOutputByteBufferNano.computeMessageSize(9,   detail);

            }
        }

        if (code != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeInt32Size(10,   code.intValue());

            }
        }

        if (enabled != null) {
            {
                 // Each present flag costs 2 bytes, true or false alike, because presence rather
                 // than value decides whether it is written.
                 size_value += CodedOutputByteBufferNano.computeBoolSize(11,   enabled.booleanValue());

            }
        }

        if (visible != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeBoolSize(12,   visible.booleanValue());

            }
        }

        if (archived != null) {
            {
                 size_value += CodedOutputByteBufferNano.computeBoolSize(13,   archived.booleanValue());

            }
        }


        return size_value;
    }

    @Override
    public final MessageNano mergeFrom(
            CodedInputByteBufferNano input) throws java.io.IOException {
        int m_tag;

        while (true) {
            // readTag returns 0 at the end of input, which ends the loop; every other tag packs
            // field number and wire type, for example 8 is field 1 varint, 18 is field 2
            // length-delimited and 25 is field 3 fixed64.
            m_tag = input.readTag();

            switch (m_tag) {
                case 0:
                    return this;
                case 8:
                    {
                        // A repeated occurrence of a scalar tag overwrites the earlier value, so
                        // the last one read wins.
                        timestamp = input.readInt64();

                        break;
                    }
                case 18:
                    {
                        // An existing summary is reused so that a second occurrence of field 2
                        // merges its fields into the first instead of replacing it.
                        if (summary == null) {
                            summary = new PairMessage();
                        }


                        input.readMessage(summary);

                        break;
                    }
                case 25:
                    {
                        ratio = input.readDouble();

                        break;
                    }
                case 32:
                    {
                        first = input.readInt32();

                        break;
                    }
                case 40:
                    {
                        second = input.readInt32();

                        break;
                    }
                case 48:
                    {
                        third = input.readInt32();

                        break;
                    }
                case 56:
                    {
                        int m_value;
                        int m_position;


                        // The position is saved before the varint is read so that the default
                        // branch can rewind and have storeUnknownField read the same bytes again.
                        m_position = input.getPosition();
                        m_value = input.readInt32();

                        // Only 0 to 4 are accepted; a read value of 7 leaves level as it was, null
                        // or an earlier accepted value, and the raw field is emitted by writeTo
                        // after the known fields.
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
                            input.rewindToPosition(m_position);
                            storeUnknownField(input, m_tag);
                                    break;

                                    }
                        }

                        break;
                    }
                case 64:
                    {
                        int m_value;
                        int m_position;


                        m_position = input.getPosition();
                        m_value = input.readInt32();

                        // Same 0 to 4 range as level; an out-of-range kind is kept under tag 64
                        // and leaves kind unchanged.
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
                            input.rewindToPosition(m_position);
                            storeUnknownField(input, m_tag);
                                    break;

                                    }
                        }

                        break;
                    }
                case 74:
                    {
                        // Same create-then-merge rule as summary, so several field-9 occurrences
                        // combine into one TripleMessage.
                        if (detail == null) {
                            detail = new TripleMessage();
                        }


                        input.readMessage(detail);

                        break;
                    }
                case 80:
                    {
                        code = input.readInt32();

                        break;
                    }
                case 88:
                    {
                        enabled = input.readBool();

                        break;
                    }
                case 96:
                    {
                        visible = input.readBool();

                        break;
                    }
                case 104:
                    {

                        archived = input.readBool();

                        break;
                    }
                default:
                    // storeUnknownField keeps the field so writeTo re-emits it; a false result, as
                    // for an end-group tag, stops parsing and returns this message as read so far.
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
        // Fields go out in ascending number order, matching computeSerializedSize field for field;
        // a change here needs the same change there, or the length prefix written for this message
        // by an enclosing one will be wrong.
        if (timestamp != null) {

            output.writeInt64(1,   timestamp.longValue());
        }

        if (summary != null) {

            output.writeMessage(2,   summary);
        }

        if (ratio != null) {

            output.writeDouble(3,   ratio.doubleValue());
        }

        if (first != null) {

            output.writeInt32(4,   first.intValue());
        }

        if (second != null) {

            output.writeInt32(5,   second.intValue());
        }

        if (third != null) {

            output.writeInt32(6,   third.intValue());
        }

        if (level != null) {

            output.writeInt32(7,   level.intValue());
        }

        if (kind != null) {

            output.writeInt32(8,   kind.intValue());
        }

        if (detail != null) {

            output.writeMessage(9,   detail);
        }

        if (code != null) {

            output.writeInt32(10,   code.intValue());
        }

        if (enabled != null) {

            output.writeBool(11,   enabled.booleanValue());
        }

        if (visible != null) {

            output.writeBool(12,   visible.booleanValue());
        }

        if (archived != null) {

            output.writeBool(13,   archived.booleanValue());
        }

        // Unknown fields, including rejected enum values, follow the known ones, so their place on
        // the wire can differ from where they were read.
        super.writeTo(output);
    }

@Override
    public final DetailMessage clone() {
        return copy();
    }

    /**
     * super.clone copies every field reference; the boxed scalars are immutable and can be shared,
     * but summary and detail are mutable, so each is replaced by its own copy.
     */
    public final DetailMessage copy() {
        DetailMessage m_copy = null;
        try {
            m_copy = super.clone();
        } catch (final CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone is not expected to throw; an
            // AssertionError marks that case as impossible instead of returning null.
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

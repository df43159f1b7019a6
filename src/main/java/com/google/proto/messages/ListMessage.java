/*
 * Holds a repeated list of EventRecord messages under field 2 and converts it to and from the wire
 * format. The array starts as EventRecord.emptyArray(). mergeFrom grows it by appending each run
 * of consecutive field-2 entries, so repeated merges accumulate rather than replace. Size and
 * write both skip null elements and must match one another. copy allocates a new array and copies
 * each non-null element.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class ListMessage extends ExtendableMessageNano<ListMessage>
			implements Cloneable {

    /**
     * Null slots are tolerated by size, write and copy and are simply left out of the encoding.
     */
    private    EventRecord [] items;


    public ListMessage() {
        items = EventRecord.emptyArray();
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        int size_value = super.computeSerializedSize();

        // An empty array adds nothing, so an empty list contributes zero bytes beyond unknown
        // data.
        if (items != null && items.length > 0) {
            {
                for (int m_pos = 0; m_pos < items.length; m_pos++) {
                    final EventRecord m_element = items[m_pos];
                    if (m_element != null) {
                         // Every element costs its own size plus a length prefix and a one-byte
                         // tag, since the list is not packed.
                         size_value += CodedOutputByteBufferNano.computeMessageSize(2, m_element);
                    }
                }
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
                case 18:
                    {
                        // Reads every consecutive element with this tag and appends them to the array.
                        final int m_length = WireFormatNano.getRepeatedFieldArrayLength(input,
                                18);
                        // m_length counts the tag just read plus each directly following field-2
                        // tag, so the new array holds the old items followed by m_length new ones;
                        // with 2 existing items and 3 consecutive tags it has length 5.
                        int m_pos_list = (items == null) ? 0 : items.length;
                        final EventRecord[] m_list =
                            new EventRecord[m_length + m_pos_list];
                        if (m_pos_list != 0) {
                            java.lang.System.arraycopy(
                                    items, 0, m_list, 0, m_pos_list);
                        }

                        // Each element except the last is followed by readTag, which consumes the
                        // next field-2 tag that the count guarantees is there; in the example this
                        // happens at positions 2 and 3.
                        for (; m_pos_list < m_list.length - 1; m_pos_list++) {
                            m_list[m_pos_list] = new EventRecord();
                            input.readMessage(m_list[m_pos_list]);
                            input.readTag();
                        }

                        // The last element is read without consuming a tag, so the outer loop's
                        // readTag sees whatever follows the run.
                        m_list[m_pos_list] =
                            new EventRecord();
                        input.readMessage(m_list[m_pos_list]);
                        // items is replaced only after the whole run is read, so an IOException
                        // partway through leaves the earlier array in place.
                        items = m_list;

                        break;
                    }
                default:
                    // A false result, as for an end-group tag, ends parsing of this message.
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
        if (items != null && items.length > 0) {
            for (int m_pos = 0; m_pos < items.length; m_pos++) {
                final EventRecord m_element = items[m_pos];
                if (m_element != null) {
                     output.writeMessage(2, m_element);
                }
            }
        }

        super.writeTo(output);
    }

@Override
    public final ListMessage clone() {
        return copy();
    }

    public final ListMessage copy() {
        ListMessage m_copy = null;
        try {
            m_copy = super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        // An empty array stays shared with the original after the shallow clone; it has no slots
        // that could change.
        if (items != null && items.length > 0) {
            m_copy.items = new EventRecord[items.length];
            for (int m_pos = 0; m_pos < items.length; m_pos++) {
                if ( items[m_pos] != null) {
                    m_copy.items[m_pos] = items[m_pos].copy();
                }
            }
        }
        return m_copy;
    }
}

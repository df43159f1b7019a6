/*
 * Nano protobuf message holding a nested SensorFloats (field 2), a repeated list of Item messages
 * (field 3) and two enum-checked int32 values, kind (field 4) and mode (field 5). No field 1 is
 * handled, so a field-1 entry falls into the unknown-field store. Envelope3 keeps these messages
 * in its repeated sections field and gets that field's default through emptyArray. mergeFrom
 * appends items in batches, serialization writes fields in number order and then retained unknown
 * data, and deepCopy rebuilds the value and the item array.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class Section extends ExtendableMessageNano<Section> implements Cloneable {
    /**
     * Shared zero-length array, lazily created under the nano library's global lock.
     */
    private static volatile Section[] cachedEmpty;
    private SensorFloats value = null;
    /**
     * Defaults to Item's shared empty array, so an unset list has length 0.
     */
    private Item[] items = Item.emptyArray();
    private Integer kind = null;
    private Integer mode = null;

    public Section() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    public static Section[] emptyArray() {
        if (cachedEmpty == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (cachedEmpty == null) {
                    cachedEmpty = new Section[0];
                }
            }
        }
        return cachedEmpty;
    }

    @Override
    protected final int computeSerializedSize() {
        // Each non-null Item counts as its own tagged, length-prefixed entry.
        int serializedSize = super.computeSerializedSize();
        if (this.value != null) {
            serializedSize += CodedOutputByteBufferNano.computeMessageSize(2, this.value);
        }
        if (this.items != null && this.items.length > 0) {
            for (int i = 0; i < this.items.length; i++) {
                Item el = this.items[i];
                if (el != null) {
                    serializedSize += CodedOutputByteBufferNano.computeMessageSize(3, el);
                }
            }
        }
        if (this.kind != null) {
            serializedSize += CodedOutputByteBufferNano.computeInt32Size(4, this.kind.intValue());
        }
        if (this.mode != null) {
            return serializedSize + CodedOutputByteBufferNano.computeInt32Size(5, this.mode.intValue());
        }
        return serializedSize;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 18:
                    if (this.value == null) {
                        this.value = new SensorFloats();
                    }
                    input.readMessage(this.value);
                    break;
                case 26:
                    // getRepeatedFieldArrayLength counts this entry plus the run of directly
                    // following tag-26 entries, then restores the read position.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    int i = this.items == null ? 0 : this.items.length;
                    // Trace: no existing items and a run of 2 entries give a 2-slot array. Slot 0
                    // is read in the loop followed by readTag, and slot 1 after the loop, leaving
                    // the next tag for the outer loop.
                    Item[] newArray = new Item[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(this.items, 0, newArray, 0, i);
                    }
                    while (i < newArray.length - 1) {
                        newArray[i] = new Item();
                        input.readMessage(newArray[i]);
                        input.readTag();
                        i++;
                    }
                    newArray[i] = new Item();
                    input.readMessage(newArray[i]);
                    this.items = newArray;
                    break;
                case 32:
                    // Tag 32 is field 4 as a varint; its start is noted for the rewind below.
                    int beginOffset = input.getPosition();
                    int value2 = input.readInt32();
                    // kind and mode both accept 0 to 2; for example a mode of 4 is not stored in
                    // mode but re-read as an unknown varint.
                    switch (value2) {
                        case 0:
                        case 1:
                        case 2:
                            this.kind = Integer.valueOf(value2);
                            break;
                        default:
                            // Unknown enum value: rewind and keep it as an unknown field
                            input.rewindToPosition(beginOffset);
                            storeUnknownField(input, tag);
                            break;
                    }
                    break;
                case 40:
                    int beginOffset2 = input.getPosition();
                    int value3 = input.readInt32();
                    switch (value3) {
                        case 0:
                        case 1:
                        case 2:
                            this.mode = Integer.valueOf(value3);
                            break;
                        default:
                            input.rewindToPosition(beginOffset2);
                            // The rewind lets storeUnknownField capture the varint bytes as they
                            // appeared.
                            storeUnknownField(input, tag);
                            break;
                    }
                    break;
                default:
                    if (!super.storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.value != null) {
            output.writeMessage(2, this.value);
        }
        if (this.items != null && this.items.length > 0) {
            for (int i = 0; i < this.items.length; i++) {
                Item el = this.items[i];
                if (el != null) {
                    output.writeMessage(3, el);
                }
            }
        }
        // Order follows the field numbers: 2, then the items as 3, then 4 and 5.
        if (this.kind != null) {
            output.writeInt32(4, this.kind.intValue());
        }
        if (this.mode != null) {
            output.writeInt32(5, this.mode.intValue());
        }
        super.writeTo(output);
    }

    @Override
    public final Section clone() {
        return deepCopy();
    }

    public final Section deepCopy() {
        try {
            // Shallow copy first; kind and mode are Integers and need no further copying.
            Section localCopy = super.clone();
            if (this.value != null) {
                localCopy.value = this.value.copy();
            }
            // A null or empty items array is left as super.clone copied it.
            if (this.items == null || this.items.length <= 0) {
                return localCopy;
            }
            localCopy.items = new Item[this.items.length];
            int i = 0;
            // Walks every index; null entries stay null in the new array, and non-null ones are
            // copied with Item.deepCopy.
            while (true) {
                int i2 = i;
                if (i2 >= this.items.length) {
                    return localCopy;
                }
                if (this.items[i2] != null) {
                    localCopy.items[i2] = this.items[i2].deepCopy();
                }
                i = i2 + 1;
            }
        } catch (CloneNotSupportedException e) {
            // Not expected to occur because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}

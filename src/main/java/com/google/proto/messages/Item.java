/*
 * Nano protobuf message with two enum-checked int32 fields, kind (field 1) and mode (field 3),
 * plus a nested SensorFloats in field 2. Parsing accepts only known enum numbers and diverts
 * anything else into the base class's unknown-field store. writeTo emits the known fields and then
 * that store, so such values are carried through to its output. Section holds these as its
 * repeated field 3, and emptyArray supplies the shared default for that array.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

public final class Item extends ExtendableMessageNano<Item> implements Cloneable {
    /**
     * Zero-length array shared as the default for Item[] fields; volatile publication pairs with
     * the double-checked lock in emptyArray.
     */
    private static volatile Item[] cachedEmpty;
    private Integer kind = null;
    private SensorFloats value = null;
    private Integer mode = null;

    public Item() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    public static Item[] emptyArray() {
        if (cachedEmpty == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (cachedEmpty == null) {
                    cachedEmpty = new Item[0];
                }
            }
        }
        return cachedEmpty;
    }

    @Override
    protected final int computeSerializedSize() {
        int serializedSize = super.computeSerializedSize();
        if (this.kind != null) {
            // computeInt32Size counts the tag plus the varint; a negative int32 takes ten bytes
            // because it is sign-extended to 64 bits.
            serializedSize += CodedOutputByteBufferNano.computeInt32Size(1, this.kind.intValue());
        }
        if (this.value != null) {
            serializedSize += CodedOutputByteBufferNano.computeMessageSize(2, this.value);
        }
        if (this.mode != null) {
            return serializedSize + CodedOutputByteBufferNano.computeInt32Size(3, this.mode.intValue());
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
                case 8:
                    // The varint's position is remembered so an unrecognized value can be re-read
                    // as raw unknown data.
                    int beginOffset = input.getPosition();
                    int value2 = input.readInt32();
                    // kind accepts 0 to 2.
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
                case 18:
                    if (this.value == null) {
                        this.value = new SensorFloats();
                    }
                    input.readMessage(this.value);
                    break;
                // Tag 24 is field 3 with wire type 0 (varint).
                case 24:
                    int beginOffset2 = input.getPosition();
                    int value3 = input.readInt32();
                    // mode accepts a wider range, 0 to 4. For example 3 is stored here, while 5
                    // rewinds and goes to the unknown store, leaving mode as it was.
                    switch (value3) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            this.mode = Integer.valueOf(value3);
                            break;
                        default:
                            input.rewindToPosition(beginOffset2);
                            storeUnknownField(input, tag);
                            break;
                    }
                    break;
                default:
                    // Unrecognized tags are kept as unknown data; a false return stops the merge.
                    if (!super.storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.kind != null) {
            output.writeInt32(1, this.kind.intValue());
        }
        if (this.value != null) {
            output.writeMessage(2, this.value);
        }
        if (this.mode != null) {
            output.writeInt32(3, this.mode.intValue());
        }
        super.writeTo(output);
    }

    @Override
    public final Item clone() {
        return deepCopy();
    }

    public final Item deepCopy() {
        try {
            // Only value needs copying; kind and mode are immutable Integer objects that can be
            // shared.
            Item localCopy = super.clone();
            if (this.value != null) {
                localCopy.value = this.value.copy();
            }
            return localCopy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

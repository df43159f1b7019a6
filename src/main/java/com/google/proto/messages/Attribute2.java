/*
 * Holds one protobuf message through the nano runtime: an enum-checked int32 `kind` in field 1 and
 * a nested SensorFloats `value` in field 2. mergeFrom decodes tagged input into these fields.
 * computeSerializedSize and writeTo skip null fields, emit the rest in field-number order, and end
 * with whatever unknown or extension data the base class kept. clone goes through deepCopy, which
 * also copies the nested message.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

public final class Attribute2 extends ExtendableMessageNano<Attribute2> implements Cloneable {
    /**
     * Shared zero-length array handed out by emptyArray; volatile so a thread that skips the lock
     * still sees a fully published array.
     */
    private static volatile Attribute2[] cachedEmpty;
    private Integer kind = null;
    private SensorFloats value = null;

    public Attribute2() {
        unknownFieldData = null;
        // A cachedSize of -1 marks the serialized size as not yet computed, so the base class
        // calls computeSerializedSize the first time it needs the size.
        cachedSize = -1;
    }

    public static Attribute2[] emptyArray() {
        // Double-checked: the unlocked test avoids the shared lock once the array exists, and the
        // second test inside the lock stops two threads from both creating it.
        if (cachedEmpty == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (cachedEmpty == null) {
                    cachedEmpty = new Attribute2[0];
                }
            }
        }
        return cachedEmpty;
    }

    @Override
    protected final int computeSerializedSize() {
        int serializedSize = super.computeSerializedSize();
        if (this.kind != null) {
            serializedSize += CodedOutputByteBufferNano.computeInt32Size(1, this.kind.intValue());
        }
        if (this.value != null) {
            return serializedSize + CodedOutputByteBufferNano.computeMessageSize(2, this.value);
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
                    int beginOffset = input.getPosition();
                    int value2 = input.readInt32();
                    // Only 0, 1 and 2 are accepted as kind; for example a value of 7 leaves kind
                    // unchanged and is kept as unknown data instead.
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
                    // A repeated field-2 entry merges into the existing SensorFloats instead of
                    // replacing it.
                    input.readMessage(this.value);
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
        if (this.kind != null) {
            output.writeInt32(1, this.kind.intValue());
        }
        if (this.value != null) {
            output.writeMessage(2, this.value);
        }
        super.writeTo(output);
    }

    @Override
    public final Attribute2 clone() {
        return deepCopy();
    }

    public final Attribute2 deepCopy() {
        try {
            Attribute2 localCopy = super.clone();
            if (this.value != null) {
                localCopy.value = this.value.copy();
            }
            return localCopy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

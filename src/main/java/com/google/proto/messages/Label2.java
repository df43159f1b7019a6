/*
 * Nano protobuf message of three optional strings (fields 1, 3 and 4) and an int32 (field 2). Each
 * field is null until set, and mergeFrom overwrites it with the last value seen.
 * computeSerializedSize and writeTo skip null fields and append retained unknown data last. All
 * fields are immutable, so deepCopy needs only the shallow super.clone.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class Label2 extends ExtendableMessageNano<Label2> implements Cloneable {
    private String name = null;
    private Integer index = null;
    private String title = null;
    private String description = null;

    public Label2() {
        unknownFieldData = null;
        cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        int serializedSize = super.computeSerializedSize();
        if (this.name != null) {
            // String size is the tag plus a varint length plus the UTF-8 byte count, not the char
            // count; for example a 3-character ASCII name costs 1 + 1 + 3 = 5 bytes.
            serializedSize += CodedOutputByteBufferNano.computeStringSize(1, this.name);
        }
        if (this.index != null) {
            serializedSize += CodedOutputByteBufferNano.computeInt32Size(2, this.index.intValue());
        }
        if (this.title != null) {
            serializedSize += CodedOutputByteBufferNano.computeStringSize(3, this.title);
        }
        if (this.description != null) {
            return serializedSize + CodedOutputByteBufferNano.computeStringSize(4, this.description);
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
                // Field-1 strings arrive under tag 10 (length-delimited); readString decodes the
                // bytes as UTF-8.
                case 10:
                    this.name = input.readString();
                    break;
                case 16:
                    // Unlike the enum fields elsewhere, index takes any int32 with no range check.
                    this.index = Integer.valueOf(input.readInt32());
                    break;
                case 26:
                    this.title = input.readString();
                    break;
                case 34:
                    this.description = input.readString();
                    break;
                default:
                    if (!super.storeUnknownField(input, tag)) {
                        // An end-group tag makes storeUnknownField return false and ends the
                        // merge.
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.name != null) {
            output.writeString(1, this.name);
        }
        if (this.index != null) {
            output.writeInt32(2, this.index.intValue());
        }
        if (this.title != null) {
            output.writeString(3, this.title);
        }
        if (this.description != null) {
            output.writeString(4, this.description);
        }
        super.writeTo(output);
    }

    @Override
    public final Label2 clone() {
        return deepCopy();
    }

    public final Label2 deepCopy() {
        try {
            // There are no nested messages, so the shallow clone is returned as is.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Holds a protobuf nano message of three optional strings in fields 1, 2 and 3, converting it to
 * and from the wire format. Null fields are left out, and fields the reader does not recognize are
 * kept and written after the known ones.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class ba extends com.google.protobuf.nano.ExtendableMessageNano<ba> implements Cloneable {

    public ba() {
        this.a = null;
        this.b = null;
        this.c = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    private String a;
    private String b;
    private String c;

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.a != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.a);
        }
        if (this.b != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.b);
        }
        // Each set string adds a tag byte, a varint length and its UTF-8 bytes, so an empty string
        // still costs two bytes while null costs none.
        return this.c != null ? size + CodedOutputByteBufferNano.computeStringSize(3, this.c) : size;
    }

    @Override
    public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int partialUnknownField = input.readTag();
            switch (partialUnknownField) {
                // Tag 0 means the input is exhausted, which ends the merge normally.
                case 0:
                    return this;
                // A repeated occurrence of a field replaces the earlier string rather than
                // appending to it.
                case 10:
                    this.a = input.readString();
                    break;
                case 18:
                    this.b = input.readString();
                    break;
                case 26:
                    this.c = input.readString();
                    break;
                default:
                    if (!super.storeUnknownField(input, partialUnknownField)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.a != null) {
            output.writeString(1, this.a);
        }
        if (this.b != null) {
            output.writeString(2, this.b);
        }
        if (this.c != null) {
            output.writeString(3, this.c);
        }
        super.writeTo(output);
    }

    @Override
    public final ba clone() {
        return d();
    }

    public final ba d() {
        try {
            // Strings are immutable, so the shallow copy is complete.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

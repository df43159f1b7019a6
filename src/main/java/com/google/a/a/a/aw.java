/*
 * Holds a protobuf nano message with an int32 in field 1 and nested ax and ay messages in fields 2
 * and 3. mergeFrom reads them and writeTo writes them in field-number order. Nested messages are
 * created the first time they appear, and later occurrences merge into them. clone gives the copy
 * its own ax and ay through their d() methods.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class aw extends com.google.protobuf.nano.ExtendableMessageNano<aw> implements Cloneable {

    public aw() {
        this.a = null;
        this.b = null;
        this.c = null;
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    private Integer a;
    private ax b;
    private ay c;

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.a != null) {
            // Negative values are sign-extended to 64 bits on the wire, so 1 costs 2 bytes in
            // total while -1 costs 11.
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.a.intValue());
        }
        if (this.b != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.b);
        }
        return this.c != null ? size + CodedOutputByteBufferNano.computeMessageSize(3, this.c) : size;
    }

    @Override
    public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int partialUnknownField = input.readTag();
            switch (partialUnknownField) {
                case 0:
                    return this;
                case 8:
                    // No range check here, unlike the enum-style fields in ax; any int32 is kept.
                    this.a = Integer.valueOf(input.readInt32());
                    break;
                case 18:
                    // Created lazily so repeated field-2 entries merge into one ax instead of the
                    // last one winning.
                    if (this.b == null) {
                        this.b = new ax();
                    }
                    input.readMessage(this.b);
                    break;
                case 26:
                    if (this.c == null) {
                        this.c = new ay();
                    }
                    input.readMessage(this.c);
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
            output.writeInt32(1, this.a.intValue());
        }
        if (this.b != null) {
            output.writeMessage(2, this.b);
        }
        if (this.c != null) {
            output.writeMessage(3, this.c);
        }
        super.writeTo(output);
    }

    @Override
    public final aw clone() {
        return d();
    }

    public final aw d() {
        try {
            aw result = super.clone();
            // The Integer in field 1 is immutable and shared; ax and ay hold mutable fields, so
            // they are copied and editing the clone's nested messages leaves this message
            // unchanged.
            if (this.b != null) {
                result.b = this.b.d();
            }
            if (this.c != null) {
                result.c = this.c.d();
            }
            return result;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

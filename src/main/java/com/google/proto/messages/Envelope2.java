/*
 * Protobuf nano message that declares no fields; every parsed field lives on as unknown data,
 * which copy duplicates and serialization writes back.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Nested message held by ClientEvent (deviceInfo). No code reads its fields, so it declares none: everything it
 * parses is kept as unknown field data and written back unchanged.
 */
public final class Envelope2 extends ExtendableMessageNano<Envelope2> implements Cloneable {
    public Envelope2() {
        this.unknownFieldData = null;
        // -1 defers measuring the serialized size until something asks for it.
        this.cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Example: for the input 10 01 (field 2, varint 1), tag 16 is stored and the next
            // readTag yields 0, returning this; an end-group tag stops parsing because
            // storeUnknownField returns false for it.
            if (tag == 0 || !storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final Envelope2 clone() {
        return copy();
    }

    /**
     * Copy with its own unknown field data.
     */
    public final Envelope2 copy() {
        try {
            // Cloneable is implemented, so super.clone cannot throw here; the AssertionError is
            // never reached.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

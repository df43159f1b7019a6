/*
 * Protobuf nano message with no typed fields that holds parsed data as unknown fields and provides
 * one shared zero-length array for fields that repeat it. emptyArray lazily makes that array under
 * the runtime's shared init lock.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Nested message held by ClientEvent (session, events), Envelope (header), Request2 (primary, secondary) and EventRecord (payload). No code reads its fields, so it declares none: everything it
 * parses is kept as unknown field data and written back unchanged.
 */
public final class KeyValue2 extends ExtendableMessageNano<KeyValue2> implements Cloneable {

    /**
     * volatile makes the array written inside the lock visible to threads that read it without
     * locking.
     */
    private static volatile KeyValue2[] emptyCache;

    /**
     * Shared empty array for repeated fields of this type, made once.
     */
    public static KeyValue2[] emptyArray() {
        // The first check skips the lock once the array exists; the second, made under the lock,
        // stops two racing threads from each creating one.
        if (emptyCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyCache == null) {
                    // A zero-length array has no elements to change, so all callers can hold the
                    // same one.
                    emptyCache = new KeyValue2[0];
                }
            }
        }
        return emptyCache;
    }

    public KeyValue2() {
        this.unknownFieldData = null;
        // -1 leaves the serialized size unmeasured until it is first needed.
        this.cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Ends at tag 0, the end of input, or when storeUnknownField returns false, as for an
            // end-group tag; any other field is stored as read.
            if (tag == 0 || !storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final KeyValue2 clone() {
        return copy();
    }

    /**
     * Copy with its own unknown field data.
     */
    public final KeyValue2 copy() {
        try {
            // Cloneable is implemented, so this does not throw.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

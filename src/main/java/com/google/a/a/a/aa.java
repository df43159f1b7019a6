package com.google.a.a.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Nested message held by z (repeated field a). No code reads its fields, so it declares none: everything it
 * parses is kept as unknown field data and written back unchanged.
 */
public final class aa extends ExtendableMessageNano<aa> implements Cloneable {

    private static volatile aa[] emptyCache;

    /**
     * Shared empty array for repeated fields of this type, made once.
     */
    public static aa[] d() {
        if (emptyCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyCache == null) {
                    emptyCache = new aa[0];
                }
            }
        }
        return emptyCache;
    }

    public aa() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0 || !storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final aa clone() {
        return e();
    }

    /**
     * Copy with its own unknown field data.
     */
    public final aa e() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

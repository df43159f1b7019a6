package com.google.a.a.a;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Nested message held by av (repeated field a and field b). No code reads its fields, so it declares none: everything it
 * parses is kept as unknown field data and written back unchanged.
 */
public final class bm extends ExtendableMessageNano<bm> implements Cloneable {

    private static volatile bm[] emptyCache;

    /**
     * Shared empty array for repeated fields of this type, made once.
     */
    public static bm[] d() {
        if (emptyCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyCache == null) {
                    emptyCache = new bm[0];
                }
            }
        }
        return emptyCache;
    }

    public bm() {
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
    public final bm clone() {
        return e();
    }

    /**
     * Copy with its own unknown field data.
     */
    public final bm e() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

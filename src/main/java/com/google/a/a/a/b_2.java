package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with three optional string fields, numbered 1 to 3.
 */
public final class b_2 extends com.google.protobuf.nano.b_2 implements Cloneable {

    /**
     * Shared empty array, built once and handed out to every caller.
     */
    private static volatile b_2[] a;

    public b_2() {
        this.b = null;
        this.c = null;
        this.d = null;
        this.j_3 = null;
        this.k_3 = -1;
    }

    /**
     * Double-checked lazy setup; the volatile field makes the finished array visible to other
     * threads without locking on later calls.
     */
    public static b_2[] d() {
        if (a == null) {
            // Locks on a lock object from the library so that concurrent first calls create only
            // one array.
            synchronized (com.google.protobuf.nano.f.c) {
                if (a == null) {
                    a = new b_2[0];
                }
            }
        }
        return a;
    }

    private String b;
    private String c;
    private String d;

    @Override
    protected final int a() {
        int size = super.a();
        if (this.b != null) {
            size += CodedOutputByteBufferNano.b(1, this.b);
        }
        if (this.c != null) {
            size += CodedOutputByteBufferNano.b(2, this.c);
        }
        return this.d != null ? size + CodedOutputByteBufferNano.b(3, this.d) : size;
    }

    @Override
    public final com.google.protobuf.nano.g a(com.google.protobuf.nano.a_2 input) {
        while (true) {
            int partialUnknownField = input.a();
            switch (partialUnknownField) {
                case 0:
                    return this;
                // Tags 10, 18 and 26 are fields 1 to 3 with the length-delimited wire type; a
                // repeated tag overwrites the earlier string.
                case 10:
                    this.b = input.i();
                    break;
                case 18:
                    this.c = input.i();
                    break;
                case 26:
                    this.d = input.i();
                    break;
                default:
                    if (!super.a(input, partialUnknownField)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void a(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
        if (this.b != null) {
            output.a(1, this.b);
        }
        if (this.c != null) {
            output.a(2, this.c);
        }
        if (this.d != null) {
            output.a(3, this.d);
        }
        // Unknown fields kept by the base class are written last.
        super.a(output);
    }

    @Override
    public final com.google.protobuf.nano.b_2 b() {
        return e();
    }

    @Override
    public final com.google.protobuf.nano.g c() {
        return e();
    }

    @Override
    public final Object clone() {
        return e();
    }

    /**
     * A shallow copy is enough, since all fields are immutable strings.
     */
    public final b_2 e() {
        try {
            return (b_2) super.b();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

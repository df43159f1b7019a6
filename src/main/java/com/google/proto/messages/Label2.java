package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;
import com.google.protobuf.nano.g;

/**
 * Message with three optional strings and one int index.
 */
public final class Label2 extends b_2 implements Cloneable {
    private String name = null;
    private Integer index = null;
    private String title = null;
    private String description = null;

    public Label2() {
        j_3 = null;
        k_3 = -1;
    }

    @Override
    protected final int a() {
        int serializedSize = super.a();
        if (this.name != null) {
            serializedSize += CodedOutputByteBufferNano.b(1, this.name);
        }
        if (this.index != null) {
            serializedSize += CodedOutputByteBufferNano.b(2, this.index.intValue());
        }
        if (this.title != null) {
            serializedSize += CodedOutputByteBufferNano.b(3, this.title);
        }
        if (this.description != null) {
            return serializedSize + CodedOutputByteBufferNano.b(4, this.description);
        }
        return serializedSize;
    }

    @Override
    public final g a(a_2 input) {
        while (true) {
            int tag = input.a();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    this.name = input.i();
                    break;
                // Index is a plain int, not an enum, so any number read is kept.
                case 16:
                    this.index = Integer.valueOf(input.g());
                    break;
                case 26:
                    this.title = input.i();
                    break;
                case 34:
                    this.description = input.i();
                    break;
                default:
                    if (!super.a(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void a(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
        if (this.name != null) {
            output.a(1, this.name);
        }
        if (this.index != null) {
            output.a(2, this.index.intValue());
        }
        if (this.title != null) {
            output.a(3, this.title);
        }
        if (this.description != null) {
            output.a(4, this.description);
        }
        super.a(output);
    }

    @Override
    public final b_2 b() {
        return deepCopy();
    }

    @Override
    public final g c() {
        return deepCopy();
    }

    @Override
    public final Object clone() {
        return deepCopy();
    }

    /**
     * Shallow clone is enough since Strings and Integers are immutable.
     */
    public final Label2 deepCopy() {
        try {
            return (Label2) super.b();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

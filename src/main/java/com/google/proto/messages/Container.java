package com.google.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

/**
 * Message that only wraps four optional nested messages, numbered 1 to 4.
 */
public final class Container extends ExtendableMessageNano implements Cloneable {

    private CompositeMessage first = null;
    private ItemList2 second = null;
    private TextValue third = null;
    private ModeSettings fourth = null;

    public Container() {
        this.j_3 = null;
        this.k_3 = -1;
    }

    /**
     * Must count the same nested messages the output method writes, or the buffer sized from it
     * will be wrong.
     */
    @Override
    protected final int a() {
        int size;
        size = super.a();
        if (this.first != null) {
            size += CodedOutputByteBufferNano.c(1, this.first);
        }
        if (this.second != null) {
            size += CodedOutputByteBufferNano.c(2, this.second);
        }
        if (this.third != null) {
            size += CodedOutputByteBufferNano.c(3, this.third);
        }
        if (this.fourth != null) {
            // Field 4 returns directly, so adding a field after it means turning this into an
            // addition.
            return size + CodedOutputByteBufferNano.c(4, this.fourth);
        }
        return size;
    }

    @Override
    public final MessageNano a(CodedInputByteBufferNano input) {
        while (true) {
            // All four fields are length-delimited (wire type 2): tags 10, 18, 26, 34 are fields 1
            // to 4.
            int tag = input.a();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // Existing nested messages are merged into, so a field appearing twice
                    // combines both occurrences.
                    if (this.first == null) {
                        this.first = new CompositeMessage();
                    }
                    input.a(this.first);
                    break;
                case 18:
                    if (this.second == null) {
                        this.second = new ItemList2();
                    }
                    input.a(this.second);
                    break;
                case 26:
                    if (this.third == null) {
                        this.third = new TextValue();
                    }
                    input.a(this.third);
                    break;
                case 34:
                    if (this.fourth == null) {
                        this.fourth = new ModeSettings();
                    }
                    input.a(this.fourth);
                    break;
                default:
                    // A false return from the superclass stops parsing at the current tag.
                    if (super.a(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    @Override
    public final void a(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
        if (this.first != null) {
            output.a(1, this.first);
        }
        if (this.second != null) {
            output.a(2, this.second);
        }
        if (this.third != null) {
            output.a(3, this.third);
        }
        if (this.fourth != null) {
            output.a(4, this.fourth);
        }
        super.a(output);
    }

    @Override
    public final ExtendableMessageNano b() {
        return copy();
    }

    @Override
    public final MessageNano c() {
        return copy();
    }

    @Override
    public final Object clone() {
        return copy();
    }

    /**
     * Each nested message is copied so edits to the clone do not reach the original.
     */
    public final Container copy() {
        Container obj;
        try {
            obj = (Container) super.b();
            if (this.first != null) {
                obj.first = this.first.copy();
            }
            if (this.second != null) {
                obj.second = this.second.copy();
            }
            if (this.third != null) {
                obj.third = this.third.copy();
            }
            if (this.fourth != null) {
                obj.fourth = this.fourth.copy();
            }
            return obj;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

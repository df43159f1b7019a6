package com.google.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

/**
 * Message of string and int fields numbered 1 to 15; a null field is omitted from the size and
 * output.
 */
public final class Profile extends ExtendableMessageNano implements Cloneable {

    private String name = null;
    private String title = null;
    private String label = null;
    private String description = null;
    private String url = null;
    private Integer itemCount = null;
    private String tag = null;
    private Integer version = null;
    private Integer priority = null;
    private Integer timeout = null;
    private Integer retries = null;
    private Integer layer = null;
    private Integer mode = null;
    private Integer limit = null;
    private Integer size = null;

    public Profile() {
        this.j_3 = null;
        this.k_3 = -1;
    }

    /**
     * Must include exactly the fields written by the output method, or the preallocated buffer
     * will be sized wrongly.
     */
    @Override
    protected final int a() {
        // The local size shadows the size field; the field is reached only as this.size.
        int size;
        size = super.a();
        if (this.name != null) {
            size += CodedOutputByteBufferNano.b(1, this.name);
        }
        if (this.title != null) {
            size += CodedOutputByteBufferNano.b(2, this.title);
        }
        if (this.label != null) {
            size += CodedOutputByteBufferNano.b(3, this.label);
        }
        if (this.description != null) {
            size += CodedOutputByteBufferNano.b(4, this.description);
        }
        if (this.url != null) {
            size += CodedOutputByteBufferNano.b(5, this.url);
        }
        if (this.itemCount != null) {
            size += CodedOutputByteBufferNano.b(6, this.itemCount.intValue());
        }
        if (this.tag != null) {
            size += CodedOutputByteBufferNano.b(7, this.tag);
        }
        if (this.version != null) {
            size += CodedOutputByteBufferNano.b(8, this.version.intValue());
        }
        if (this.priority != null) {
            size += CodedOutputByteBufferNano.b(9, this.priority.intValue());
        }
        if (this.timeout != null) {
            size += CodedOutputByteBufferNano.b(10, this.timeout.intValue());
        }
        if (this.retries != null) {
            size += CodedOutputByteBufferNano.b(11, this.retries.intValue());
        }
        if (this.layer != null) {
            size += CodedOutputByteBufferNano.b(12, this.layer.intValue());
        }
        if (this.mode != null) {
            size += CodedOutputByteBufferNano.b(13, this.mode.intValue());
        }
        if (this.limit != null) {
            size += CodedOutputByteBufferNano.b(14, this.limit.intValue());
        }
        if (this.size != null) {
            // Field 15 returns directly, so adding a later field means turning this return into an
            // addition.
            return size + CodedOutputByteBufferNano.b(15, this.size.intValue());
        }
        return size;
    }

    @Override
    public final MessageNano a(CodedInputByteBufferNano input) {
        while (true) {
            // Tags are (field number << 3) | wire type: strings use type 2 (10, 18, 26, 34, 42,
            // 58) and ints use varint type 0.
            int tag = input.a();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // A repeated string field overwrites the earlier value; the last occurrence
                    // wins.
                    this.name = input.i();
                    break;
                case 18:
                    this.title = input.i();
                    break;
                case 26:
                    this.label = input.i();
                    break;
                case 34:
                    this.description = input.i();
                    break;
                case 42:
                    this.url = input.i();
                    break;
                case 48:
                    this.itemCount = Integer.valueOf(input.g());
                    break;
                case 58:
                    this.tag = input.i();
                    break;
                case 64:
                    this.version = Integer.valueOf(input.g());
                    break;
                case 72:
                    this.priority = Integer.valueOf(input.g());
                    // The int fields priority, timeout and retries take any decoded value without
                    // range checks.
                    break;
                case 80:
                    this.timeout = Integer.valueOf(input.g());
                    break;
                case 88:
                    this.retries = Integer.valueOf(input.g());
                    break;
                case 96:
                    // Position is saved so an out-of-range layer value can be rewound and
                    // preserved as unknown data.
                    int oldLimit = input.o();
                    int value = input.g();
                    // layer accepts only 0, 1 and 2; anything else leaves the field unchanged.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                            this.layer = Integer.valueOf(value);
                            continue;
                        default:
                            // Unrecognized enum value: rewind and keep it as an unknown field.
                            input.e(oldLimit);
                            // Stored as an unknown field, so the raw value survives a decode and
                            // re-encode round trip.
                            a(input, tag);
                            continue;
                    }
                case 104:
                    oldLimit = input.o();
                    value = input.g();
                    // mode accepts only 0 to 3; others follow the same rewind-and-keep path.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            this.mode = Integer.valueOf(value);
                            continue;
                        default:
                            // Unrecognized enum value: rewind and keep it as an unknown field.
                            input.e(oldLimit);
                            a(input, tag);
                            continue;
                    }
                case 112:
                    this.limit = Integer.valueOf(input.g());
                    break;
                case 120:
                    this.size = Integer.valueOf(input.g());
                    break;
                default:
                    // A false return from the superclass ends parsing at this tag.
                    if (super.a(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    @Override
    public final void a(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
        if (this.name != null) {
            output.a(1, this.name);
        }
        if (this.title != null) {
            output.a(2, this.title);
        }
        if (this.label != null) {
            output.a(3, this.label);
        }
        if (this.description != null) {
            output.a(4, this.description);
        }
        if (this.url != null) {
            output.a(5, this.url);
        }
        if (this.itemCount != null) {
            output.a(6, this.itemCount.intValue());
        }
        if (this.tag != null) {
            output.a(7, this.tag);
        }
        if (this.version != null) {
            output.a(8, this.version.intValue());
        }
        if (this.priority != null) {
            output.a(9, this.priority.intValue());
        }
        if (this.timeout != null) {
            output.a(10, this.timeout.intValue());
        }
        if (this.retries != null) {
            output.a(11, this.retries.intValue());
        }
        if (this.layer != null) {
            output.a(12, this.layer.intValue());
        }
        if (this.mode != null) {
            output.a(13, this.mode.intValue());
        }
        if (this.limit != null) {
            output.a(14, this.limit.intValue());
        }
        if (this.size != null) {
            output.a(15, this.size.intValue());
        }
        // Unknown and extension fields follow all known fields in the output.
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
     * Shallow copy suffices because all fields are immutable String or boxed numbers.
     */
    public final Profile copy() {
        try {
            return (Profile) super.b();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

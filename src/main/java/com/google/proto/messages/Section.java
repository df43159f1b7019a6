package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.a_2;
import com.google.protobuf.nano.b_2;
import com.google.protobuf.nano.f;
import com.google.protobuf.nano.g;
import com.google.protobuf.nano.j;

/**
 * Message with an optional nested value, a repeated list of items and two enum fields limited to 0
 * through 2.
 */
public final class Section extends b_2 implements Cloneable {
    private static volatile Section[] cachedEmpty;
    private SensorFloats value = null;
    private Item[] items = Item.emptyArray();
    private Integer kind = null;
    private Integer mode = null;

    public Section() {
        j_3 = null;
        k_3 = -1;
    }

    /**
     * Shared zero-length array, created lazily under a global lock with double-checked locking;
     * the volatile field makes the published array visible to other threads.
     */
    public static Section[] emptyArray() {
        if (cachedEmpty == null) {
            synchronized (f.c) {
                if (cachedEmpty == null) {
                    cachedEmpty = new Section[0];
                }
            }
        }
        return cachedEmpty;
    }

    @Override
    protected final int a() {
        int serializedSize = super.a();
        // Field 1 is never written; numbering starts at 2.
        if (this.value != null) {
            serializedSize += CodedOutputByteBufferNano.c(2, this.value);
        }
        if (this.items != null && this.items.length > 0) {
            for (int i = 0; i < this.items.length; i++) {
                Item el = this.items[i];
                if (el != null) {
                    serializedSize += CodedOutputByteBufferNano.c(3, el);
                }
            }
        }
        if (this.kind != null) {
            // Enum fields are sized as varint ints.
            serializedSize += CodedOutputByteBufferNano.b(4, this.kind.intValue());
        }
        if (this.mode != null) {
            return serializedSize + CodedOutputByteBufferNano.b(5, this.mode.intValue());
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
                case 18:
                    if (this.value == null) {
                        this.value = new SensorFloats();
                    }
                    input.a(this.value);
                    break;
                case 26:
                    // Appends the run of consecutive tag 26 items after any items already parsed;
                    // every entry but the last consumes the next tag, which is known to be 26.
                    int arrayLength = j.a(input, 26);
                    int i = this.items == null ? 0 : this.items.length;
                    Item[] newArray = new Item[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(this.items, 0, newArray, 0, i);
                    }
                    while (i < newArray.length - 1) {
                        newArray[i] = new Item();
                        input.a(newArray[i]);
                        input.a();
                        i++;
                    }
                    newArray[i] = new Item();
                    input.a(newArray[i]);
                    this.items = newArray;
                    break;
                case 32:
                    // Offset is saved before reading so an unrecognised enum value can be re-read
                    // as an unknown field.
                    int beginOffset = input.o();
                    int value2 = input.g();
                    // Only 0, 1 and 2 are accepted; any other number leaves the field unchanged
                    // and its bytes are kept as unknown data.
                    switch (value2) {
                        case 0:
                        case 1:
                        case 2:
                            this.kind = Integer.valueOf(value2);
                            break;
                        default:
                            // Unknown enum value: rewind and keep it as an unknown field
                            input.e(beginOffset);
                            a(input, tag);
                            break;
                    }
                    break;
                case 40:
                    int beginOffset2 = input.o();
                    int value3 = input.g();
                    switch (value3) {
                        case 0:
                        case 1:
                        case 2:
                            this.mode = Integer.valueOf(value3);
                            break;
                        default:
                            input.e(beginOffset2);
                            a(input, tag);
                            break;
                    }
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
        if (this.value != null) {
            output.a(2, this.value);
        }
        if (this.items != null && this.items.length > 0) {
            for (int i = 0; i < this.items.length; i++) {
                Item el = this.items[i];
                if (el != null) {
                    output.a(3, el);
                }
            }
        }
        if (this.kind != null) {
            output.a(4, this.kind.intValue());
        }
        if (this.mode != null) {
            output.a(5, this.mode.intValue());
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

    public final Section deepCopy() {
        try {
            Section localCopy = (Section) super.b();
            if (this.value != null) {
                localCopy.value = this.value.copy();
            }
            // With no items the copy keeps the original's array reference from the shallow clone;
            // a zero-length array cannot be changed, so this is harmless.
            if (this.items == null || this.items.length <= 0) {
                return localCopy;
            }
            localCopy.items = new Item[this.items.length];
            int i = 0;
            while (true) {
                int i2 = i;
                if (i2 >= this.items.length) {
                    return localCopy;
                }
                if (this.items[i2] != null) {
                    localCopy.items[i2] = this.items[i2].deepCopy();
                }
                i = i2 + 1;
            }
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

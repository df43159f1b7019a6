/*
 * Holds one protobuf nano message with a repeated bm message in field 1, a single bm in field 2
 * and an optional float in field 3, and converts it to and from the wire format. mergeFrom reads
 * tags until the input ends: it appends to the field-1 array, merges into the existing field-2
 * object and overwrites the float. computeSerializedSize and writeTo visit the same fields in the
 * same order, so the counted size matches the bytes written. Null fields are left out, and
 * unrecognized fields are kept by the base class and written last.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class av extends com.google.protobuf.nano.ExtendableMessageNano<av> implements Cloneable {

    public av() {
        this.a = bm.d();
        this.b = null;
        this.c = null;
        this.unknownFieldData = null;
        // -1 marks the serialized size as not yet computed, so the base class calls
        // computeSerializedSize on first use.
        this.cachedSize = -1;
    }

    public bm[] a;
    public bm b;
    public Float c;

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Null array entries are skipped here and in writeTo alike, so they never reach the output
        // and the two totals stay equal.
        if (this.a != null && this.a.length > 0) {
            for (int i = 0; i < this.a.length; i++) {
                bm item = this.a[i];
                if (item != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, item);
                }
            }
        }
        if (this.b != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.b);
        }
        // When set, field 3 costs five bytes: a one-byte tag plus four bytes of fixed32 data.
        return this.c != null ? size + CodedOutputByteBufferNano.computeFloatSize(3, this.c.floatValue()) : size;
    }

    @Override
    public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int partialUnknownField = input.readTag();
            switch (partialUnknownField) {
                case 0:
                    return this;
                // Tag 10 is field 1 with length-delimited wire type; getRepeatedFieldArrayLength
                // counts how many of these tags follow in a row, starting with this one, and
                // leaves the input where it was.
                case 10:
                    int length = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    partialUnknownField = this.a == null ? 0 : this.a.length;
                    // The new array holds the old entries followed by the run just counted; e.g. 2
                    // existing entries and 3 consecutive tags give length 5, with slots 2 and 3
                    // filled in the loop and slot 4 after it.
                    bm[] newArray = new bm[(length + partialUnknownField)];
                    if (partialUnknownField != 0) {
                        System.arraycopy(this.a, 0, newArray, 0, partialUnknownField);
                    }
                    while (partialUnknownField < newArray.length - 1) {
                        newArray[partialUnknownField] = new bm();
                        input.readMessage(newArray[partialUnknownField]);
                        // Each element but the last consumes the following tag, which the count
                        // already showed is another tag 10; the last element stops short so the
                        // outer loop reads the next tag itself.
                        input.readTag();
                        partialUnknownField++;
                    }
                    newArray[partialUnknownField] = new bm();
                    input.readMessage(newArray[partialUnknownField]);
                    this.a = newArray;
                    break;
                case 18:
                    // A repeated field-2 entry is merged into the existing object rather than
                    // replacing it.
                    if (this.b == null) {
                        this.b = new bm();
                    }
                    input.readMessage(this.b);
                    break;
                // Tag 29 is field 3 with fixed32 wire type; a later occurrence overwrites the
                // earlier value.
                case 29:
                    this.c = Float.valueOf(input.readFloat());
                    break;
                default:
                    // Unknown tags are stored for re-output; a false result ends the merge at this
                    // point.
                    if (!super.storeUnknownField(input, partialUnknownField)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.a != null && this.a.length > 0) {
            for (int i = 0; i < this.a.length; i++) {
                bm item = this.a[i];
                if (item != null) {
                    output.writeMessage(1, item);
                }
            }
        }
        if (this.b != null) {
            output.writeMessage(2, this.b);
        }
        if (this.c != null) {
            output.writeFloat(3, this.c.floatValue());
        }
        super.writeTo(output);
    }

    @Override
    public final av clone() {
        return d();
    }

    public final av d() {
        try {
            // super.clone() copies field by field, so the immutable Float can be shared, but the
            // array is rebuilt so the clone never holds the same array object as this one; null
            // slots stay null.
            av result = super.clone();
            if (this.a != null && this.a.length > 0) {
                result.a = new bm[this.a.length];
                for (int i = 0; i < this.a.length; i++) {
                    if (this.a[i] != null) {
                        result.a[i] = this.a[i].e();
                    }
                }
            }
            if (this.b != null) {
                result.b = this.b.e();
            }
            return result;
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so super.clone() cannot throw here; the
            // AssertionError marks that path as unreachable.
            throw new AssertionError(e);
        }
    }
}

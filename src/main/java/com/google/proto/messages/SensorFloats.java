/*
 * Holds seven optional float fields, numbered 1 to 7, and moves them to and from the protobuf wire
 * format. computeSerializedSize, writeTo and mergeFrom visit the fields in the same number order,
 * and a null field counts as absent. All values are immutable Float objects, so copy is a plain
 * shallow clone.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

public final class SensorFloats extends ExtendableMessageNano<SensorFloats> implements Cloneable {

    /**
     * Each field stays null until it is set or read, and a null field is neither counted nor
     * written.
     */
    private Float min = null;
    private Float max = null;
    private Float mean = null;
    private Float median = null;
    private Float stdDev = null;
    private Float variance = null;
    private Float sum = null;

    public SensorFloats() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * Each set float costs one tag byte plus four fixed bytes. With all seven set, the total is 7
     * × 5 = 35 bytes before extensions and unknown fields.
     */
    @Override
    protected final int computeSerializedSize() {
        int size;
        size = super.computeSerializedSize();
        if (this.min != null) {
            size += CodedOutputByteBufferNano.computeFloatSize(1, this.min.floatValue());
        }
        if (this.max != null) {
            size += CodedOutputByteBufferNano.computeFloatSize(2, this.max.floatValue());
        }
        if (this.mean != null) {
            size += CodedOutputByteBufferNano.computeFloatSize(3, this.mean.floatValue());
        }
        if (this.median != null) {
            size += CodedOutputByteBufferNano.computeFloatSize(4, this.median.floatValue());
        }
        if (this.stdDev != null) {
            size += CodedOutputByteBufferNano.computeFloatSize(5, this.stdDev.floatValue());
        }
        if (this.variance != null) {
            size += CodedOutputByteBufferNano.computeFloatSize(6, this.variance.floatValue());
        }
        if (this.sum != null) {
            return size + CodedOutputByteBufferNano.computeFloatSize(7, this.sum.floatValue());
        }
        return size;
    }

    /**
     * Tags rise by 8 per field because each tag is the field number times 8 plus wire type 5
     * (32-bit fixed). So 13 is field 1, 37 is field 4 and 61 is field 7.
     */
    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 13:
                    // A field that appears more than once keeps the last value read.
                    this.min = Float.valueOf(input.readFloat());
                    break;
                case 21:
                    this.max = Float.valueOf(input.readFloat());
                    break;
                case 29:
                    this.mean = Float.valueOf(input.readFloat());
                    break;
                case 37:
                    this.median = Float.valueOf(input.readFloat());
                    break;
                case 45:
                    this.stdDev = Float.valueOf(input.readFloat());
                    break;
                case 53:
                    this.variance = Float.valueOf(input.readFloat());
                    break;
                case 61:
                    this.sum = Float.valueOf(input.readFloat());
                    break;
                default:
                    // Unrecognized fields are kept for rewriting. When storeUnknownField reports
                    // false, parsing stops and returns the fields read so far.
                    if (super.storeUnknownField(input, tag)) {
                        break;
                    }
                    return this;
            }
        }
    }

    /**
     * Fields are written in ascending field-number order, matching the size computation, with
     * unknown fields and extensions last.
     */
    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.min != null) {
            output.writeFloat(1, this.min.floatValue());
        }
        if (this.max != null) {
            output.writeFloat(2, this.max.floatValue());
        }
        if (this.mean != null) {
            output.writeFloat(3, this.mean.floatValue());
        }
        if (this.median != null) {
            output.writeFloat(4, this.median.floatValue());
        }
        if (this.stdDev != null) {
            output.writeFloat(5, this.stdDev.floatValue());
        }
        if (this.variance != null) {
            output.writeFloat(6, this.variance.floatValue());
        }
        if (this.sum != null) {
            output.writeFloat(7, this.sum.floatValue());
        }
        super.writeTo(output);
    }

    @Override
    public final SensorFloats clone() {
        return copy();
    }

    /**
     * super.clone copies the Float references, and Float objects are immutable, so no field needs
     * a further copy.
     */
    public final SensorFloats copy() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}

package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
* An IntegerPair is a pair of integers.
*/
public final class IntegerPair extends com.google.protobuf.nano.ExtendableMessageNano<IntegerPair> implements Cloneable {

    /**
     * One zero-length array is shared by every caller. Because it has no elements, sharing it
     * cannot leak changes.
     */
    private static volatile IntegerPair[] emptyCache;

    /**
     * Null means "not set". A set value of 0 is still written, because only null is skipped.
     */
    private Integer minValue = null;
    private Integer maxValue = null;

    /**
    * Returns a shared empty IntegerPair array, created lazily.
    */
    public static IntegerPair[] emptyArray() {
        // Double-checked creation under the shared library lock. The volatile field makes the
        // unlocked read see the finished array.
        if (emptyCache == null) {
            synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                if (emptyCache == null) {
                    emptyCache = new IntegerPair[0];
                }
            }
        }
        return emptyCache;
    }

    /**
    * Default constructor for the IntegerPair message class.
    */
    public IntegerPair() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
    * Returns the size in bytes required to store this message.  This will walk the message
    * hierarchy and sum the sizes of all of the message's member variables.
    *
    * @return  The size in bytes of the message when it's serialized.
    */
    @Override
    protected final int computeSerializedSize() {
        int calculatedSize = super.computeSerializedSize();

        if (this.minValue != null) {
            // Both values are sized as plain varints under fields 1 and 2. These must agree with
            // the write calls below.
            calculatedSize += CodedOutputByteBufferNano.computeInt32Size(1, this.minValue);
        }

        if (this.maxValue != null) {
            calculatedSize += CodedOutputByteBufferNano.computeInt32Size(2, this.maxValue);
        }
        return calculatedSize;
    }

    /**
    * Returns a copy of the IntegerPair instance.
    *
    * @return  A copy of the IntegerPair instance.
    */
    public IntegerPair copy() {
        IntegerPair cloned;

        try {
            // Two boxed Integers are the only state. They are immutable, so the base copy
            // suffices.
            cloned = super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return cloned;
    }

    /**
    * Returns a copy of the IntegerPair instance.
    *
    * @return  A copy of the IntegerPair instance.
    */
    @Override
    public IntegerPair clone() {
        return copy();
    }

    /**
    * Merge the supplied byte input stream into this IntegerPair instance.
    *
    * @param {input}  The byte stream to deserialize into this IntegerPair.
    *
    * @return  The merged IntegerPair.
    */
    @Override
    public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // Tags 8 and 16 are fields 1 and 2 with varint wire type. Anything else goes to the
            // base class or stops parsing.
            int tag = input.readTag();

            if (tag == 0) {
                return this;
            }

            switch (tag) {
                // If the tag is unexpected, either continue, or return this instance if
                // tag == 0.
                default:
                    if (super.storeUnknownField(input, tag)) {
                        continue;
                    }
                case 0:
                    return this;
                // Read the tag and the field value for tag 8 and store that
                // in minValue.
                case 8:
                    // A repeated tag overwrites the earlier value. No check keeps the minimum at
                    // or below the maximum.
                    this.minValue = input.readInt32();
                    break;
                // Read the tag and the field value for tag 16 and store that
                // in maxValue.
                case 16:
                    this.maxValue = input.readInt32();
                    break;
            }
        }
    }

    /**
    * Serialize the contents of this IntegerPair message to the supplied byte stream.
    *
    * @param {output}  The byte stream to write the data to.
    */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        // Fields are written in number order, with unknown data from the base class appended last.
        if (this.minValue != null) {
            output.writeInt32(1, this.minValue);
        }

        if (this.maxValue != null) {
            output.writeInt32(2, this.maxValue);
        }
        super.writeTo(output);
    }
}

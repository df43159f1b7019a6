package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
* A Metrics message contains one long and four integer fields.
*/
public final class Metrics extends com.google.protobuf.nano.ExtendableMessageNano<Metrics> implements Cloneable {

    /**
     * The long uses the same 64-bit varint helper, d for size and b for writing, as ClientEvent's
     * timestamp. The four Integers use the 32-bit helpers.
     */
    private Long timestampNanos = null;
    private Integer count = null;
    private Integer width = null;
    private Integer kind = null;
    private Integer duration = null;

    /**
    * Default constructor for the Metrics
    * message class.
    */
    public Metrics() {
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
        // Each field that is present adds its tag plus its varint. The sum must match what the
        // write method emits.
        int calculatedSize = super.computeSerializedSize();

        if (this.timestampNanos != null) {
            calculatedSize += CodedOutputByteBufferNano.computeInt64Size(1, this.timestampNanos);
        }

        if (this.count != null) {
            calculatedSize += CodedOutputByteBufferNano.computeInt32Size(2, this.count);
        }

        if (this.width != null) {
            calculatedSize += CodedOutputByteBufferNano.computeInt32Size(3, this.width);
        }

        if (this.kind != null) {
            calculatedSize += CodedOutputByteBufferNano.computeInt32Size(4, this.kind);
        }

        if (this.duration != null) {
            calculatedSize += CodedOutputByteBufferNano.computeInt32Size(5, this.duration);
        }
        return calculatedSize;
    }

    /**
    * Returns a copy of the Metrics instance.
    *
    * @return  A copy of the Metrics instance.
    */
    public Metrics copy() {
        Metrics cloned;

        try {
            // Only immutable boxed numbers are held, so the base copy is a complete copy.
            cloned = super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return cloned;
    }

    /**
    * Returns a copy of the Metrics instance.
    *
    * @return  A copy of the Metrics instance.
    */
    @Override
    public Metrics clone() {
        return copy();
    }

    /**
    * Merge the supplied byte input stream into this Metrics instance.
    *
    * @param {input}  The byte stream to deserialize into this Metrics.
    *
    * @return  The merged Metrics.
    */
    @Override
    public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // Tags 8, 16, 24, 32 and 40 are fields 1 to 5 with varint wire type.
            int tag = input.readTag();

            if (tag == 0) {
                return this;
            }

            int cachePos;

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
                // in timestampNanos.
                case 8:
                    // A repeated tag replaces the earlier value. Scalars never merge.
                    this.timestampNanos = input.readInt64();
                    break;
                // Read the tag and the field value for tag 16 and store that
                // in count.
                case 16:
                    this.count = input.readInt32();
                    break;
                // Read the tag and the field value for tag 24 and store that
                // in width.
                case 24:
                    this.width = input.readInt32();
                    break;
                // Read the tag and the field value for tag 32 and store that
                // in kind. Values outside 0..4 are kept as unknown field data.
                case 32:
                    // The position is remembered before reading, so that an out-of-range value can
                    // be rewound and kept as unknown data.
                    cachePos = input.getPosition();
                    int value = input.readInt32();
                    // Only 0 to 4 are stored in kind. For example, a value of 7 leaves kind
                    // unchanged and is kept only as unknown field bytes.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            this.kind = value;
                            break;
                        default:
                            // Rewinds to the value and hands the tag to the unknown-field handler,
                            // so the bytes survive a later write.
                            input.rewindToPosition(cachePos);
                            storeUnknownField(input, tag);
                    }
                    break;
                // Read the tag and the field value for tag 40 and store that
                // in duration.
                case 40:
                    this.duration = input.readInt32();
                    break;
            }
        }
    }

    /**
    * Serialize the contents of this Metrics message to the supplied byte stream.
    *
    * @param {output}  The byte stream to write the data to.
    */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        // The write order and field numbers mirror the size method. Unknown fields are appended
        // last.
        if (this.timestampNanos != null) {
            output.writeInt64(1, this.timestampNanos);
        }

        if (this.count != null) {
            output.writeInt32(2, this.count);
        }

        if (this.width != null) {
            output.writeInt32(3, this.width);
        }

        if (this.kind != null) {
            output.writeInt32(4, this.kind);
        }

        if (this.duration != null) {
            output.writeInt32(5, this.duration);
        }
        super.writeTo(output);
    }
}

package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
* A ResponseBundle contains three nested messages.
*/
public final class ResponseBundle extends com.google.protobuf.nano.ExtendableMessageNano<ResponseBundle> implements Cloneable {

    /**
     * Three nested messages in fields 1 to 3. Each is null until set or parsed.
     */
    private AppInfo2 primary = null;
    private EventMessage secondary = null;
    private RangeMessage tertiary = null;

    /**
    * Default constructor for the ResponseBundle message class.
    */
    public ResponseBundle() {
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
        // Each nested message adds its tag, a length prefix and its own serialized size.
        int calculatedSize = super.computeSerializedSize();

        if (this.primary != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(1, this.primary);
        }

        if (this.secondary != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(2, this.secondary);
        }

        if (this.tertiary != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(3, this.tertiary);
        }
        return calculatedSize;
    }

    /**
    * Returns a copy of the ResponseBundle instance.
    *
    * @return  A copy of the ResponseBundle instance.
    */
    public ResponseBundle copy() {
        ResponseBundle cloned;

        try {
            // The base copy shares the nested messages. Each one is replaced by its own copy
            // below, so the original and the copy can be changed independently.
            cloned = super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        if (this.primary != null) {
            cloned.primary = this.primary.copy();
        }

        if (this.secondary != null) {
            cloned.secondary = this.secondary.copy();
        }

        if (this.tertiary != null) {
            cloned.tertiary = this.tertiary.copy();
        }
        return cloned;
    }

    /**
    * Returns a copy of the ResponseBundle instance.
    *
    * @return  A copy of the ResponseBundle instance.
    */
    @Override
    public ResponseBundle clone() {
        return copy();
    }

    /**
    * Merge the supplied byte input stream into this ResponseBundle instance.
    *
    * @param {input}  The byte stream to deserialize into this ResponseBundle.
    *
    * @return  The merged ResponseBundle.
    */
    @Override
    public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // Tags 10, 18 and 26 are fields 1, 2 and 3, all length-delimited. Other tags go to the
            // base class.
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
                // Read the tag and the field value for tag 10 and store that
                // in primary.
                case 10:
                    // An existing sub-message is kept and merged into, so a tag that occurs twice
                    // combines both payloads.
                    if (this.primary == null) {
                        this.primary = new AppInfo2();
                    }
                    input.readMessage(this.primary);
                    break;
                // Read the tag and the field value for tag 18 and store that
                // in secondary.
                case 18:
                    if (this.secondary == null) {
                        this.secondary = new EventMessage();
                    }
                    input.readMessage(this.secondary);
                    break;
                // Read the tag and the field value for tag 26 and store that
                // in tertiary.
                case 26:
                    if (this.tertiary == null) {
                        this.tertiary = new RangeMessage();
                    }
                    input.readMessage(this.tertiary);
                    break;
            }
        }
    }

    /**
    * Serialize the contents of this ResponseBundle message to the supplied byte stream.
    *
    * @param {output}  The byte stream to write the data to.
    */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        // Written in field order. Unknown fields kept by the base class are written after the
        // three known ones.
        if (this.primary != null) {
            output.writeMessage(1, this.primary);
        }

        if (this.secondary != null) {
            output.writeMessage(2, this.secondary);
        }

        if (this.tertiary != null) {
            output.writeMessage(3, this.tertiary);
        }
        super.writeTo(output);
    }
}

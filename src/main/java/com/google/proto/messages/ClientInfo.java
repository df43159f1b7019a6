package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
* A ClientInfo contains a label string and a string value.
*/
public final class ClientInfo extends com.google.protobuf.nano.ExtendableMessageNano<ClientInfo> implements Cloneable {

    /**
     * Both strings start as null, and null means the field is absent on the wire.
     */
    private String label = null;
    private String detail = null;

    /**
    * Default constructor for the ClientInfo
    * message class.
    */
    public ClientInfo() {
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
        // The size must match the write method. Field 1 holds the label and field 2 the detail.
        int calculatedSize = super.computeSerializedSize();

        if (this.label != null) {
            calculatedSize += CodedOutputByteBufferNano.computeStringSize(1, this.label);
        }

        if (this.detail != null) {
            calculatedSize += CodedOutputByteBufferNano.computeStringSize(2, this.detail);
        }
        return calculatedSize;
    }

    /**
    * Returns a copy of the ClientInfo instance.
    *
    * @return  A copy of the ClientInfo instance.
    */
    public ClientInfo copy() {
        ClientInfo cloned;

        try {
            // Only immutable strings are held, so the base copy alone gives a copy independent of
            // this instance.
            cloned = super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return cloned;
    }

    /**
    * Returns a copy of the ClientInfo instance.
    *
    * @return  A copy of the ClientInfo instance.
    */
    @Override
    public ClientInfo clone() {
        return copy();
    }

    /**
    * Merge the supplied byte input stream into this ClientInfo instance.
    *
    * @param {input}  The byte stream to deserialize into this ClientInfo.
    *
    * @return  The merged ClientInfo.
    */
    @Override
    public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // Parsing stops at tag 0, or at an unknown tag the base class declines.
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
                // in label.
                case 10:
                    // Tag 10 is field 1 with wire type 2, and tag 18 is field 2 with wire type 2.
                    // A later occurrence overwrites an earlier one.
                    this.label = input.readString();
                    break;
                // Read the tag and the field value for tag 18 and store that
                // in detail.
                case 18:
                    this.detail = input.readString();
                    break;
            }
        }
    }

    /**
    * Serialize the contents of this ClientInfo message to the supplied byte stream.
    *
    * @param {output}  The byte stream to write the data to.
    */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        // Null fields are skipped, and unknown fields from the base class follow the two known
        // ones.
        if (this.label != null) {
            output.writeString(1, this.label);
        }

        if (this.detail != null) {
            output.writeString(2, this.detail);
        }
        super.writeTo(output);
    }
}

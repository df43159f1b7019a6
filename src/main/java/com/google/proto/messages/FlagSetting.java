package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
* A FlagSetting contains a PairMessage and a boolean value.
*/
public final class FlagSetting extends com.google.protobuf.nano.ExtendableMessageNano<FlagSetting> implements Cloneable {

    /**
     * Field 1 is a nested message and field 2 is a boolean. Both are null when absent.
     */
    private PairMessage payload = null;
    private Boolean enabled = null;

    /**
    * Default constructor for the FlagSetting
    * message class.
    */
    public FlagSetting() {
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

        if (this.payload != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(1, this.payload);
        }

        if (this.enabled != null) {
            // A boolean that is present is sized as a one-byte varint plus its tag. False is still
            // written, because only null is skipped.
            calculatedSize += CodedOutputByteBufferNano.computeBoolSize(2, this.enabled);
        }
        return calculatedSize;
    }

    /**
    * Returns a copy of the FlagSetting instance.
    *
    * @return  A copy of the FlagSetting instance.
    */
    public FlagSetting copy() {
        FlagSetting cloned;

        try {
            // The base copy shares payload. Payload is replaced by its own copy below, while the
            // immutable Boolean can be shared.
            cloned = super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        if (this.payload != null) {
            cloned.payload = this.payload.copy();
        }
        return cloned;
    }

    /**
    * Returns a copy of the FlagSetting instance.
    *
    * @return  A copy of the FlagSetting instance.
    */
    @Override
    public FlagSetting clone() {
        return copy();
    }

    /**
    * Merge the supplied byte input stream into this FlagSetting instance.
    *
    * @param {input}  The byte stream to deserialize into this FlagSetting.
    *
    * @return  The merged FlagSetting.
    */
    @Override
    public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // Tag 10 is field 1, length-delimited, and tag 16 is field 2, a varint. Other tags go
            // to the base class.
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
                // in payload.
                case 10:
                    // An existing payload is merged into rather than replaced when the tag occurs
                    // more than once.
                    if (this.payload == null) {
                        this.payload = new PairMessage();
                    }
                    input.readMessage(this.payload);
                    break;
                // Read the tag and the field value for tag 16 and store that
                // in enabled.
                case 16:
                    this.enabled = input.readBool();
                    break;
            }
        }
    }

    /**
    * Serialize the contents of this FlagSetting message to the supplied byte stream.
    *
    * @param {output}  The byte stream to write the data to.
    */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (this.payload != null) {
            output.writeMessage(1, this.payload);
        }

        if (this.enabled != null) {
            // The Boolean is unboxed for writing. This is reached only after the null check above.
            output.writeBool(2, this.enabled.booleanValue());
        }
        super.writeTo(output);
    }
}

package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
* A KeyValue contains a key/value string pair.
*/
public final class KeyValue extends com.google.protobuf.nano.ExtendableMessageNano<KeyValue> implements Cloneable {

    /**
     * Shared by every caller. A zero-length array cannot be changed, so one instance serves all.
     */
    private static volatile KeyValue[] emptyCache;

    private String key = null;
    private String value = null;

    /**
    * Returns a shared empty KeyValue array, created lazily.
    */
    public static KeyValue[] emptyArray() {
        // The check is repeated inside the lock so that two threads racing here create only one
        // array. The field is volatile so that the unlocked first read sees a fully published
        // array.
        if (emptyCache == null) {
            // The lock is a shared object from the base library, not this class, so every message
            // type's empty array is created under the same lock.
            synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                if (emptyCache == null) {
                    emptyCache = new KeyValue[0];
                }
            }
        }
        return emptyCache;
    }

    /**
    * Default constructor for the KeyValue
    * message class.
    */
    public KeyValue() {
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
        // Each string that is present adds its tag plus its length-prefixed encoding. A null key
        // or value adds nothing.
        int calculatedSize = super.computeSerializedSize();

        if (this.key != null) {
            calculatedSize += CodedOutputByteBufferNano.computeStringSize(1, this.key);
        }

        if (this.value != null) {
            calculatedSize += CodedOutputByteBufferNano.computeStringSize(2, this.value);
        }
        return calculatedSize;
    }

    /**
    * Returns a copy of the KeyValue instance.
    *
    * @return  A copy of the KeyValue instance.
    */
    public KeyValue copy() {
        KeyValue cloned;

        try {
            // No nested messages exist here. The two Strings are immutable and can be shared
            // between original and copy.
            cloned = super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return cloned;
    }

    /**
    * Returns a copy of the KeyValue instance.
    *
    * @return  A copy of the KeyValue instance.
    */
    @Override
    public KeyValue clone() {
        return copy();
    }

    /**
    * Merge the supplied byte input stream into this KeyValue instance.
    *
    * @param {input}  The byte stream to deserialize into this KeyValue.
    *
    * @return  The merged KeyValue.
    */
    @Override
    public com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // Unknown tags go to the base class. A tag the base cannot handle ends parsing through
            // the fall-through into case 0.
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
                // in key.
                case 10:
                    // Tag 10 is field 1 with wire type 2, which is length-delimited. A repeated
                    // key tag replaces the earlier key.
                    this.key = input.readString();
                    break;
                // Read the tag and the field value for tag 18 and store that
                // in value.
                case 18:
                    this.value = input.readString();
                    break;
            }
        }
    }

    /**
    * Serialize the contents of this KeyValue message to the supplied byte stream.
    *
    * @param {output}  The byte stream to write the data to.
    */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        // Each string is written only when present, using the same field numbers as the size
        // method.
        if (this.key != null) {
            output.writeString(1, this.key);
        }

        if (this.value != null) {
            output.writeString(2, this.value);
        }
        super.writeTo(output);
    }
}

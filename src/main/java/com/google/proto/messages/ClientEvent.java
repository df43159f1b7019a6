package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
* A ClientEvent message made of nested messages and a few scalar fields.
*/
public final
class ClientEvent extends com.google.protobuf.nano.ExtendableMessageNano<ClientEvent> implements Cloneable {
    /**
     * Every field starts as null, meaning "not set". The size, copy and write methods skip null
     * fields, so an unset field is never put on the wire.
     */
    private ClientInfo clientInfo = null;
    private KeyValue2 session = null;
    private Long timestampMs = null;
    /**
     * This starts as the shared empty array rather than null. The size, write and copy loops
     * handle both null and zero length, and treat them the same way.
     */
    private KeyValue2[] events = KeyValue2.emptyArray();
    private Envelope2 deviceInfo = null;
    private AdDescriptor networkInfo = null;
    private String operatorName = null;
    private Integer connectionType = null;
    private Shape appInfo = null;
    private AdWrapper osInfo = null;
    private Report locationInfo = null;
    private Container2 connectionInfo = null;
    private Request2 screenInfo = null;
    private Envelope3 batteryInfo = null;
    private EventKind sensorInfo = null;
    private ListMessage audioInfo = null;
    private AdLabels videoInfo = null;
    private EventInfo storageInfo = null;
    private PairMessage2 displayInfo = null;
    private AdTarget cameraInfo = null;
    private Container sdkInfo = null;
    private AdFlags accountInfo = null;
    private ItemList2 permissions = null;
    private ResponseBundle responseBundle = null;
    public AdPayload extension = null;
    private ItemList experiment = null;

    /**
    * Default constructor for the ClientEvent
    * message class.
    */
    public ClientEvent() {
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
        // The base class size comes first. Each field present adds the size of its tag plus its
        // encoded value.
        int calculatedSize = super.computeSerializedSize();

        if (this.clientInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(1, this.clientInfo);
        }

        if (this.session != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(2, this.session);
        }

        if (this.timestampMs != null) {
            // The field number here must match the one passed to output.b in the write method.
            // Otherwise the computed size and the written bytes disagree.
            calculatedSize += CodedOutputByteBufferNano.computeInt64Size(3, this.timestampMs);
        }

        // Null slots in the array are skipped. They add no bytes and are not written, so the size
        // stays equal to what the write method emits.
        if (this.events != null && this.events.length > 0) {
            for (int i = 0; i < this.events.length; i++) {
                KeyValue2 element = this.events[i];
                if (element != null) {
                    // Each element is counted as its own field-4 entry. A repeated message is
                    // written once per element, not as one packed block.
                    calculatedSize += CodedOutputByteBufferNano.computeMessageSize(4, element);
                }
            }
        }

        if (this.deviceInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(5, this.deviceInfo);
        }

        if (this.networkInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(6, this.networkInfo);
        }

        if (this.operatorName != null) {
            calculatedSize += CodedOutputByteBufferNano.computeStringSize(7, this.operatorName);
        }

        if (this.connectionType != null) {
            // The stored connection type is encoded as a plain varint under field 8. Parsing reads
            // it back with tag 64, which is field 8 shifted left by three with wire type 0.
            calculatedSize += CodedOutputByteBufferNano.computeInt32Size(8, this.connectionType);
        }

        if (this.appInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(9, this.appInfo);
        }

        if (this.osInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(10, this.osInfo);
        }

        if (this.locationInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(11, this.locationInfo);
        }

        if (this.connectionInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(12, this.connectionInfo);
        }

        if (this.screenInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(13, this.screenInfo);
        }

        if (this.batteryInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(14, this.batteryInfo);
        }

        if (this.sensorInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(15, this.sensorInfo);
        }

        if (this.audioInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(16, this.audioInfo);
        }

        if (this.videoInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(17, this.videoInfo);
        }

        if (this.storageInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(18, this.storageInfo);
        }

        if (this.displayInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(19, this.displayInfo);
        }

        if (this.cameraInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(20, this.cameraInfo);
        }

        if (this.sdkInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(21, this.sdkInfo);
        }

        if (this.accountInfo != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(22, this.accountInfo);
        }

        if (this.permissions != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(23, this.permissions);
        }

        if (this.responseBundle != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(24, this.responseBundle);
        }

        if (this.extension != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(25, this.extension);
        }

        if (this.experiment != null) {
            calculatedSize += CodedOutputByteBufferNano.computeMessageSize(26, this.experiment);
        }
        // The result must equal the number of bytes the write method emits for the same field
        // values. Any field added to one method needs the same number and null check in the other.
        return calculatedSize;
    }

    /**
    * Returns a copy of the ClientEvent instance.
    *
    * @return  A copy of the ClientEvent instance.
    */
    private ClientEvent copy() {
        // Builds a deep copy. The base copy is made first, then every nested message is replaced
        // by its own copy, so the new instance shares no mutable sub-message with this one.
        ClientEvent outboundMsg;

        try {
            // The Long, String and Integer fields are not copied again below. They hold whatever
            // the base copy gave them, and Java boxes and strings are immutable.
            outboundMsg = super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this exception is not expected. If it does
            // happen, it is turned into an unchecked error rather than declared.
            throw new AssertionError(e);
        }

        // Copy all of the attributes for this message where the values are not null.

        if (this.clientInfo != null) {
            outboundMsg.clientInfo = this.clientInfo.copy();
        }

        if (this.session != null) {
            outboundMsg.session = this.session.copy();
        }

        if (this.events != null && this.events.length > 0) {
            // A fresh array is allocated so that changing the copy's array does not change this
            // one. Null slots stay null in the new array.
            outboundMsg.events = new KeyValue2[this.events.length];
            for (int i = 0; i < this.events.length; i++) {
                if (this.events[i] != null) {
                    outboundMsg.events[i] = this.events[i].copy();
                }
            }
        }

        if (this.deviceInfo != null) {
            outboundMsg.deviceInfo = this.deviceInfo.copy();
        }

        if (this.networkInfo != null) {
            outboundMsg.networkInfo = this.networkInfo.copy();
        }

        if (this.appInfo != null) {
            outboundMsg.appInfo = this.appInfo.copy();
        }

        if (this.osInfo != null) {
            outboundMsg.osInfo = this.osInfo.copy();
        }

        if (this.locationInfo != null) {
            outboundMsg.locationInfo = this.locationInfo.copy();
        }

        if (this.connectionInfo != null) {
            outboundMsg.connectionInfo = this.connectionInfo.copy();
        }

        if (this.screenInfo != null) {
            outboundMsg.screenInfo = this.screenInfo.copy();
        }

        if (this.batteryInfo != null) {
            outboundMsg.batteryInfo = this.batteryInfo.deepCopy();
        }

        if (this.sensorInfo != null) {
            outboundMsg.sensorInfo = this.sensorInfo.copy();
        }

        if (this.audioInfo != null) {
            outboundMsg.audioInfo = this.audioInfo.copy();
        }

        if (this.videoInfo != null) {
            outboundMsg.videoInfo = this.videoInfo.copy();
        }

        if (this.storageInfo != null) {
            outboundMsg.storageInfo = this.storageInfo.copy();
        }

        if (this.displayInfo != null) {
            outboundMsg.displayInfo = this.displayInfo.copy();
        }

        if (this.cameraInfo != null) {
            outboundMsg.cameraInfo = this.cameraInfo.copy();
        }

        if (this.sdkInfo != null) {
            outboundMsg.sdkInfo = this.sdkInfo.copy();
        }

        if (this.accountInfo != null) {
            outboundMsg.accountInfo = this.accountInfo.copy();
        }

        if (this.permissions != null) {
            outboundMsg.permissions = this.permissions.copy();
        }

        if (this.responseBundle != null) {
            outboundMsg.responseBundle = this.responseBundle.copy();
        }

        if (this.extension != null) {
            outboundMsg.extension = this.extension.copy();
        }

        if (this.experiment != null) {
            outboundMsg.experiment = this.experiment.copy();
        }

        return outboundMsg;
    }

    /**
    * Returns a copy of the ClientEvent instance.
    *
    * @return  A copy of the ClientEvent instance.
    */
    @Override
    public final ClientEvent clone() {
        return copy();
    }

    /**
    * Merge the supplied byte input stream into this ClientEvent instance.
    *
    * @param {input}  The byte stream to deserialize into this ClientEvent.
    *
    * @return  The merged ClientEvent.
    */
    @Override
    public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
        // Reads tags until the stream reports 0, which marks the end of input. Fields already set
        // are merged into, not reset, so parsing twice accumulates.
        while (true) {
            int tag = input.readTag();

            // A tag of 0 means the input is exhausted, so parsing stops and this instance is
            // returned.
            if (tag == 0) {
                return this;
            }

            int cachePos;

            switch (tag) {
                // If the tag is unexpected, either continue, or return this instance if
                // tag == 0.
                default:
                    // An unknown tag is handed to the base class. If it can handle the tag,
                    // reading continues. If not, control falls through into case 0 and parsing
                    // stops.
                    if (super.storeUnknownField(input, tag)) {
                        continue;
                    }
                case 0:
                    return this;
                //
                // Read the tag and the field value for tag 10 and store that
                // in clientInfo.
                //
                case 10:
                    // An existing sub-message is reused so that repeated occurrences of the tag
                    // merge into it instead of replacing it. Every nested-message case below
                    // follows the same rule.
                    if (this.clientInfo == null) {
                        this.clientInfo = new ClientInfo();
                    }
                    input.readMessage(this.clientInfo);
                    break;
                //
                // Read the tag and the field value for tag 18 and store that
                // in session.
                //
                case 18:
                    if (this.session == null) {
                        this.session = new KeyValue2();
                    }
                    input.readMessage(this.session);
                    break;
                //
                // Read the tag and the field value for tag 24 and store that
                // in timestampMs.
                //
                case 24:
                    this.timestampMs = input.readInt64();
                    break;
                //
                // Read the tag and the field value for tag 34 and store that
                // in events.
                //
                case 34:
                    // The count of consecutive field-4 entries starts at the current one. New
                    // elements are appended after the ones already held.
                    int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                    // The array may be null or empty here. Either way the new elements start at
                    // index 0.
                    int i = this.events == null ? 0 : this.events.length;
                    KeyValue2[] newArray = new KeyValue2[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.events, 0, newArray, 0, i);
                    }
                    // Every element but the last is followed by a read of the next tag, which is
                    // expected to repeat 34. The last element is read without consuming the
                    // following tag, so the outer loop sees it.
                    while (i < newArray.length - 1) {
                        newArray[i] = new KeyValue2();
                        input.readMessage(newArray[i]);
                        input.readTag();
                        i++;
                    }
                    // The final element is filled after the loop. For example, with 2 existing
                    // elements and a run of 3, the new array has length 5: indexes 2 and 3 are
                    // filled in the loop, and index 4 is filled here.
                    newArray[i] = new KeyValue2();
                    input.readMessage(newArray[i]);
                    this.events = newArray;
                    break;
                //
                // Read the tag and the field value for tag 42 and store that
                // in deviceInfo.
                //
                case 42:
                    if (this.deviceInfo == null) {
                        this.deviceInfo = new Envelope2();
                    }
                    input.readMessage(this.deviceInfo);
                    break;
                //
                // Read the tag and the field value for tag 50 and store that
                // in networkInfo.
                //
                case 50:
                    if (this.networkInfo == null) {
                        this.networkInfo = new AdDescriptor();
                    }
                    input.readMessage(this.networkInfo);
                    break;
                //
                // Read the tag and the field value for tag 58 and store that
                // in operatorName.
                //
                case 58:
                    // A repeated occurrence of a scalar tag overwrites the earlier value. Only
                    // message fields merge.
                    this.operatorName = input.readString();
                    break;
                //
                // Read the tag and the field value for tag 64 and store that
                // in connectionType. Values outside the known set are kept as
                // unknown field data.
                //
                case 64:
                    // The position before the value is remembered so that an unrecognised value
                    // can be re-read as unknown field data.
                    cachePos = input.getPosition();
                    int value = input.readInt32();
                    // Only the listed numbers are accepted. For any other number the field keeps
                    // its earlier value, or stays null.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 11:
                        case 21:
                            this.connectionType = value;
                            break;
                        default:
                            // Rewinds to the start of the value and passes the tag to the
                            // unknown-field handler, so the raw value is kept rather than dropped.
                            input.rewindToPosition(cachePos);
                            storeUnknownField(input, tag);
                    }
                    break;
                //
                // Read the tag and the field value for tag 74 and store that
                // in appInfo.
                //
                case 74:
                    if (this.appInfo == null) {
                        this.appInfo = new Shape();
                    }
                    input.readMessage(this.appInfo);
                    break;
                //
                // Read the tag and the field value for tag 82 and store that
                // in osInfo.
                //
                case 82:
                    if (this.osInfo == null) {
                        this.osInfo = new AdWrapper();
                    }
                    input.readMessage(this.osInfo);
                    break;
                //
                // Read the tag and the field value for tag 90 and store that
                // in locationInfo.
                //
                case 90:
                    if (this.locationInfo == null) {
                        this.locationInfo = new Report();
                    }
                    input.readMessage(this.locationInfo);
                    break;
                //
                // Read the tag and the field value for tag 98 and store that
                // in connectionInfo.
                //
                case 98:
                    if (this.connectionInfo == null) {
                        this.connectionInfo = new Container2();
                    }
                    input.readMessage(this.connectionInfo);
                    break;
                //
                // Read the tag and the field value for tag 106 and store that
                // in screenInfo.
                //
                case 106:
                    if (this.screenInfo == null) {
                        this.screenInfo = new Request2();
                    }
                    input.readMessage(this.screenInfo);
                    break;
                //
                // Read the tag and the field value for tag 114 and store that
                // in batteryInfo.
                //
                case 114:
                    if (this.batteryInfo == null) {
                        this.batteryInfo = new Envelope3();
                    }
                    input.readMessage(this.batteryInfo);
                    break;
                //
                // Read the tag and the field value for tag 122 and store that
                // in sensorInfo.
                //
                case 122:
                    if (this.sensorInfo == null) {
                        this.sensorInfo = new EventKind();
                    }
                    input.readMessage(this.sensorInfo);
                    break;
                //
                // Read the tag and the field value for tag 130 and store that
                // in audioInfo.
                //
                case 130:
                    if (this.audioInfo == null) {
                        this.audioInfo = new ListMessage();
                    }
                    input.readMessage(this.audioInfo);
                    break;
                //
                // Read the tag and the field value for tag 138 and store that
                // in videoInfo.
                //
                case 138:
                    if (this.videoInfo == null) {
                        this.videoInfo = new AdLabels();
                    }
                    input.readMessage(this.videoInfo);
                    break;
                //
                // Read the tag and the field value for tag 146 and store that
                // in storageInfo.
                //
                case 146:
                    if (this.storageInfo == null) {
                        this.storageInfo = new EventInfo();
                    }
                    input.readMessage(this.storageInfo);
                    break;
                //
                // Read the tag and the field value for tag 154 and store that
                // in displayInfo.
                //
                case 154:
                    if (this.displayInfo == null) {
                        this.displayInfo = new PairMessage2();
                    }
                    input.readMessage(this.displayInfo);
                    break;
                //
                // Read the tag and the field value for tag 162 and store that
                // in cameraInfo.
                //
                case 162:
                    if (this.cameraInfo == null) {
                        this.cameraInfo = new AdTarget();
                    }
                    input.readMessage(this.cameraInfo);
                    break;
                //
                // Read the tag and the field value for tag 170 and store that
                // in sdkInfo.
                //
                case 170:
                    if (this.sdkInfo == null) {
                        this.sdkInfo = new Container();
                    }
                    input.readMessage(this.sdkInfo);
                    break;
                //
                // Read the tag and the field value for tag 178 and store that
                // in accountInfo.
                //
                case 178:
                    if (this.accountInfo == null) {
                        this.accountInfo = new AdFlags();
                    }
                    input.readMessage(this.accountInfo);
                    break;
                //
                // Read the tag and the field value for tag 186 and store that
                // in permissions.
                //
                case 186:
                    if (this.permissions == null) {
                        this.permissions = new ItemList2();
                    }
                    input.readMessage(this.permissions);
                    break;
                //
                // Read the tag and the field value for tag 194 and store that
                // in responseBundle.
                //
                case 194:
                    if (this.responseBundle == null) {
                        this.responseBundle = new ResponseBundle();
                    }
                    input.readMessage(this.responseBundle);
                    break;
                //
                // Read the tag and the field value for tag 202 and store that
                // in extension.
                //
                case 202:
                    if (this.extension == null) {
                        this.extension = new AdPayload();
                    }
                    input.readMessage(this.extension);
                    break;
                //
                // Read the tag and the field value for tag 210 and store that
                // in experiment.
                //
                case 210:
                    if (this.experiment == null) {
                        this.experiment = new ItemList();
                    }
                    input.readMessage(this.experiment);
                    break;
            }
        }
    }

    /**
    * Serialize the contents of this ClientEvent message to the supplied byte stream.
    *
    * @param {output}  The byte stream to write the data to.
    */
    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        // Fields are written in ascending field-number order, matching the order used by the size
        // method.
        if (this.clientInfo != null) {
            output.writeMessage(1, this.clientInfo);
        }

        if (this.session != null) {
            output.writeMessage(2, this.session);
        }

        if (this.timestampMs != null) {
            output.writeInt64(3, this.timestampMs);
        }

        if (this.events != null && this.events.length > 0) {
            for (int i = 0; i < this.events.length; i++) {
                KeyValue2 element = this.events[i];
                if (element != null) {
                    output.writeMessage(4, element);
                }
            }
        }

        if (this.deviceInfo != null) {
            output.writeMessage(5, this.deviceInfo);
        }

        if (this.networkInfo != null) {
            output.writeMessage(6, this.networkInfo);
        }

        if (this.operatorName != null) {
            output.writeString(7, this.operatorName);
        }

        if (this.connectionType != null) {
            output.writeInt32(8, this.connectionType);
        }

        if (this.appInfo != null) {
            output.writeMessage(9, this.appInfo);
        }

        if (this.osInfo != null) {
            output.writeMessage(10, this.osInfo);
        }

        if (this.locationInfo != null) {
            output.writeMessage(11, this.locationInfo);
        }

        if (this.connectionInfo != null) {
            output.writeMessage(12, this.connectionInfo);
        }

        if (this.screenInfo != null) {
            output.writeMessage(13, this.screenInfo);
        }

        if (this.batteryInfo != null) {
            output.writeMessage(14, this.batteryInfo);
        }

        if (this.sensorInfo != null) {
            output.writeMessage(15, this.sensorInfo);
        }

        if (this.audioInfo != null) {
            output.writeMessage(16, this.audioInfo);
        }

        if (this.videoInfo != null) {
            output.writeMessage(17, this.videoInfo);
        }

        if (this.storageInfo != null) {
            output.writeMessage(18, this.storageInfo);
        }

        if (this.displayInfo != null) {
            output.writeMessage(19, this.displayInfo);
        }

        if (this.cameraInfo != null) {
            output.writeMessage(20, this.cameraInfo);
        }

        if (this.sdkInfo != null) {
            output.writeMessage(21, this.sdkInfo);
        }

        if (this.accountInfo != null) {
            output.writeMessage(22, this.accountInfo);
        }

        if (this.permissions != null) {
            output.writeMessage(23, this.permissions);
        }

        if (this.responseBundle != null) {
            output.writeMessage(24, this.responseBundle);
        }

        if (this.extension != null) {
            output.writeMessage(25, this.extension);
        }

        if (this.experiment != null) {
            output.writeMessage(26, this.experiment);
        }
        // Unknown fields kept by the base class are written last, after all known fields.
        super.writeTo(output);
    }
}

/*
 * Top-level nano protobuf message holding fourteen optional message-typed fields, two of which are
 * repeated: attributes (field 3) and sections (field 10). mergeFrom dispatches on each wire tag.
 * It creates nested messages lazily and merges into them, and it appends repeated entries in
 * batches. computeSerializedSize and writeTo walk the fields in field-number order 1 to 14 and
 * finish with the base class's retained unknown or extension data. deepCopy replaces each non-null
 * nested message and each non-empty array in the clone with a copy obtained from that element.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class Envelope3 extends ExtendableMessageNano<Envelope3> implements Cloneable {
    private Statistics meta = null;
    private SensorFloats value = null;
    /**
     * Defaults to the shared empty array rather than null, so an unset repeated field has length
     * 0; the null checks below still tolerate null.
     */
    private Attribute2[] attributes = Attribute2.emptyArray();
    private Timestamp timestamp = null;
    private Envelope4 source = null;
    private Label2 label = null;
    private TriStateOptions primary = null;
    /**
     * Same type as primary but carried as field 14, so it is sized and written after extra rather
     * than beside primary.
     */
    private TriStateOptions secondary = null;
    private NamedCounter options = null;
    private LabeledText info = null;
    private Section[] sections = Section.emptyArray();
    private Wrapper wrapper = null;
    private TimestampStats reference = null;
    private ContactInfo extra = null;

    public Envelope3() {
        unknownFieldData = null;
        // A cachedSize of -1 means the size has not been computed yet.
        cachedSize = -1;
    }

    @Override
    protected final int computeSerializedSize() {
        // Starts from the base class's size for unknown fields and extensions, then adds tag,
        // length prefix and body for each present field.
        int serializedSize = super.computeSerializedSize();
        if (this.meta != null) {
            serializedSize += CodedOutputByteBufferNano.computeMessageSize(1, this.meta);
        }
        if (this.value != null) {
            serializedSize += CodedOutputByteBufferNano.computeMessageSize(2, this.value);
        }
        // Each non-null element is a separate field-3 entry; null slots add nothing, matching
        // writeTo.
        if (this.attributes != null && this.attributes.length > 0) {
            for (int i = 0; i < this.attributes.length; i++) {
                Attribute2 el = this.attributes[i];
                if (el != null) {
                    serializedSize += CodedOutputByteBufferNano.computeMessageSize(3, el);
                }
            }
        }
        if (this.timestamp != null) {
            serializedSize += CodedOutputByteBufferNano.computeMessageSize(4, this.timestamp);
        }
        if (this.source != null) {
            serializedSize += CodedOutputByteBufferNano.computeMessageSize(5, this.source);
        }
        if (this.label != null) {
            serializedSize += CodedOutputByteBufferNano.computeMessageSize(6, this.label);
        }
        if (this.primary != null) {
            serializedSize += CodedOutputByteBufferNano.computeMessageSize(7, this.primary);
        }
        if (this.options != null) {
            serializedSize += CodedOutputByteBufferNano.computeMessageSize(8, this.options);
        }
        if (this.info != null) {
            serializedSize += CodedOutputByteBufferNano.computeMessageSize(9, this.info);
        }
        // Field-10 entries are sized per non-null Section, the same way as attributes.
        if (this.sections != null && this.sections.length > 0) {
            for (int i2 = 0; i2 < this.sections.length; i2++) {
                Section el2 = this.sections[i2];
                if (el2 != null) {
                    serializedSize += CodedOutputByteBufferNano.computeMessageSize(10, el2);
                }
            }
        }
        if (this.wrapper != null) {
            serializedSize += CodedOutputByteBufferNano.computeMessageSize(11, this.wrapper);
        }
        if (this.reference != null) {
            serializedSize += CodedOutputByteBufferNano.computeMessageSize(12, this.reference);
        }
        if (this.extra != null) {
            serializedSize += CodedOutputByteBufferNano.computeMessageSize(13, this.extra);
        }
        if (this.secondary != null) {
            return serializedSize + CodedOutputByteBufferNano.computeMessageSize(14, this.secondary);
        }
        return serializedSize;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            // A tag is (field number << 3) | wire type. Every known field here is length-delimited
            // (type 2), so field 1 arrives as 10, field 2 as 18, and so on up to field 14 as 114.
            int tag = input.readTag();
            switch (tag) {
                // A tag of 0 means the input is exhausted.
                case 0:
                    return this;
                case 10:
                    // Nested messages are created on first sight, and later occurrences of the
                    // same tag merge into that instance.
                    if (this.meta == null) {
                        this.meta = new Statistics();
                    }
                    // readMessage reads a length prefix and limits the nested parse to that many
                    // bytes.
                    input.readMessage(this.meta);
                    break;
                case 18:
                    if (this.value == null) {
                        this.value = new SensorFloats();
                    }
                    input.readMessage(this.value);
                    break;
                case 26:
                    // Grow the repeated field by the number of consecutive entries with this tag
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    // Existing entries are kept and new ones are appended. Trace: 2 existing
                    // attributes and 3 consecutive field-3 entries give arrayLength 3, i 2 and a
                    // 5-slot array; slots 2 and 3 are read in the loop, and slot 4 after it.
                    int i = this.attributes == null ? 0 : this.attributes.length;
                    Attribute2[] newArray = new Attribute2[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(this.attributes, 0, newArray, 0, i);
                    }
                    while (i < newArray.length - 1) {
                        // Each slot gets a fresh Attribute2, so appended entries never merge into
                        // earlier ones, unlike the singular fields.
                        newArray[i] = new Attribute2();
                        input.readMessage(newArray[i]);
                        // Consumes the next entry's tag, which the count above guarantees is
                        // another 26. The last element skips this step so the outer loop reads the
                        // following tag itself.
                        input.readTag();
                        i++;
                    }
                    newArray[i] = new Attribute2();
                    input.readMessage(newArray[i]);
                    // The field is reassigned only after every entry is read, so an IOException
                    // partway through leaves the previous array in place.
                    this.attributes = newArray;
                    break;
                case 34:
                    if (this.timestamp == null) {
                        this.timestamp = new Timestamp();
                    }
                    input.readMessage(this.timestamp);
                    break;
                case 42:
                    if (this.source == null) {
                        this.source = new Envelope4();
                    }
                    input.readMessage(this.source);
                    break;
                case 50:
                    if (this.label == null) {
                        this.label = new Label2();
                    }
                    input.readMessage(this.label);
                    break;
                case 58:
                    if (this.primary == null) {
                        this.primary = new TriStateOptions();
                    }
                    input.readMessage(this.primary);
                    break;
                case 66:
                    if (this.options == null) {
                        this.options = new NamedCounter();
                    }
                    input.readMessage(this.options);
                    break;
                case 74:
                    if (this.info == null) {
                        this.info = new LabeledText();
                    }
                    input.readMessage(this.info);
                    break;
                case 82:
                    // Same append scheme as field 3, for sections under tag 82 (field 10).
                    int arrayLength2 = WireFormatNano.getRepeatedFieldArrayLength(input, 82);
                    int i2 = this.sections == null ? 0 : this.sections.length;
                    Section[] newArray2 = new Section[(arrayLength2 + i2)];
                    if (i2 != 0) {
                        System.arraycopy(this.sections, 0, newArray2, 0, i2);
                    }
                    while (i2 < newArray2.length - 1) {
                        newArray2[i2] = new Section();
                        input.readMessage(newArray2[i2]);
                        input.readTag();
                        i2++;
                    }
                    newArray2[i2] = new Section();
                    input.readMessage(newArray2[i2]);
                    this.sections = newArray2;
                    break;
                case 90:
                    if (this.wrapper == null) {
                        this.wrapper = new Wrapper();
                    }
                    input.readMessage(this.wrapper);
                    break;
                case 98:
                    if (this.reference == null) {
                        this.reference = new TimestampStats();
                    }
                    input.readMessage(this.reference);
                    break;
                case 106:
                    if (this.extra == null) {
                        this.extra = new ContactInfo();
                    }
                    input.readMessage(this.extra);
                    break;
                case 114:
                    if (this.secondary == null) {
                        this.secondary = new TriStateOptions();
                    }
                    input.readMessage(this.secondary);
                    break;
                default:
                    // Any other tag is stored as unknown data so it survives re-serialization; a
                    // false return ends the merge, for example at an end-group tag.
                    if (!super.storeUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        // Fields are emitted in ascending field number, under the same conditions as
        // computeSerializedSize, so the written bytes match the computed size.
        if (this.meta != null) {
            output.writeMessage(1, this.meta);
        }
        if (this.value != null) {
            output.writeMessage(2, this.value);
        }
        // Repeated fields produce one tagged entry per non-null element, not a packed block.
        if (this.attributes != null && this.attributes.length > 0) {
            for (int i = 0; i < this.attributes.length; i++) {
                Attribute2 el = this.attributes[i];
                if (el != null) {
                    output.writeMessage(3, el);
                }
            }
        }
        if (this.timestamp != null) {
            output.writeMessage(4, this.timestamp);
        }
        if (this.source != null) {
            output.writeMessage(5, this.source);
        }
        if (this.label != null) {
            output.writeMessage(6, this.label);
        }
        if (this.primary != null) {
            output.writeMessage(7, this.primary);
        }
        if (this.options != null) {
            output.writeMessage(8, this.options);
        }
        if (this.info != null) {
            output.writeMessage(9, this.info);
        }
        if (this.sections != null && this.sections.length > 0) {
            for (int i2 = 0; i2 < this.sections.length; i2++) {
                Section el2 = this.sections[i2];
                if (el2 != null) {
                    output.writeMessage(10, el2);
                }
            }
        }
        if (this.wrapper != null) {
            output.writeMessage(11, this.wrapper);
        }
        if (this.reference != null) {
            output.writeMessage(12, this.reference);
        }
        if (this.extra != null) {
            output.writeMessage(13, this.extra);
        }
        if (this.secondary != null) {
            output.writeMessage(14, this.secondary);
        }
        // Retained unknown fields and extensions go last, after all known fields.
        super.writeTo(output);
    }

    /**
     * Overridden to return deepCopy, so callers using Cloneable get the per-field copying below
     * rather than Object's shallow copy.
     */
    @Override
    public final Envelope3 clone() {
        return deepCopy();
    }

    public final Envelope3 deepCopy() {
        try {
            // super.clone copies references only; each branch below swaps a nested message or
            // array for a copy. The class has no scalar fields, and all fourteen fields are
            // handled.
            Envelope3 localCopy = super.clone();
            if (this.meta != null) {
                localCopy.meta = this.meta.copy();
            }
            if (this.value != null) {
                localCopy.value = this.value.copy();
            }
            // A new array of the same length is built, and null slots stay null; an empty array
            // keeps the reference super.clone copied.
            if (this.attributes != null && this.attributes.length > 0) {
                localCopy.attributes = new Attribute2[this.attributes.length];
                for (int i = 0; i < this.attributes.length; i++) {
                    if (this.attributes[i] != null) {
                        localCopy.attributes[i] = this.attributes[i].deepCopy();
                    }
                }
            }
            if (this.timestamp != null) {
                // Each nested type is copied through the method it exposes, deepCopy or copy.
                localCopy.timestamp = this.timestamp.deepCopy();
            }
            if (this.source != null) {
                localCopy.source = this.source.copy();
            }
            if (this.label != null) {
                localCopy.label = this.label.deepCopy();
            }
            if (this.primary != null) {
                localCopy.primary = this.primary.copy();
            }
            if (this.secondary != null) {
                localCopy.secondary = this.secondary.copy();
            }
            if (this.options != null) {
                localCopy.options = this.options.copy();
            }
            if (this.info != null) {
                localCopy.info = this.info.copy();
            }
            if (this.sections != null && this.sections.length > 0) {
                localCopy.sections = new Section[this.sections.length];
                for (int i2 = 0; i2 < this.sections.length; i2++) {
                    if (this.sections[i2] != null) {
                        localCopy.sections[i2] = this.sections[i2].deepCopy();
                    }
                }
            }
            if (this.wrapper != null) {
                localCopy.wrapper = this.wrapper.deepCopy();
            }
            if (this.reference != null) {
                localCopy.reference = this.reference.copy();
            }
            if (this.extra != null) {
                localCopy.extra = this.extra.copy();
            }
            return localCopy;
        } catch (CloneNotSupportedException e) {
            // Not expected since the class implements Cloneable; it is rethrown as an error rather
            // than declared.
            throw new AssertionError(e);
        }
    }
}

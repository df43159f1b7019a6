/*
 * Holds four optional fields, two int32 values and two strings, and converts them to and from the
 * protobuf nano wire format. computeSerializedSize and writeTo walk fields 1 to 4 in the same
 * order and skip nulls, so a null field is absent from the output. mergeFrom is the inverse and
 * overwrites each field it meets. Bytes it does not recognise go to the base class, which keeps
 * them and writes them after the known fields.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import java.io.IOException;

public final class EventDetail extends com.google.protobuf.nano.ExtendableMessageNano<EventDetail> implements Cloneable {

	private Integer status = null;
	private Integer count = null;
	private String label = null;
	private String description = null;

	public EventDetail() {
		this.status = null;
		this.count = null;
		this.label = null;
		this.description = null;
		this.unknownFieldData = null;
		// -1 marks the serialized size as not yet computed, so the base class computes it when it
		// is first asked for.
		this.cachedSize = -1;
	}

	@Override
	protected final int computeSerializedSize() {
		// Starting from the base size counts any kept unknown fields; for example, status 5 alone
		// adds 2 bytes, one for the tag and one for the varint.
		int size = super.computeSerializedSize();
		if (this.status != null) {
			size += CodedOutputByteBufferNano
					.computeInt32Size(1, this.status);
		}
		if (this.count != null) {
			size += CodedOutputByteBufferNano
					.computeInt32Size(2, this.count);
		}
		if (this.label != null) {
			size += CodedOutputByteBufferNano
					.computeStringSize(3, this.label);
		}
		if (this.description != null) {
			size += CodedOutputByteBufferNano
					.computeStringSize(4, this.description);
		}
		return size;
	}

	@Override
	public final MessageNano mergeFrom(
			com.google.protobuf.nano.CodedInputByteBufferNano input)
			throws IOException {
		while (true) {
			// A tag is the field number shifted left by three plus the wire type: 8 and 16 are
			// fields 1 and 2 as varints, and 26 and 34 are fields 3 and 4 as length-delimited
			// strings. 0 means the input is exhausted.
			int tag = input.readTag();
			switch (tag) {
			case 0:
				// Done.
				return this;
			default: {
				// The base class stores the skipped bytes; a false result ends this message, as an
				// end-group tag does.
				if (!super.storeUnknownField(
						input, tag)) {
					return this;
				}
				break;
			}
			case 8: {
				int initialPos = input.getPosition();
				int value = input.readInt32();
				// Only 0, 4 and 5 are accepted; any other value leaves status unchanged.
				switch (value) {
				case 0:
				case 4:
				case 5:
					this.status = value;
					break;
				default:
					// unknown enum value is kept as an unknown field
					input.rewindToPosition(
							initialPos);
					storeUnknownField(
							input,
							tag);
					break;
				}
				break;
			}
			case 16: {
				this.count = input.readInt32();
				break;
			}
			case 26: {
				this.label = input.readString();
				break;
			}
			case 34: {
				this.description = input.readString();
				break;
			}
			}
		}
	}

	@Override
	public final void writeTo(
			CodedOutputByteBufferNano output) throws IOException {
		if (this.status != null) {
			output.writeInt32(1, this.status);
		}
		if (this.count != null) {
			output.writeInt32(2, this.count);
		}
		if (this.label != null) {
			output.writeString(3, this.label);
		}
		if (this.description != null) {
			output.writeString(4, this.description);
		}
		super.writeTo(output);
	}

	@Override
	public final EventDetail clone() {
		return copy();
	}

	public final EventDetail copy() {
		EventDetail copy;
		try {
			// Every field is an immutable Integer or String, so the shallow clone is already a
			// full copy. The catch is not expected to run because the class implements Cloneable.
			copy = super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
		return copy;
	}
}

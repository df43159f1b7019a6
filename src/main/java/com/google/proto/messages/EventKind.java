/*
 * Carries a single optional int32 field 1 that accepts only seven values, and reads and writes it
 * in the protobuf nano wire format. Any other tag, and any unaccepted value of field 1, is kept by
 * the base class and written back after the known field.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import java.io.IOException;

public final class EventKind extends com.google.protobuf.nano.ExtendableMessageNano<EventKind> implements Cloneable {

	private Integer kind = null;

	public EventKind() {
		this.kind = null;
		this.unknownFieldData = null;
		// -1 tells the base class that the size still has to be computed.
		this.cachedSize = -1;
	}

	@Override
	protected final int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.kind != null) {
			// For kind 3 this adds 2 bytes, one tag byte and one varint byte.
			size += CodedOutputByteBufferNano
					.computeInt32Size(1, this.kind);
		}
		return size;
	}

	@Override
	public final MessageNano mergeFrom(
			com.google.protobuf.nano.CodedInputByteBufferNano input)
			throws IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
			case 0:
				// Done.
				return this;
			default: {
				if (!super.storeUnknownField(
						input, tag)) {
					return this;
				}
				break;
			}
			case 8: {
				int initialPos = input.getPosition();
				int value = input.readInt32();
				// Accepted values are 0 to 3 and 6 to 8. A value such as 4 goes to the unknown
				// fields, and kind keeps whatever it held before.
				switch (value) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 6:
				case 7:
				case 8:
					this.kind = value;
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
			}
		}
	}

	@Override
	public final void writeTo(
			CodedOutputByteBufferNano output) throws IOException {
		if (this.kind != null) {
			output.writeInt32(1, this.kind);
		}
		super.writeTo(output);
	}

	@Override
	public final EventKind clone() {
		return copy();
	}

	public final EventKind copy() {
		EventKind copy;
		try {
			// The only field is an immutable Integer, so the shallow clone copies everything.
			copy = super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
		return copy;
	}
}

/*
 * Holds an int32 level limited to 0 to 10 and an int64 timestamp, encoded as fields 1 and 2 in the
 * protobuf nano wire format. EventInfo embeds it as its field 4 and calls copy() when it is
 * copied. Values outside the level range, and any unrecognised tags, are kept by the base class
 * and written after the known fields.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import java.io.IOException;

public final class TimedLevel extends
		com.google.protobuf.nano.ExtendableMessageNano<TimedLevel> implements Cloneable {

	private Integer level = null;
	private Long timestamp = null;

	public TimedLevel() {
		this.level = null;
		this.timestamp = null;
		this.unknownFieldData = null;
		// -1 means no size has been cached yet.
		this.cachedSize = -1;
	}

	@Override
	protected final int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.level != null) {
			size += CodedOutputByteBufferNano
					.computeInt32Size(1, this.level);
		}
		if (this.timestamp != null) {
			// An int64 varint takes 1 to 10 bytes; a timestamp of 1 adds 2 bytes, while a negative
			// one adds 11.
			size += CodedOutputByteBufferNano
					.computeInt64Size(2, this.timestamp);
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
				// Levels 0 to 10 are stored; any other value goes to the unknown fields and level
				// keeps its previous value.
				switch (value) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
					this.level = value;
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
				this.timestamp = input.readInt64();
				break;
			}
			}
		}
	}

	@Override
	public final void writeTo(
			CodedOutputByteBufferNano output) throws IOException {
		if (this.level != null) {
			output.writeInt32(1, this.level);
		}
		if (this.timestamp != null) {
			output.writeInt64(2, this.timestamp);
		}
		super.writeTo(output);
	}

	@Override
	public final TimedLevel clone() {
		return copy();
	}

	public final TimedLevel copy() {
		TimedLevel copy;
		try {
			// Both fields are immutable boxed numbers, so the shallow clone is a complete copy.
			copy = super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
		return copy;
	}
}

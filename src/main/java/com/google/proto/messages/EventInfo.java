/*
 * Reads and writes a message holding an int32 category limited to a fixed set of values, an int32
 * version, a string and a nested TimedLevel, using the protobuf nano wire format. Fields 1 to 4
 * are sized and written in that order and nulls are skipped. mergeFrom reads them back and hands
 * unrecognised tags and unaccepted category values to the base class, so they survive a round
 * trip. The nested TimedLevel is sized, parsed, written and copied through its own methods.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import java.io.IOException;

public final class EventInfo extends com.google.protobuf.nano.ExtendableMessageNano<EventInfo> implements Cloneable {

	private Integer category = null;
	private Integer version = null;
	private String origin = null;
	private TimedLevel extra = null;

	public EventInfo() {
		this.category = null;
		this.version = null;
		this.origin = null;
		this.extra = null;
		this.unknownFieldData = null;
		// -1 means no size has been computed yet, so the base class computes it on first request.
		this.cachedSize = -1;
	}

	@Override
	protected final int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.category != null) {
			size += CodedOutputByteBufferNano
					.computeInt32Size(1, this.category);
		}
		if (this.version != null) {
			size += CodedOutputByteBufferNano
					.computeInt32Size(2, this.version);
		}
		if (this.origin != null) {
			size += CodedOutputByteBufferNano
					.computeStringSize(3, this.origin);
		}
		if (this.extra != null) {
			// The message size counts the tag byte, the length prefix and TimedLevel's own size; a
			// 4-byte TimedLevel adds 1 + 1 + 4 = 6.
			size += CodedOutputByteBufferNano
					.computeMessageSize(4, this.extra);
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
				// Accepted values are 0, 1, 1000 to 1007 and 2000 to 2021; anything else leaves
				// category unchanged.
				switch (value) {
				case 0:
				case 1:
				case 1000:
				case 1001:
				case 1002:
				case 1003:
				case 1004:
				case 1005:
				case 1006:
				case 1007:
				case 2000:
				case 2001:
				case 2002:
				case 2003:
				case 2004:
				case 2005:
				case 2006:
				case 2007:
				case 2008:
				case 2009:
				case 2010:
				case 2011:
				case 2012:
				case 2013:
				case 2014:
				case 2015:
				case 2016:
				case 2017:
				case 2018:
				case 2019:
				case 2020:
				case 2021:
					this.category = value;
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
				this.version = input.readInt32();
				break;
			}
			case 26: {
				this.origin = input.readString();
				break;
			}
			case 34: {
				// An existing TimedLevel is reused, so a second field 4 on the wire merges into it
				// instead of replacing it.
				if (this.extra == null) {
					this.extra = new TimedLevel();
				}
				input.readMessage(
						this.extra);
				break;
			}
			}
		}
	}

	@Override
	public final void writeTo(
			CodedOutputByteBufferNano output) throws IOException {
		if (this.category != null) {
			output.writeInt32(1, this.category);
		}
		if (this.version != null) {
			output.writeInt32(2, this.version);
		}
		if (this.origin != null) {
			output.writeString(3, this.origin);
		}
		if (this.extra != null) {
			output.writeMessage(4, this.extra);
		}
		// Unknown fields kept during parsing are written last.
		super.writeTo(output);
	}

	@Override
	public final EventInfo clone() {
		return copy();
	}

	public final EventInfo copy() {
		EventInfo copy;
		try {
			copy = super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
		// super.clone shares the nested TimedLevel, so it is replaced with its own copy; without
		// this, a change made through the copy would also appear in the original.
		if (this.extra != null) {
			copy.extra =
					this.extra.copy();
		}
		return copy;
	}
}

/*
 * Encodes an event as ten optional protobuf fields in the nano wire format: an int64 time,
 * enum-like int32 type and priority values, two nested messages (EventDetail and KeyValue2), two
 * repeated string lists, two more strings and an int32. computeSerializedSize and writeTo cover
 * fields 1 to 10 in the same order with the same null checks, so the computed size matches the
 * bytes written. mergeFrom parses them back; it merges nested messages into existing ones and
 * appends to the string lists. copy() deep-copies the nested messages and arrays.
 */
package com.google.proto.messages;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import java.io.IOException;

public final class EventRecord extends
		com.google.protobuf.nano.ExtendableMessageNano<EventRecord> implements Cloneable {

	private Long eventTime = null;
	private Integer eventType = null;
	private EventDetail details = null;
	private KeyValue2 payload = null;
	/**
	 * The constructor sets both arrays to the library's shared empty array instead of null, so a
	 * new record has no entries.
	 */
	private String[] keywords;
	private String[] tags;
	private String source = null;
	private Integer priority = null;
	private String message = null;
	private Integer flags = null;

	public EventRecord() {
		this.eventTime = null;
		this.eventType = null;
		this.details = null;
		this.payload = null;
		this.keywords = com.google.protobuf.nano.WireFormatNano.EMPTY_STRING_ARRAY;
		this.tags = com.google.protobuf.nano.WireFormatNano.EMPTY_STRING_ARRAY;
		this.source = null;
		this.priority = null;
		this.message = null;
		this.flags = null;
		this.unknownFieldData = null;
		// -1 means the serialized size has not been computed yet.
		this.cachedSize = -1;
	}

	/**
	 * A single shared zero-length array, created on first use by emptyArray().
	 */
	private static volatile EventRecord[] _emptyArray;
	public static EventRecord[] emptyArray() {
		// Lazily initializes the empty array
		if (_emptyArray == null) {
			// The volatile field is checked again under the library's lock, so concurrent first
			// callers all get the same instance.
			synchronized (com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
				if (_emptyArray == null) {
					_emptyArray = new EventRecord[0];
				}
			}
		}
		return _emptyArray;
	}

	@Override
	protected final int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.eventTime != null) {
			size += CodedOutputByteBufferNano
					.computeInt64Size(1, this.eventTime);
		}
		if (this.eventType != null) {
			size += CodedOutputByteBufferNano
					.computeInt32Size(2, this.eventType);
		}
		if (this.details != null) {
			size += CodedOutputByteBufferNano
					.computeMessageSize(3, this.details);
		}
		if (this.payload != null) {
			size += CodedOutputByteBufferNano
					.computeMessageSize(4, this.payload);
		}
		// Null elements are skipped here and in writeTo, so the size and the bytes written agree.
		if (this.keywords != null && this.keywords.length > 0) {
			int dataCount = 0;
			int dataSize = 0;
			for (int i = 0; i < this.keywords.length; i++) {
				String element = this.keywords[i];
				if (element != null) {
					dataCount++;
					dataSize += CodedOutputByteBufferNano
							.computeStringSizeNoTag(element);
				}
			}
			size += dataSize;
			// one tag byte per element
			size += 1 * dataCount;
		}
		if (this.tags != null && this.tags.length > 0) {
			int dataCount = 0;
			int dataSize = 0;
			for (int i = 0; i < this.tags.length; i++) {
				String element = this.tags[i];
				if (element != null) {
					dataCount++;
					dataSize += CodedOutputByteBufferNano
							.computeStringSizeNoTag(element);
				}
			}
			size += dataSize;
			// one tag byte per element
			size += 1 * dataCount;
		}
		if (this.source != null) {
			size += CodedOutputByteBufferNano
					.computeStringSize(7, this.source);
		}
		if (this.priority != null) {
			size += CodedOutputByteBufferNano
					.computeInt32Size(8, this.priority);
		}
		if (this.message != null) {
			size += CodedOutputByteBufferNano
					.computeStringSize(9, this.message);
		}
		if (this.flags != null) {
			size += CodedOutputByteBufferNano
					.computeInt32Size(10, this.flags);
		}
		return size;
	}

	@Override
	public final MessageNano mergeFrom(
			com.google.protobuf.nano.CodedInputByteBufferNano input)
			throws IOException {
		while (true) {
			int tag = input.readTag();
			// Tags are the field number times eight plus the wire type: 8 time, 16 type, 26
			// details, 34 payload, 42 keywords, 50 tags, 58 source, 64 priority, 74 message, 80
			// flags.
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
				this.eventTime = input.readInt64();
				break;
			}
			case 16: {
				int initialPos = input.getPosition();
				int value = input.readInt32();
				// Only these type values are stored; others are kept as unknown fields and
				// eventType is left unchanged.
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
				case 1000:
				case 1001:
				case 2000:
				case 3000:
				case 3001:
				case 3002:
					this.eventType = value;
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
			case 26: {
				// Reusing an existing nested message means repeated occurrences of field 3 merge
				// into one object.
				if (this.details == null) {
					this.details = new EventDetail();
				}
				input.readMessage(
						this.details);
				break;
			}
			case 34: {
				if (this.payload == null) {
					this.payload = new KeyValue2();
				}
				input.readMessage(
						this.payload);
				break;
			}
			case 42: {
				// The library counts how many field-5 entries follow back to back, including this
				// one whose tag was already read.
				int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(
						input, 42);
				int i = this.keywords == null ? 0 : this.keywords.length;
				// appends the new strings to the ones already read
				String[] newArray = new String[i
						+ arrayLength];
				if (i != 0) {
					System.arraycopy(
							this.keywords, 0,
							newArray, 0, i);
				}
				// Each string except the last is followed by reading the next tag, which is the
				// next keyword's tag. For example, with 2 existing keywords and a count of 3,
				// indexes 2 and 3 are read this way and index 4 is read last.
				for (; i < newArray.length - 1; i++) {
					newArray[i] = input.readString();
					input.readTag();
				}
				// The last string is read without consuming a tag, so the outer loop's readTag
				// sees whatever follows.
				newArray[i] = input.readString();
				this.keywords =
						newArray;
				break;
			}
			case 50: {
				int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(
						input, 50);
				int i = this.tags == null ? 0 : this.tags.length;
				// appends the new strings to the ones already read
				String[] newArray = new String[i
						+ arrayLength];
				if (i != 0) {
					System.arraycopy(
							this.tags, 0,
							newArray, 0, i);
				}
				for (; i < newArray.length - 1; i++) {
					newArray[i] = input.readString();
					input.readTag();
				}
				newArray[i] = input.readString();
				this.tags =
						newArray;
				break;
			}
			case 58: {
				this.source = input.readString();
				break;
			}
			case 64: {
				int initialPos = input.getPosition();
				int value = input.readInt32();
				switch (value) {
				// Priority accepts only 0 and 1; other values go to the unknown fields.
				case 0:
				case 1:
					this.priority = value;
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
			case 74: {
				this.message = input.readString();
				break;
			}
			case 80: {
				this.flags = input.readInt32();
				break;
			}
			}
		}
	}

	@Override
	public final void writeTo(
			CodedOutputByteBufferNano output) throws IOException {
		if (this.eventTime != null) {
			output.writeInt64(1, this.eventTime);
		}
		if (this.eventType != null) {
			output.writeInt32(2, this.eventType);
		}
		if (this.details != null) {
			output.writeMessage(3, this.details);
		}
		if (this.payload != null) {
			output.writeMessage(4, this.payload);
		}
		if (this.keywords != null && this.keywords.length > 0) {
			for (int i = 0; i < this.keywords.length; i++) {
				String element = this.keywords[i];
				if (element != null) {
					output.writeString(5, element);
				}
			}
		}
		if (this.tags != null && this.tags.length > 0) {
			for (int i = 0; i < this.tags.length; i++) {
				String element = this.tags[i];
				if (element != null) {
					output.writeString(6, element);
				}
			}
		}
		if (this.source != null) {
			output.writeString(7, this.source);
		}
		if (this.priority != null) {
			output.writeInt32(8, this.priority);
		}
		if (this.message != null) {
			output.writeString(9, this.message);
		}
		if (this.flags != null) {
			output.writeInt32(10, this.flags);
		}
		// Unknown fields kept during parsing are written after all ten known fields.
		super.writeTo(output);
	}

	@Override
	public final EventRecord clone() {
		return copy();
	}

	public final EventRecord copy() {
		EventRecord copy;
		try {
			// super.clone shares nested objects and arrays, so non-empty arrays and nested
			// messages are duplicated below. The strings inside the arrays stay shared.
			copy = super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
		if (this.details != null) {
			copy.details =
					this.details.copy();
		}
		if (this.payload != null) {
			copy.payload =
					this.payload.copy();
		}
		if (this.keywords != null && this.keywords.length > 0) {
			copy.keywords =
					this.keywords.clone();
		}
		if (this.tags != null && this.tags.length > 0) {
			copy.tags =
					this.tags.clone();
		}
		return copy;
	}
}

/*
 * Holds five optional int32 fields, numbered 1 to 5, and converts them to and from the protobuf
 * wire format through the nano runtime. When parsed, each field accepts only 0, 1 or 2. mergeFrom
 * fills the fields from a stream. computeSerializedSize and writeTo handle only the non-null
 * fields, in field-number order, followed by any unknown fields kept by the superclass.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class q
    extends com.google.protobuf.nano.ExtendableMessageNano<q>
    implements Cloneable {

  /**
   * Null means the field was never parsed; every method here tests for null rather than for a
   * default value.
   */
  private Integer a = null;
  private Integer b = null;
  private Integer c = null;
  private Integer d = null;
  private Integer e = null;

  public q() {
    // Starts with no preserved unknown fields and a cachedSize of -1, which the nano runtime
    // treats as a size not yet computed.
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (a != null) {
      // Each present field costs one tag byte plus its varint, so a = 2 takes 1 + 1 = 2 bytes. The
      // fields summed here must match those written in writeTo, or the cached size will disagree
      // with the bytes produced.
      size += CodedOutputByteBufferNano.computeInt32Size(1, a);
    }
    if (b != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(2, b);
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, c);
    }
    if (d != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(4, d);
    }
    if (e != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(5, e);
    }
    return size;
  }

  @Override
  public final com.google.protobuf.nano.MessageNano mergeFrom(
      com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException
          {
    while (true) {
      // A tag is (field number << 3) | wire type, so 8 is field 1 as a varint, 16 is field 2, and
      // so on up to 40 for field 5. readTag yields 0 at end of input, which ends the merge.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;

        default:
          // Unlisted tags, such as field 6 or a known number with another wire type, go to the
          // superclass. A false result stops parsing and keeps what was merged so far.
          if (!super.storeUnknownField(input, tag)) {
            return this;
          }
          break;

        case 8: {
          // The position is saved before the varint is read so that an out-of-range value can be
          // handed whole to storeUnknownField and written back later instead of being lost. A
          // value of 7 leaves a unchanged.
          int position = input.getPosition();
          int value = input.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
              this.a = value;
              break;
            default:
              // Unrecognized value: rewind and store as an unknown field.
              input.rewindToPosition(position);
              storeUnknownField(input, tag);
              break;
          }
          break;
        }

        case 16: {
          int position = input.getPosition();
          int value = input.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
              b = value;
              break;
            default:
              // Unrecognized value: rewind and store as an unknown field.
              input.rewindToPosition(position);
              storeUnknownField(input, tag);
              break;
          }
          break;
        }

        case 24: {
          int position = input.getPosition();
          int value = input.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
              c = value;
              break;
            default:
              // Unrecognized value: rewind and store as an unknown field.
              input.rewindToPosition(position);
              storeUnknownField(input, tag);
              break;
          }
          break;
        }

        case 32: {
          int position = input.getPosition();
          int value = input.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
              d = value;
              break;
            default:
              // Unrecognized value: rewind and store as an unknown field.
              input.rewindToPosition(position);
              storeUnknownField(input, tag);
              break;
          }
          break;
        }

        case 40: {
          int position = input.getPosition();
          int value = input.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
              e = value;
              break;
            default:
              // Unrecognized value: rewind and store as an unknown field.
              input.rewindToPosition(position);
              storeUnknownField(input, tag);
              break;
          }
          break;
        }
      }
    }
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (a != null) {
      output.writeInt32(1, a);
    }
    if (b != null) {
      output.writeInt32(2, b);
    }
    if (c != null) {
      output.writeInt32(3, c);
    }
    if (d != null) {
      output.writeInt32(4, d);
    }
    if (e != null) {
      output.writeInt32(5, e);
    }
    // Unknown fields are written last, after the known fields.
    super.writeTo(output);
  }

  @Override
  public final q clone() {
    return d();
  }

  public final q d() {
    try {
      q clone = super.clone();
      return clone;
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
  }

}

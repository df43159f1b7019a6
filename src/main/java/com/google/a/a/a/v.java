/*
 * Holds an int32 restricted to 0 through 3, a nested message of type i and an int64 as fields 1 to
 * 3, and maps them to and from the protobuf wire format through the nano runtime. Parsing merges
 * repeated occurrences of field 2 into one nested instance. d replaces the clone's nested field
 * with the result of calling d() on the original's.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class v
    extends com.google.protobuf.nano.ExtendableMessageNano<v>
    implements Cloneable {

  private Integer a = null;
  private i b = null;
  private Long c = null;

  public v() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (a != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, a);
    }
    if (b != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, b);
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.computeInt64Size(3, c);
    }
    return size;
  }

  @Override
  public final com.google.protobuf.nano.MessageNano mergeFrom(
      com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException
          {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;

        default:
          if (!super.storeUnknownField(input, tag)) {
            return this;
          }
          break;

        case 8: {
          // Values 0 to 3 are stored. A value of 4 or more, or a negative value, is rewound and
          // kept as unknown data so that writeTo emits it again.
          int position = input.getPosition();
          int value = input.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
            case 3:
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

        case 18: {
          // The nested instance is created only on first sight. A second field-2 entry is read
          // into the same object, merging with what is already there rather than replacing it.
          if (b == null) {
            b = new i();
          }
          input.readMessage(b);
          break;
        }

        case 24: {
          c = input.readInt64();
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
      output.writeMessage(2, b);
    }
    if (c != null) {
      output.writeInt64(3, c);
    }
    super.writeTo(output);
  }

  @Override
  public final v clone() {
    return d();
  }

  public final v d() {
    v clone;
    try {
      clone = super.clone();
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
    // Without this step the copy would hold the same i instance as the original, because
    // super.clone() copies only the reference.
    if (b != null) {
      clone.b = b.d();
    }
    return clone;
  }

}

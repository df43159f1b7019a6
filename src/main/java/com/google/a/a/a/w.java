/*
 * Holds an int32 limited to 0 through 3, two nested messages of types x and y, and a string, as
 * fields 1 to 4, and converts them to and from the protobuf wire format through the nano runtime.
 * computeSerializedSize and writeTo cover the same non-null fields in number order, followed by
 * unknown fields. d makes a copy whose x and y children are fresh objects made by their own d
 * methods.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class w
    extends com.google.protobuf.nano.ExtendableMessageNano<w>
    implements Cloneable {

  private Integer a = null;
  private x b = null;
  private y c = null;
  private String d = null;

  public w() {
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
      size += CodedOutputByteBufferNano.computeMessageSize(3, c);
    }
    if (d != null) {
      size += CodedOutputByteBufferNano.computeStringSize(4, d);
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
          // Only 0 to 3 are stored in a; any other value, such as 9, is rewound and preserved as
          // unknown bytes.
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
          // Tags 18 and 26 are fields 2 and 3, length-delimited. Each nested object is created
          // lazily, and later occurrences merge into it.
          if (b == null) {
            b = new x();
          }
          input.readMessage(b);
          break;
        }

        case 26: {
          if (c == null) {
            c = new y();
          }
          input.readMessage(c);
          break;
        }

        case 34: {
          d = input.readString();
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
      output.writeMessage(3, c);
    }
    if (d != null) {
      output.writeString(4, d);
    }
    super.writeTo(output);
  }

  @Override
  public final w clone() {
    return d();
  }

  public final w d() {
    w clone;
    try {
      clone = super.clone();
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
    // super.clone() copies only references. Without these two steps, the copy and the original
    // would share the same x and y instances, and a mergeFrom on one would show in the other.
    if (b != null) {
      clone.b = b.d();
    }
    if (c != null) {
      clone.c = c.d();
    }
    return clone;
  }

}

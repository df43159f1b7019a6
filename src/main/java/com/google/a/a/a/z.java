/*
 * Holds a repeated field 1 of aa messages and converts it to and from the protobuf wire format
 * through the nano runtime. Parsing appends each run of consecutive entries to the existing array
 * in one allocation. Sizing and writing skip null slots. d gives the copy its own array instead of
 * sharing the original's.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class z
    extends com.google.protobuf.nano.ExtendableMessageNano<z>
    implements Cloneable {

  private aa[] a = aa.d();

  public z() {
    unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // Each non-null element adds its own tag and length-prefixed size, one per entry.
    if (a != null && a.length > 0) {
      for (int i = 0; i < a.length; i++) {
        aa element = a[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(1, element);
        }
      }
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

        case 10: {
          // getRepeatedFieldArrayLength counts the run of consecutive tag-10 entries, starting
          // with the one just read, so the array grows once per run. With 2 existing elements and
          // a run of 3, newArray has 5 slots: 2 are copied, 2 are filled by the loop and 1 by the
          // final read.
          int arrayLength = com.google.protobuf.nano.WireFormatNano
              .getRepeatedFieldArrayLength(input, 10);
          int i = (a == null) ?  0 : a.length;
          aa[] newArray = new aa[i + arrayLength];
          if (i != 0) {
            System.arraycopy(a, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new aa();
            input.readMessage(newArray[i]);
            // The tag between entries is consumed here because the run is known to continue. After
            // the final entry, the next tag is left for readTag at the top of the outer loop.
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new aa();
          input.readMessage(newArray[i]);
          a = newArray;
          break;
        }
      }
    }
  }

  @Override
  public final void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (a != null && a.length > 0) {
      for (int i = 0; i < a.length; i++) {
        aa element = a[i];
        if (element != null) {
          output.writeMessage(1, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  public final z clone() {
    return d();
  }

  public final z d() {
    z clone;
    try {
      clone = super.clone();
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
    // An empty or null array leaves the copy sharing the original reference, and null slots stay
    // null in the new array.
    if (a != null && a.length > 0) {
      clone.a = new aa[a.length];
      for (int i = 0; i < a.length; i++) {
        if (a[i] != null) {
          clone.a[i] = a[i].e();
        }
      }
    }
    return clone;
  }

}

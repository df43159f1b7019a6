/*
 * Holds an optional bz message as field 1 and a repeated list of by messages as field 2, encoding
 * both in protocol buffer wire format. Parsing appends each run of field 2 entries to the array
 * already held. Cloning copies the nested messages and the array, so the copy does not share them
 * with the original. Null array slots are skipped when sizing and writing.
 */
package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class bx extends
    com.google.protobuf.nano.ExtendableMessageNano<bx> implements Cloneable {
  private bz a;

  private by[] b;

  public bx() {
    this.a = null;
    // The list starts as the shared empty array from by.d(), so an unset list allocates nothing
    // and writes nothing; mergeFrom replaces the array rather than filling it.
    this.b = by.d();
    this.unknownFieldData = null;
    cachedSize = -1;
  }

  @Override
  protected final int computeSerializedSize() {

    int serializedSize = super.computeSerializedSize();

    if (this.a != null) {
      serializedSize += CodedOutputByteBufferNano
          .computeMessageSize(1, this.a);
    }

    if (this.b != null && this.b.length > 0) {
      for (int i = 0; i < this.b.length; i++) {
        by element = this.b[i];
        if (element != null) {
          serializedSize += CodedOutputByteBufferNano
              .computeMessageSize(2, element);
        }
      }
    }

    return serializedSize;
  }

  @Override
  public final com.google.protobuf.nano.MessageNano mergeFrom(
      com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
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

        case 10:
          if (this.a == null) {
            this.a = new bz();
          }
          input.readMessage(this.a);
          break;

        case 18:
          // Reads all consecutive entries of the repeated field at once.
          int arrayLength = com.google.protobuf.nano.WireFormatNano
              .getRepeatedFieldArrayLength(input, 18);
          // For example, with 2 entries already held and 3 consecutive tag 18 entries ahead,
          // newArray gets 5 slots and the 2 old entries are copied. Slots 2 and 3 are read, each
          // followed by consuming the next tag, and slot 4 is read last.
          int i = this.b == null ? 0 : this.b.length;
          by[] newArray = new by[i + arrayLength];
          if (i != 0) {
            java.lang.System.arraycopy(
                this.b, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new by();
            input.readMessage(newArray[i]);
            // Consumes the next tag 18, which getRepeatedFieldArrayLength has already counted; the
            // last entry skips this step so that the loop's readTag sees the tag after the run.
            input.readTag();
          }
          newArray[i] = new by();
          input.readMessage(newArray[i]);
          this.b = newArray;
          break;
      }
    }
  }

  @Override
  public final void writeTo(
      CodedOutputByteBufferNano output)
          throws java.io.IOException {
    if (this.a != null) {
      output.writeMessage(1, this.a);
    }

    if (this.b != null && this.b.length > 0) {
      for (int i = 0; i < this.b.length; i++) {
        by element = this.b[i];
        if (element != null) {
          output.writeMessage(2, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  public final bx clone() {
    return this.d();
  }

  public final bx d() {
    bx cloned;
    try {
      cloned = super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }

    if (this.a != null) {
      cloned.a = this.a.d();
    }

    if (this.b != null && this.b.length > 0) {
      cloned.b = new by[this.b.length];
      for (int i = 0; i < this.b.length; i++) {
        if (this.b[i] != null) {
          // e, not d, is by's copy method, because by.d returns the shared empty array.
          cloned.b[i] = this.b[i].e();
        }
      }
    }

    return cloned;
  }
}

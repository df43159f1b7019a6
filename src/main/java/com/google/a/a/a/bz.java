package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with one optional string field. Null means absent, and then nothing is written for it.
 */
public final class bz extends
    com.google.protobuf.nano.b_2 implements Cloneable {
  private String a;

  public bz() {
    this.a = null;
    this.j_3 = null;
    k_3 = -1;
  }

  @Override
  protected final int a() {

    int serializedSize = super.a();

    if (this.a != null) {
      serializedSize += CodedOutputByteBufferNano
          .b(1, this.a);
    }

    return serializedSize;
  }

  @Override
  public final com.google.protobuf.nano.g a(
      com.google.protobuf.nano.a_2 input) {
    while (true) {
      int tag = input.a();
      switch (tag) {
        case 0:
          return this;

        default:
          if (!super.a(input, tag)) {
            return this;
          }
          break;

        // Tag 10 is field 1, length-delimited (1 << 3 | 2 = 10). A later occurrence overwrites an
        // earlier value.
        case 10:
          this.a = input.i();
          break;
      }
    }
  }

  @Override
  public final void a(
      CodedOutputByteBufferNano output)
          throws CodedOutputByteBufferNano.OutOfSpaceException {
    if (this.a != null) {
      output.a(1, this.a);
    }
    // Inherited data is written after field 1, matching the size from a().
    super.a(output);
  }

  @Override
  public final com.google.protobuf.nano.b_2 b() {
    return this.d();
  }

  @Override
  public final com.google.protobuf.nano.g c() {
    return this.d();
  }

  @Override
  public final Object clone() {
    return this.d();
  }

  /**
   * The copy shares the string, which needs no deep copy because String is immutable.
   */
  public final bz d() {
    try {
      return (bz) super.b();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}

package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with an enum-checked integer as field 1 and an unchecked integer as field 2. Null means
 * absent.
 */
public final class bw extends
    com.google.protobuf.nano.b_2 implements Cloneable {
  private Integer a;

  private Integer b;

  public bw() {
    this.a = null;
    this.b = null;
    this.j_3 = null;
    k_3 = -1;
  }

  @Override
  protected final int a() {

    int serializedSize = super.a();

    if (this.a != null) {
      serializedSize += CodedOutputByteBufferNano
          .b(1, this.a.intValue());
    }

    if (this.b != null) {
      serializedSize += CodedOutputByteBufferNano
          .b(2, this.b.intValue());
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

        case 8:
          int value;

          // The position is saved before reading so that a value outside 0 to 9 can be rewound and
          // kept as unrecognized data.
          int position = input.o();

          value = input.g();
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
              this.a = value;
              break;

            default:
              // Unrecognized enum value: rewind and keep it as an unknown field.
              input.e(position);
              a(input, tag);
              break;
          }
          break;

        // Field 2 is stored without a range check, so any int is accepted, including negatives.
        case 16:
          this.b = input.g();
          break;
      }
    }
  }

  @Override
  public final void a(
      CodedOutputByteBufferNano output)
          throws CodedOutputByteBufferNano.OutOfSpaceException {
    if (this.a != null) {
      output.a(
          1, this.a.intValue());
    }

    if (this.b != null) {
      output.a(
          2, this.b.intValue());
    }
    // Inherited data is written last, after fields 1 and 2.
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
   * A shallow copy is enough because both fields are immutable boxed integers.
   */
  public final bw d() {
    try {
      return (bw) super.b();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}

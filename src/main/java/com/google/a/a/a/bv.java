package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with three optional enum-valued integer fields. Out-of-range values are not stored in
 * the fields but kept as unrecognized data.
 */
public final class bv extends
    com.google.protobuf.nano.b_2 implements Cloneable {
  private Integer a;

  private Integer b;

  private Integer c;

  public bv() {
    this.a = null;
    this.b = null;
    this.c = null;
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

    if (this.c != null) {
      serializedSize += CodedOutputByteBufferNano
          .b(3, this.c.intValue());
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

        // Field 1 accepts values 0 to 9.
        case 8:
          int value;

          // The position is saved before reading so that a rejected value can be re-read as
          // unrecognized data. Without the rewind, its bytes would already be consumed.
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

        // Tag 16 is field 2. It accepts values 0 to 4.
        case 16:
          int value_1;

          int position_1 = input.o();

          value_1 = input.g();
          switch (value_1) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
              this.b = value_1;
              break;

            default:
              // Unrecognized enum value: rewind and keep it as an unknown field.
              input.e(position_1);
              a(input, tag);
              break;
          }
          break;

        // Tag 24 is field 3 (3 << 3 | 0 = 24). It accepts values 0 to 4.
        case 24:
          int value_2;

          int position_2 = input.o();

          value_2 = input.g();
          switch (value_2) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
              this.c = value_2;
              break;

            default:
              // Unrecognized enum value: rewind and keep it as an unknown field.
              input.e(position_2);
              a(input, tag);
              break;
          }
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

    if (this.c != null) {
      output.a(
          3, this.c.intValue());
    }
    // Fields are written in number order 1, 2, 3, then inherited data, which keeps the output
    // consistent with the size from a().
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
   * A shallow copy is enough because all three fields are immutable boxed integers.
   */
  public final bv d() {
    try {
      return (bv) super.b();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}

package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with two optional enum-valued integer fields. Null means the field is absent, and
 * nothing is written or counted for it.
 */
public final class bs extends
    com.google.protobuf.nano.b_2 implements Cloneable {
  private Integer a;

  private Integer b;

  public bs() {
    this.a = null;
    this.b = null;
    this.j_3 = null;
    k_3 = -1;
  }

  @Override
  protected final int a() {

    // The size starts from the inherited size, so retained unrecognized data is counted along with
    // fields 1 and 2.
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
        // Tag 0 marks the end of input and ends parsing.
        case 0:
          return this;

        default:
          // Tags not handled here go to the superclass. A false return stops parsing and returns
          // this message as it stands.
          if (!super.a(input, tag)) {
            return this;
          }
          break;

        // Tag 8 is field 1 as a varint (1 << 3 | 0 = 8).
        case 8:
          int value;

          int position = input.o();

          value = input.g();
          // Only 0 and 1 are stored. Any other value leaves field 1 unchanged.
          switch (value) {
            case 0:
            case 1:
              this.a = value;
              break;

            default:
              // Unrecognized enum value: rewind and keep it as an unknown field.
              input.e(position);
              a(input, tag);
              break;
          }
          break;

        // Tag 16 is field 2 as a varint (2 << 3 | 0 = 16). Only 0 to 3 are stored.
        case 16:
          int value_1;

          int position_1 = input.o();

          value_1 = input.g();
          switch (value_1) {
            case 0:
            case 1:
            case 2:
            case 3:
              this.b = value_1;
              break;

            default:
              // Unrecognized enum value: rewind and keep it as an unknown field.
              input.e(position_1);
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
    // Known fields are written first, in field-number order, followed by inherited data, matching
    // the order counted in a().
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
   * A shallow copy is enough because both fields hold immutable boxed integers.
   */
  public final bs d() {
    try {
      return (bs) super.b();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}

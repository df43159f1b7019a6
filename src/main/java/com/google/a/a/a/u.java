package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class u
    extends com.google.protobuf.nano.b_2
    implements Cloneable {

  /**
   * Field 1 here has no range check, so any int read from the input is kept as it is.
   */
  private Integer a = null;
  private String b = null;

  public u() {
    j_3 = null;
    k_3 = -1;
  }

  @Override
  protected final int a() {
    int size = super.a();
    if (a != null) {
      size += CodedOutputByteBufferNano.b(1, a);
    }
    if (b != null) {
      size += CodedOutputByteBufferNano.b(2, b);
    }
    return size;
  }

  @Override
  public final com.google.protobuf.nano.g a(
      com.google.protobuf.nano.a_2 input)
          {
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

        // Tag 8 is field 1 as a varint; tag 18 is field 2 (2 << 3 | 2), length-delimited.
        case 8: {
          a = input.g();
          break;
        }

        case 18: {
          b = input.i();
          break;
        }
      }
    }
  }

  @Override
  public final void a(CodedOutputByteBufferNano output)
      throws CodedOutputByteBufferNano.OutOfSpaceException {
    if (a != null) {
      output.a(1, a);
    }
    if (b != null) {
      // The base-class write comes after this one, so unknown data always follows the known
      // fields.
      output.a(2, b);
    }
    super.a(output);
  }

  @Override
  public final com.google.protobuf.nano.b_2 b() {
    return d();
  }

  @Override
  public final com.google.protobuf.nano.g c() {
    return d();
  }

  @Override
  public final Object clone() {
    return d();
  }

  /**
   * Both fields are immutable, so the shallow clone needs no further copying.
   */
  public final u d() {
    try {
      u clone = (u) super.b();
      return clone;
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
  }

}

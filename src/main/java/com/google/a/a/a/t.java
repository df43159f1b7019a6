package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class t
    extends com.google.protobuf.nano.b_2
    implements Cloneable {

  /**
   * A null field is "not set" and is skipped in the size and in the output; an empty string is
   * still written.
   */
  private String a = null;
  private Long b = null;

  public t() {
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
      size += CodedOutputByteBufferNano.d(2, b);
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

        // Tag 10 is field 1 with the length-delimited wire type (1 << 3 | 2); tag 16 is field 2 as
        // a varint.
        case 10: {
          a = input.i();
          break;
        }

        case 16: {
          b = input.f();
          break;
        }
      }
    }
  }

  @Override
  public final void a(CodedOutputByteBufferNano output)
      throws CodedOutputByteBufferNano.OutOfSpaceException {
    // The write order matches the order in the size method, and base-class data always comes last.
    if (a != null) {
      output.a(1, a);
    }
    if (b != null) {
      output.b(2, b);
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
   * String and Long are immutable, so sharing them between the copies is harmless.
   */
  public final t d() {
    try {
      t clone = (t) super.b();
      return clone;
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
  }

}

package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class x
    extends com.google.protobuf.nano.b_2
    implements Cloneable {

  /**
   * Fields 1 and 2 take any int value, while field 3 only keeps 0, 1 or 2 from parsed input.
   */
  private Integer a = null;
  private Integer b = null;
  private Integer c = null;

  public x() {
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
    if (c != null) {
      size += CodedOutputByteBufferNano.b(3, c);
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

        case 8: {
          a = input.g();
          break;
        }

        case 16: {
          b = input.g();
          break;
        }

        // The position is saved first, so a value outside 0 to 2 can be handed on whole instead of
        // being lost.
        case 24: {
          int position = input.o();
          int value = input.g();
          switch (value) {
            case 0:
            case 1:
            case 2:
              this.c = value;
              break;
            default:
              // Unrecognized value: rewind and store as an unknown field.
              input.e(position);
              a(input, tag);
              break;
          }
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
    // Null fields are skipped, so an empty message writes only base-class data.
    if (b != null) {
      output.a(2, b);
    }
    if (c != null) {
      output.a(3, c);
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
   * All fields are immutable Integer values, so the shallow copy is complete.
   */
  public final x d() {
    try {
      x clone = (x) super.b();
      return clone;
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
  }

}

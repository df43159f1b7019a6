package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class s
    extends com.google.protobuf.nano.b_2
    implements Cloneable {

  /**
   * Field 1 is read as an int with a range check, and fields 2 to 4 are read as Long values with
   * none.
   */
  private Integer a = null;
  private Long b = null;
  private Long c = null;
  private Long d = null;

  public s() {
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
      // The Long fields use a different size helper than the Integer field, and the write method
      // must use the matching writer.
      size += CodedOutputByteBufferNano.d(2, b);
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.d(3, c);
    }
    if (d != null) {
      size += CodedOutputByteBufferNano.d(4, d);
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
          int position = input.o();
          int value = input.g();
          // Only 0 and 1 are kept here. Other values are not stored in the field and go the
          // unknown-field route.
          switch (value) {
            case 0:
            case 1:
              this.a = value;
              break;
            default:
              // Unrecognized value: rewind and store as an unknown field.
              input.e(position);
              a(input, tag);
              break;
          }
          break;
        }

        // The Long fields take any 64-bit value with no range check; a repeated tag overwrites the
        // earlier value.
        case 16: {
          b = input.f();
          break;
        }

        case 24: {
          c = input.f();
          break;
        }

        case 32: {
          d = input.f();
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
      output.b(2, b);
    }
    if (c != null) {
      output.b(3, c);
    }
    if (d != null) {
      output.b(4, d);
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
   * Every field is an immutable boxed value, so a shallow copy is a full copy.
   */
  public final s d() {
    try {
      s clone = (s) super.b();
      return clone;
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
  }

}

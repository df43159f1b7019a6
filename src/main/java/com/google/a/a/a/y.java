package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class y
    extends com.google.protobuf.nano.b_2
    implements Cloneable {

  /**
   * Only field 3 is range-checked on parse; fields 1, 2 and 4 keep any int.
   */
  private Integer a = null;
  private Integer b = null;
  private Integer c = null;
  private Integer d = null;

  public y() {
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
    if (d != null) {
      size += CodedOutputByteBufferNano.b(4, d);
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

        // Only 0, 1 and 2 are stored in field 3; any other value leaves it unchanged.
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

        // Tag 32 is field 4 as a varint; a later occurrence overwrites the earlier one.
        case 32: {
          d = input.g();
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
      output.a(2, b);
    }
    if (c != null) {
      output.a(3, c);
    }
    if (d != null) {
      output.a(4, d);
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
   * The boxed Integer fields are immutable, so no deep copy is needed.
   */
  public final y d() {
    try {
      y clone = (y) super.b();
      return clone;
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
  }

}

package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class w
    extends com.google.protobuf.nano.b_2
    implements Cloneable {

  private Integer a = null;
  /**
   * Both message fields are mutable objects and are deep-copied in the clone method; field 4 is an
   * immutable String.
   */
  private x b = null;
  private y c = null;
  private String d = null;

  public w() {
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
      size += CodedOutputByteBufferNano.c(2, b);
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.c(3, c);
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

        // Values 0 to 3 are kept; others are not stored in the field.
        case 8: {
          int position = input.o();
          int value = input.g();
          switch (value) {
            case 0:
            case 1:
            case 2:
            case 3:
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

        // Tags 18 and 26 are fields 2 and 3, length-delimited; each nested object is reused when
        // already set, so repeated records merge into it.
        case 18: {
          if (b == null) {
            b = new x();
          }
          input.a(b);
          break;
        }

        case 26: {
          if (c == null) {
            c = new y();
          }
          input.a(c);
          break;
        }

        case 34: {
          d = input.i();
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
   * Each nested message gets its own copy. Without that, the clone and the original would share
   * mutable state.
   */
  public final w d() {
    w clone;
    try {
      clone = (w) super.b();
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
    // A null nested field stays null in the clone, because the shallow copy already carried the
    // null over.
    if (b != null) {
      clone.b = b.d();
    }
    if (c != null) {
      clone.c = c.d();
    }
    return clone;
  }

}

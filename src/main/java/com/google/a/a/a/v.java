package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class v
    extends com.google.protobuf.nano.b_2
    implements Cloneable {

  private Integer a = null;
  /**
   * This field holds a nested mutable message, so the clone copies it separately rather than
   * sharing it.
   */
  private i b = null;
  private Long c = null;

  public v() {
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
      size += CodedOutputByteBufferNano.d(3, c);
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

        // Values 0 to 3 are kept; anything else, negatives included, is not stored in the field.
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

        case 18: {
          // The nested message is created only the first time; a repeated field-2 record is read
          // into the same object, so its data merges instead of replacing it.
          if (b == null) {
            b = new i();
          }
          input.a(b);
          break;
        }

        case 24: {
          c = input.f();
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
      output.b(3, c);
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
   * The shallow copy would share the nested message, so it is replaced with its own copy to keep
   * later edits from reaching the original.
   */
  public final v d() {
    v clone;
    try {
      clone = (v) super.b();
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
    if (b != null) {
      clone.b = b.d();
    }
    return clone;
  }

}

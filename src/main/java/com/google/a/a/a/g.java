package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with an enum-like int (field 1, values 0 to 2) and a plain int (field 2); null means
 * absent.
 */
public final class g extends com.google.protobuf.nano.b_2 implements Cloneable {

  private Integer a;
  private Integer b;

  public g() {
    a = null;
    b = null;
    j_3 = null;
    k_3 = -1;
  }

  @Override
  protected final int a() {
    int size = super.a();
    if (a != null) {
      size += CodedOutputByteBufferNano.b(1, a.intValue());
    }
    if (b != null) {
      size += CodedOutputByteBufferNano.b(2, b.intValue());
    }
    return size;
  }

  @SuppressWarnings("fallthrough")
  @Override
  public final com.google.protobuf.nano.g a(
          com.google.protobuf.nano.a_2 it) {
    while (true) {
      int tag = it.a();
      switch (tag) {
        case 0:
          return this;
        default: {
          if (!super.a(it, tag)) {
            return this;
          }
          break;
        }
        case 8: {
          // Values outside 0 to 2 are rewound and stored as an unknown field, leaving a unchanged.
          int tmpRewindPos = it.o();
          int value = it.g();
          switch (value) {
            case 0:
            case 1:
            case 2:
              a = value;
              break;
            default:
              // Unrecognized enum values are kept as unknown fields.
              it.e(tmpRewindPos);
              a(it, tag);
              break;
          }
          break;
        }
        case 16: {
          b = it.g();
          break;
        }
      }
    }
  }

  @Override
  public final void a(CodedOutputByteBufferNano output)
          throws CodedOutputByteBufferNano.OutOfSpaceException {
    if (a != null) {
      output.a(1, a.intValue());
    }
    if (b != null) {
      output.a(2, b.intValue());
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
   * A shallow clone is enough here because both fields are immutable boxed values.
   */
  public final g d() {
    g clone = null;
    try {
      clone = (g) super.b();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    return clone;
  }
}

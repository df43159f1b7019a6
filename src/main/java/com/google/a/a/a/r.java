package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Mutable.
 */
public final class r
    extends com.google.protobuf.nano.b_2
    implements Cloneable {

  private String a = null;
  private String b = null;
  private Integer c = null;
  private v d = null;

  public r() {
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
      size += CodedOutputByteBufferNano.c(4, d);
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

        case 10: {
          a = input.i();
          break;
        }

        case 18: {
          b = input.i();
          break;
        }

        case 24: {
          c = input.g();
          break;
        }

        case 34: {
          if (d == null) {
            d = new v();
          }
          input.a(d);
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

  public final r d() {
    r clone;
    try {
      clone = (r) super.b();
    } catch (CloneNotSupportedException exception) {
      throw new AssertionError(exception);
    }
    if (d != null) {
      clone.d = d.d();
    }
    return clone;
  }

}

package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with seven optional doubles under fields 1 to 7; null means absent.
 */
public final class i extends com.google.protobuf.nano.b_2 implements Cloneable {

  private Double a;
  private Double b;
  private Double c;
  private Double d;
  private Double e;
  private Double f;
  private Double g;

  public i() {
    a = null;
    b = null;
    c = null;
    d = null;
    e = null;
    f = null;
    g = null;
    j_3 = null;
    k_3 = -1;
  }

  @Override
  protected final int a() {
    int size = super.a();
    if (a != null) {
      size += CodedOutputByteBufferNano.b(1, a.doubleValue());
    }
    if (b != null) {
      size += CodedOutputByteBufferNano.b(2, b.doubleValue());
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.b(3, c.doubleValue());
    }
    if (d != null) {
      size += CodedOutputByteBufferNano.b(4, d.doubleValue());
    }
    if (e != null) {
      size += CodedOutputByteBufferNano.b(5, e.doubleValue());
    }
    if (f != null) {
      size += CodedOutputByteBufferNano.b(6, f.doubleValue());
    }
    if (g != null) {
      size += CodedOutputByteBufferNano.b(7, g.doubleValue());
    }
    return size;
  }

  /**
   * Each tag is (field << 3) | 1, the 64-bit fixed wire type; for example field 3 gives 3 * 8 + 1
   * = 25.
   */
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
          // A field arriving with any other wire type does not match these cases and is kept as
          // unknown.
          if (!super.a(it, tag)) {
            return this;
          }
          break;
        }
        case 9: {
          a = it.c();
          break;
        }
        case 17: {
          b = it.c();
          break;
        }
        case 25: {
          c = it.c();
          break;
        }
        case 33: {
          d = it.c();
          break;
        }
        case 41: {
          e = it.c();
          break;
        }
        case 49: {
          f = it.c();
          break;
        }
        case 57: {
          g = it.c();
          break;
        }
      }
    }
  }

  @Override
  public final void a(CodedOutputByteBufferNano output)
          throws CodedOutputByteBufferNano.OutOfSpaceException {
    if (a != null) {
      output.a(1, a.doubleValue());
    }
    if (b != null) {
      output.a(2, b.doubleValue());
    }
    if (c != null) {
      output.a(3, c.doubleValue());
    }
    if (d != null) {
      output.a(4, d.doubleValue());
    }
    if (e != null) {
      output.a(5, e.doubleValue());
    }
    if (f != null) {
      output.a(6, f.doubleValue());
    }
    if (g != null) {
      output.a(7, g.doubleValue());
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
   * A shallow clone is enough here because all fields are immutable boxed values.
   */
  public final i d() {
    i clone = null;
    try {
      clone = (i) super.b();
    } catch (CloneNotSupportedException ex) {
      throw new AssertionError(ex);
    }
    return clone;
  }
}

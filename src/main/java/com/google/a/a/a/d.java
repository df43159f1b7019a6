package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with four optional nested messages, e, h, f and g, under fields 1 to 4; null means
 * absent.
 */
public final class d extends com.google.protobuf.nano.b_2
        implements Cloneable {

  private e a;
  private h b;
  private f c;
  private g d;

  public d() {
    a = null;
    b = null;
    c = null;
    d = null;
    j_3 = null;
    k_3 = -1;
  }

  /**
   * Each present submessage is counted with its tag and length prefix, matching what
   * a(CodedOutputByteBufferNano) writes.
   */
  @Override
  protected final int a() {
    int size = super.a();
    if (a != null) {
      size += CodedOutputByteBufferNano.c(1, a);
    }
    if (b != null) {
      size += CodedOutputByteBufferNano.c(2, b);
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.c(3, c);
    }
    if (d != null) {
      size += CodedOutputByteBufferNano.c(4, d);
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
        case 10: {
          // A submessage seen more than once is merged into the existing instance rather than
          // replaced.
          if (a == null) {
            a = new e();
          }
          it.a(a);
          break;
        }
        case 18: {
          if (b == null) {
            b = new h();
          }
          it.a(b);
          break;
        }
        case 26: {
          if (c == null) {
            c = new f();
          }
          it.a(c);
          break;
        }
        case 34: {
          if (d == null) {
            d = new g();
          }
          it.a(d);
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
   * Deep copy: each present submessage is cloned with its own d(), so the copy does not share
   * nested state.
   */
  public final d d() {
    d clone = null;
    try {
      clone = (d) super.b();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    if (a != null) {
      clone.a = a.d();
    }
    if (b != null) {
      clone.b = b.d();
    }
    if (c != null) {
      clone.c = c.d();
    }
    if (d != null) {
      clone.d = d.d();
    }
    return clone;
  }
}

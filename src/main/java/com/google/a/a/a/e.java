package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with an enum-like int (field 1), a float (2), two booleans (3, 4) and three longs (5 to
 * 7); null means absent.
 */
public final class e extends com.google.protobuf.nano.b_2
        implements Cloneable {

  private Integer a;
  private Float b;
  private Boolean c;
  private Boolean d;
  private Long e;
  private Long f;
  private Long g;

  public e() {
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
      size += CodedOutputByteBufferNano.b(1, a.intValue());
    }
    if (b != null) {
      size += CodedOutputByteBufferNano.b(2, b.floatValue());
    }
    if (c != null) {
      size += CodedOutputByteBufferNano.b(3, c.booleanValue());
    }
    if (d != null) {
      size += CodedOutputByteBufferNano.b(4, d.booleanValue());
    }
    if (e != null) {
      // The longs use d() for size and b() for writing, a different encoding from the int fields;
      // both sides must be changed together.
      size += CodedOutputByteBufferNano.d(5, e.longValue());
    }
    if (f != null) {
      size += CodedOutputByteBufferNano.d(6, f.longValue());
    }
    if (g != null) {
      size += CodedOutputByteBufferNano.d(7, g.longValue());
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
        // Field 1 accepts only 0 to 4.
        case 8: {
          // Saved so an out-of-range value can be rewound and kept as an unknown field.
          int tmpRewindPos = it.o();
          int value = it.g();
          switch (value) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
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
        // Tag 21 is field 2 with the 32-bit fixed wire type, which matches the float read here.
        case 21: {
          b = it.d();
          break;
        }
        case 24: {
          c = it.h();
          break;
        }
        case 32: {
          d = it.h();
          break;
        }
        case 40: {
          e = it.f();
          break;
        }
        case 48: {
          f = it.f();
          break;
        }
        case 56: {
          g = it.f();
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
      output.a(2, b.floatValue());
    }
    if (c != null) {
      output.a(3, c.booleanValue());
    }
    if (d != null) {
      output.a(4, d.booleanValue());
    }
    if (e != null) {
      output.b(5, e.longValue());
    }
    if (f != null) {
      output.b(6, f.longValue());
    }
    if (g != null) {
      output.b(7, g.longValue());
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
   * A shallow clone is enough here because every field is an immutable boxed value.
   */
  public final e d() {
    e clone = null;
    try {
      clone = (e) super.b();
    } catch (CloneNotSupportedException ex) {
      throw new AssertionError(ex);
    }
    return clone;
  }
}

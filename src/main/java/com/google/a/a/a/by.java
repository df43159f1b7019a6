package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with an optional integer field 1 and four optional long fields 2 to 5. Null means
 * absent.
 */
public final class by extends
    com.google.protobuf.nano.b_2 implements Cloneable {
  /**
   * This is the shared zero-length array used as the empty value of repeated by fields.
   */
  private static volatile by[] a;

  private Integer b;

  private Long c;

  private Long d;

  private Long e;

  private Long f_3;

  /**
   * The array is created once, using double-checked locking. The volatile field makes the
   * published reference visible to other threads without taking the lock.
   */
  public static by[] d() {
    if (a == null) {
      synchronized (com.google.protobuf.nano.f.c) {
        if (a == null) {
          a = new by[0];
        }
      }
    }
    return a;
  }

  public by() {
    this.b = null;
    this.c = null;
    this.d = null;
    this.e = null;
    this.f_3 = null;
    this.j_3 = null;
    k_3 = -1;
  }

  @Override
  protected final int a() {

    int serializedSize = super.a();

    if (this.b != null) {
      serializedSize += CodedOutputByteBufferNano
          .b(1, this.b.intValue());
    }

    if (this.c != null) {
      serializedSize += CodedOutputByteBufferNano
          .c(2, this.c.longValue());
    }

    if (this.d != null) {
      serializedSize += CodedOutputByteBufferNano
          .c(3, this.d.longValue());
    }

    if (this.e != null) {
      serializedSize += CodedOutputByteBufferNano
          .c(4, this.e.longValue());
    }

    if (this.f_3 != null) {
      serializedSize += CodedOutputByteBufferNano
          .c(5, this.f_3.longValue());
    }

    return serializedSize;
  }

  @Override
  public final com.google.protobuf.nano.g a(
      com.google.protobuf.nano.a_2 input) {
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

        // Tag 8 is field 1 as an int varint. Tags 16, 24, 32 and 40 are fields 2 to 5 as long
        // varints (n << 3 | 0).
        case 8:
          this.b = input.g();
          break;

        case 16:
          this.c = input.e();
          break;

        case 24:
          this.d = input.e();
          break;

        case 32:
          this.e = input.e();
          break;

        case 40:
          this.f_3 = input.e();
          break;
      }
    }
  }

  @Override
  public final void a(
      CodedOutputByteBufferNano output)
          throws CodedOutputByteBufferNano.OutOfSpaceException {
    if (this.b != null) {
      output.a(1, this.b.intValue());
    }

    if (this.c != null) {
      output.a(2, this.c.longValue());
    }

    if (this.d != null) {
      output.a(3, this.d.longValue());
    }

    if (this.e != null) {
      output.a(4, this.e.longValue());
    }

    if (this.f_3 != null) {
      output.a(5, this.f_3.longValue());
    }
    // Inherited data is written after fields 1 to 5, in the same order counted in a().
    super.a(output);
  }

  @Override
  public final com.google.protobuf.nano.b_2 b() {
    return this.e();
  }

  @Override
  public final com.google.protobuf.nano.g c() {
    return this.e();
  }

  @Override
  public final Object clone() {
    return this.e();
  }

  /**
   * A shallow copy is enough because all fields are immutable boxed numbers.
   */
  public final by e() {
    try {
      return (by) super.b();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}

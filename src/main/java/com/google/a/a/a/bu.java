package com.google.a.a.a;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with two optional nested messages: a bw as field 1 and a bv as field 2. Null means
 * absent.
 */
public final class bu extends
    com.google.protobuf.nano.b_2 implements Cloneable {
  private bw a;

  private bv b;

  public bu() {
    this.a = null;
    this.b = null;
    this.j_3 = null;
    k_3 = -1;
  }

  @Override
  protected final int a() {

    int serializedSize = super.a();

    if (this.a != null) {
      serializedSize += CodedOutputByteBufferNano
          .c(1, this.a);
    }

    if (this.b != null) {
      serializedSize += CodedOutputByteBufferNano
          .c(2, this.b);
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

        case 10:
          // The bw is created only on first sight. A repeated tag 10 merges into the existing bw
          // instead of replacing it.
          if (this.a == null) {
            this.a = new bw();
          }
          input.a(this.a);
          break;

        // Tag 18 is field 2, length-delimited (2 << 3 | 2 = 18), with the same create-once,
        // merge-after rule.
        case 18:
          if (this.b == null) {
            this.b = new bv();
          }
          input.a(this.b);
          break;
      }
    }
  }

  @Override
  public final void a(
      CodedOutputByteBufferNano output)
          throws CodedOutputByteBufferNano.OutOfSpaceException {
    if (this.a != null) {
      output.a(1, this.a);
    }

    if (this.b != null) {
      output.a(2, this.b);
    }
    super.a(output);
  }

  @Override
  public final com.google.protobuf.nano.b_2 b() {
    return this.d();
  }

  @Override
  public final com.google.protobuf.nano.g c() {
    return this.d();
  }

  @Override
  public final Object clone() {
    return this.d();
  }

  /**
   * Nested messages are copied through their own d(), so the clone does not share mutable children
   * with this message.
   */
  public final bu d() {
    bu cloned;
    try {
      cloned = (bu) super.b();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }

    if (this.a != null) {
      cloned.a = this.a.d();
    }

    if (this.b != null) {
      cloned.b = this.b.d();
    }

    return cloned;
  }
}

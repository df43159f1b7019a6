/*
 * Mutable 4x4 float matrix stored as sixteen public fields, with a constructor that takes all
 * entries and a method that overwrites the first two columns at once.
 */
package com.player.control;

/**
 * A 4x4 float matrix by its entries, m(row)(column); a new matrix is all zeros.
 */
public class Matrix4 {

    public float m00, m01, m02, m03;
    public float m10, m11, m12, m13;
    public float m20, m21, m22, m23;
    public float m30, m31, m32, m33;

    /**
     * Every entry starts at 0, the Java default for float fields, so this is the zero matrix
     * rather than the identity.
     */
    public Matrix4() {
    }

    /**
     * The entries row by row.
     */
    public Matrix4(float m00, float m01, float m02, float m03,
                   float m10, float m11, float m12, float m13,
                   float m20, float m21, float m22, float m23,
                   float m30, float m31, float m32, float m33) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m03 = m03;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
        this.m13 = m13;
        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;
        this.m23 = m23;
        this.m30 = m30;
        this.m31 = m31;
        this.m32 = m32;
        this.m33 = m33;
    }

    /**
     * Replaces the first two columns, row by row, with the given values (used to turn the
     * orientation a quarter turn: column 0 becomes old column 1, column 1 becomes old column 0
     * negated).
     */
    public void rotate90(float r0c0, float r0c1, float r1c0, float r1c1,
                         float r2c0, float r2c1, float r3c0, float r3c1) {
        // Columns 2 and 3 are left unchanged. Java evaluates all arguments before the body runs,
        // so a caller may pass this matrix's own fields and still get the old values. Example: on
        // the identity, the arguments (m01, -m00, m11, -m10, m21, -m20, m31, -m30) give m00 = 0,
        // m01 = -1, m10 = 1 and m11 = 0.
        m00 = r0c0;
        m01 = r0c1;
        m10 = r1c0;
        m11 = r1c1;
        m20 = r2c0;
        m21 = r2c1;
        m30 = r3c0;
        m31 = r3c1;
    }
}

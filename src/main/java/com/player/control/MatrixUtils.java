/*
 * Supplies rotation math on Matrix4 and float arrays: axis-angle rotations, 3×3 products,
 * heading/elevation to direction conversions, and Euler-angle to matrix conversions. Angles are
 * radians except the degree inputs. eulerToMatrix and matrixToEuler both order angles as [z, y, x]
 * and invert each other while the y angle stays strictly inside (-π/2, π/2).
 */
package com.player.control;

public class MatrixUtils {

    /**
     * Example: 90° gives π/2 and 0° gives π.
     */
    public static float invertYawRadians(float degrees) {
        return (float)Math.toRadians(180.0f - degrees);
    }

    /**
     * The axis is normalized first, so (0, 0, 2) acts like (0, 0, 1). For that axis and π/2: m00 =
     * m11 = 0, m01 = 1, m10 = -1, m22 = 1. Only the 3×3 block and m33 are written.
     */
    public static Matrix4 axisAngleMatrix(float angle, float x, float y, float z) {
        Vector3 axis = new Vector3(x, y, z);
        axis.normalize();
        float rcos = (float)Math.cos(angle);
        float rsin = (float)Math.sin(angle);

        Matrix4 matrix = new Matrix4();

        matrix.m00 = axis.x*(1-rcos)*axis.x + rcos;
        matrix.m10 = axis.x*(1-rcos)*axis.y - axis.z*rsin;
        matrix.m20 = axis.x*(1-rcos)*axis.z + axis.y*rsin;

        matrix.m01 = axis.x*(1-rcos)*axis.y + axis.z*rsin;
        matrix.m11 = axis.y*(1-rcos)*axis.y + rcos;
        matrix.m21 = axis.y*(1-rcos)*axis.z - rsin*axis.x;

        matrix.m02 = axis.x*(1-rcos)*axis.z - axis.y*rsin;
        matrix.m12 = axis.y*(1-rcos)*axis.z + axis.x*rsin;
        matrix.m22 = axis.z*((1-rcos)*axis.z) + rcos;

        matrix.m33 = 1.0f;
        return matrix;
    }

    /**
     * Multiplies only the 3×3 blocks, result[i][j] = Σk l[i][k]·r[k][j]; translation entries are
     * not carried over and m33 is set to 1.
     */
    public static Matrix4 multiply(Matrix4 l, Matrix4 r) {
        Matrix4 matrix = new Matrix4();
        matrix.m00 = l.m00 * r.m00 + l.m01 * r.m10 + l.m02 * r.m20;
        matrix.m01 = l.m00 * r.m01 + l.m01 * r.m11 + l.m02 * r.m21;
        matrix.m02 = l.m00 * r.m02 + l.m01 * r.m12 + l.m02 * r.m22;

        matrix.m10 = l.m10 * r.m00 + l.m11 * r.m10 + l.m12 * r.m20;
        matrix.m11 = l.m10 * r.m01 + l.m11 * r.m11 + l.m12 * r.m21;
        matrix.m12 = l.m10 * r.m02 + l.m11 * r.m12 + l.m12 * r.m22;

        matrix.m20 = l.m20 * r.m00 + l.m21 * r.m10 + l.m22 * r.m20;
        matrix.m21 = l.m20 * r.m01 + l.m21 * r.m11 + l.m22 * r.m21;
        matrix.m22 = l.m20 * r.m02 + l.m21 * r.m12 + l.m22 * r.m22;

        matrix.m33 = 1.0f;
        return matrix;
    }

    /**
     * Reads vector as [x, y, z]. angles[0] is the heading in the x–z plane, in [0, 2π), and
     * angles[1] is the elevation. Example: (0, 0, -1) gives acos(0) = π/2, and z < 0 turns that
     * into 3π/2, with elevation 0. If x = z = 0, m is zero and angles[0] becomes NaN.
     */
    public static float[] vectorToAngles(float[] vector) {
        float m = (float)Math.sqrt(vector[2]*vector[2] + vector[0]*vector[0]);

        float[] angles = new float[2];
        angles[0] = (float)Math.acos(vector[0]/m);
        if (vector[2] < 0.0f) {
            angles[0] = 6.2831855f - angles[0];
        }
        angles[1] = (float)Math.atan(vector[1]/m);
        return angles;
    }

    public static float toRadians(float degrees) {
        return (float)Math.toRadians(degrees);
    }

    /**
     * euler[0] drives the z terms, euler[1] the y terms and euler[2] the x terms. The result is a
     * 4×4 with no translation, and all-zero angles give the identity.
     */
    public static float[] eulerToMatrix(float[] euler) {

        float sx = (float)Math.sin(euler[2]);
        float cx = (float)Math.cos(euler[2]);

        float sy = (float)Math.sin(euler[1]);
        float cy = (float)Math.cos(euler[1]);

        float sz = (float)Math.sin(euler[0]);
        float cz = (float)Math.cos(euler[0]);

        float[] matrix = new float[16];
        matrix[0] = cx*cz + sx*sy*sz;
        matrix[1] = -cx*sz + sx*sy*cz;
        matrix[2] = sx*cy;
        matrix[3] = 0.0f;

        matrix[4] = sz*cy;
        matrix[5] = cz*cy;
        matrix[6] = -sy;
        matrix[7] = 0.0f;

        matrix[8] = -sx*cz + cx*sy*sz;
        matrix[9] = sx*sz + sy*cx*cz;
        matrix[10] = cx*cy;
        matrix[11] = 0.0f;

        matrix[12] = 0.0f;
        matrix[13] = 0.0f;
        matrix[14] = 0.0f;
        matrix[15] = 1.0f;

        return matrix;
    }

    /**
     * Inverse of vectorToAngles: angles (3π/2, 0) give about (0, 0, -1).
     */
    public static float[] anglesToVector(float[] angles) {
        float[] vector = new float[3];
        float cosPitch = (float)Math.cos(angles[1]);
        vector[1] = (float)Math.sin(angles[1]);
        vector[0] = (float)Math.cos(angles[0])*cosPitch;
        vector[2] = cosPitch*(float)Math.sin(angles[0]);
        return vector;
    }

    /**
     * Expects a 3×3 row-major array such as getOrientationMatrix returns. In eulerToMatrix's
     * block, m[5] = -sy, m[8] = cx·cy, m[2] = sx·cy, m[4] = cz·cy and m[3] = sz·cy. Dividing by cy
     * recovers cx and cz, and the signs of m[2] and m[3] give the signs of the x and z angles.
     */
    public static float[] matrixToEuler(float[] matrix) {
        float[] euler = new float[3];

        euler[1] = (float)Math.asin(-matrix[5]);
        float i = (float)Math.cos(euler[1]);
        float a = matrix[8]/i;
        float aSign = matrix[2]/i;
        float b = matrix[4]/i;
        float bSign = matrix[3]/i;
        // clamp to the domain of acos
        float clampedA = Math.max(Math.min(1.0f, a), -1.0f);
        float clampedB = Math.max(Math.min(1.0f, b), -1.0f);
        euler[2] = (float)Math.acos(clampedA);
        if (aSign < 0) {
            euler[2] = -euler[2];
        }
        euler[0] = (float)Math.acos(clampedB);
        if (bSign < 0) {
            euler[0] = -euler[0];
        }
        return euler;
    }
}

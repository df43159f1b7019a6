/*
 * Keeps one shared SensorReader and turns its filtered 4×4 output into a 3×3 orientation matrix,
 * adjusted for the screen rotation, and into Euler angles through MatrixUtils. start must run
 * first; without a controller getOrientationMatrix yields zeros. stopController leaves the static
 * field set, so a later start reuses the same reader.
 */
package com.player.control;

import android.content.Context;

public class LightCycleHelper {
    static com.google.android.apps.lightcycle.sensor.SensorReader controller;
    private static float PI_VALUE = 3.1415927f;

    public static void stopController(){
        if (controller != null) {
            controller.stop();
        }
    }

    public static void setOffset(float initialOrientationOffset){
        if (controller != null){
            controller.setHeadingOffset(initialOrientationOffset);
        }
    }


    /**
     * Creates the reader only on the first call, then restarts it on every call, turns on
     * screen-orientation rotation and resets the heading offset to zero.
     */
    public static void start(Context context) {
        if (controller == null){
            controller = new com.google.android.apps.lightcycle.sensor.SensorReader();
        }

        controller.start(context);

        com.google.android.apps.lightcycle.sensor.SensorReader controller = LightCycleHelper.controller;
        boolean rotateViewForScreenOrientation = true;
        controller.setRotateViewForScreenOrientation(rotateViewForScreenOrientation);
        float initialOrientationOffset = 0.0f;
        setOffset(initialOrientationOffset);
    }

    public static float[] getEulerAngles( int rotation) {
        float[] matrix = getOrientationMatrix(rotation);
        float[] angles = null;
        if (matrix != null) {
            angles = MatrixUtils.matrixToEuler(matrix);
        }
        return angles;
    }

    static float[] getOrientationMatrix(int rotation) {
        // With no controller this array is returned untouched, all zeros.
        float[] output = new float[9];
        if (controller != null) {
            // The reader's output must hold at least 16 values, copied in index order into the
            // Matrix4.
            float[] m = controller.getFilterOutput();
            Matrix4 matrix = new Matrix4(
                    m[0],m[1],m[2],m[3],
                    m[4],m[5],m[6],m[7],
                    m[8],m[9],m[10],m[11],
                    m[12],m[13],m[14],m[15]
            );
            // Rotation 1 keeps the matrix as built. Rotations 0 and 2 rebuild it with rotate90
            // from swapped, negated pairs. Rotations 2 and 3 then premultiply by a π turn about z,
            // which is about diag(-1, -1, 1), so the first two rows are negated. Any other value
            // leaves the matrix as built.
            switch (rotation) {
                case 0: {
                    matrix.rotate90(m[1], -m[0], m[5], -m[4], m[9], -m[8], m[13], -m[12]);
                    break;
                }
                case 1: {
                    break;
                }
                case 2: {
                    matrix.rotate90(m[1], -m[0], m[5], -m[4], m[9], -m[8], m[13], -m[12]);

                    Matrix4 rz = MatrixUtils.axisAngleMatrix(PI_VALUE, 0, 0, 1);
                    matrix = MatrixUtils.multiply(rz, matrix);
                    break;
                }
                case 3: {
                    Matrix4 rz = MatrixUtils.axisAngleMatrix(PI_VALUE, 0, 0, 1);
                    matrix = MatrixUtils.multiply(rz, matrix);
                    break;
                }
            }
            // Copies the upper-left 3×3 block row by row, so output[3] is m10 and output[8] is
            // m22.
            output[0] = matrix.m00;
            output[1] = matrix.m01;
            output[2] = matrix.m02;
            output[3] = matrix.m10;
            output[4] = matrix.m11;
            output[5] = matrix.m12;
            output[6] = matrix.m20;
            output[7] = matrix.m21;
            output[8] = matrix.m22;
        }
        return output;
    }
}

/*
 * A mutable three-float vector. normalize scales it in place to unit length; a zero vector ends
 * with NaN components.
 */
package com.player.control;

public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3() {
        x = 0.0f;
        y = 0.0f;
        z = 0.0f;
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void normalize() {
        double norm = Math.sqrt(x*x + y*y + z*z);
        this.x /= norm;
        this.y /= norm;
        this.z /= norm;
    }
}

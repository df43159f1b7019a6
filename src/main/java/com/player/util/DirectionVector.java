/*
 * Turns grid indices into unit direction vectors and rotates vectors about an axis.
 * updateFromTouch overwrites the public dirX, dirY and dirZ on each call, so callers read them
 * right after. setViewHeight changes the divisor used by later calls.
 */
package com.player.util;

import com.player.control.Vector3;

/**
 * The view direction of one vertex of a cols x rows grid laid over the sphere: column i turns
 * 2π·i/cols around the vertical axis, row j goes π·j/viewHeight down from the top. Also turns a
 * vector about an axis.
 */
public class DirectionVector {

	public float dirX;
	public float dirY;
	public float dirZ;

	private final int cols;
	private int viewHeight;

	public DirectionVector(int cols, int rows) {
		this.cols = cols;
		this.viewHeight = rows;
	}

	/** Number of rows that span the sphere from top to bottom. */
	public void setViewHeight(int rows) {
		this.viewHeight = rows;
	}

	/** Sets dirX/dirY/dirZ to the unit direction of grid vertex (col, row). */
	public void updateFromTouch(int col, int row) {
		double theta = 2.0 * Math.PI * col / cols;
		// Row 0 gives (0,1,0), straight up; col cols/4 with row viewHeight/2 gives (0,0,1).
		double phi = Math.PI * row / viewHeight;
		dirX = (float) (Math.sin(phi) * Math.cos(theta));
		dirY = (float) Math.cos(phi);
		dirZ = (float) (Math.sin(phi) * Math.sin(theta));
	}

	/** Rotates v in place by angle radians about axis (Rodrigues' formula). */
	public void rotateVector(Vector3 axis, float angle, Vector3 v) {
		double len = Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
		// The axis is normalised first, so only its direction matters.
		double kx = axis.x / len, ky = axis.y / len, kz = axis.z / len;
		double cos = Math.cos(angle), sin = Math.sin(angle);
		double dot = kx * v.x + ky * v.y + kz * v.z;
		double cx = ky * v.z - kz * v.y;
		double cy = kz * v.x - kx * v.z;
		double cz = kx * v.y - ky * v.x;
		// Results go to locals because all three lines read v.x, v.y and v.z; rotating (1,0,0) by
		// π/2 about (0,1,0) gives (0,0,-1).
		double x = v.x * cos + cx * sin + kx * dot * (1 - cos);
		double y = v.y * cos + cy * sin + ky * dot * (1 - cos);
		double z = v.z * cos + cz * sin + kz * dot * (1 - cos);
		v.x = (float) x;
		v.y = (float) y;
		v.z = (float) z;
	}
}

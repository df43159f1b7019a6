/*
 * Plain mutable holder; CircleDetector returns one either from its fit or built from the
 * configured centre and radius.
 */
package com.player.util.geometry;

/**
 * A circle found in a fisheye image: its centre and radius in pixels.
 */
public class CircleFit {

	public float centerX;
	public float centerY;
	public float radius;

	public CircleFit(float centerX, float centerY, float radius) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
	}
}

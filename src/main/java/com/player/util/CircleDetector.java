/*
 * Locates the bright image disc inside a dark frame and falls back to configured values when that
 * fails. detect turns each sampled row's first and last bright pixel into edge points and hands
 * them to fit. When fit returns null, detect returns config.centerX, centerY and radius instead.
 * Calls share no state.
 */
package com.player.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.player.config.scene.Image2;
import com.player.util.geometry.CircleFit;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the lens circle of a fisheye image: on gridSize evenly spaced rows it walks in from both
 * sides to the first pixel brighter than the dark border, then fits a circle through those edge
 * points by least squares. With too few edge points it keeps the config's centre and radius.
 */
public class CircleDetector {

	/** Luminance (0..255) above which a pixel counts as inside the lens circle. */
	static final int THRESHOLD = 24;

	public CircleFit detect(Bitmap src, Image2 config, int gridSize, int sampleStep) {
		// A step below 1 is raised to 1 so the scans always advance; larger steps skip pixels, so
		// an edge can be found up to step-1 pixels inside the true one.
		int step = Math.max(1, sampleStep);
		int width = src.getWidth();
		int height = src.getHeight();
		List<float[]> points = new ArrayList<float[]>();
		for (int g = 1; g <= gridSize; g++) {
			// Rows split the height into gridSize+1 equal bands, so neither border row is sampled:
			// height 400 with gridSize 3 gives rows 100, 200 and 300. The long product keeps
			// height*g from overflowing, and a gridSize of 0 or less samples nothing and ends in
			// the fallback.
			int y = (int) ((long) height * g / (gridSize + 1));
			int left = -1;
			for (int x = 0; x < width; x += step) {
				if (luminance(src.getPixel(x, y)) > THRESHOLD) {
					left = x;
					break;
				}
			}
			if (left < 0) {
				continue;
			}
			int right = -1;
			for (int x = width - 1; x > left; x -= step) {
				if (luminance(src.getPixel(x, y)) > THRESHOLD) {
					right = x;
					break;
				}
			}
			points.add(new float[]{left, y});
			// The right edge counts only when found past the left one, so such a row adds a single
			// point.
			if (right > left) {
				points.add(new float[]{right, y});
			}
		}
		CircleFit fit = fit(points);
		if (fit == null) {
			return new CircleFit(config.centerX, config.centerY, config.radius);
		}
		return fit;
	}

	static int luminance(int color) {
		// Integer weights in thousandths: pure red gives 255*299/1000 = 76 and pure blue gives 29,
		// both above THRESHOLD.
		return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
	}

	/** Algebraic (Kasa) fit: solves x² + y² + Dx + Ey + F = 0 in the least-squares sense. */
	static CircleFit fit(List<float[]> points) {
		int n = points.size();
		if (n < 3) {
			return null;
		}
		double sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0, sxz = 0, syz = 0, sz = 0;
		for (float[] p : points) {
			double x = p[0], y = p[1], z = x * x + y * y;
			sx += x; sy += y; sxx += x * x; syy += y * y; sxy += x * y;
			sxz += x * z; syz += y * z; sz += z;
		}
		// Normal equations [sxx sxy sx; sxy syy sy; sx sy n] * [D E F] = -[sxz syz sz]
		double[][] m = {
				{sxx, sxy, sx, -sxz},
				{sxy, syy, sy, -syz},
				{sx, sy, n, -sz}};
		// Gauss-Jordan elimination with partial pivoting swaps each column's largest entry up and
		// clears that column from the other two rows, leaving a diagonal system; a near-zero
		// pivot, as with collinear points, returns null.
		for (int c = 0; c < 3; c++) {
			int pivot = c;
			for (int r = c + 1; r < 3; r++) {
				if (Math.abs(m[r][c]) > Math.abs(m[pivot][c])) {
					pivot = r;
				}
			}
			double[] t = m[c]; m[c] = m[pivot]; m[pivot] = t;
			if (Math.abs(m[c][c]) < 1e-9) {
				return null;
			}
			for (int r = 0; r < 3; r++) {
				if (r != c) {
					double f = m[r][c] / m[c][c];
					for (int k = c; k < 4; k++) {
						m[r][k] -= f * m[c][k];
					}
				}
			}
		}
		double d = m[0][3] / m[0][0];
		double e = m[1][3] / m[1][1];
		double f = m[2][3] / m[2][2];
		double cx = -d / 2, cy = -e / 2;
		// The centre is (-D/2, -E/2) and r² = cx² + cy² - F; points on the unit circle give D = E
		// = 0 and F = -1, so r = 1. A non-positive r² yields null.
		double r2 = cx * cx + cy * cy - f;
		if (r2 <= 0) {
			return null;
		}
		return new CircleFit((float) cx, (float) cy, (float) Math.sqrt(r2));
	}
}

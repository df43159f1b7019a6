/*
 * Stand-in for org.opencv.core.Rect of OpenCV's Java API (no registry serves OpenCV for Android):
 * an integer rectangle by its top-left corner and size.
 */
package org.opencv.core;

public class Rect {

    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "{" + x + ", " + y + ", " + width + "x" + height + "}";
    }
}

/*
 * Immutable record of a single pen sample: every field is final and set once in the constructor,
 * so stored points never change after capture.
 */
package cn.soldalix.hardware.pen.cache;

/**
 * One recorded pen point of a stroke: its position, pressure, pen action (down, move, up), the
 * pen's width and colour, and the pen's timestamp and angle, as the renderer redraws them.
 */
public class StrokePoint {
    public final float x;
    public final float y;
    public final int force;
    public final int action;
    public final int width;
    public final int color;
    public final int timestamp;
    public final int angle;

    /**
     * Arguments follow the field order; only x and y are floats.
     */
    public StrokePoint(float x, float y, int force, int action, int width, int color, int timestamp, int angle) {
        this.x = x;
        this.y = y;
        this.force = force;
        this.action = action;
        this.width = width;
        this.color = color;
        this.timestamp = timestamp;
        this.angle = angle;
    }
}

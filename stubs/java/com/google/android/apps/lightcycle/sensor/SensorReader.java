// Stand-in for the LightCycle (photo sphere) sensor fusion reader: no motion sensors are read
// here, so the device orientation stays the identity matrix.
package com.google.android.apps.lightcycle.sensor;

import android.content.Context;

public class SensorReader {
    private final float[] orientation = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private boolean rotateViewForScreenOrientation;
    private float headingOffset;

    public void start(Context context) {
    }

    public void stop() {
    }

    public void setRotateViewForScreenOrientation(boolean rotate) {
        rotateViewForScreenOrientation = rotate;
    }

    public void setHeadingOffset(float offset) {
        headingOffset = offset;
    }

    /** The 4x4 orientation matrix, row-major. */
    public float[] getFilterOutput() {
        return orientation.clone();
    }
}

/*
 * Stand-in for com.arcsoft.facetracking.AFT_FSDKFace of the ArcSoft face tracking SDK (not served
 * by any registry): one tracked face, its box in the frame and its angle.
 */
package com.arcsoft.facetracking;

import android.graphics.Rect;

public class AFT_FSDKFace {

    private final Rect rect;
    private final int degree;

    public AFT_FSDKFace(Rect rect, int degree) {
        this.rect = rect;
        this.degree = degree;
    }

    public Rect getRect() {
        return rect;
    }

    public int getDegree() {
        return degree;
    }
}

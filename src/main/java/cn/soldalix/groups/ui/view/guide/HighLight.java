/*
 * Contract each highlight gives the overlay: its area relative to a parent view, its shape, a
 * circle radius and a corner radius.
 */
package cn.soldalix.groups.ui.view.guide;

import android.graphics.RectF;
import android.view.View;

/**
 * @title 高亮接口
 * @description 高亮（教学引导层功能的模块）接口
 */
public interface HighLight {

    RectF getRect(View view);

    HighLight.Shape getShape();

    float getRadius();

    int getCornerRadius();

    /**
     * 高亮的形状
     */
    enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }
}

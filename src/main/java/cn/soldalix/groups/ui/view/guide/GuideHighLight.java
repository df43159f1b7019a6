/*
 * Describes one highlighted area around a target view for the guide overlay: the target's bounds
 * relative to a parent, grown by padding on every side, together with a shape, a corner radius and
 * a circle radius. The rectangle is computed on the first getRect call and that same object is
 * returned afterwards, so callers must copy it before changing it.
 */
package cn.soldalix.groups.ui.view.guide;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import cn.soldalix.groups.utils.ViewUtil;

/**
 * @title 默认的高亮控件的类
 * @description 可以用该类来标识高亮区域、边缘等
 */
public class GuideHighLight implements HighLight {

    private HighLight.Shape shape;
    private int cornerRadius;
    private View target;
    private RectF cachedRect;
    private int padding;

    public GuideHighLight(View target, HighLight.Shape shape, int cornerRadius, int padding) {
        this.target = target;
        this.shape = shape;
        this.cornerRadius = cornerRadius;
        this.padding = padding;
    }

    /**
     * Grows the target's parent-relative bounds outward by padding on each side; a target at
     * (10,20,110,60) with padding 8 yields (2,12,118,68).
     */
    private RectF computeRect(View parent) {
        RectF localRectF = new RectF();
        Rect localRect = ViewUtil.getRelativeRect(parent, target);
        localRectF.left = localRect.left - padding;
        localRectF.top = localRect.top - padding;
        localRectF.right = localRect.right + padding;
        localRectF.bottom = localRect.bottom + padding;
        return localRectF;
    }

    @Override
    public RectF getRect(View parent) {
        if (target == null) {
            throw new IllegalArgumentException("the highlight view is null!");
        }
        // Only the parent passed on the first call is used; later calls return the cached rect
        // even if the target has moved.
        if (cachedRect == null) {
            cachedRect = computeRect(parent);
        }
        return cachedRect;
    }

    @Override
    public HighLight.Shape getShape() {
        return shape;
    }

    @Override
    public float getRadius() {
        if (target == null) {
            throw new IllegalArgumentException("the highlight view is null!");
        }
        // Uses integer division, so a 101x40 target gives max(50,20) = 50, plus padding.
        return Math.max(target.getWidth() / 2, target.getHeight() / 2) + padding;
    }

    @Override
    public int getCornerRadius() {
        return cornerRadius;
    }
}

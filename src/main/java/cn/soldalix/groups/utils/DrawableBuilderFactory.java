/*
 * A fluent builder makes a view background, either a GradientDrawable or a StateListDrawable,
 * configures it from resource ids and sets it on a view while keeping the view's padding. attachTo
 * must run before cornerRadius or color, because they read the Resources it stores. gradient() and
 * stateList() replace any drawable built so far, and setters meant for the other type are skipped.
 * apply does nothing unless both a view and a drawable are set.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

public class DrawableBuilderFactory {

    public static DrawableBuilder newBuilder() {
        return new DrawableBuilder();
    }

    public static class DrawableBuilder {

        private View view;
        private Drawable background;
        private Context context;
        /**
         * Set by attachTo and null until then.
         */
        private Resources resources;

        public DrawableBuilder gradient() {
            background = new GradientDrawable();
            return this;
        }

        /**
         * id is a dimension resource, converted to whole pixels by getDimensionPixelOffset.
         */
        public DrawableBuilder cornerRadius(int id) {
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setCornerRadius(resources.getDimensionPixelOffset(id));
            }
            return this;
        }

        public DrawableBuilder attachTo(View view) {
            this.view = view;
            context = view.getContext();
            resources = context.getResources();
            return this;
        }

        /**
         * StateListDrawable uses the first added state set that matches, so specific states must
         * be added before the empty default set. The provider is called once per call, and a null
         * provider is ignored.
         */
        public DrawableBuilder addState2(DrawableProvider drawableProvider, int[] stateSet) {
            if (drawableProvider != null && background instanceof StateListDrawable) {
                ((StateListDrawable) background).addState(stateSet, drawableProvider.createDrawable());
            }
            return this;
        }

        public DrawableBuilder stateList() {
            background = new StateListDrawable();
            return this;
        }

        /**
         * Has an effect only on a gradient; id is a color resource.
         */
        public DrawableBuilder color(int id) {
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(resources.getColor(id));
            }
            return this;
        }

        /** Adds a state to a state list; same as addState2. */
        public DrawableBuilder addState(DrawableProvider drawableProvider, int... stateSet) {
            return addState2(drawableProvider, stateSet);
        }

        /**
         * Setting a background can replace the view's padding with the drawable's own, so the
         * padding is saved first and restored afterwards.
         */
        public void apply() {
            if (view != null && background != null) {
                // 设置背景可能改变 padding，先保存再恢复
                int paddingTop = view.getPaddingTop();
                int paddingBottom = view.getPaddingBottom();
                int paddingLeft = view.getPaddingLeft();
                int paddingRight = view.getPaddingRight();
                // setBackground exists from API 16, but this check sends API 16 itself to the
                // older setBackgroundDrawable.
                if (Build.VERSION.SDK_INT > 16) {
                    view.setBackground(background);
                } else {
                    view.setBackgroundDrawable(background);
                }

                // When all four paddings were zero, nothing is restored, so any padding taken from
                // the new background stays in place.
                if (paddingLeft != 0 || paddingTop != 0 || paddingRight != 0 || paddingBottom != 0) {
                    view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }
            }
        }
    }

    /**
     * Supplies the drawable for one state; addState2 calls it when the state is added.
     */
    public interface DrawableProvider {
        Drawable createDrawable();
    }
}

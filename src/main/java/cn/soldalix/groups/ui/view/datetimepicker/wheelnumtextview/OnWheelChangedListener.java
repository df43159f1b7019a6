/*
 * WheelNumTextView calls onWheelChanged, which by default forwards to onChanged. A listener may
 * override either one; overriding neither does nothing.
 */
package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

/**
 * Told when a wheel's current item changes; a listener takes it under one of the two names.
 */
public interface OnWheelChangedListener {

    default void onWheelChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        onChanged(wheel, oldValue, newValue);
    }

    default void onChanged(WheelNumTextView wheel, int oldValue, int newValue) {
    }
}

package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onWheelChanged(WheelNumTextView wheel, int oldValue, int newValue);
}

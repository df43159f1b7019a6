package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

/**
 * The items a {@link WheelNumTextView} shows.
 */
public interface WheelAdapter {
    int getItemsCount();

    String getItemText(int index);

    /** The longest item text, in characters. */
    int getMaxLength();
}

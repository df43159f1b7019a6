/*
 * Each default hands off to another name, so an adapter overrides whichever name it uses. Unless
 * something is overridden, counts and the maximum length come to 0 and item texts to null.
 */
package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

/**
 * The items a {@link WheelNumTextView} shows: how many, the text of each, and the longest text's
 * length. An adapter gives each under one of its names.
 */
public interface WheelAdapter {

    default int getItemsCount() {
        return getItemCount();
    }

    default int getItemCount() {
        return 0;
    }

    default String getItemText(int index) {
        return getItem(index);
    }

    default String getItem(int index) {
        return null;
    }

    /** The longest item text, in characters. */
    default int getMaxLength() {
        // Falls through getMaxItems, getPaddedCount and getVisibleItems and reaches 0 unless one
        // of them is overridden.
        return getMaxItems();
    }

    default int getMaxItems() {
        return getPaddedCount();
    }

    default int getPaddedCount() {
        return getVisibleItems();
    }

    default int getVisibleItems() {
        return 0;
    }
}

/*
 * A single-wheel picker over an arbitrary list, showing and returning each item's toString().
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

import java.util.List;

public class TextPicker extends SinglePicker {

    public TextPicker(Context context) {
        super(context);
    }

    public TextPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextPicker(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Raw list shared with the adapter; each item is shown by its toString().
     */
    private List items;

    private TextWheelAdapter adapter;

    /**
     * Returns the item on the current row as text; setList must have been called with a non-empty
     * list.
     */
    public String getScore() {
        int index = wheel.getCurrentItem();
        return items.get(index).toString();
    }

    public void setList(List list) {
        this.items = list;

        // The row is reset before the new adapter goes in, so each new list opens on its first
        // item.
        wheel.setCurrentItem(0);
        adapter = new TextWheelAdapter(this.items);
        wheel.setAdapter(adapter);
    }

    @Override
    public void onWheelChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        // Passes on to the empty handler in SinglePicker; getScore reads the selection from the
        // wheel instead.
        super.onWheelChanged(wheel, oldValue, newValue);
    }

    private class TextWheelAdapter implements WheelAdapter {

        private List items;

        public TextWheelAdapter(List items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items == null ? 0 :items.size();
        }

        @Override
        public String getItem(int index) {
            return items.get(index).toString();
        }

        @Override
        public int getPaddedCount() {
            return items.size();
        }
    }
}

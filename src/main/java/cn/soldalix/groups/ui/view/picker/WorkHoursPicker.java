/*
 * Shows one wheel of hour values from 0.5 to 10 in half-hour steps and reports the chosen entry as
 * text. initWheel, run through the SinglePicker base, selects the first item and attaches an inner
 * adapter that reads the same hours array, so the wheel position and the index used by getValue
 * refer to the same list.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

public class WorkHoursPicker extends SinglePicker {

    String[] hours = { "0.5", "1", "1.5", " 2", "2.5", "3", "3.5", "4", "4.5", "5", "5.5", "6", "6.5", "7", "7.5", "8", "8.5", "9", "9.5", "10" };

    private WorkHoursAdapter adapter;

    public WorkHoursPicker(Context context) {
        super(context);
    }

    public WorkHoursPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkHoursPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onWheelChanged(WheelNumTextView picker, int oldVal, int newVal) {
        super.onWheelChanged(picker, oldVal, newVal);
    }

    @Override
    protected void initWheel() {
        super.initWheel();
        wheel.setCurrentItem(0);
        adapter = new WorkHoursAdapter();
        wheel.setAdapter(adapter);
    }

    /**
     * Returns the raw array entry, not the formatted label the wheel displays; position 0, for
     * example, yields "0.5".
     */
    public String getValue() {
        int position = wheel.getCurrentItem();
        return hours[position];
    }

    private class WorkHoursAdapter implements WheelAdapter {

        @Override
        public int getItemCount() {
            return hours.length;
        }

        @Override
        public int getMaxLength() {
            return hours.length;
        }

        /**
         * Each label wraps the raw value in the day_fmt string resource, so the displayed text
         * differs from what getValue returns.
         */
        @Override
        public String getItem(int index) {
            return getContext().getString(R.string.day_fmt, hours[index]);
        }
    }
}

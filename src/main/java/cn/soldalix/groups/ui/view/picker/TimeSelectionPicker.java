/*
 * Picker for an hour amount over one wheel listing 0.5 to 6.0 in 0.5 steps. Like the temperature
 * picker, it hides the first wheel of the two-wheel layout. It keeps the selection in value, which
 * wheel moves and setData update.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

public class TimeSelectionPicker extends PickerBase implements OnWheelChangedListener {
    protected WheelNumTextView wheel;

    /**
     * Selected amount; it is 0.0, below the lowest row, until the wheel moves or setData runs.
     */
    private double value;

    private TimeWheelAdapter adapter;

    public TimeSelectionPicker(Context context) {
        super(context);

        initViews();
        initAdapter();
    }

    public TimeSelectionPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
        initAdapter();
    }

    public TimeSelectionPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
        initAdapter();
    }

    public TimeSelectionPicker(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();
        initAdapter();
    }

    private void initAdapter() {
        // The 6 is the upper end, not a row count: (6 - 0.5) * 2 + 1 = 12 rows, from 0.5 at index
        // 0 to 6.0 at index 11.
        adapter = new TimeWheelAdapter(getContext(), 0.5, 6);
        wheel.setAdapter(adapter);
    }

    @Override
    public void onWheelChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        if (wheel == this.wheel) {
            // Row 3 gives 0.5 + 1.5 = 2.0, matching the adapter's text for that row.
            value = 0.5d + (double)wheel.getCurrentItem() * 0.5;
        }
    }

    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.wheel_day_week_month, null);

        View headerView = root.findViewById(R.id.header);
        ((ViewGroup) headerView.getParent()).removeView(headerView);
        addView(headerView);

        View wheelView = root.findViewById(R.id.widget_wheel_group);
        ((ViewGroup) wheelView.getParent()).removeView(wheelView);
        addView(wheelView);

        Resources res = getResources();
        WheelNumTextView wheel = createWheel(this, R.id.widget_wheel_1, this, res);
        // Styled but hidden; the second wheel holds the values.
        wheel.setVisibility(GONE);
        this.wheel = createWheel(this, R.id.widget_wheel_2, this, res);

        bindViews();
    }

    public double getValue() {
        return value;
    }

    /**
     * Matches exactly on the 0.5 grid, so 2.5 finds row 4. A value off the grid such as 1.2 keeps
     * value as given but leaves the wheel on row 0.
     */
    public void setData(double value) {
        this.value = value;
        int index = 0;
        for (int i = 0; i < 100; i++) {
            double current = 0.5d + i * 0.5;
            if (current == this.value) {
                index = i;
                break;
            }
        }
        this.wheel.setCurrentItem(index);
    }

    private class TimeWheelAdapter implements WheelAdapter {

        private double startValue;
        private int count;
        private Context context;
        public TimeWheelAdapter(Context context, double startValue, int count) {
            this.startValue = startValue;
            this.count = count;
            this.context = context;
        }

        @Override
        public int getItemsCount() {
            return (int)((count - startValue) * 2 + 1);
        }

        @Override
        public String getItem(int index) {
            double value = startValue + index * 0.5;
            // Shown through timeSelection_hour with at least one decimal, so row 0 reads 0.5 and
            // row 1 reads 1.0.
            return context.getString(R.string.timeSelection_hour, String.valueOf(value));
        }

        @Override
        public int getPaddedCount() {
            // Two more than the item count, as in the temperature adapter.
            return getItemsCount() + 2;
        }
    }
}

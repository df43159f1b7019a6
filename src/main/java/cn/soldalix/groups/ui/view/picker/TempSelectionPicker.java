/*
 * Temperature picker over one wheel listing 42 down to 37.5 in 0.5 steps. It reuses the two-wheel
 * layout, hides the first wheel and uses the second. The selection lives in value, which wheel
 * moves and setData update.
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

public class TempSelectionPicker extends PickerBase implements OnWheelChangedListener{


    protected WheelNumTextView wheel;

    /**
     * Selected temperature; it stays 0.0 until the wheel moves or setData runs.
     */
    private double value;

    private TemperatureWheelAdapter adapter;

    public TempSelectionPicker(Context context) {
        super(context);
        initViews();
        initAdapter();
    }

    public TempSelectionPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initAdapter();
    }

    public TempSelectionPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initAdapter();
    }

    public TempSelectionPicker(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        initAdapter();
    }
    private void initAdapter() {
        // Rows run from 42 at index 0 down to 37.5 at index 9.
        adapter = new TemperatureWheelAdapter(getContext(), 37.5, 42);
        wheel.setAdapter(adapter);
    }

    @Override
    public void onWheelChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        if (wheel == this.wheel) {
            // Row 3 gives 42 - 1.5 = 40.5, the same formula the adapter uses for its text.
            value = 42 - (double)wheel.getCurrentItem() * 0.5;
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
        // The first wheel is styled but hidden; only the second one holds temperatures.
        wheel.setVisibility(GONE);
        this.wheel = createWheel(this, R.id.widget_wheel_2, this, res);

        bindViews();
    }

    public double getValue() {
        return value;
    }

    /**
     * Stores value as given and moves the wheel to the row whose value matches exactly. Halves are
     * exact doubles, so 39.5 finds row 5, while a value off the 0.5 grid such as 38.2 leaves the
     * wheel on row 0.
     */
    public void setData(double value) {
        this.value = value;
        int index = 0;
        for (int i = 0; i < 100; i++) {
            double current = 42 - (double) i * 0.5;
            if (current == this.value) {
                index = i;
                break;
            }
        }
        this.wheel.setCurrentItem(index);
    }

    private class TemperatureWheelAdapter implements WheelAdapter {

        private double minValue;
        private int maxValue;
        private Context context;
        public TemperatureWheelAdapter(Context context, double minValue, int maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.context = context;
        }

        @Override
        public int getItemsCount() {
            // (42 - 37.5) * 2 + 1 = 10 rows.
            return (int)((maxValue - minValue) * 2 + 1);
        }

        @Override
        public String getItem(int index) {
            // String.valueOf always gives at least one decimal, so row 0 shows 42.0 inside
            // temperature_fmt.
            double value = maxValue - index * 0.5;
            return context.getString(R.string.temperature_fmt, String.valueOf(value));
        }

        @Override
        public int getPaddedCount() {
            // Two more than the item count.
            return getItemsCount() + 2;
        }
    }
}

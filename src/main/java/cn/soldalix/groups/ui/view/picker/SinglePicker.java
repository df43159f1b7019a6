/*
 * A picker with one wheel, built from the wheel_single layout as each constructor runs; subclasses
 * fill the wheel with an adapter and read its current row.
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
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

public class SinglePicker extends PickerBase
    implements OnWheelChangedListener {

    /**
     * 1个滚轮
     */
    protected WheelNumTextView wheel;

    /**
     * Each constructor builds the views through initWheel, which runs before any subclass field
     * initialisers, so an override must not rely on subclass fields.
     */
    public SinglePicker(Context context) {
        super(context);
        initWheel();
    }

    public SinglePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWheel();
    }

    public SinglePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWheel();
    }

    public SinglePicker(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWheel();
    }

    /**
     * Does nothing; subclasses read the wheel's current row when they need it.
     */
    @Override
    public void onWheelChanged(WheelNumTextView wheel, int oldValue, int newValue) {

    }

    /**
     * Moves the header and wheel group out of the inflated root into this layout, then creates the
     * wheel and wires the buttons.
     */
    protected void initWheel() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.wheel_single, null);

        View headerView = root.findViewById(R.id.header);
        ((ViewGroup) headerView.getParent()).removeView(headerView);
        addView(headerView);

        View wheelView = root.findViewById(R.id.widget_wheel_group);
        ((ViewGroup) wheelView.getParent()).removeView(wheelView);
        addView(wheelView);

        Resources res = getResources();
        wheel = createWheel(this, R.id.widget_wheel_1, this, res);

        bindViews();
    }
}

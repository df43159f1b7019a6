/*
 * Picks a signed score with one decimal through two wheels: an integer wheel that setRange fills
 * in descending order, and a decimal wheel that runs from .9 down to .0. setValue only stores a
 * number; showAfterHidingKeyboard turns it into wheel positions, and getValue joins the selected
 * integer text and decimal text and parses the result. When the integer wheel reaches its first or
 * last entry, its listener narrows the decimal wheel to .0 alone, and it restores the earlier
 * decimal position when the wheel leaves that entry. setRange must run before the picker is shown
 * or read, since integers is null until then.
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
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.ArrayWheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 区间选择滚动条
 */
public class ClassRatingPointPicker extends PickerBase {

    private WheelNumTextView integerWheel,decimalWheel;   // 整数 小数

    /**
     * Descending, so decimal index i stands for the tenth 9 - i.
     */
    private String[] decimalValues = {".9",".8",".7",".6",".5",".4",".3",".2",".1",".0"};

    /**
     * Compared by reference in the integer listener, so this array must stay the same instance.
     */
    private final String[] zeroOnlyValues = {".0"};

    private List<String> integers;

    private ArrayWheelAdapter<String> decimalAdapter;

    private float value;

    /**
     * The decimal position saved when the wheel is narrowed to .0 and restored when the full list
     * comes back.
     */
    private int lastDecimalIndex;

    /**
     * Null until the integer wheel first changes; getValue then falls back to decimalValues.
     */
    private String[] currentDecimals;


    public ClassRatingPointPicker(Context context) {
        super(context);
        // initViews must run first, because initDecimalAdapter sets its adapter on decimalWheel,
        // which initViews creates.
        initViews();
        initDecimalAdapter();
    }

    public ClassRatingPointPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initDecimalAdapter();
    }

    public ClassRatingPointPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initDecimalAdapter();
    }

    public ClassRatingPointPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        initDecimalAdapter();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.class_rating_point_picker, null);

        // The header and wheel group are detached from the inflated layout before being added
        // here, because a view that still has a parent cannot be added to another one.
        View header = contentView.findViewById(R.id.header);
        ((ViewGroup) header.getParent()).removeView(header);
        addView(header);

        View wheelGroup = contentView.findViewById(R.id.wheel_group);
        ((ViewGroup) wheelGroup.getParent()).removeView(wheelGroup);
        addView(wheelGroup);

        Resources res = getResources();
        integerWheel = createWheel(this, R.id.number, new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelNumTextView wheel, int oldValue, int newValue) {
                if(wheel.getId() == R.id.number) {
                    String[] decimalValues;
                    // 第一个和最后一个整数只能选择.0
                    if(newValue ==0 ||newValue == integerWheel.getAdapter().getItemsCount()-1){
                        decimalValues =  zeroOnlyValues;
                    } else {
                        decimalValues =  ClassRatingPointPicker.this.decimalValues;
                    }
                    // The decimal adapter is rebuilt only when the chosen set differs by reference
                    // from the adapter's current items, so moving between middle values keeps the
                    // decimal position.
                    if(decimalValues != decimalAdapter.getItems()){
                        if(zeroOnlyValues == decimalValues){
                            lastDecimalIndex = decimalWheel.getCurrentItem();
                        }
                        decimalAdapter.setItems(decimalValues);
                        decimalWheel.setAdapter(decimalAdapter);
                        if(decimalValues == zeroOnlyValues){
                            decimalWheel.setCurrentItem(0);
                        } else {
                            decimalWheel.setCurrentItem(lastDecimalIndex);
                        }
                    }
                    currentDecimals = decimalValues;
                }
            }
        }, res);

        // Nothing is tracked here; getValue reads the decimal wheel's position when asked.
        decimalWheel = createWheel(this, R.id.decimal, new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelNumTextView wheel, int oldValue, int newValue) {
            }
        }, res);

        bindViews();
    }

    private void initDecimalAdapter(){
        // A new adapter over the current decimalValues, which setRange may have narrowed to .0
        // alone.
        decimalAdapter = new ArrayWheelAdapter<>(decimalValues);
        decimalWheel.setAdapter(decimalAdapter);
    }

    @Override
    public void showAfterHidingKeyboard() {
        // The value is split into tenths: 2.3 gives 23, with integer part 2 and decimal 3, and
        // -2.3 gives integer part -2 and decimal 3.
        int iScore=(int)(value * 10);
        int celsius = iScore/10;
        int decimal = Math.abs(iScore%10);

        // The middle index falls between "0" and "-0", so this mapping assumes a range symmetric
        // about zero. With setRange(5, -5), meddie is 6, and 2.3 selects index 3 ("2"), -2.3 index
        // 8 ("-2"), -0.3 index 6 ("-0") and 0.3 index 5 ("0").
        int total = integers.size();
        int meddie = total / 2;
        if(iScore>0){
            integerWheel.setCurrentItem(meddie-celsius-1);
        } else if(iScore<0){
            integerWheel.setCurrentItem(meddie-celsius);
        } else {
            integerWheel.setCurrentItem(meddie-1);
        }
        // The decimal index counts down from .9, so decimal 3 selects index 6, which is ".3".
        decimalWheel.setCurrentItem(9-decimal);
        super.showAfterHidingKeyboard();
    }

    public void setRange(int start, int end) {
        integers = new ArrayList<>();
        // Runs from start down to end inclusive; a start below end leaves the list empty.
        for(int i = start; i >= end; i--) {
            integers.add(String.valueOf(i));
        }
        // A separate "-0" entry right after "0" lets values between -1 and 0 keep their sign:
        // setRange(2, -2) yields 2, 1, 0, -0, -1, -2.
        if(integers.contains("0")){
            int zeroIndex  = integers.indexOf("0");
            integers.add(zeroIndex+1,"-0");
        }
        // A single-value range allows only .0, and the field itself is replaced, so later adapters
        // also use that one entry.
        if(start==end){
            decimalValues = new String[1];
            decimalValues[0] = ".0";
            initDecimalAdapter();
        }
        StringWheelAdapter adapter = new StringWheelAdapter();
        adapter.setItems(integers);
        integerWheel.setAdapter(adapter);
    }

    public float getValue() {
        int celsius = integerWheel.getCurrentItem();
        int decimal = decimalWheel.getCurrentItem();
        if(currentDecimals == null){
            currentDecimals = decimalValues;
        }
        // The texts are joined before parsing, so "-0" and ".5" give -0.5, and "3" and ".0" give
        // 3.0.
        float aa = Float.parseFloat(integers.get(celsius)+currentDecimals[decimal]);
        return aa;
    }

    /**
     * Only stored; the wheels follow it on the next showAfterHidingKeyboard.
     */
    public void setValue(float value) {
        this.value = value;
    }

    private class StringWheelAdapter implements WheelAdapter {

        private List<String> items ;

        @Override
        public int getItemsCount() {
            // An adapter without a list reports no items.
            return items == null ? 0 : items.size();
        }

        @Override
        public String getItem(int index) {
            return items.get(index);
        }

        public void setItems(List<String> items) {
            this.items = items;
        }

        @Override
        public int getMaxItems() {
            return 10;
        }

    }
}

/*
 * Shows year, month and day wheels over the years 1900 to 2900, keeping the year, month and day
 * fields in step with the wheels and cutting the day list to the length of the chosen month. The
 * year item index is the year minus 1900; the month and day indexes are the value minus 1. When
 * setSelectFutureEnabled(false) turns off future selection, today becomes an upper bound: the
 * month and day lists of the current year and month end at today, and setDate limits the year
 * wheel. initData turns the future flag on through the base setter, so no bound applies until
 * setSelectFutureEnabled(false) is called.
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
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.NumericWheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择器
 * 视图提供年月日的3个滚动控件
 * 最大显示到2900年12月31日
 *
 */
public class DatePicker extends DatePickerBase implements OnWheelChangedListener {

    protected WheelNumTextView yearWheel;
    protected WheelNumTextView monthWheel;
    protected WheelNumTextView dayWheel;

    /**
     * Adapters for 31-, 30-, 29- and 28-day months. updateDayWheel replaces dayAdapter, while the
     * other three are reused.
     */
    protected NumericWheelAdapter dayAdapter;
    protected NumericWheelAdapter dayAdapter30;
    protected NumericWheelAdapter dayAdapter29;
    protected NumericWheelAdapter dayAdapter28;
    protected NumericWheelAdapter yearAdapter;
    protected NumericWheelAdapter monthAdapter;

    protected int year;
    protected int month;
    protected int day;

    /**
     * Upper bound (today), taken in setSelectFutureEnabled(false) and read only while future
     * selection is off.
     */
    protected int maxYear;
    protected int maxMonth;
    protected int maxDay;

    /**
     * initViews must run first, because initData sets adapters on the wheels it creates.
     */
    public DatePicker(Context context) {
        super(context);
        initViews();
        initData();
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initData();
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initData();
    }

    public DatePicker(Context context, AttributeSet attrs,
                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        initData();
    }

    protected static WheelNumTextView createWheel(View container,
                                                  int resId, 
                                                  int labelId, 
                                                  OnWheelChangedListener listener,
                                                  Resources res) {
        // Finds the wheel inside container, then sets its text size, non-cyclic scrolling, the
        // unit label from labelId and both text colors, and registers listener for changes.
        WheelNumTextView tv = (WheelNumTextView) container.findViewById(resId);
        tv.setTextSize(res.getDimensionPixelSize(R.dimen.ts_32));
        // Non-cyclic, so scrolling stops at the first and last items instead of wrapping; December
        // does not roll on to January.
        tv.setCyclic(false);
        tv.setLabel(res.getString(labelId));
        tv.addOnWheelChangedListener(listener);

        // to get color from the resource id
        int color = res.getColor(R.color.wheel_item_text);
        tv.setItemTextColor(color);
        color = res.getColor(R.color.wheel_value_text);
        tv.setValueTextColor(color);
        return tv;
    }

    //北京时间：大月 31天：1、3、5、7、8、10、12
    public static boolean isLongMonth(int iMonth) {
        return (iMonth == 1 || iMonth == 3 || iMonth == 5 || iMonth == 7 || iMonth == 8 || iMonth == 10 || iMonth == 12);
    }

    //小月 30天：4、6、9、11
    public static boolean isShortMonth(int iMonth) {
        // February is neither long nor short, so callers treat it as the remaining case.
        return (iMonth == 4 || iMonth == 6 || iMonth == 9 || iMonth == 11);
    }

    //根据年月更新日滚动条的天数, 2月份闰年29天, 平年28天
    protected void updateDayWheel(int curMonth, int curYear, WheelNumTextView dayWheel) {
        // In the bound month the list ends at today's day, and a later chosen day is pulled back
        // to it; on the 15th, a chosen 20 becomes 15.
        if (!isSelectFutureEnabled() && curYear == maxYear && curMonth == maxMonth) {
            dayAdapter = new NumericWheelAdapter(1, maxDay);
            if (day > maxDay) {
                day = maxDay;
                dayWheel.setCurrentItem(day - 1);
            }
            dayWheel.setAdapter(dayAdapter);
        } else {
            // Otherwise the list length follows the month. When the list gets shorter and the
            // chosen day no longer exists, the wheel moves to the last day: item 29 is day 30,
            // item 28 is day 29 and item 27 is day 28.
            dayAdapter = new NumericWheelAdapter(1, 31);
            if (isLongMonth(curMonth)) {
                dayWheel.setAdapter(dayAdapter);
            } else if (isShortMonth(curMonth)) {
                dayWheel.setAdapter(dayAdapter30);
                if (day > 30) {
                    dayWheel.setCurrentItem(29);
                }
            } else {
                // Gregorian leap rule: 2024 and 2000 are leap years, 1900 is not.
                if ((curYear % 4 == 0 && curYear % 100 != 0) || (curYear % 400 == 0)) {
                    dayWheel.setAdapter(dayAdapter29);
                    if (day > 29) {
                        dayWheel.setCurrentItem(28);
                    }
                } else {
                    dayWheel.setAdapter(dayAdapter28);
                    if (day > 28) {
                        dayWheel.setCurrentItem(27);
                    }
                }
            }
        }
    }

    @Override
    public void onWheelChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        if (wheel == yearWheel) {
            // The year adapter starts at 1900, so item index 0 is 1900.
            year = newValue + 1900;
            // In the bound year only months up to today's month are offered, and a later chosen
            // month is pulled back.
            if (!isSelectFutureEnabled() && year == maxYear) {
                monthAdapter = new NumericWheelAdapter(1, maxMonth);
            } else {
                monthAdapter = new NumericWheelAdapter(1, 12);
            }
            monthWheel.setAdapter(monthAdapter);
            if (!isSelectFutureEnabled() && year == maxYear) {
                if (month > maxMonth) {
                    month = maxMonth;
                    monthWheel.setCurrentItem(month - 1);
                }
            }

            // The day list depends on both year and month, so it is rebuilt after either one
            // changes. The month is read back from the wheel, since it may just have been clamped.
            updateDayWheel(monthWheel.getCurrentItem()+1, year, dayWheel);
        } else if (wheel == monthWheel) {
            month = newValue + 1;

            // The year is read from the wheel rather than the field, with the same 1900 offset.
            updateDayWheel(month, yearWheel.getCurrentItem()+1900, dayWheel);
        } else if (wheel == dayWheel) {
            day = newValue + 1;
        }
    }

    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflator = LayoutInflater.from(getContext());
        // The header and wheel group are detached from the inflated layout before being added
        // here, since Android will not add a view that still has a parent.
        View wheel = inflator.inflate(R.layout.widget_wheel_date, null);
        // add header
        View header = wheel.findViewById(R.id.header);
        ((ViewGroup)header.getParent()).removeView(header);
        addView(header);
        // add wheel_group
        View wheel_group = wheel.findViewById(R.id.wheel_group);
        ((ViewGroup)wheel_group.getParent()).removeView(wheel_group);
        addView(wheel_group);

        Resources res = getResources();
        yearWheel = createWheel(this, R.id.widget_wheel_1,
                R.string.date_year, this, res);
        monthWheel = createWheel(this, R.id.widget_wheel_2,
                R.string.date_month, this, res);
        dayWheel = createWheel(this, R.id.widget_wheel_3,
                R.string.date_date, this, res);

        bindViews();
    }

    protected void initData() {
        // Calls the base setter directly, so the override that records today's bound does not run
        // and the picker starts unbounded.
        super.setSelectFutureEnabled(true);
        dayAdapter = new NumericWheelAdapter(1, 31);
        dayAdapter30 = new NumericWheelAdapter(1, 30);
        dayAdapter29 = new NumericWheelAdapter(1, 29);
        dayAdapter28 = new NumericWheelAdapter(1, 28);
        // The range 1900..2900 inclusive gives 1001 years, matching the year minus 1900 index used
        // throughout.
        yearAdapter = new NumericWheelAdapter(1900, 2900);
        yearWheel.setAdapter(yearAdapter);
        monthAdapter = new NumericWheelAdapter(1, 12);
        monthWheel.setAdapter(monthAdapter);
        dayWheel.setAdapter(dayAdapter);
    }

    /** Puts the wheels back on the date now chosen (after the page around the picker changed). */
    public void refresh() {
        // Round-trips the stored fields through getDate and setDate, which moves the wheels back
        // onto them.
        setDate(getDate());
    }

    /** Hides the picker at once (not deferred). */
    public void hideNow() {
        hide();
    }

    @SuppressWarnings("deprecation")
    @Override
    public Date getDate() {
        Calendar c = Calendar.getInstance();
        // Only the date fields are set, so the time of day is that of the moment getDate runs.
        c.set(year, month - 1, day);
        return c.getTime();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setDate(Date date) {
        // The deprecated Date getters count years from 1900 and months from 0, hence the offsets.
        year = date.getYear() + 1900;
        month = date.getMonth() + 1;
        day = date.getDate();

        // When bounded, the year list ends at the current year; onWheelChanged applies the month
        // and day limits.
        if (!isSelectFutureEnabled()) {
            yearAdapter = new NumericWheelAdapter(1900, maxYear);
            yearWheel.setAdapter(yearAdapter);
        }

        // Each wheel position is the stored value minus its offset.
        yearWheel.setCurrentItem(year - 1900);
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(day - 1);
    }

    @Override
    public void setSelectFutureEnabled(boolean selectFutureEnabled) {
        super.setSelectFutureEnabled(selectFutureEnabled);
        if (!selectFutureEnabled) {
            // Records today as the upper bound each time the flag is turned off. Turning the flag
            // on keeps the old bound, but it is no longer read.
            Calendar c = Calendar.getInstance();
            maxYear = c.get(Calendar.YEAR);
            maxMonth = c.get(Calendar.MONTH) + 1;
            maxDay = c.get(Calendar.DATE);
        }
    }
}

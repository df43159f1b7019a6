/*
 * Shows a three-wheel chooser of day, hour and minute: the day wheel lists each calendar day from
 * startDate to endDate as a label, and the hour and minute wheels map each item index straight to
 * its value. Wheel moves arrive in onWheelChanged and update the year, month, day, hour and minute
 * fields, and getDate assembles those fields into a Date. setDate goes the other way: it stores a
 * date in the fields and positions each wheel. The day range is computed in initData, or in
 * setDate when no range exists yet, and setSelectFutureEnabled(true) rebuilds it. Constructors
 * must run initViews before initData, because initData installs adapters on the wheels that
 * initViews creates.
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
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateMinutePicker extends DatePickerBase implements OnWheelChangedListener {

    protected WheelNumTextView dayWheel;

    protected WheelNumTextView hourWheel;

    protected WheelNumTextView minuteWheel;

    /**
     * Day-format strings that bound the day wheel: item 0 is startDate and item n is startDate
     * plus n days. An empty startDate tells initData and setDate to compute a new range.
     */
    protected String startDate;
    protected String endDate;

    /**
     * Selected value, where month is 1-based and hour is 0..23, matching the wheel indexes.
     * getDate reads these fields, not the wheels.
     */
    protected int year;
    protected int month;
    protected int day;
    protected int hour;
    protected int minute;

    /**
     * Lazily sized label cache with one slot per day in the range, filled on demand by
     * DateSliceAdapter. Set it to null to force re-sizing for a new range.
     */
    private String[] weekNames = null;

    // true : 选择当前时间 之后3(6)个月的时间
    // false : 选择当前时间 之前3(6)个月的时间
    private boolean selectCommingDate = true;

    /**
     * initViews must come first, because initData calls setAdapter on the wheels it creates.
     */
    public DateMinutePicker(Context context) {
        super(context);
        initViews();
        initData();
    }

    public DateMinutePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initData();
    }

    public DateMinutePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initData();
    }

    public DateMinutePicker(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        initData();
    }

    /**
     * 返回 endDate - startDate 的天数
     *
     * @param startDate 起始时期字符串
     * @param endDate   结束时期字符串
     * @return endDate - startDate 的天数
     */
    private int daysBetween(String startDate, String endDate) {
        Context context = getContext();
        // Both strings go through the same parser, so they must be in the format
        // DateTimeUtil.formatDayDate produces, as startDate and endDate are.
        Date start = DateTimeUtil.parseDate(context, startDate);
        Date end = DateTimeUtil.parseDate(context, endDate);
        // The quotient is rounded to the nearest whole day, so an hour gained or lost across a
        // daylight-saving change does not change the count. Example: 3 days and 23 hours between
        // the two dates gives 4.
        long between_days = Math.round((end.getTime() - start.getTime()) / (1000.0 * 3600 * 24));

        return (int) between_days;
    }

    /**
     * 返回 某个时期 偏移days 天 的Calendar
     *
     * @param dateStr 某个时期字符串
     * @param days    偏移天数
     * @return 某个时期 偏移days 天 的Calendar
     */
    private static Calendar addDays(Context context, String dateStr, int days) {
        // Calendar.add rolls over month and year, so Dec 30 plus 5 days gives Jan 4 of the next
        // year.
        Date date = DateTimeUtil.parseDate(context, dateStr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar;
    }

    /**
     * 格式化 某个时期 偏移days 天 的名称
     *
     * @param dateStr 某个时期字符串
     * @param days    偏移天数
     * @param curYear 当前年
     * @return 某个时期 偏移days 天 的名称
     */
    private static String formatDateLabel(Context context, String dateStr, int days, int curYear) {
        Date date = DateTimeUtil.parseDate(context, dateStr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);

        // There are three label forms. A date equal to today, compared at day precision through
        // formatDayDate, gets the short month-day plus the localized today string. A date in a
        // year other than curYear gets the longer form from formatChineseDateHourMinute. Any other
        // date gets month and day only.
        String resultStr;
        Date now = new Date();
        if (DateTimeUtil.formatDayDate(context, calendar.getTime()).equals(DateTimeUtil.formatDayDate(context, now))) {
            resultStr = String.format("%1$s %2$s", DateTimeUtil.formatMonthDayShort(context, calendar.getTime()), context.getString(R.string.sort_item_today));
        } else {
            if (curYear != calendar.get(Calendar.YEAR)) {
                resultStr = DateTimeUtil.formatChineseDateHourMinute(context, calendar.getTime());
            } else {
                resultStr = DateTimeUtil.formatChineseMonthDay(context, calendar.getTime());
            }
        }

        return resultStr;
    }

    /**
     * The array length is the inclusive day count: for a range from Jan 1 to Apr 1 of a non-leap
     * year, daysBetween gives 90, so the wheel shows 91 days. The entries start null and stay
     * cached across calls until weekNames is cleared.
     */
    private String[] getWeeks() {
        if (weekNames == null) {
            weekNames = new String[daysBetween(startDate, endDate) + 1];
        }
        return weekNames;
    }

    @Override
    public void onWheelChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        if (wheel == dayWheel) {
            // The selected calendar date is rebuilt by adding the day wheel's current item index
            // to startDate. Both branches below end with year set to that date's year.
            Calendar curCalendar = addDays(getContext(), startDate, dayWheel.getCurrentItem());
            // 当前年
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(new Date());
            int curDataYear = nowCalendar.get(Calendar.YEAR);

            int targetYear = curCalendar.get(Calendar.YEAR);

            // 如果选择日期的年 != 当前年 则年份选择 选择日期的年
            if (targetYear != curDataYear) {
                year = targetYear;
            } else {
                year = curDataYear;
            }
            // Calendar months are 0-based, hence the +1 that keeps month in 1..12.
            month = curCalendar.get(Calendar.MONTH) + 1;
            day = curCalendar.get(Calendar.DATE);
        } else if (wheel == hourWheel) {
            // The adapters run 0..23 and 0..59, so the item index is the value itself.
            hour = hourWheel.getCurrentItem();
        } else if (wheel == minuteWheel) {
            minute = minuteWheel.getCurrentItem();
        }
    }

    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflator = LayoutInflater.from(getContext());
        // The header and wheel group are moved out of the inflated layout into this view. Each is
        // detached from its parent first, because Android will not add a view that still has a
        // parent.
        View wheel = inflator.inflate(R.layout.wheel_hour, null);
        // add header
        View header = wheel.findViewById(R.id.header);
        ((ViewGroup) header.getParent()).removeView(header);
        addView(header);
        // add wheel_group
        View wheel_group = wheel.findViewById(R.id.wheel_group);
        ((ViewGroup) wheel_group.getParent()).removeView(wheel_group);
        addView(wheel_group);

        Resources res = getResources();
        // Wheel ids 1, 2 and 3 in the layout hold day, hour and minute, in that order.
        dayWheel = createWheel(this, R.id.widget_wheel_1,
                this, res);
        hourWheel = createWheel(this, R.id.widget_wheel_2,
                this, res);
        minuteWheel = createWheel(this, R.id.widget_wheel_3,
                this, res);

        bindViews();
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        Context context = getContext();

        // The range is computed only when none exists, so a range set earlier is kept. When it is
        // computed here, year, month, day and hour take the current time, while minute keeps its
        // prior value (0 on the first run).
        if (StringUtils.isEmpty(startDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);

            // With the flag on, the range runs from now minus 3 months to now plus 3 months when
            // selectCommingDate is true, or from now minus 6 months to now when it is false. With
            // the flag off, it runs from today to today plus 3 months. Calendar.add clamps the
            // day: on May 31, going back 3 months gives Feb 28 in a non-leap year, and going
            // forward again gives May 28.
            if (isSelectFutureEnabled()) {
                if (!selectCommingDate) {
                    calendar.add(Calendar.MONTH, -6);
                } else {
                    calendar.add(Calendar.MONTH, -3);
                }
                startDate = DateTimeUtil.formatDayDate(context, calendar.getTime());

                // Moves the calendar back to about the present; the extra 3 months below then push
                // the end into the future when selectCommingDate is true.
                if (!selectCommingDate) {
                    calendar.add(Calendar.MONTH, 6);
                } else {
                    calendar.add(Calendar.MONTH, 3);
                }

                if (selectCommingDate) {
                    calendar.add(Calendar.MONTH, 3);
                }

            } else {
                startDate = DateTimeUtil.formatDayDate(context, calendar.getTime());
                calendar.add(Calendar.MONTH, 3);
            }
            endDate = DateTimeUtil.formatDayDate(context, calendar.getTime());
        }


        // getWeeks must be called after startDate and endDate are set, since its array length
        // comes from the distance between them.
        DateSliceAdapter dateSliceAdapter = new DateSliceAdapter(context, getWeeks(), R.layout.wheel_dateslice_item1);
        dayWheel.setAdapter(dateSliceAdapter);

        NumericWheelAdapter hh = new NumericWheelAdapter(0, 23);
        hourWheel.setAdapter(hh);

        // Minutes are shown with two digits (05 rather than 5); hours use the plain numeric
        // adapter.
        PaddedNumberAdapter min = new PaddedNumberAdapter(0, 59);
        minuteWheel.setAdapter(min);
    }

    @Override
    public Date getDate() {
        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based. Seconds and milliseconds are zeroed, because
        // Calendar.getInstance would otherwise carry over the current second and millisecond.
        c.set(year, month - 1, day, hour, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Override
    public void setDate(Date date) {
        Context context = getContext();

        // A null date means now.
        if (date == null) {
            date = new Date();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // With no range yet, the range becomes the given day through 3 months later, and the
        // calendar is moved back 3 months so the fields below read the given date. Month-end
        // clamping applies here: Jan 31 plus 3 months is Apr 30, and minus 3 months is Jan 30,
        // which is what the fields below then read.
        if (StringUtils.isEmpty(startDate)) {
            year = calendar.get(Calendar.YEAR);
            startDate = DateTimeUtil.formatDayDate(context, calendar.getTime());
            calendar.add(Calendar.MONTH, 3);
            endDate = DateTimeUtil.formatDayDate(context, calendar.getTime());
            calendar.add(Calendar.MONTH, -3);
        }

        minute = calendar.get(Calendar.MINUTE);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);

        // The day wheel position is the date's day offset from startDate: startDate Mar 1 and a
        // date of Mar 5 give item 4. The hour and minute values serve as their own indexes.
        int currentItem = daysBetween(startDate, DateTimeUtil.formatDayDate(getContext(), date));
        dayWheel.setCurrentItem(currentItem);

        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute);
    }

    /**
     * 两位数字显示的数值适配器
     */
    private class PaddedNumberAdapter implements WheelAdapter {

        private int minValue;
        private int maxValue;

        private List<String> values = new ArrayList<>();

        public PaddedNumberAdapter(int minValue, int maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;

            // Entries run from minValue to maxValue inclusive, and values under 10 get a leading
            // zero, so 0..59 gives "00" to "59".
            for (int i = minValue; i <= maxValue; i++) {
                if (i < 10) {
                    values.add("0" + i);
                } else {
                    values.add(String.valueOf(i));
                }
            }
        }

        @Override
        public int getItemCount() {
            return values.size();
        }

        @Override
        public String getItem(int position) {
            return values.get(position);
        }

        @Override
        public int getMaxLength() {
            // The width in characters of the widest bound, plus one for a minus sign when minValue
            // is negative; for 0..59 it is 2.
            int maxLen = Math.max(Math.abs(maxValue), Math.abs(minValue));
            int maxTextLen = Integer.toString(maxLen).length();
            if (minValue < 0) {
                maxTextLen++;
            }
            return maxTextLen;
        }
    }

    /**
     * 日期名称适配器, 名称在首次读取时生成
     */
    private class DateSliceAdapter implements WheelAdapter {
        private String[] items;
        private Context context;
        private int currentYear;

        protected DateSliceAdapter(Context context, String[] items, int resource) {
            // The array is the picker's weekNames, so labels written here stay cached in the
            // picker until weekNames is reset.
            this.items = items;
            this.context = context;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // The year is taken once, at construction, and passed to formatDateLabel to decide
            // whether a label shows its year.
            currentYear = calendar.get(Calendar.YEAR);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        @Override
        public String getItem(int index) {
            // Labels are built on first request and stored back, so only the days the wheel asks
            // for are formatted; index is the offset from startDate.
            String item = items[index];
            if (StringUtils.isEmpty(item)) {
                item = formatDateLabel(context, startDate, index, currentYear);
                items[index] = item;
            }
            return item;
        }

        @Override
        public int getMaxLength() {
            return items.length;
        }

    }

    /**
     * 显示星期的滚动条是否可见
     */
    public void setDayEnabled(boolean state) {
        // Hiding uses GONE, so the day wheel also gives up its layout space; the selected day
        // fields are unchanged.
        dayWheel.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    // 设置选择范围  true : 选择当前时间 之后3(6)个月的时间  false : 选择当前时间 之前3(6)个月的时间
    public void setSelectCommingDate(boolean selectCommingDate) {
        // Takes effect only at the next range computation, that is, the next initData call with an
        // empty startDate, such as the one setSelectFutureEnabled(true) makes.
        this.selectCommingDate = selectCommingDate;
    }

    @Override
    public void setSelectFutureEnabled(boolean selectFutureEnabled) {
        super.setSelectFutureEnabled(selectFutureEnabled);

        // Turning the flag on discards the range and the label cache, and initData rebuilds both.
        // Turning it off only stores the flag and leaves the current range in place.
        if (selectFutureEnabled) {
            startDate = null;
            if (weekNames != null) {
                weekNames = null;
            }
            initData();
        }
    }
}

/*
 * Picks a date and time through a day wheel, an hour wheel, a minute wheel in five-minute steps
 * and an optional class-hour wheel. The day wheel spans startDate to endDate inclusive; each label
 * is formatted only when first requested and is then cached in the weeks array. Wheel changes
 * update the year, month, day, hour and minute fields that getDate combines, and setDate goes the
 * other way by moving the wheels. The constructors run initViews and then initData, and initData
 * builds a default range whenever startDate is empty.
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
import cn.soldalix.groups.logic.transport.data.ScheduleTimesResp;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.NumericWheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 日期与时间选择器
 */
public class DateHourPicker extends DatePickerBase
        implements OnWheelChangedListener {

    /** 可选的起始日期 */
    protected String startDate;
    /** 可选的结束日期 */
    protected String endDate;

    protected WheelNumTextView dayWheel,hourWheel,minuteWheel;

    protected WheelNumTextView classHourWheel;

    protected int year;

    protected int month;

    protected int day;

    protected int hour;

    protected int minute;

    private String[] weeks = null;

    private boolean selectCommingDate = true;

    /**
     * Used both to size the day list and to turn a date into a day-wheel index; the result is
     * negative when endDate comes before startDate.
     */
    private int daysBetween(String startDate, String endDate) {
        Context context = getContext();
        Date startDateTime = DateTimeUtil.parseDate(context, startDate);
        Date endDateTime = DateTimeUtil.parseDate(context, endDate);
        // 得到两个日期相隔的天数
        long time1 = startDateTime.getTime();
        // Whole days from the millisecond gap, rounded so that an hour gained or lost to a
        // daylight saving change does not alter the count.
        return (int)Math.round((endDateTime.getTime() - time1) / 86400000.0);
    }

    /**
     * Turns a day-wheel index into a calendar date by adding that many days to the given date.
     */
    private static Calendar addDays(Context context, String dateString, int day) {
        Date startDateTime = DateTimeUtil.parseDate(context, dateString);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDateTime);
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }

    /**
     * Labels the day that lies position days after startDate: today gets the short month and day
     * plus the today string, a day whose year differs from currentYear uses
     * formatChineseDateHourMinute, and any other day uses formatChineseMonthDay.
     */
    private static String formatDayLabel(Context context, String startDate, int position, int currentYear) {
        String date = startDate;
        Date startDateTime = DateTimeUtil.parseDate(context, startDate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDateTime);
        calendar.add(Calendar.DAY_OF_MONTH, position);
        // The variable is reused to hold the current moment; comparing formatted day strings
        // ignores the time of day.
        startDateTime = new Date();
        String dateFromCalendar = DateTimeUtil.formatDayDate(context, calendar.getTime());
        if (dateFromCalendar.equals(DateTimeUtil.formatDayDate(context, startDateTime))) {
            date = String.format("%1$s %2$s",
                    DateTimeUtil.formatMonthDayShort(context, calendar.getTime()),
                    context.getString(R.string.sort_item_today));
        } else {
            if(currentYear != calendar.get(Calendar.YEAR)){
                date = DateTimeUtil.formatChineseDateHourMinute(context, calendar.getTime());
            }else{
                date = DateTimeUtil.formatChineseMonthDay(context, calendar.getTime());
            }
        }
        return date;
    }

    public DateHourPicker(Context context) {
        super(context);
        initViews();
        initData();
    }

    public DateHourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initData();
    }

    public DateHourPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initData();
    }

    public DateHourPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        initData();
    }

    private String[] getWeeks() {
        // Entries start null and are filled by DayWheelAdapter.getItem. There is one slot per day
        // counting both ends, so dates 90 days apart give 91 slots. The array stays cached until
        // setSelectFutureEnabled(true) clears it.
        if(weeks == null) {
            // 每一项在显示时才生成
            weeks = new String[daysBetween(startDate, endDate) + 1];
        }
        return weeks;
    }

    @Override
    public void onChanged(WheelNumTextView wheel, int oldValue, int newValue) {
           // Each branch updates the field tied to the moved wheel, so getDate sees the change
           // without reading the wheels.
           if(wheel == dayWheel) {
               Calendar calendar = addDays(getContext(), startDate, dayWheel.getCurrentItem());
               Calendar calendarDefult = Calendar.getInstance();
               calendarDefult.setTime(new Date());
               int currentYear = calendarDefult.get(Calendar.YEAR);
               int dateYear = calendar.get(Calendar.YEAR);
               // Both branches end with year equal to the chosen date's year.
               if(dateYear != currentYear){
                   year = dateYear;
               } else {
                   year = currentYear;
               }
               // Calendar months start at 0, while this field holds 1 to 12.
               month = calendar.get(Calendar.MONTH) + 1;
               day = calendar.get(Calendar.DAY_OF_MONTH);
           } else if(wheel == hourWheel) {
               hour = hourWheel.getCurrentItem();
           }else if(wheel == minuteWheel){
               // Index 7 gives 35 minutes.
               minute = minuteWheel.getCurrentItem() * 5;
           }else if(wheel == classHourWheel) {
               // Requires setClassHoursList to have stored a list.
               selectedClassHour = classHours.get(classHourWheel.getCurrentItem());
           }


    }

    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.wheel_hour, null);

        // The header and wheel group leave the inflated layout first, because a view that still
        // has a parent cannot be added to another one.
        View header = contentView.findViewById(R.id.header);
        ((ViewGroup) header.getParent()).removeView(header);
        addView(header);

        View wheelGroup = contentView.findViewById(R.id.wheel_group);
        ((ViewGroup) wheelGroup.getParent()).removeView(wheelGroup);
        addView(wheelGroup);

        Resources res = getResources();

        // All four wheels report to this picker's onChanged.
        dayWheel = createWheel(this, R.id.widget_wheel_1, this, res);
        hourWheel = createWheel(this, R.id.widget_wheel_2, this, res);
        minuteWheel = createWheel(this, R.id.widget_wheel_3, this, res);

        classHourWheel = createWheel(this, R.id.widget_wheel_4, this, res);

        bindViews();

    }

    protected void initData() {
        Context context = getContext();
        // An existing range is kept; only an empty startDate gets the default built here, and
        // minute is not set on this path.
        if (StringUtils.isEmpty(startDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);

            // With future dates enabled, the range runs from three months back to three months
            // ahead when selectCommingDate is true, or from six months back to about today when it
            // is false. Otherwise the range runs from today to three months ahead.
            if (isSelectFutureEnabled()) {
                if(!selectCommingDate){
                    // 过去6个月的数据时间起始数据
                    calendar.add(Calendar.MONTH, -6);
                }else{
                    // 过去3个月的数据时间起始数据
                    calendar.add(Calendar.MONTH, -3);
                }
                startDate = DateTimeUtil.formatDayDate(context, calendar.getTime());

                if(!selectCommingDate){
                    calendar.add(Calendar.MONTH, 6);
                }else{
                    calendar.add(Calendar.MONTH, 3);
                }

                if(selectCommingDate){
                    calendar.add(Calendar.MONTH, 3);
                }
            } else {
                startDate = DateTimeUtil.formatDayDate(context, calendar.getTime());
                // 今天+3个月的整数时间数据的结束时间
                calendar.add(Calendar.MONTH, 3);
            }

            endDate = DateTimeUtil.formatDayDate(context, calendar.getTime());
        }

        // The adapter keeps the weeks array itself, so the labels it formats stay cached there.
        DayWheelAdapter dateAdapter = new DayWheelAdapter(context, getWeeks(), R.layout.wheel_dateslice_item1);
        dayWheel.setAdapter(dateAdapter);

        // The hour index equals the hour, and the minute adapter's twelve entries, 0 to 55, map
        // index i to 5 * i.
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0,23);
        hourWheel.setAdapter(hourAdapter);

        MinuteWheelAdapter minuteAdapter = new MinuteWheelAdapter(0,55);
        minuteWheel.setAdapter(minuteAdapter);
    }

    public void selectLastClassHour(){
        if(classHours != null && !classHours.isEmpty()){
            // Selects the last slot in the list, if there is one.
            classHourWheel.setCurrentItem(classHours.size()-1);
        }
    }

    @Override
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        // The month goes back to 0-based, and seconds and milliseconds are cleared so equal
        // choices give equal dates in the default time zone.
        calendar.set(year, month-1, day, hour, minute);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTime();
    }

    public ScheduleTimesResp.TimeSlot getSelectData() {
        // Null until setClassHoursList stores a non-empty list.
        return selectedClassHour;
    }

    public void setClassHourEnadle(boolean enadle){
        // Only shows or hides the wheel; the selected slot is kept.
        classHourWheel.setVisibility(enadle?VISIBLE:GONE);
    }
    private List<ScheduleTimesResp.TimeSlot> classHours;
    private ScheduleTimesResp.TimeSlot selectedClassHour;

    public void setClassHoursList(List<ScheduleTimesResp.TimeSlot> datas){
        // A null or empty list is ignored and any earlier list stays; a new list selects its first
        // slot.
        if(datas != null && !datas.isEmpty()){
            classHours = datas;
            ClassHourWheelAdapter timesAdapter = new ClassHourWheelAdapter(classHours);
            classHourWheel.setAdapter(timesAdapter);
            selectedClassHour = classHours.get(0);
        }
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

        // Without a range, the given date becomes its start and the date three months later
        // becomes its end; the calendar is then stepped back to the given date.
        if (StringUtils.isEmpty(startDate)) {
            year = calendar.get(Calendar.YEAR);
            startDate = DateTimeUtil.formatDayDate(context, calendar.getTime());

            calendar.add(Calendar.MONTH, 3);

            endDate = DateTimeUtil.formatDayDate(context, calendar.getTime());

            calendar.add(Calendar.MONTH, -3);
        }

        minute = calendar.get(Calendar.MINUTE);
        // Minutes round up to the next multiple of five, which can roll over the hour or the day:
        // 10:58 becomes 11:00, and 23:58 becomes 00:00 the next day. date is updated so that the
        // day position below uses the rounded moment.
        if(minute % 5 !=0) {
            int integerMinute = minute % 5 ;
            calendar.add(Calendar.MINUTE, 5 - integerMinute);
            date = calendar.getTime();
            minute = calendar.get(Calendar.MINUTE);
        }

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);

        // The date must fall between startDate and endDate for this index to land on the day
        // wheel.
        int position = daysBetween(startDate, DateTimeUtil.formatDayDate(getContext(), date));
        dayWheel.setCurrentItem(position);

        hourWheel.setCurrentItem(hour);

        // The inverse of the five-minute step in onChanged.
        minuteWheel.setCurrentItem(minute/5);

        // The class-hour selection goes back to the first slot.
        classHourWheel.setCurrentItem(0);
    }


    /**
     * Sets whether the day wheel is shown
     * @param status true to show the day wheel
     */
    public void setDayEnabled(boolean status) {
        // Only the visibility changes; getDate still uses the stored day.
        dayWheel.setVisibility(status ? VISIBLE : GONE);
    }

    /**
     * Sets whether the hour and minute wheels are shown
     * @param status true to show the hour and minute wheels
     */
    public void setHourEnabled(boolean status) {
        hourWheel.setVisibility(status ? VISIBLE : GONE);
        minuteWheel.setVisibility(status ? VISIBLE : GONE);
    }

    /**
     * Read only by initData, so it changes the range only when initData runs again, as
     * setSelectFutureEnabled(true) makes it do.
     */
    public void setSelectCommingDate(boolean selectCommingDate) {
        this.selectCommingDate = selectCommingDate;
    }

    @Override
    public void setSelectFutureEnabled(boolean selectFutureEnabled) {
        super.setSelectFutureEnabled(selectFutureEnabled);
        // Clearing startDate and the cached labels forces initData to build a fresh range and
        // label array; false leaves both as they are.
        if (selectFutureEnabled) {
            startDate = null;
            if(weeks != null) {
                weeks = null;
            }
            initData();
        }
    }

    /**
     * The adapter for days.
     */
    private class DayWheelAdapter implements WheelAdapter {

        private String[] labels;

        private Context context;

        private int currentYear;

        /**
         * labels is the shared weeks array, and currentYear is fixed when the adapter is built and
         * decides which labels are formatted with the other-year format.
         */
        protected DayWheelAdapter(Context context, String[] data, int id) {
            this.labels = data;
            this.context = context;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            currentYear = calendar.get(Calendar.YEAR);
        }

        @Override
        public int getItemsCount() {
            return labels.length;
        }

        @Override
        public String getItem(int index) {
            String text = labels[index];
            // An empty slot is formatted on first request and written back, so each label is built
            // once.
            if(StringUtils.isEmpty(text)) {
                text = formatDayLabel(context, startDate, index, currentYear);
                labels[index] = text;
            }
            return text;
        }


        @Override
        public int getMaxItems() {
            return labels.length;
        }
    }

    /**
     * Always twelve entries stepping by five from minValue; maxValue only affects getMaxItems.
     * With 0 and 55, index 11 gives 55.
     */
    private class MinuteWheelAdapter implements WheelAdapter {
        private int minValue;
        private int maxValue;
        private String format;

        public MinuteWheelAdapter(int minValue, int maxValue) {
            this(minValue, maxValue, null);
        }

        public MinuteWheelAdapter(int minValue, int maxValue, String format) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.format = format;
        }

        @Override
        public int getItemsCount() {
            return 12 ;

        }

        @Override
        public String getItem(int index) {
            // Out-of-range indexes give null.
            if (index >= 0 && index < getItemsCount()) {
                int value = minValue + index * 5;
                return format != null ? String.format(format, value) : Integer.toString(value);
            }
            return null;
        }

        @Override
        public int getMaxItems() {
            // The digits of the larger magnitude, plus one when negatives are possible: 0 to 55
            // gives 2.
            int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
            int digits = Integer.toString(max).length();
            if (minValue < 0) {
                digits++;
            }
            return digits;
        }
    }

    /**
     * Labels are the slot names; the only caller, setClassHoursList, builds this adapter from a
     * non-null, non-empty list.
     */
    private class ClassHourWheelAdapter implements WheelAdapter {
        private List<ScheduleTimesResp.TimeSlot> classHours;

        public ClassHourWheelAdapter(List<ScheduleTimesResp.TimeSlot> classHours) {
            this.classHours = classHours;
        }

        @Override
        public int getItemsCount() {
            return classHours.size();
        }

        @Override
        public String getItem(int index) {
            return classHours != null && !classHours.isEmpty() ? classHours.get(index).getName() : null;
        }

        @Override
        public int getMaxItems() {
            return classHours.size();
        }
    }
}

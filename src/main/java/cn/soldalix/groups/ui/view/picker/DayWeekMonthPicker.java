/*
 * A two-wheel picker for choosing a day, a week or a month inside a date window around today. The
 * first wheel picks the range type and the second lists the ranges of that type. init() must run
 * once before anything else: it inflates the views, works out startDate and endDate from the
 * selectEarlyTime and selectAfterTime flags, and sizes one title array per type. DateWheelAdapter
 * builds row titles and their TitledDateRange objects lazily as the wheel asks for them, and
 * caches them in the arrays and in title-keyed maps. Wheel changes, setTimeInfo and getTimeInfo
 * all read or write the shared type and selectedInfo fields.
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
import cn.soldalix.groups.logic.transport.data.TitledDateRange;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DayWeekMonthPicker extends DatePickerBase
    implements OnWheelChangedListener {

    /**
     * First wheel in the layout; its rows are the entries of typeValues, shown as day, week or
     * month.
     */
    protected WheelNumTextView typeWheel;
    /**
     * Second wheel; its rows are the ranges of the current type, counted from startDate.
     */
    protected WheelNumTextView dateWheel;

    /**
     * 日期范围类型
     * <p/>
     * 日 0
     * 周 1
     * 月 2
     */
    protected int type;

    /**
     * Create a new date picker
     *
     * @param context The context
     */
    public DayWeekMonthPicker(Context context) {
        super(context);
    }

    public DayWeekMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DayWeekMonthPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DayWeekMonthPicker(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Titles of each row for each type. The arrays are sized once, and their entries stay null
     * until DateWheelAdapter.getItem generates them.
     */
    private String[] dayInfos;
    private String[] weekInfos;
    private String[] monthInfos;

    /**
     * Title-to-range maps filled alongside the title arrays, so a row only has an entry once the
     * wheel has asked for its text.
     */
    private HashMap<String,TitledDateRange> dayInfoMap;
    private HashMap<String,TitledDateRange> weekInfoMap;
    private HashMap<String,TitledDateRange> monthInfoMap;

    /**
     * Title of the row last looked up, used as the key into the map for the current type.
     */
    private String currentKey;

    /**
     * Last array passed to setTypes; it is compared by reference, so a repeat call with the same
     * array does nothing.
     */
    private int[] types;

    private DateWheelAdapter dateAdapter;

    private String[] typeNames;

    private TypeWheelAdapter typeAdapter;

    /**
     * Formatted day strings that bound the window. initData computes both only when startDate is
     * empty, so a startDate set earlier must come with an endDate.
     */
    protected String startDate;
    protected String endDate;

    /**
     * 选择的对象
     */
    private TitledDateRange selectedInfo;

    /**
     * 参考当前的年
     */
    protected int year;

    /**
     * Year taken when the views are built, passed to DateTimeUtil when building day and month
     * rows.
     */
    private int currentYear;

    /**
     * Window flags, read by initData, computeCurrentIndex and getMonthInfos, so they must be set
     * before init(). Both true gives three months either side of today; only early gives the three
     * months up to today; otherwise the window runs from today to three months ahead.
     */
    private boolean selectEarlyTime;
    private boolean selectAfterTime;

    /**
     * Type code for each row of the type wheel, kept in day, week, month order.
     */
    private int[] typeValues;

    /**
     * Makes init() run its setup only once.
     */
    private boolean initialized;

    @Override
    public void onWheelChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        if (wheel == typeWheel) {
            // The row index maps through typeValues, so with typeValues {0, 2} row 1 means month.
            // The date wheel is rebuilt only when the type really changes.
            int t = typeValues[wheel.getCurrentItem()];
            if (t != type) {
                type = t;
                refreshForType(type);
            }
        } else {
            // A row whose title has not been generated yet has a null key, which leaves
            // selectedInfo null; getTimeInfo then looks the row up again.
            switch (type) {
                case 1:
                    currentKey = weekInfos[wheel.getCurrentItem()];
                    if (!StringUtils.isEmpty(currentKey) && weekInfoMap.containsKey(currentKey)) {
                        selectedInfo = weekInfoMap.get(currentKey);
                    } else {
                        selectedInfo = null;
                    }
                    break;
                case 2:
                    currentKey = monthInfos[wheel.getCurrentItem()];
                    if (!StringUtils.isEmpty(currentKey) && monthInfoMap.containsKey(currentKey)) {
                        selectedInfo = monthInfoMap.get(currentKey);
                    } else {
                        selectedInfo = null;
                    }
                    break;
                case 0:
                default:
                    currentKey = dayInfos[wheel.getCurrentItem()];
                    if (!StringUtils.isEmpty(currentKey) && dayInfoMap.containsKey(currentKey)) {
                        selectedInfo = dayInfoMap.get(currentKey);
                    } else {
                        selectedInfo = null;
                    }
                    break;
            }
        }
    }

    /**
     * Swaps the date wheel to the rows of the given type and moves it to the starting row from
     * computeCurrentIndex. A new adapter is made each time, but it wraps the same title arrays, so
     * titles built earlier stay cached.
     */
    private void refreshForType(int type) {
        switch (type) {
            case 1:
                dateAdapter = new DateWheelAdapter(type, getContext());
                dateAdapter.setItems(weekInfos, type);
                currentKey = weekInfos[0];
                if (!StringUtils.isEmpty(currentKey) && weekInfoMap.containsKey(currentKey)) {
                    selectedInfo = weekInfoMap.get(currentKey);
                } else {
                    selectedInfo = null;
                }
                break;
            case 2:
                dateAdapter = new DateWheelAdapter(type, getContext());
                dateAdapter.setItems(monthInfos, type);
                // Unlike the other cases, this indexes with the row the date wheel will show rather than 0.
                currentKey = monthInfos[computeCurrentIndex(type)];
                if (!StringUtils.isEmpty(currentKey) && monthInfoMap.containsKey(currentKey)) {
                    selectedInfo = monthInfoMap.get(currentKey);
                } else {
                    selectedInfo = null;
                }
                break;
            case 0:
            default:
                dateAdapter = new DateWheelAdapter(type, getContext());
                dateAdapter.setItems(dayInfos, type);
                currentKey = dayInfos[0];
                if (!StringUtils.isEmpty(currentKey) && dayInfoMap.containsKey(currentKey)) {
                    selectedInfo = dayInfoMap.get(currentKey);
                } else {
                    selectedInfo = null;
                }
                break;
        }
        // The new adapter goes in first so that the starting row refers to the rows of this type.
        dateWheel.setAdapter(dateAdapter);
        dateWheel.setCurrentItem(computeCurrentIndex(type));
    }

    /**
     * 判断索引位置
     */
    private int computeCurrentIndex(int type) {
        // Starting row for a type. With both flags it is the offset from startDate to today, so
        // the wheel opens on the range holding today. With only the early flag it is the last row,
        // since that window ends today; this needs dateAdapter to already hold this type's items.
        // Otherwise it is 0, because the window starts today.
        int current = 0;
        if (selectEarlyTime && selectAfterTime) {
            Calendar cal = Calendar.getInstance();
            String today = DateTimeUtil.formatDayDate(getContext(), cal.getTime());
            switch (type) {
                case 1:
                    current = DateTimeUtil.weeksBetween(startDate, today);
                    break;
                case 2:
                    current = DateTimeUtil.monthDiff(startDate, today);
                    break;
                case 0:
                default:
                    current = DateTimeUtil.daysBetween(getContext(), startDate, today);
                    break;
            }
        } else if (selectEarlyTime && !selectAfterTime) {
            current = dateAdapter.getItemsCount() - 1;
        }
        return current;
    }

    /**
     * 获取起止日期内的天信息
     */
    private String[] getDayInfos() {
        // Allocated once. The +1 counts both ends, so a window where daysBetween reports 91 gets
        // 92 rows.
        if (dayInfos == null) {
            dayInfos = new String[DateTimeUtil.daysBetween(getContext(), startDate, endDate) + 1];
            dayInfoMap = new HashMap<String, TitledDateRange>();
        }
        return dayInfos;
    }

    /**
     * 获取月信息
     */
    private String[] getMonthInfos() {
        if (monthInfos == null) {
            // Six months for the window that spans both sides of today, four for the earlier-only
            // window (which ends in the current month), three otherwise, matching initData's ranges.
            monthInfos = new String[selectEarlyTime && selectAfterTime ? 6 : selectEarlyTime ? 4 : 3];
            monthInfoMap = new HashMap<String, TitledDateRange>();
        }
        return monthInfos;
    }

    /**
     * 获取起止日期内的周信息
     */
    private String[] getWeekInfos() {
        if (weekInfos == null) {
            // Week rows number exactly the weeksBetween count, with no extra row.
            weekInfos = new String[DateTimeUtil.weeksBetween(startDate, endDate)];
            weekInfoMap = new HashMap<String, TitledDateRange>();
        }
        return weekInfos;
    }

    /**
     * Wheel adapter over one title array. It builds each row's TitledDateRange on first request,
     * writes the title back into the shared array and records the range in the matching map.
     */
    private class DateWheelAdapter implements WheelAdapter {

        private String[] items;
        private int type;
        private Context context;
        public DateWheelAdapter(int type, Context context) {
            this.type = type;
            this.context = context;
        }

        @Override
        public int getItemsCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public String getItem(int index) {
            String text;
            if (items == null) {
                text = "";
            } else {
                text = items[index];
                // An empty slot means the row has not been built. The range comes from
                // DateTimeUtil using startDate and the row index, and its type is set so
                // setTimeInfo can later pick the right wheel row.
                if (StringUtils.isEmpty(text)) {
                    switch (type) {
                        case 1:
                            TitledDateRange info = DateTimeUtil.weekRangeFromString(context, startDate, index, false);
                            info.setType(type);
                            text = info.getTitle();
                            items[index] = text;
                            // Keyed by title, so two rows with the same title share one map entry.
                            weekInfoMap.put(text, info);
                            break;
                        case 2:
                            info = DateTimeUtil.monthRange(context, startDate, index, currentYear);
                            info.setType(type);
                            text = info.getTitle();
                            items[index] = text;
                            monthInfoMap.put(text, info);
                            break;
                        case 0:
                        default:
                            info = DateTimeUtil.dayRange(context, startDate, index, currentYear);
                            info.setType(type);
                            text = info.getTitle();
                            items[index] = text;
                            dayInfoMap.put(text, info);
                            break;
                    }
                }
            }
            return text;
        }

        public void setItems(String[] items, int type) {
            this.type = type;
            this.items = items;
        }

        @Override
        public int getPaddedCount() {
            return items != null && items.length != 0 ? items.length : 0;
        }
    }

    /**
     * Adapter for the type wheel. setTypes2 must be called before it is queried, since both counts
     * read the array directly.
     */
    private static class TypeWheelAdapter implements WheelAdapter {

        private int[] types;
        private Context context;

        protected TypeWheelAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemsCount() {
            return types.length;
        }

        @Override
        public String getItem(int index) {
            int t = types[index];
            // Any code other than 1 or 2 is shown as day.
            return 1 == t ? context.getString(R.string.day_week_month_week)
                    : 2 == t ? context.getString(R.string.day_week_month_month) : context.getString(R.string.day_week_month_day);
        }

        public void setTypes2(int[] types) {
            this.types = types;
        }

        @Override
        public int getPaddedCount() {
            return types.length;
        }
    }

    /**
     * Builds the views and data on the first call and does nothing after that. The window flags
     * and any preset startDate must be in place before it.
     */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        initViews();
        initData();
    }

    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent; the header and the wheel group are then moved out of this
        // root into the picker.
        View root = inflater.inflate(R.layout.wheel_day_week_month, null);

        View headerView = root.findViewById(R.id.header);
        ((ViewGroup) headerView.getParent()).removeView(headerView);
        // Each view is detached from the inflated root first, because a view that still has a
        // parent cannot be added to another.
        addView(headerView);

        View wheelView = root.findViewById(R.id.widget_wheel_group);
        ((ViewGroup) wheelView.getParent()).removeView(wheelView);
        addView(wheelView);

        Resources res = getResources();
        // The wheels are found under this view, so this must come after the wheel group is added.
        // The picker is also each wheel's change listener.
        typeWheel = createWheel(this, R.id.widget_wheel_1, this, res);
        dateWheel = createWheel(this, R.id.widget_wheel_2, this, res);

        bindViews();
    }

    protected void initData() {
        // All three types until setTypes narrows them.
        typeValues = new int[] {0, 1, 2};
        if (StringUtils.isEmpty(startDate)) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            year = c.get(Calendar.YEAR);
            Context context = getContext();
            if (selectEarlyTime && selectAfterTime) {
                // Going back three months from today gives startDate; six months forward from
                // there gives endDate, three months past today.
                c.add(Calendar.MONTH, -3);
                startDate = DateTimeUtil.formatDayDate(context, c.getTime());
                c.add(Calendar.MONTH, 6);
                endDate = DateTimeUtil.formatDayDate(context, c.getTime());
            } else if (selectEarlyTime && !selectAfterTime) {
                // endDate is taken first, since the calendar is then moved back for startDate.
                endDate = DateTimeUtil.formatDayDate(context, c.getTime());
                c.add(Calendar.MONTH, -3);
                startDate = DateTimeUtil.formatDayDate(context, c.getTime());
            } else {
                startDate = DateTimeUtil.formatDayDate(context, c.getTime());
                c.add(Calendar.MONTH, 3);
                endDate = DateTimeUtil.formatDayDate(context, c.getTime());
            }
        }
        if (typeNames == null) {
            typeNames = getContext().getResources().getStringArray(R.array.day_week_month);
        }
        // The title arrays and maps must exist before any adapter is given them.
        getDayInfos();
        getWeekInfos();
        getMonthInfos();

        typeAdapter = new TypeWheelAdapter(getContext());
        typeAdapter.setTypes2(typeValues);
        typeWheel.setAdapter(typeAdapter);
        typeWheel.setCurrentItem(0);
        // Starts on the day type, matching row 0 of the default typeValues.
        type = 0;

        dateAdapter = new DateWheelAdapter(type, getContext());
        dateAdapter.setItems(dayInfos, type);
        dateWheel.setAdapter(dateAdapter);
        dateWheel.setCurrentItem(computeCurrentIndex(type));
    }

    @Override
    public Date getDate() {
        return null;
    }

    /**
     * Returns the range for the date wheel's current row. If selectedInfo is still null, it is
     * resolved from that row's title, and a row whose title was never generated gives null. Week
     * ranges get their title rewritten with week_interval_fmt on every call, while the map entry
     * keeps its old key.
     */
    public TitledDateRange getTimeInfo() {
        int currentItem = dateWheel.getCurrentItem();
        if (selectedInfo == null) {
            switch (type) {
                case 1:
                    currentKey = weekInfos[currentItem];
                    if (!StringUtils.isEmpty(currentKey) && weekInfoMap.containsKey(currentKey)) {
                        selectedInfo = weekInfoMap.get(currentKey);
                        selectedInfo.setTitle(DateTimeUtil.formatDateRange(getContext(), selectedInfo.getStartDate(), selectedInfo.getEndDate(), true, R.string.week_interval_fmt));
                    }
                    break;
                case 2:
                    currentKey = monthInfos[currentItem];
                    if (!StringUtils.isEmpty(currentKey) && monthInfoMap.containsKey(currentKey)) {
                        selectedInfo = monthInfoMap.get(currentKey);
                    }
                    break;
                case 0:
                default:
                    currentKey = dayInfos[currentItem];
                    if (!StringUtils.isEmpty(currentKey) && dayInfoMap.containsKey(currentKey)) {
                        selectedInfo = dayInfoMap.get(currentKey);
                    }
                    break;
            }
        } else {
            if (type == 1) {
                selectedInfo.setTitle(DateTimeUtil.formatDateRange(getContext(), selectedInfo.getStartDate(), selectedInfo.getEndDate(), true, R.string.week_interval_fmt));
            }
        }
        return selectedInfo;
    }

    @Override
    public void setDate(Date date) {

    }

    public void setSelectAfterTime(boolean selectAfterTime) {
        this.selectAfterTime = selectAfterTime;
    }

    public void setSelectEarlyTime(boolean selectEarlyTime) {
        this.selectEarlyTime = selectEarlyTime;
    }

    /**
     * Moves both wheels to the given range and makes it the selection; null is ignored. The date
     * row is the offset from startDate to the range's start day, worked out per type in the same
     * way as computeCurrentIndex.
     */
    public void setTimeInfo(TitledDateRange info) {
        if (info == null) {
            return;
        }

        int infoType = info.getType();
        //类型
        int index = 0;
        // Finds the type wheel row for the range's type; if typeValues lacks it, index ends at
        // typeValues.length.
        for (int type : typeValues) {
            if (type == infoType) {
                break;
            }
            index++;
        }
        typeWheel.setCurrentItem(index);

        int current = 0;
        Context context = getContext();
        // Holds the range's start date formatted as a day, not the current date.
        String today = DateTimeUtil.formatDayDate(context, info.getStartDate());
        switch (infoType) {
            case 1:
                current = DateTimeUtil.weeksBetween(startDate, today);
                break;
            case 2:
                current = DateTimeUtil.monthDiff(startDate, today);
                break;
            case 0:
            default:
                current = DateTimeUtil.daysBetween(context, startDate, today);
                break;
        }
        dateWheel.setCurrentItem(current);
        // The passed object itself becomes the selection, not the one cached in the maps.
        selectedInfo = info;
    }


    /**
     * Limits the type wheel to the given codes and switches to the first one. It uses typeWheel
     * and typeAdapter, so init() must have run. A single code hides the type wheel and leaves
     * typeValues as they were.
     */
    public void setTypes(int[] types) {
        if (this.types == types) {
            return;
        }
        this.types = types;

        if (types != null && types.length == 1) {
            typeWheel.setVisibility(GONE);
        } else {
            typeWheel.setVisibility(VISIBLE);
            boolean hasMonth = false;
            boolean hasWeek = false;
            boolean hasDay = false;
            if (types != null && types.length > 0) {
                // Codes other than 1 and 2 count as day, and duplicates collapse, so {2, 0, 2}
                // gives typeValues {0, 2}.
                for (int type : types) {
                    if (1 == type) {
                        hasWeek = true;
                    } else if (2 == type) {
                        hasMonth = true;
                    } else {
                        hasDay = true;
                    }
                }
                int[] temp = new int[types.length];
                int index = 0;
                if (hasDay) {
                    temp[index++] = 0;
                }
                if (hasWeek) {
                    temp[index++] = 1;
                }
                if (hasMonth) {
                    temp[index++] = 2;
                }
                typeValues = new int[index];
                System.arraycopy(temp, 0, typeValues, 0, index);
            } else {
                // Null or empty restores all three types.
                typeValues = new int[] {0, 1, 2};
            }
            typeAdapter.setTypes2(typeValues);
            typeWheel.invalidate();
        }

        if (types != null && types.length > 0) {
            // The first code as given is used, not the first in day, week, month order. With {2,
            // 0}, type becomes month, which is row 1 of typeValues {0, 2}.
            int infoType = types[0];
            if (type != infoType) {
                type = infoType;
                refreshForType(type);
            }
        }
        //类型
        int index = 0;
        // Selects the type wheel row holding type; if no row holds it, the wheel is left as it is.
        for (int value : typeValues) {
            if (value == type) {
                typeWheel.setCurrentItem(index);
                return;
            }
            index++;
        }
    }

    /** Whether the picker is on screen; same as isShowing. */
    public boolean isPickerShowing() {
        return isShowing();
    }
}

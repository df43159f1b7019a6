/*
 * Builds a two-wheel picker and reports the chosen pair as an EduInfo. One wheel lists education
 * categories; the other lists years, counting down from the current year to 1900. Every
 * constructor inflates the layout, moves its header and wheel group into this vertical view, and
 * calls setupWheels with no categories. The category wheel therefore starts empty until
 * setBaseData supplies a list and rebuilds both wheels. onWheelChanged keeps selectedCategory and
 * selectedYear in step with the wheels. getEduInfo reads them, falling back to the first category
 * when none was picked.
 */
package cn.soldalix.groups.extend.school.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.ui.view.picker.PickerBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EduStartSelector extends PickerBase implements OnWheelChangedListener
{
    private ArrayList<CategoryResp.Category> categories;

    private CategoryResp.Category selectedCategory;

    private int selectedYear;

    private EduInfo eduInfo;

    /**
     * setupWheels, which every constructor calls, replaces this starting value with the calendar
     * year; year wheel item i maps to currentYear minus i.
     */
    protected int currentYear = 2900;

    protected WheelNumTextView categoryWheel;
    protected WheelNumTextView yearWheel;

    public EduStartSelector(Context context)
    {
        super(context);
        initViews();
        setupWheels(null);
    }

    public EduStartSelector(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
        setupWheels(null);
    }

    public EduStartSelector(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
        setupWheels(null);
    }

    public EduStartSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        setupWheels(null);
    }

    protected void initViews()
    {
        setOrientation(LinearLayout.VERTICAL);
        // Inflated without a parent only so that the header and wheel group can be pulled out of
        // it.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.edu_start_wheel, null);

        View headerView = contentView.findViewById(R.id.header);
        ((ViewGroup)headerView.getParent()).removeView(headerView);
        addView(headerView);

        View wheelGroupView = contentView.findViewById(R.id.widget_wheel_group);
        ((ViewGroup)wheelGroupView.getParent()).removeView(wheelGroupView);
        addView(wheelGroupView);

        final Resources res = getResources();
        // Both wheels are created after the wheel group has been added here, and bindViews runs
        // only once they exist.
        categoryWheel = createWheel(this, R.id.widget_wheel_1, this, res);
        yearWheel = createWheel(this, R.id.widget_wheel_2, this, res);

        bindViews();
    }

    @Override
    public void onWheelChanged(WheelNumTextView wheel, int oldValue, int newValue)
    {
        if (wheel == categoryWheel)
        {
            // The current item indexes categories directly; a null element leaves the earlier
            // selection in place.
            CategoryResp.Category c = categories.get(wheel.getCurrentItem());
            if (c != null) {
                selectedCategory = c;
            }
        }
        else if (wheel == yearWheel)
        {
            // Item 0 is the current year, so with currentYear Y, item 3 gives Y - 3.
            selectedYear = currentYear - wheel.getCurrentItem();
        }
    }

    protected void setupWheels(ArrayList<CategoryResp.Category> categories)
    {
        // Each call reads the calendar year again and resets selectedYear and both wheels to item
        // 0, so a new category list also resets the year.
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        currentYear = calendar.get(Calendar.YEAR);
        selectedYear = currentYear;

        int minYear = 1900;
        YearWheelAdapter yearAdapter=new YearWheelAdapter(getContext(), currentYear, minYear);
        yearWheel.setAdapter(yearAdapter);

        // A null list gives an adapter with no items, as in every constructor call.
        CategoryWheelAdapter provinceAdapter = new CategoryWheelAdapter(categories);
        categoryWheel.setAdapter(provinceAdapter);

        categoryWheel.setCurrentItem(0);
        yearWheel.setCurrentItem(0);
    }

    public EduInfo getEduInfo() {
        // A new EduInfo is built on every call, so later wheel moves do not change a result
        // already returned.
        eduInfo = new EduInfo();
        // With no category chosen yet the first one is used; status and name stay null when there
        // are no categories.
        if (selectedCategory == null && categories != null && !categories.isEmpty()) {
            selectedCategory = categories.get(0);
        }
        if (selectedCategory != null) {
            eduInfo.setStatus(selectedCategory.getStatus());
            eduInfo.setName(selectedCategory.getName());
        }
        eduInfo.setYear(selectedYear);
        return eduInfo;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBaseData(ArrayList<CategoryResp.Category> newData)
    {
        // The list is kept for onWheelChanged and getEduInfo, and the wheels are rebuilt from it.
        categories = newData;
        setupWheels(categories);
    }

    private class YearWheelAdapter implements WheelAdapter{

        private int maxYear;
        private int minYear;
        private Context context;

        public YearWheelAdapter(Context context, int maxYear, int minYear){
            this.maxYear = maxYear;
            this.minYear = minYear;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Counts both ends: a maximum 100 above the 1900 minimum gives 101 items.
            return maxYear - minYear + 1;
        }

        @Override
        public String getItemText(int position) {
            // Counts down from maxYear, matching onWheelChanged, which computes currentYear minus
            // the index.
            int year = maxYear - position;
            return context.getString(R.string.year_fmt, year);
        }

        @Override
        public int getMaxLength() {
            // The width is the digit count of the larger absolute year plus two; a four-digit year
            // gives 6.
            int length = Math.max(Math.abs(maxYear), Math.abs(minYear));
            int tis = Integer.toString(length).length();
            return tis + 2;
        }
    }

    private class CategoryWheelAdapter implements WheelAdapter {

        private ArrayList<CategoryResp.Category> categories;

        public CategoryWheelAdapter(ArrayList<CategoryResp.Category> categories) {
            this.categories = categories;
        }

        @Override
        public int getItemCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public String getItemText(int position) {
            // An empty string is returned when the list is null or empty, or when the element is
            // null, so missing entries show as empty text.
            String res = "";
            if (categories != null && !categories.isEmpty()) {
                CategoryResp.Category category = categories.get(position);
                if (category != null) {
                    res = category.getName();
                }
            }
            return res;
        }

        @Override
        public int getMaxLength() {
            // A fixed width that does not depend on the lengths of the category names.
            return 10;
        }
    }

    /**
     * Holds the chosen category's status and name together with the chosen year; getSchoolType and
     * getStatus return the same field.
     */
    public class EduInfo{
        private String status;
        private String name;
        private int year;

        /** The school stage picked (its code, kept in status). */
        public String getSchoolType() {
            return status;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

    }

}

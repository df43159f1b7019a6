/*
 * A three-wheel picker whose wheels list categories split by type: setList fills the lists and
 * positions the wheels, onWheelChanged tracks what the user turns to, and getSelectData reads the
 * result. The first wheel drives the second: picking a first-level category rebuilds the second
 * wheel from the second-level entries whose parent id matches it, and secondShown keeps that
 * filtered list so wheel positions map back to categories. The third wheel always shows its whole
 * list. setEduData must come before setList for a stored choice to be restored, since
 * restoreSelection runs only from setList.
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
import cn.soldalix.groups.logic.transport.data.ClassSelectData;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.picker.PickerBase;

import java.util.ArrayList;
import java.util.List;

public class EduClassInfoSelector extends PickerBase
        implements OnWheelChangedListener
{
    protected WheelNumTextView firstWheel;
    protected WheelNumTextView secondWheel;
    protected WheelNumTextView thirdWheel;
    private ArrayList<CategoryResp.Category> firstItems;
    private ArrayList<CategoryResp.Category> secondItems;
    private ArrayList<CategoryResp.Category> thirdItems;
    /**
     * The list the second wheel's adapter currently holds, either all of secondItems or the subset
     * filtered by the first selection; onWheelChanged indexes into it.
     */
    private ArrayList<CategoryResp.Category> secondShown;
    /**
     * Current choice on each wheel; null until a category is chosen or matched, and getSelectData
     * skips any that are null.
     */
    private CategoryResp.Category firstSelected;
    private CategoryResp.Category secondSelected;
    private CategoryResp.Category thirdSelected;
    /**
     * Stored choice to restore; when null, restoreSelection falls back to each wheel's first entry
     * instead.
     */
    private ClassSelectData eduData;

    public EduClassInfoSelector(Context context) {
        super(context);
        initView();
    }


    public EduClassInfoSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EduClassInfoSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        initView();
    }

    public EduClassInfoSelector(Context context, AttributeSet attrs, int defStyle,int defStyleRes) {
        super(context, attrs,defStyle,defStyleRes);
        initView();
    }

    protected void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, then header and wheel_group are removed from the inflated
        // tree before being added here, because addView rejects a view that still has a parent.
        View view = inflater.inflate(R.layout.edu_class_info_selector, null);
        View header = view.findViewById(R.id.header);
        ViewGroup vg = (ViewGroup) header.getParent();
        vg.removeView(header);
        addView(header);
        View group = view.findViewById(R.id.wheel_group);
        vg = (ViewGroup) group.getParent();
        vg.removeView(group);
        addView(group);
        Resources res = getResources();
        firstWheel = PickerBase.createWheel(this, R.id.widget_wheel_1, this, res);
        secondWheel = PickerBase.createWheel(this, R.id.widget_wheel_2, this, res);
        thirdWheel = PickerBase.createWheel(this, R.id.widget_wheel_3, this, res);
        bindViews();
    }

    /**
     * Gives each wheel an adapter over its full list and picks an entry. With eduData, each wheel
     * moves to the first category whose value equals the stored value; with no match, that wheel's
     * selection and position are left as they were. Without eduData, the first and third wheels
     * take their first entry and the second wheel is narrowed to children of the first selection.
     */
    private void restoreSelection(){
        CategoryWheelAdapter firstAdapter = new CategoryWheelAdapter(firstItems);
        firstWheel.setAdapter(firstAdapter);
        if (eduData != null){
            String id = eduData.getFirstValue();
            int i = 0;
            for(CategoryResp.Category category : firstItems){
                if (id.equals(category.getValue())){
                    firstSelected = category;
                    firstWheel.setCurrentItem(i);
                    break;
                }
                i++;
            }
        } else {
            firstWheel.setCurrentItem(0);
            firstSelected = firstItems != null && !firstItems.isEmpty() ? firstItems.get(0) : null;
        }
        CategoryWheelAdapter twoAdapter;

        twoAdapter = new CategoryWheelAdapter(secondItems);
        secondWheel.setAdapter(twoAdapter);
        secondShown = secondItems;
        // With stored data the second wheel keeps the unfiltered secondItems, and secondShown
        // stays equal to it until the first wheel is turned.
        if (eduData != null){
            String id = eduData.getSecondValue();
            int i = 0;
            for(CategoryResp.Category category : secondItems){
                if (id.equals(category.getValue())){
                    secondSelected = category;
                    secondWheel.setCurrentItem(i);
                    break;
                }
                i++;
            }
        } else {
            secondWheel.setCurrentItem(0);
            ArrayList<CategoryResp.Category> items = new ArrayList<CategoryResp.Category>();
            if (secondItems != null && !secondItems.isEmpty() && firstSelected != null) {
                // Children match when their parent id string equals the first selection's id as
                // text: with id 12, entries A (parent "12"), B (parent "7") and C (parent "12")
                // give a second wheel of A, C with A selected.
                String parentId = String.valueOf(firstSelected.getId());
                for(CategoryResp.Category city : secondItems){
                    if (city.getParentId().equals(parentId)){
                        items.add(city);
                    }
                }
            }
            // Replaces the full-list adapter set above, so only the filtered entries are shown.
            CategoryWheelAdapter adapter = new CategoryWheelAdapter(items);
            secondWheel.setAdapter(adapter);
            secondWheel.setCurrentItem(0);
            secondShown = items;
            secondSelected = items.isEmpty() ? null : items.get(0);
        }
        // The third wheel is never filtered by the second selection.
        CategoryWheelAdapter threeAdapter = new CategoryWheelAdapter(thirdItems);
        thirdWheel.setAdapter(threeAdapter);
        if (eduData != null){
            String id = eduData.getThirdValue();
            int i = 0;
            for(CategoryResp.Category category : thirdItems){
                if (id.equals(category.getValue())){
                    thirdSelected = category;
                    thirdWheel.setCurrentItem(i);
                    break;
                }
                i++;
            }
        } else {
            thirdWheel.setCurrentItem(0);
            thirdSelected = thirdItems != null && !thirdItems.isEmpty() ? thirdItems.get(0) : null;
        }
    }

    @Override
    public void onWheelChanged(WheelNumTextView wheel, int oldValue, int newValue) {
        // Turning the first wheel rebuilds the second wheel from the children of the new choice,
        // the same filtering restoreSelection does without stored data; the third wheel is left
        // untouched.
        if (wheel == firstWheel) {
            CategoryResp.Category selected = firstItems.get(firstWheel.getCurrentItem());
            if (selected == null) {
                return;
            }
            firstSelected = selected;
            ArrayList<CategoryResp.Category> items = new ArrayList<CategoryResp.Category>();
            if (secondItems != null && !secondItems.isEmpty() && firstSelected != null) {
                String parentId = String.valueOf(firstSelected.getId());
                for(CategoryResp.Category city : secondItems){
                    if (city.getParentId().equals(parentId)){
                        items.add(city);
                    }
                }
            }
            CategoryWheelAdapter adapter = new CategoryWheelAdapter(items);
            secondWheel.setAdapter(adapter);
            secondWheel.setCurrentItem(0);
            // This resets to the first filtered item, or to null when no item matches.
            secondShown = items;
            secondSelected = items.isEmpty() ? null : items.get(0);
        } else if (wheel == secondWheel) {
            // Reads secondShown, not secondItems, because wheel positions follow the filtered
            // list: with A and C shown, position 1 is C even if secondItems holds another entry
            // there.
            CategoryResp.Category selected = secondShown.get(secondWheel.getCurrentItem());
            if (selected == null) {
                return;
            }
            secondSelected = selected;
        } else if(wheel == thirdWheel){
            CategoryResp.Category selected = thirdItems.get(thirdWheel.getCurrentItem());
            if (selected == null) {
                return;
            }
            thirdSelected = selected;
        }
    }

    /**
     * Copies the value of each non-null selection and joins their names with no separator, so
     * "2023", "Math" and "Class 1" give "2023MathClass 1". The display name is set only when the
     * joined text exceeds one character, so with nothing selected it stays unset.
     */
    public ClassSelectData getSelectData(){
        ClassSelectData selectData = new ClassSelectData();
        StringBuilder builder = new StringBuilder();
        if (firstSelected != null){
            selectData.setFirstValue(firstSelected.getValue());
            builder.append(firstSelected.getName());
        }
        if (secondSelected != null){
            selectData.setSecondValue(secondSelected.getValue());
            builder.append(secondSelected.getName());
        }
        if (thirdSelected != null){
            selectData.setThirdValue(thirdSelected.getValue());
            builder.append(thirdSelected.getName());
        }
        if (builder.length() > 1){
            selectData.setDisplayName(builder.toString());
        }
        return selectData;
    }

    /**
     * Only stores the data; it takes effect on the next setList, the sole caller of
     * restoreSelection.
     */
    public void setEduData(ClassSelectData eduData) {
        this.eduData = eduData;
    }

    /**
     * A null or empty list changes nothing. Otherwise entries are appended to the existing lists,
     * created on first use and never cleared, so a second call adds to the first call's entries;
     * entries of other types are dropped.
     */
    public void setList(List<CategoryResp.Category> categories) {
        if (categories != null && !categories.isEmpty()) {
            // category types 275, 276 and 277 fill the first, second and third wheel
            for(CategoryResp.Category category : categories){
                String type = category.getType();
                if ("275".equals(type)){
                    if (firstItems == null){
                        firstItems = new ArrayList<CategoryResp.Category>();
                    }
                    firstItems.add(category);
                }else if ("276".equals(type)){
                    if (secondItems == null){
                        secondItems = new ArrayList<CategoryResp.Category>();
                    }
                    secondItems.add(category);
                }else if("277".equals(type)){
                    if (thirdItems == null){
                        thirdItems = new ArrayList<CategoryResp.Category>();
                    }
                    thirdItems.add(category);
                }
            }
            restoreSelection();
        }
    }


    /**
     * Serves category names to a wheel; a null list counts as zero items, and a missing list or
     * null entry shows as an empty string. Ten rows are visible.
     */
    private class CategoryWheelAdapter implements WheelAdapter {
        private ArrayList<CategoryResp.Category> items;

        public CategoryWheelAdapter(ArrayList<CategoryResp.Category> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public String getItem(int index) {
            if (items == null || items.isEmpty()) {
                return "";
            }
            CategoryResp.Category category = items.get(index);
            return category != null ? category.getName() : "";
        }

        @Override
        public int getVisibleItems() {
            return 10;
        }
    }


}

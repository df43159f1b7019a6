/*
 * Reuses the grade-type selection screen and changes only the title: titleResId when set,
 * otherwise show_time.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("SelectCategoryBaseFragment")
public class BaseCategoryFragment extends SelectGradeTypeFragment {
    @Override
    protected int getTitleResId() {
        return titleResId != -1 ? titleResId : R.string.show_time;
    }
}

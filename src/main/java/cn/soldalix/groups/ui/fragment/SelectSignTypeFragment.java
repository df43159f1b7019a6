/*
 * Reuses SelectCourseFragment's list with the add option turned off and texts for sign and
 * approval types; tapping a list item returns that category as JSON under "text" and finishes the
 * screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("SelectSignTypeFragment")
public class SelectSignTypeFragment extends SelectCourseFragment{

    /**
     * Returning false turns off the inherited option to add new types.
     */
    @Override
    protected boolean isAddEnabled() {
        return false;
    }

    @Override
    protected int getTitleResId() {
        return R.string.sign_type_title;
    }

    @Override
    protected int getAddItemTitleRes() {
        return R.string.add_approval_type_title;
    }

    @Override
    protected String getEditHint() {
        return getString(R.string.edit_approval_category_hint);
    }

    @Override
    protected int getEmptyToastResId() {
        return R.string.edit_approval_category_toast;
    }

    @Override
    protected String getEmptyToast() {
        return getString(R.string.edit_approval_category_toast);
    }

    @Override
    protected String getEditTitle() {
        return getString(R.string.edit_approval_category_title);
    }

    @Override
    protected String getSystemTipText() {
        return getString(R.string.edit_system_category_approval_type_tip);
    }

    @Override
    protected String getPopupTitle() {
        return getString(R.string.edit_approval_category_title);
    }

    @Override
    protected String getDeleteText() {
        return getString(R.string.edit_category_approval_del);
    }

    /**
     * Taps on header rows give a negative index and are ignored, as are items without an id; any
     * other item is returned straight away without opening another screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent instanceof ListView) {
            ListView lv = (ListView) parent;
            int index = position - lv.getHeaderViewsCount();
            if(index < 0) {
                return;
            }
        }
        CategoryResp.Category cg = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (cg == null || cg.getId() == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("text", cg.toJson());
        setResultAndFinish(data);
    }
}

/*
 * Course-selection screen for picking a grade type. The arguments decide whether adding is allowed
 * and which title to show, and in select mode 1 a tapped row is returned as the result and the
 * screen closes.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("SelectGradeTypeFragment")
public class SelectGradeTypeFragment extends SelectCourseFragment {

    private boolean isAddEnable = false;
    /**
     * -1 means no title was passed, and the parent's default grade title is used.
     */
    protected int titleResId = -1;

    @Override
    protected boolean isAddEnabled() {
        return isAddEnable;
    }

    @Override
    protected int getTitleResId() {
        return titleResId != -1 ? titleResId : R.string.grade_select_model;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Both flags come from the arguments; when a key is missing, adding stays off and the
        // title falls back to the default.
        isAddEnable = bundle.getBoolean("is_add_enable", false);
        titleResId = bundle.getInt("title_resource_id", -1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView list = (ListView) parent;
            // Header rows sit before the adapter data, so a position below the header count is not
            // a data row.
            if (position - list.getHeaderViewsCount() < 0) {
                // Clicks on header views are ignored.
                return;
            }
        }

        // In mode 1 the category is returned as JSON under "text" and the screen closes; other
        // modes use the parent's click handling.
        if (1 == selectMode) {
            CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
            if (category != null) {
                Intent intent = new Intent();
                intent.putExtra("text", category.toJson());
                setResultAndFinish(intent);
            }
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }
}

/*
 * Reuses the course picker to choose a homework category, with adding turned off and a title that
 * depends on the message type. A tapped category is returned to the caller as JSON in the result's
 * "text" extra, and the screen finishes.
 */
package cn.soldalix.architecture.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.fragment.SelectCourseFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("SelectHomeworkCategoryFragment")
public class SelectHomeworkCategoryFragment extends SelectCourseFragment {

    @Override
    protected boolean isAddEnabled() {
        return false;
    }

    @Override
    protected int getTitleResId() {
        return "1129".equals(messageType) ? R.string.task_view_home_work_permission
                : R.string.home_work_required;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the header count are header rows and are ignored; a parent that is not a
        // ListView skips this check.
        if (!(parent instanceof ListView) ||
                position - ((ListView) parent).getHeaderViewsCount() >= 0) {
            Object item = parent.getItemAtPosition(position);
            final CategoryResp.Category category = item == null ? null : (CategoryResp.Category) item;
            if (category != null) {
                Intent intent = new Intent();
                // The whole category is serialized, so the caller can rebuild it from the "text"
                // extra.
                intent.putExtra("text", category.toJson());
                setResultAndFinish(intent);
            }
        }
    }
}

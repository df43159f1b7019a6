/*
 * Reuses the course picker list to choose an invoice type, with adding turned off, and returns the
 * tapped category as JSON under "text".
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 选择发票类型
 */
@FragmentName("SelectInvoiceTypeFragment")
public class SelectInvoiceTypeFragment extends SelectCourseFragment {

    @Override
    protected boolean isAddEnabled() {
        // Stops users from creating new entries in this list.
        return false;
    }

    @Override
    protected int getTitleResId() {
        return R.string.invoice_type;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Taps on list header views give a negative index and are skipped.
            int index = position - ((ListView) parent).getHeaderViewsCount();
            if (index < 0) {
                return;
            }
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Only entries with a non-null id are returned.
        if (category != null && category.getId() != null) {
            Intent intent = new Intent();
            intent.putExtra("text", category.toJson());
            setResultAndFinish(intent);
        }
    }

}

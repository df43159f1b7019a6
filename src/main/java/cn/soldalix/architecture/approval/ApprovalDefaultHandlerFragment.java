/*
 * Lists approval templates like its parent, but titles each row with the number of default
 * handlers already set on that template. Tapping a row opens a default-handler picker for the
 * tapped template. The picker receives the group parameters, built once from the inherited group
 * fields, plus the template as JSON. When the picker returns, the list is reloaded from the server
 * so the counts refresh.
 */
package cn.soldalix.architecture.approval;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 审批设置 -> 添加审批默认审批人
 *
 */
@FragmentName("ApprovalDefaultHandlerFragment")
public class ApprovalDefaultHandlerFragment extends ApprovalItemFragment {

    /**
     * Built on the first tap and reused for every later tap.
     */
    private ParameterEntity parameter;
    private CategoryResp.Category selectedCategory;

    @Override
    protected String getItemTitle(CategoryResp.Category item) {
        // Count stays 0 when approveFromPersons is null or empty. For example, a template with no
        // persons shows the plain add-handler label, and one with 3 persons shows the sized label
        // with 3.
        int count = 0;
        List<GroupRelationInfo> users = item.approveFromPersons;
        if (Utility.isNotEmpty(users)) {
            count = users.size();
        }

        if (count == 0) {
            return getString(R.string.approval_item_add_handler);
        } else {
            return getString(R.string.approval_item_add_handler_size, count);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedCategory = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (selectedCategory != null) {

            if (parameter == null) {
                parameter = ParameterEntity.builder().setGroupId(groupId).setGroupName(groupName).setGroupNumber(groupNumber).build();
            }

            Intent intent = SelectDefaultHandlerFragment.createIntent(getActivity(),
                    parameter,
                    GsonUtil.getGson().toJson(selectedCategory),
                    SelectDefaultHandlerFragment.class);

            intent.putExtra("data", selectedCategory.getName());
            // The callback reloads whatever the result code is, so a cancelled picker also
            // refetches.
            startActivityWithCallback(intent, 20480, new BaseResponseFragment.OnResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    loadItems();
                }
            });
        }
    }
}

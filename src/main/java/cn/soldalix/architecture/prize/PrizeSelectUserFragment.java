/*
 * Picks a group member to receive a prize, reusing the children selection list with its own
 * adapter. Selecting a member replaces this screen with PrizeSelectFragment for that member's id
 * and name. The group number and group name are carried forward.
 */
package cn.soldalix.architecture.prize;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.fragment2.ChildrenSelectFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;

@FragmentName(value = "PrizeSelectUserFragment")
public class PrizeSelectUserFragment extends ChildrenSelectFragment {
    public static Intent newIntent2(Context context, String groupNumber, String groupName) {
        Intent intent = createActivityIntent(context, PrizeSelectUserFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        // Starts with no items; the base selection fragment supplies the data later.
        PrizeUserSelectAdapter adapter = new PrizeUserSelectAdapter(null);
        // Default options are required because the adapter reads multiSelect and showSearch from
        // them without a null check.
        adapter.setOptions(UserSelectOption.Builder.create().build());
        return adapter;
    }

    @Override
    public void onSelectItem(GroupRelationInfo item) {
        super.onSelectItem(item);
        // Finishing here means leaving the prize screen does not return to this picker.
        startActivityAndFinish(PrizeSelectFragment.newIntent(getContext(), groupNumber, item.getUserId(), item.getName(), groupName));
    }
}

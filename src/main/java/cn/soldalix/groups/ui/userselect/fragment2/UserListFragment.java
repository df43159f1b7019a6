/*
 * A user list built on UserSelectTabFragment that opens a contact profile for each selected user
 * instead of returning a result.
 */
package cn.soldalix.groups.ui.userselect.fragment2;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.userselect.fragment.UserSelectFragment;
import cn.soldalix.groups.ui.userselect.fragment.UserSelectTabFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("UserListFragment")
public class UserListFragment extends UserSelectTabFragment {

    public static Intent newIntent(Context context, UserSelectOption option) {
        return UserSelectOption.newIntent(context, option, UserListFragment.class);
    }

    @Override
    public void onItemSelected(GroupRelationInfo item, UserSelectFragment currentFragment, int type) {
        // The inherited selection handling runs first. Then a profile screen opens for the user's
        // id, the option's group number and the user's name.
        super.onItemSelected(item, currentFragment, type);
        Intent intent = NormalActivity.buildContactProfileIntent(getActivity(), item.getUserId(), getOption().groupNumber,
                item.getUserName(), false);
        startActivity(intent);
    }
}

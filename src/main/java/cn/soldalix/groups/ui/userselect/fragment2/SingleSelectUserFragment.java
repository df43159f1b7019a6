/*
 * A single-select user picker built on UserSelectTabFragment: the first selected item ends the
 * screen, with that item's JSON as the result.
 */
package cn.soldalix.groups.ui.userselect.fragment2;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.fragment.UserSelectFragment;
import cn.soldalix.groups.ui.userselect.fragment.UserSelectTabFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("SingleSelectUserFragment")
public class SingleSelectUserFragment extends UserSelectTabFragment {

    public static Intent newIntent(Context context, UserSelectOption option) {
        return UserSelectOption.newIntent(context, option, SingleSelectUserFragment.class);
    }

    @Override
    public void onItemSelected(GroupRelationInfo item, UserSelectFragment currentFragment, int type) {
        // A null item is ignored. Otherwise the result carries the item as JSON under "json" and
        // the screen closes at once.
        if (item != null) {
            String json = item.toJsonString();
            Intent intent = new Intent();
            intent.putExtra("json", json);
            setResultAndFinish(intent);
        }
    }
}

/*
 * A multi-select user picker built on UserSelectTabFragment. Each selection toggles an item in or
 * out of the inherited selection and redraws it. The confirm button returns the whole selection as
 * a JSON array, plus a select-all flag.
 */
package cn.soldalix.groups.ui.userselect.fragment2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.userselect.fragment.UserSelectFragment;
import cn.soldalix.groups.ui.userselect.fragment.UserSelectTabFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("MultipleSelectUserFragment")
public class MultipleSelectUserFragment extends UserSelectTabFragment {

    public static Intent newIntent(Context context, UserSelectOption option) {
        // This changes the caller's option object in place: multiSelect stays true on it after the
        // call.
        option.multiSelect = true;
        return UserSelectOption.newIntent(context, option, MultipleSelectUserFragment.class);
    }

    @Override
    protected void onLeftButtonClick(View view, int rightImageId) {
        Intent intent = new Intent();
        // Gson serialises the inherited selectedInfos as a JSON array under "json". "select_all"
        // carries whatever isNameSelectAll reports.
        String json = GsonUtil.getGson().toJson(selectedInfos);
        intent.putExtra("json", json);
        intent.putExtra("select_all", isNameSelectAll());
        setResultAndFinish(intent);
    }

    @Override
    public void onItemSelected(GroupRelationInfo item, UserSelectFragment currentFragment, int type) {
        // The new state is the inverse of the item's current flag. For example, an unselected item
        // is added to the selection and marked selected, and a selected one is removed and
        // cleared.
        boolean b = !item.getIsSelect();
        if (b) {
            addSelected(item);
        } else {
            removeSelected(item);
        }
        item.setIsSelect(b);
        // The fragment is notified only after the flag is flipped, so it redraws the item in its
        // new state.
        notifyInfoChanged(currentFragment, item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }
}

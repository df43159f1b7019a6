/*
 * Reorders a draggable list of user entries for a person-status sort screen. newIntent packs a
 * school screen app into the launching intent's extras keyed by this class. The draggable-list
 * base class builds rows from the layout and drag-handle ids returned here. onViewCreated sets the
 * title and adds a confirm button wired back to this fragment.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.DraggableListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.UIAction;

/*
 * 人物状态排序
 */
@FragmentName("PersonStatusSortFragment")
public class PersonStatusSortFragment extends DraggableListFragment<LoginResp.UserInfo> {

    /**
     * Builds the intent that opens this screen; the screen app is stored as an extra registered
     * under this fragment class.
     */
    public static Intent newIntent(Context context, VScreenCategorySetsResp.SchoolScreenApp schoolScreenApp) {
        Intent intent = BaseFragment2.createActivityIntent(context, PersonStatusSortFragment.class);
        IntentExtras.put(intent, PersonStatusSortFragment.class, schoolScreenApp);
        return intent;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.drag_list_item;
    }

    @Override
    protected int getDragViewId() {
        // The whole item view serves as the drag handle, so a row can be dragged from anywhere on
        // it.
        return R.id.item;
    }

    /**
     * Only delegates, so pressing confirm behaves exactly as the base list fragment defines.
     */
    @Override
    protected void onLeftButtonClick(View view, int viewId) {
        super.onLeftButtonClick(view, viewId);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.person_status_sort);
        // The confirm button routes clicks to this fragment, which ends up in onLeftButtonClick above.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

}

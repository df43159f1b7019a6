/*
 * Lets the user pick a class in a school as the first step of binding a locker compartment (allot)
 * to a user. onActivityCreated first shows the class list cached under the school_basic_info key,
 * if that cache decodes with code 1, and then requests the list again. A successful reply with id
 * 314 replaces what is shown. Picking a class stamps the allot with the school id and opens
 * VLockerSelectUserFragment under code 294. An OK result for that code closes this screen with an
 * empty result, which the details screen handles under the same code.
 */
package cn.soldalix.hardware.terminal.vlocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxAllotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

@FragmentName(value = "VLockerSelectClassFragment")
public class VLockerSelectClassFragment extends BaseListFragment<GroupInfo> {
    /**
     * Both fields are filled from the extras that start() writes. mAllot must be present, because
     * onViewCreated reads its box number for the title.
     */
    @SimpleAutowire(value = "school_id")
    private String mSchoolId;

    @SimpleAutowire(value = "data")
    private VLockerBoxAllotsResp.Allot mAllot;

    /**
     * Puts the school id and the allot under the keys the autowired fields read, then starts for a
     * result with reqCode. The details screen passes 294.
     */
    public static void start(Fragment fragment, String schoolId, VLockerBoxAllotsResp.Allot allot, int reqCode) {
        Intent intent = createActivityIntent(fragment.getActivity(), VLockerSelectClassFragment.class);
        intent.putExtra("school_id", schoolId);
        intent.putExtra("data", allot);
        fragment.startActivityForResult(intent, reqCode);
    }

    private void showGroups(GroupResp response) {
        listAdapter.setNewData(response.getClasses());
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            BaseResp resp = (BaseResp) response.getData();
            // On a null body or a non-1 code the error is shown and the list is not replaced, so a
            // cached list stays on screen.
            if (resp == null || resp.getCode() != 1) {
                dismissProgress();
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
            switch (requestId) {
                case 314:
                    dismissProgress();
                    showGroups((GroupResp) resp);
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupInfo item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.getName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        String key = GroupManager.buildFileGroupKey(userId, "school_basic_info", null, mSchoolId);
        GroupResp objectData = Utility.loadCacheJson(getContext(), userId, key, GroupResp.class);
        // Cached data is shown only if it loaded and carries code 1. The fresh request is sent
        // either way.
        if (objectData != null && objectData.getCode() == 1) {
            showGroups(objectData);
        }
        new GroupManager(getAppContext()).getSchoolBasicInfo(userId, "school_basic_info",
                mSchoolId, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == FragmentActivity.RESULT_OK) {
            switch (requestCode) {
                case 294:
                    // Closes this screen with an empty result once the user step reports OK under
                    // 294.
                    setResultAndFinish(new Intent());
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupInfo item = listAdapter.getData().get(position);
        // Stamps the school id onto the allot at tap time, so mSchoolId must parse as a Long here.
        mAllot.setSchoolId(Long.valueOf(mSchoolId));
        VLockerSelectUserFragment.start(this, item.getGroupId(), item.getName(), mAllot, 294);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title shows the compartment number, and a header row with the select-class title is
        // added above the list items.
        setTitle2(AppResources.getFormattedString(R.string.smart_terminal_vlock_box_number, mAllot.getBoxnum()));
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, getRecyclerView(), false);
        TextView sectionTitle = (TextView) inflate.findViewById(R.id.section_title);
        sectionTitle.setText(R.string.select_class_title);
        listAdapter.addHeaderView(inflate);
    }
}

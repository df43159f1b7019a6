/*
 * Lists the users of a group and assigns the chosen one to a locker box allocation.
 * onActivityCreated asks for the group's users of type 4, and the reply (request 319) fills the
 * list. Tapping a user writes that user and the group into the allot passed in as "data", wraps it
 * as the only entry of a new VLockerBoxAllotsResp and sends it. The reply (request 17413) ends the
 * screen with a result for the caller that started it through start().
 */
package cn.soldalix.hardware.terminal.vlocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxAllotsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("VLockerSelectUserFragment")
public class VLockerSelectUserFragment extends BaseListFragment<GroupRelationInfo> {

    private GroupManager groupLogic;

    @SimpleAutowire("group_number")
    private String mGroupNumber;

    @SimpleAutowire("group_name")
    private String mGroupName;


    /**
     * Must be non-null: onViewCreated reads its box number, and item clicks fill it in place
     * before it is sent.
     */
    @SimpleAutowire("data")
    private VLockerBoxAllotsResp.Allot mAllot;

    private TerminalRequests allotLogic;


    /**
     * type is used as the request code, so the caller's onActivityResult receives it when this
     * screen finishes.
     */
    public static void start(Fragment fragment, String groupNumber, String groupName,
                             VLockerBoxAllotsResp.Allot allot, int type) {
        Intent intent = createActivityIntent(fragment.getActivity(), VLockerSelectUserFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name",groupName);
        intent.putExtra("data",allot);
        fragment.startActivityForResult(intent, type);
    }

    private void showGroupUsers(GroupResp response) {
        listAdapter.setNewData(response.getGroupRelationInfos());
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            BaseResp resp = (BaseResp) response.getData();
            // Any reply without data or with a code other than 1 is shown as an error and stops
            // here, so the switch and the base handler only ever see successful replies.
            if (resp == null || resp.getCode() != 1) {
                dismissProgress();
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
            switch (requestId) {
                case 319:
                    dismissProgress();
                    // The cast relies on request 319 returning GroupResp data.
                    showGroupUsers((GroupResp)resp);
                    break;
                case 17413:
                    dismissProgress();
                    setResultAndFinish(new Intent());
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper h, GroupRelationInfo c) {
        super.bindItem(h, c);
        h.setText(R.id.key, c.getName());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showProgressCancelable(R.string.loading_data);
        groupLogic = new GroupManager(getAppContext());
        allotLogic = new TerminalRequests(getAppContext());
        // Response handling is set up before the first request is sent, and both later replies
        // arrive through handleResponse.
        initHandler();
        groupLogic.getUserListByType(mGroupNumber, Integer.valueOf("4").intValue(), getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        GroupRelationInfo info =  listAdapter.getData().get(position);

        showProgressCancelable(R.string.loading_data);

        VLockerBoxAllotsResp resp = new VLockerBoxAllotsResp();

        List<VLockerBoxAllotsResp.Allot> allots = new ArrayList<>();

        // The allot is changed in place, so a second tap overwrites the first user's fields before
        // sending again; status "1" is set with each assignment.
        mAllot.setUserId(Long.valueOf(info.getUserId()));
        mAllot.setUname(info.getName());
        mAllot.setGname(mGroupName);
        mAllot.setGroupId(info.getGroupId());
        mAllot.setStatus("1");

        allots.add(mAllot);

        resp.setAllots(allots);

        allotLogic.allotVLocker(resp,new WeakRefResponseListener(this));

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(AppResources.getFormattedString(R.string.smart_terminal_vlock_box_number,mAllot.getBoxnum()));
        // Inflating with the RecyclerView as parent but without attaching gives the header proper
        // layout params, and the adapter then adds it itself.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, getRecyclerView(), false);
        ((TextView) header.findViewById(R.id.section_title)).setText(R.string.select_bind_obj_title);
        listAdapter.addHeaderView(header);
    }


}

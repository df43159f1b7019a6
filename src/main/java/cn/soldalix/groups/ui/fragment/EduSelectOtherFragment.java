/*
 * Shows the groups returned by the server for the current group and opens a member multi-select
 * screen for the tapped one. When the activity is created, it looks up the server group id for the
 * autowired group number in the local group store and requests the group list. handleResponse
 * fills the list from the response. An OK result from the multi-select screen is passed straight
 * back as this fragment's own result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.architecture.comm.CommConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

@FragmentName("EduSelectOtherFragment")
public class EduSelectOtherFragment  extends BaseListFragment<GroupInfo>  {

    /**
     * Person ids that are handed on unchanged to the multi-select screen; this fragment does not
     * read them itself.
     */
    @SimpleAutowire("filter_ids")
    ArrayList<String> mFilterIds;
    @SimpleAutowire("group_name")
    String mGroupName;
    /**
     * Key for the local group store lookup, and also forwarded to the multi-select screen together
     * with the group name.
     */
    @SimpleAutowire("group_number")
    String mGroupNumber;

    @Override
    protected void handleResponse(Response response) {
        // Responses for every request sent through getResponseListener arrive here, and the
        // request id picks the branch.
        int rid = response.getRequestInfo().getRequestId();
        switch (rid) {
            case R.id.mg_edu_adjustclasslist:
                GroupResp resp1 = (GroupResp) response.getData();
                // Only a non-null body with code 1 counts as success; a null body or any other
                // code shows the response error and sets no data.
                if (resp1 != null && resp1.getCode() == 1) {
                    setData(resp1.getGroups());
                    return;
                }
                showResponseError(response);
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        ChatContentStore.GroupEntity entity = ChatContentStore.GroupEntity.query(activity,
                CommConfig.getGroupsUri(activity, getUserId()), mGroupNumber, getUserId());
        // Without a local group entry or its group id there is nothing to request, so loading is
        // finished and no request is sent.
        if (entity == null || StringUtils.isEmpty(entity.getGroupId())) {
            finishLoading();
            return;
        }
        ClockRequestLogic.getInstance(getActivity()).requestGroupList(entity.getGroupId(), getResponseListener());
    }

    public static Intent newIntent(Context context, String userId, String groupNumber, ArrayList<String> personIds) {
        Intent intent = BaseFragment2.buildIntent(context, EduSelectOtherFragment.class);
        // The extras are passed in the $Autowire key order: group number, group name, then filter ids.
        IntentExtras.put(intent, EduSelectOtherFragment.class, groupNumber, null, personIds);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can arrive after the fragment is detached, and they are dropped in that case.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // 4107 is the request code used in onItemClick, so an OK result from the multi-select
            // screen is handed to setResultAndFinish with its data.
            case 4107:
                setResultAndFinish(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupInfo info = (GroupInfo) adapter.getItem(position);
        // A row without an id cannot be passed on, so the tap is ignored.
        if (info == null || info.getId() == null) {
            return;
        }

        // The numeric id is sent as a string, along with the row's number and type and this
        // fragment's filter ids, group number and group name.
        Intent intent = NormalActivity.buildMultiSelectIntent(getActivity(), String.valueOf(info.getId()),
                info.getNumber(), info.getType(), true, null, mFilterIds, mGroupNumber, mGroupName);
        startActivityForResult(intent, 4107);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.add_group_member_from_other_group);

    }


    @Override
    public void bindItem(BaseRVHolderWrapper wrapper, GroupInfo info) {
        super.bindItem(wrapper, info);
        // A null group name is shown as an empty string.
        wrapper.setText(R.id.key, StringUtils.nullToEmpty(info.getName()));
    }
}

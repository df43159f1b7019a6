/*
 * Lists the groups of type "1" or "2" under a school group and hands the chosen one on to a
 * contact picker. The two fields are filled from intent extras through @SimpleAutowire.
 * onActivityCreated closes the screen when the group number is empty or cannot be resolved to a
 * school group id, and otherwise requests the group list. The reply with id 349 fills the list. A
 * row click opens the contact picker with request code 1, and an OK result from it is passed back
 * unchanged to this screen's caller.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群
 */
@FragmentName("SelectStyleGroupFragment")
public class SelectStyleGroupFragment extends BaseListFragment<GroupInfo> {
    /**
     * Injected from the intent extra with this key; newIntent supplies it.
     */
    @SimpleAutowire("group_number")
    String mGroupNumber;
    @SimpleAutowire("contact_type")
    String mUserType;

    /**
     * 创建打开 SelectStyleGroupFragment 的 Intent
     *
     * @param context         {@link Context}
     * @param targetGroupId   群号
     * @param type            联系人类型
     * @return 打开该页面的 Intent
     */
    public static Intent newIntent(Context context, String targetGroupId,String type) {
        Intent intent = BaseFragment2.createActivityIntent(context, SelectStyleGroupFragment.class);
        // The values are given in the same order as the autowired fields are declared: the group
        // id, then the contact type.
        IntentExtras.put(intent, SelectStyleGroupFragment.class, targetGroupId, type);
        return intent;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(getString(R.string.select_class));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 用户未选中群
        if (StringUtils.isEmpty(mGroupNumber)) {
            closeSelf();
            return;
        }

        // The raw number is resolved to a school group id; an empty result closes the screen as
        // well.
        String groupNumber = Utility.getSchoolGroupId(getActivity(), getUserId(), mGroupNumber);
        if (StringUtils.isEmpty(groupNumber)) {
            closeSelf();
            return;
        }
        ClockRequestLogic mClockRequestLogic = ClockRequestLogic.getInstance(getActivity().getApplicationContext());
        mClockRequestLogic.requestGroupList(groupNumber, getUserId(), getResponseListener());
    }

    @Override
    public void onResponse(Response response) {
        // Replies other than request 349 go to the base class.
        if (response.getRequestInfo().getRequestId() != 349) {
            super.onResponse(response);
            return;
        }
        GroupResp resp = (GroupResp) response.getData();
        if (resp != null && resp.getCode() == 1) {
            List<GroupInfo> groupInfoList = resp.getGroups();
            // An empty or missing list clears the adapter, so nothing is shown.
            if (groupInfoList == null || groupInfoList.isEmpty()) {
                getAdapter().setNewData(null);
                return;
            }
            List<GroupInfo> groupInfos = new ArrayList<>();
            for (GroupInfo info : groupInfoList) {
                String s = info.getType();
                // The constant is compared first, so a null type is dropped and does not throw.
                // Types "1", "3", "2" leave two rows.
                if ("1".equals(s) || "2".equals(s)) {
                    groupInfos.add(info);
                }
            }
            getAdapter().setNewData(groupInfos);
        } else {
            // A missing body or any code other than 1 goes to handleErrorResponse.
            handleErrorResponse(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupInfo info) {
        super.bindItem(holder, info);
        holder.setText(R.id.key, String.valueOf(StringUtils.nullToEmpty(info.getName())));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupInfo item = (GroupInfo) adapter.getItem(position);
        if (item == null) {
            return;
        }

        // Rows without a group number do nothing when tapped.
        String groupNumber = item.getGroupNumber();
        if (StringUtils.isEmpty(groupNumber)) {
            return;
        }

        // Request code 1 is the only one handled in onActivityResult.
        startActivityForResult(NormalActivity.newSelectContactIntent(getActivity(), groupNumber, mUserType), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results go to the base class; an OK result for code 1 finishes with
        // the picker's intent as this screen's result, and other codes are ignored.
        if (resultCode != Activity.RESULT_OK
                || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 1: {
                    setResultAndFinish(data);
                }
                break;
            }
        }
    }
}

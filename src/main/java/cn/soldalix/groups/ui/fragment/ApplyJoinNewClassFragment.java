/*
 * Submits a request to create a class group from school details passed as arguments, then handles
 * the answer. onActivityCreated copies the arguments into fields. submit takes the user list from
 * buildSubmitList, attaches a GroupInfo built from the non-empty fields to the first entry, and
 * sends it through SchoolClassLogic.modifyClass with this fragment as listener. On a successful
 * 2049 reply it shows a toast, may open member selection for the new group, and finishes with an
 * empty result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.extend.school.model.UserData;
import cn.soldalix.groups.extend.school.ui.province.BaseSchoolFragment;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请加入新班级
 */
@FragmentName("ApplyJoinNewClassFragment")
public class ApplyJoinNewClassFragment extends BaseSchoolFragment {

    private String schoolType;
    private String year;
    private String campusId;

    private String groupName;
    private String schoolId;
    private String avatar;

    @Override
    protected String getTitleText() {
        return getString(R.string.class_info_create_title);
    }

    /**
     * The hint is empty, so no hint text is supplied.
     */
    protected String getHintText() {

        return "";
    }

    @Override
    protected void submit() {
        ArrayList<UserData.UserInfo> infoList = buildSubmitList();
        // Nothing is sent when buildSubmitList yields no entries.
        if(infoList == null || infoList.isEmpty()) {
            return;
        }
        UserData.UserInfo.GroupInfo groupInfo = new UserData.UserInfo.GroupInfo();
        if (!StringUtils.isEmpty(campusId)) {
            groupInfo.setCampusId(campusId);
        }
        if (!StringUtils.isEmpty(schoolId)) {
            // schoolId must be a decimal number; a non-numeric value makes Long.parseLong throw
            // before anything is sent.
            groupInfo.setSchoolId(Long.valueOf(Long.parseLong(schoolId)));
        }
        if (!StringUtils.isEmpty(schoolType)) {
            groupInfo.setOrgType(schoolType);
        }
        if (!StringUtils.isEmpty(year)) {
            groupInfo.setYear(year);
        }

        if (!StringUtils.isEmpty(groupName)) {
            groupInfo.setName(groupName);
        }
        if (!StringUtils.isEmpty(avatar)) {
            groupInfo.setLogo(avatar);
        }

        // Fields left empty are not set, but the type is always "2".
        groupInfo.setType("2");

        // Only the first user entry carries the group; the others are sent without one.
        infoList.get(0).setGroup(groupInfo);
        new SchoolClassLogic(getActivity().getApplicationContext()).
                modifyClass(infoList, getUserId2(), this);
        showProgress(R.string.submitting_data, true);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 2049: {
                dismissProgress();
                GroupResp br = (GroupResp) response.getData();
                if (br != null && br.getCode() == 1) {// 成功时
                    List<GroupInfo> groups = br.getGroups();
                    // A success reply with no groups, or with a null first group, returns without
                    // a toast, an error or finishing the screen.
                    if (groups != null && !groups.isEmpty()) {
                        final GroupInfo info = groups.get(0);
                        if (info != null) {
                            showLongToastRes(R.string.add_group_entry_success_tip);

                            final ArrayList<String> userIdList = new ArrayList<String>();
                            // Only the current user is preselected for member selection.
                            userIdList.add(getUserId2());

                            // 企业版下仅当用户管理过群组时才进入成员选择
                            final boolean toSystemAdd = (Versions.TO_B == AppConfig.appType
                                    ? ContentQueries.GroupMember.hasManagedGroup(getActivity(), getUserId2())
                                    : true);

                            // Outside the enterprise build toSystemAdd is always true, so member
                            // selection opens after every success.
                            if (toSystemAdd) {
                                startActivity(NormalActivity.buildMemberSelectIntent(getActivity(),
                                        String.valueOf(info.getId()), info.getGroupId(),
                                        info.getName(), info.getType(), userIdList));
                            }
                            // The screen finishes whether or not member selection was opened.
                            setResultAndFinish(new Intent());
                            return;
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                return;
            }
            default:
                super.handleResponse(response);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        schoolType = bundle.getString("schoolType");
        year = bundle.getString("year");

        // campusId stays null unless the key is present, and submit then leaves it unset.
        if (bundle.containsKey("campusId")) {
            campusId = bundle.getString("campusId");
        }

        groupName = bundle.getString("group_name");
        schoolId = bundle.getString("school_id");
        avatar = bundle.getString("avatar");
    }
}

/*
 * Edits one text field of a group or course and submits it. The type argument selects what the
 * text means: 0 (the default) is the group name, 1 a signature, and 2, 3 and 4 a course session
 * time, address or description. returnResult sends either a course update or a group detail
 * update. handleResponse turns the reply into an activity result. After one of the two replies,
 * when fieldType is 0, it also broadcasts the new name so that other screens can show it.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 编辑组的信息
 * 
 */
@FragmentName("EditGroupInfoFieldFragment")
public class EditGroupInfoFieldFragment extends EditSingleTextFragment {

    /**
     * Stays 0, so the text is treated as the group name when no arguments or no type argument are
     * given.
     */
    private int fieldType = 0;

    /**
     * Parsed as a long for the group detail update, and used as the optional course id in course
     * mode.
     */
    private String groupId;

    private String groupNumber;

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 256:
                dismissProgress();
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                // Returns the group number and the typed text under group_name, whatever fieldType
                // is.
                Intent data = new Intent();
                data.putExtra("group_number", groupNumber);
                data.putExtra("group_name", getInputText());
                setResultAndFinish(data);
                break;
            case 263:
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                Intent intent = new Intent("cn.soldalix.yjl.ly.action.EDIT_GROUP_NAME");
                // Only a name edit broadcasts; for other types the result data is null, so the
                // caller gets no extras.
                if (fieldType == 0) {
                    intent.putExtra("group_number", groupNumber);
                    intent.putExtra("group_name", getInputText());
                    GroupManager.sendBroadcast2(getActivity(), intent);
                }
                setResultAndFinish(fieldType != 0 ? null : intent);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void returnResult(String result) {
        String signName = null;
        // In course mode, a fieldType other than 2, 3 or 4 leaves all three course fields unset,
        // so the request carries only the ids.
        if (updateCourseInfo) {
            CourseDetailResp.CourseInfo courseInfo = new CourseDetailResp.CourseInfo();
            // The group number fills the course's group id; the course id is set only when groupId
            // is non-empty.
            courseInfo.setGroupId(Long.valueOf(groupNumber));
            if (!StringUtils.isEmpty(groupId)) {
                courseInfo.setId(Long.valueOf(groupId));
            }
            if (fieldType == 2) {
                courseInfo.setSessionTime(result);
            } else if (fieldType == 3) {
                courseInfo.setAddress(result);
            } else if (fieldType == 4) {
                courseInfo.setDescription(result);
            }
            CourseDetailResp params = new CourseDetailResp();
            params.setCourse(courseInfo);
            initHandler();
            showProgress(R.string.submitting_data, false);
            GroupManager manager = new GroupManager(this.getActivity().getApplicationContext());
            manager.addCourseGroup(params, getUserId2(), new WeakRefResponseListener(this));
        } else {
            String groupName;
            // Type 1 sends the text as the signature with a null name; every other type, including
            // 2 to 4 outside course mode, sends it as the name.
            if (fieldType == 1) {
                groupName = null;
                signName = result;
            } else {
                groupName = result;
            }
            // Long.parseLong throws on a null or non-numeric groupId; the catch logs it, and
            // because showProgress comes after the call, no progress dialog is left open.
            try {
                initHandler();
                GroupManager manager = new GroupManager(this.getActivity().getApplicationContext());
                manager.updateGroupDetail(Long.parseLong(groupId), groupName, signName, getUserId2()
                        , new WeakRefResponseListener(this));
                showProgress(R.string.submitting_data, false);
            } catch (Exception e) {
                FileLogger.logError("EditGroupInfoFieldFrokokagment", "updateGroupInfo error", e);
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments, the defaults remain: type 0 and null ids.
        if (bundle != null) {

            fieldType = bundle.getInt("type", 0);

            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");

        }

    }
}

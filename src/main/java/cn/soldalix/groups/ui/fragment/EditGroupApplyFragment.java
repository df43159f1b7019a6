/*
 * Collects a free-text reason and submits it as an approval, either for a course creation request
 * or for a member's join request to a group. In the group case the request goes through a
 * semi-open endpoint or a regular one. onCreate reads the group number, contact id and two mode
 * flags from the arguments. returnResult receives the typed text, builds the matching request body
 * from those fields and sends it with this fragment as a weakly held listener. handleResponse then
 * finishes with an empty result on success or shows the server error.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CourseDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSettings;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * 编辑理由
 */
@FragmentName("EditGroupApplyFragment")
public class EditGroupApplyFragment extends EditSingleTextFragment {

    /**
     * Used as the course id in course mode, where Long.valueOf throws NumberFormatException if it
     * is not numeric, and as the group id otherwise.
     */
    private String groupNumber;

    /**
     * The user whose join relation is approved; only the group paths read it.
     */
    private String contactId;

    /**
     * Selects the course-creation path; when false, isSemiOpen picks between the two group
     * endpoints.
     */
    private boolean createCourseByApply;
    private boolean isSemiOpen;

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached, when getActivity() would be null.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Both request ids share one success path, because either submission only needs to
            // report success or failure.
            case 296:
            case 302:
                dismissProgress();
                BaseResp baseResp = (BaseResp) response.getData();
                // A missing body or any code other than 1 counts as failure, and the screen stays
                // open for another try.
                if (baseResp == null || baseResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                // The empty Intent only signals success to the caller; no data is returned.
                setResultAndFinish(new Intent());
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected void returnResult(String result) {
        if (createCourseByApply) {
            CourseDetailResp.CourseInfo courseInfo = new CourseDetailResp.CourseInfo();
            courseInfo.setId(Long.valueOf(groupNumber));
            GroupSettings.ApplyStatus applyStatus = new GroupSettings.ApplyStatus();
            // Type 1 is set on the audit status, and the reason travels in its description.
            applyStatus.setType(1);
            applyStatus.setDescribe(result == null ? null : result);
            courseInfo.setAudit(applyStatus);
            CourseDetailResp courseDetailResp = new CourseDetailResp();
            courseDetailResp.setCourse(courseInfo);
            showProgress(R.string.submitting_data, false);
            initHandler();
            CourseManager manager = new CourseManager(this.getActivity().getApplicationContext());
            manager.approveCourseCreate(getUserId2(), courseDetailResp, new WeakRefResponseListener(this));

        } else {
            GroupResp groupResp = new GroupResp();
            GroupRelationInfo groupRelationInfo = new GroupRelationInfo();
            groupRelationInfo.setUserId(contactId);
            groupRelationInfo.setGroupId(groupNumber);
            groupRelationInfo.setIsAudit(1);
            groupRelationInfo.setExtension(result != null ? result : null);
            groupResp.setRelation(groupRelationInfo);
            showProgress(R.string.submitting_data, true);
            initHandler();
            if (isSemiOpen) {
                GroupManager manager = new GroupManager(this.getActivity().getApplicationContext());
                manager.approveSemiOpen(groupResp, new WeakRefResponseListener(this));
            } else {
                GroupManager manager = new GroupManager(this.getActivity().getApplicationContext());
                manager.updateGroupApply(getUserId2(), groupResp, new WeakRefResponseListener(this));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments are required here; a fragment created without them throws NullPointerException
        // on this line.
        groupNumber = arguments.getString("group_number");
        contactId = arguments.getString("contact_id");
        createCourseByApply = arguments.getBoolean("create_course_by_apply ", false);
        isSemiOpen = arguments.getBoolean("is_semi_open", false);
    }
}

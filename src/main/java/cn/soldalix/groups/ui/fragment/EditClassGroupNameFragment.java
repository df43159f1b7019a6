/*
 * Creates a child group or renames an existing one from the text of the inherited single-line
 * editor, depending on the "edit" argument. returnResult sends the request and handleResponse
 * closes the screen on success. Request 279 (creation) just closes; request 263 (rename) returns
 * the new name in the "text" extra. pendingName carries the submitted name from returnResult to
 * that response.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("EditClassGroupNameFragment")
public class EditClassGroupNameFragment extends EditSingleTextFragment {

    /**
     * Argument key for the boolean that selects rename mode; when it is false or missing, a new
     * group is created.
     */
    public static String EXTRA_MODE = "edit";
    private String groupId;
    private String groupNumber;
    private boolean editMode;
    /**
     * The current name from the arguments; rename mode compares the entry against it to skip
     * unchanged names.
     */
    public String text;
    private String pendingName;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            editMode = args.getBoolean(EXTRA_MODE, false);
            text = args.getString("text");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            Request r = response.getRequestInfo();
            switch (r.getRequestId()) {
                case 263:
                case 279:{
                    dismissProgress();
                    GroupResp groupResp = (GroupResp) response.getData();
                    if (groupResp != null && groupResp.getCode() == 1) {
                        // Only a successful 263 sends the name back; a successful 279 closes
                        // without a result.
                        if (263 == r.getRequestId()) {
                            Intent data = new Intent();
                            data.putExtra("text", pendingName);
                            setResultAndFinish(data);
                        }else {
                            closeSelf();
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity().getApplicationContext(), response, 0);
                    }
                }
                break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    protected void returnResult(String text) {
        if (!editMode) {
            // Creation mode uses groupId as the parent id, so it must parse as a long. The new
            // group gets type "18" and status "1", and the call passes 279 as its request id,
            // which handleResponse matches.
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setType("18");
            groupInfo.setName(text);
            long id = Long.parseLong(groupId);
            groupInfo.setParentId(id);
            groupInfo.setStatus("1");
            showProgress(R.string.submitting_data, false);
            initHandler();
            new GroupManager(getActivity().getApplicationContext())
                    .addGroupInfo(279, groupInfo,
                            getUserId2(), new WeakRefResponseListener(this));
        } else {
            // An unchanged name closes the screen with no request and no result.
            if (StringUtils.isSameOrEqual(text, this.text)) {
                closeSelf();
                return;
            }
            initHandler();
            new GroupManager(getActivity().getApplicationContext())
                    .updateGroupDetail(Long.parseLong(groupId), text, null,
                            getUserId2(), new WeakRefResponseListener(this));
            showProgress(R.string.submitting_data, false);
            // Stored so the 263 response can return the exact name that was submitted.
            pendingName = text;
        }
    }
}

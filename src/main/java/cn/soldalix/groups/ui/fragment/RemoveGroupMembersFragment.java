/*
 * Turns the shared member-selection screen into a remove-members screen: the OK button in the
 * title shows how many members are selected, and tapping it asks for confirmation. Confirming
 * converts the selected ids to numbers and sends one exitGroups request tagged with request id 268
 * for the current group. When that response succeeds, a DELETE_PERSON broadcast carrying the group
 * number goes out and the screen finishes with a result; on failure it stays open with an error.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("RemoveGroupMembersFragment")
public class RemoveGroupMembersFragment extends SelectGroupMembersFragment {

    /**
     * Returned by setRightButton in onViewCreated; its label is rewritten on each member click.
     */
    private Button okButton;
    private CustomDialog actionDialog;

    /**
     * Each selected id string is parsed as a long in iteration order; a non-numeric id makes
     * Long.parseLong throw NumberFormatException before any request is sent.
     */
    private void deleteSelectedMembers() {
        initHandler();
        long[] ids = new long[selectedIds.size()];
        int i = 0;
        for (String id : selectedIds) {
            ids[i] = Long.parseLong(id);
            i++;
        }
        showProgress(R.string.submitting_data, false);
        // 268 is the request id that handleResponse switches on to recognise this result.
        new GroupManager(getActivity()).exitGroups(ids, groupNumber, 268,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 268:
                    // The progress indicator is dismissed for both outcomes, since it was shown
                    // just before this request.
                    dismissProgress();
                    GroupResp resp = (GroupResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        Intent intent = new Intent("cn.soldalix.yjl.ly.action.DELETE_PERSON");
                        intent.putExtra("group_number", groupNumber);
                        GroupManager.sendBroadcast2(getActivity(), intent);
                        // Other screens learn of the removal from the broadcast, and the caller
                        // gets an empty result intent.
                        setResultAndFinish(new Intent());
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * The main title is always the fixed remove-members text; the title passed in becomes the
     * subtitle, with null shown as empty.
     */
    @Override
    protected void showTitle(String title) {
        UIAction.setFragmentTitleRes(this, R.string.remove_select_members_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(title));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_right_btn) {
            // With nothing selected no dialog appears, only a toast; deletion runs only from the
            // dialog's positive button.
            if (selectedIds != null && !selectedIds.isEmpty()) {
                actionDialog = UIAction.createMgDialog(getActivity());
                actionDialog.setMessageStringRes(R.string.group_members_delete_batch_confirm_msg);
                actionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                actionDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedMembers();
                    }
                });

                actionDialog.show();
            } else {
                showShortToastRes(R.string.group_members_err_delete_empty_select);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The superclass's right image button is hidden so only the text OK button shows in that
        // slot.
        view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        okButton = UIAction.setRightButton(view, R.string.ok, this);
    }

    /**
     * The superclass updates the selection first, so the count is current; for example three
     * selected members give the ok_with_count text with 3.
     */
    @Override
    protected void onMemberItemClicked() {
        super.onMemberItemClicked();
        if (selectedIds != null && !selectedIds.isEmpty()) {
            okButton.setText(getString(R.string.ok_with_count, selectedIds.size()));
        } else {
            okButton.setText(getString(R.string.ok));
        }
    }
}

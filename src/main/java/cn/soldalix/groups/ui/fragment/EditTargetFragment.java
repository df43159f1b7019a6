/*
 * Edits a user's target school as a single line of text. The text is placed in an ArchivesInfo,
 * serialized to JSON, and sent in a ModifyMobileRequest body through
 * UserManager.updateUserRegistration. The screen closes when the server answers with code 1. The
 * contact_id argument is required, and the optional ArchiveId links the update to an existing
 * archive record.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.ArchivesInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ModifyMobileRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 修改目标学校
 */

@FragmentName(value = "EditTargetFragment")
public class EditTargetFragment extends EditSingleTextFragment {

    private String contactId;
    private String archiveId;

    @Override
    protected void returnResult(String text) {
       // Instead of handing the text straight back, the base class's result step is routed to the
       // server update.
       submitTarget(text);
    }

    @Override
    protected void submitInput() {
        // Null input becomes an empty string, so clearing the field sends an empty target school
        // rather than nothing.
        returnResult(StringUtils.nullToEmpty(getInputText()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Moves the cursor to the end of the prefilled text set up by the base class.
        getEditText().setSelection(getEditText().getText().length());
    }

    private void submitTarget(String text) {
        ModifyMobileRequest request = new ModifyMobileRequest();
        ModifyMobileRequest.BodyInfo bodyInfo = new ModifyMobileRequest.BodyInfo();
        // contactId must be a decimal long, or parseLong throws NumberFormatException. Parsing
        // also normalizes it, so "007" is sent as "7".
        bodyInfo.setUserId(String.valueOf(Long.parseLong(contactId)));
        bodyInfo.setType("1");

        ArchivesInfo archivesInfo = new ArchivesInfo();
        archivesInfo.setTargetSchool(text); //直升学校
        // Without an archive id the archive JSON has no id field, so no existing record is named.
        if (!StringUtils.isEmpty(this.archiveId)) {
            archivesInfo.setId(Long.parseLong(this.archiveId));
        }
        bodyInfo.setArchives(archivesInfo.toJson());
        request.setBody(bodyInfo);
        initHandler();
        showProgress(R.string.submitting_data, false);
        new UserManager(getActivity().getApplicationContext()).updateUserRegistration(request, this.getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case R.id.extend_version_four_modify: {
                dismissProgress();
                BaseResp resp = (BaseResp) response.getData();
                // A missing body or any code other than 1 shows the server error and keeps the
                // screen open for another try.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    closeSelf();
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            closeSelf();
        } else {
            // ArchiveId is read only when contact_id is present. A missing or empty contact_id
            // closes the screen, because the request could not name a user.
            if (bundle.containsKey("contact_id")) {
                this.contactId = bundle.getString("contact_id");
                this.archiveId = bundle.getString("ArchiveId");
            }
            if (StringUtils.isEmpty(this.contactId)) {
                    closeSelf();
                }
        }
    }
}

/*
 * Edits one text field of a CRM client group and submits it in a way chosen by the "edit_type"
 * argument. With type 0 the text is sent as the group description and with type 1 as the group
 * name, both through syncGroupInfo. With type 2 it is sent as a numeric MetaData entry through
 * updateMetaDatas. On success, the 3841 and 3843 responses return an Intent with "text", notify
 * the parent group if one was given, and finish. On failure they show an error and keep the editor
 * open. Any other edit_type submits nothing.
 */
package cn.soldalix.architecture.crm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("CRMEditClientInfoFieldFragment")
public class EditClientInfoFieldFragment extends EditSingleTextFragment {

    private String groupId;
    private String groupNumber;
    private String parentGroupNumber;
    /**
     * Defaults to 0, the description edit, when the argument is missing or there are no arguments
     * at all.
     */
    private int editType = 0;
    /**
     * Set by returnResult for type 2, so that the 3843 handler can return its JSON.
     */
    private MetaData metaData;

    /**
     * A value of 1 picks the "m_class_num" meta type; any other value picks "m_scale".
     */
    private int groupAvatar;

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 3841:
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    // Progress is dismissed only on failure, and the editor stays open so the user
                    // can retry.
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }

                Intent data = new Intent();
                // For name and description edits, the result carries the text as typed.
                data.putExtra("text", getInputText());
                if (editType == 1) {
                    // Name edits also broadcast the group number and the new name to other
                    // listeners.
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.EDIT_GROUP_NAME");
                    intent.putExtra("group_number", groupNumber);
                    intent.putExtra("group_name", getInputText());
                    GroupManager.sendBroadcast2(getActivity(), intent);
                }
                // A refresh is broadcast only when a parent group number was passed in.
                if (parentGroupNumber != null) {
                    MessageManager.sendRefreshBroadcast(getActivity(), parentGroupNumber);
                }

                setResultAndFinish(data);
                break;
            case 3843:
                GroupClientsResp clientsResp = (GroupClientsResp) response.getData();
                if (clientsResp == null || clientsResp.getCode() != 1) {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                if (parentGroupNumber != null) {
                    MessageManager.sendRefreshBroadcast(getActivity(), parentGroupNumber);
                }

                Intent data3 = new Intent();
                // For type 2, the result is the submitted MetaData as JSON rather than the raw
                // text. This relies on returnResult having set metaData before the request.
                data3.putExtra("text", metaData.toJsonString());
                setResultAndFinish(data3);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void returnResult(String inputText) {
        if (editType == 1) {
            GroupInfo info = new GroupInfo();
            info.setName(inputText);
            try {
                // If groupId is null or not numeric, parseLong throws. The error is logged and the
                // request is still sent without an id.
                info.setId(Long.parseLong(groupId));
            } catch (Exception e) {
                FileLogger.logError("CRMEditClientInfoFieldFragment", "parseLong error", e);
            }
            initHandler();
            showProgress(R.string.submitting_data, false);
            new CRMManager(getActivity().getApplicationContext()).
                    syncGroupInfo(info, getUserId2(), new WeakRefResponseListener(this));
        }else if(editType == 2){
            metaData = new MetaData();
            // For example, with groupAvatar 1 the entry is typed "m_class_num", and with 0 it is
            // "m_scale".
            metaData.setMetaType(groupAvatar == 1 ? "m_class_num" : "m_scale");
            // The group number goes in the extension and the typed text in the object.
            metaData.setExtension(groupNumber);
            metaData.setObj(inputText);

            ArrayList<MetaData> metaDataList = new ArrayList<MetaData>(1);
            metaDataList.add(metaData);
            initHandler();
            showProgress(R.string.submitting_data, false);
            new CRMManager(getActivity().getApplicationContext()).updateMetaDatas(metaDataList, groupNumber,getUserId2(), new WeakRefResponseListener(this));
        }
        else if (editType == 0) {
            GroupInfo info = new GroupInfo();
            info.setDescription(inputText);
            try {
                info.setId(Long.parseLong(groupId));
            } catch (Exception e) {
                FileLogger.logError("CRMEditClientInfoFieldFragment", "parseLong error", e);
            }
            initHandler();
            showProgress(R.string.submitting_data, false);
            new CRMManager(getActivity().getApplicationContext()).
                    syncGroupInfo(info, getUserId2(), new WeakRefResponseListener(this));
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments every field keeps its default, so the fragment acts as a description
        // edit with null ids.
        if (bundle == null) {
            return;
        }

        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        editType = bundle.getInt("edit_type", 0);
        parentGroupNumber = bundle.getString("parent_group_number");
        groupAvatar = bundle.getInt("group_avatar", 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (editType == 2) {
            // Type 2 takes digits only, and the character counter is hidden.
            getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            getCountEditText().getCountTextView().setVisibility(View.GONE);
        }
        // Only in single-panel mode is the activity window told to show the keyboard and pan the
        // content.
        if (!isInDualPanel()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }
}

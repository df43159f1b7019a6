/*
 * Lists withdrawal reasons from category "244". When one is tapped, the local copy of the message
 * is deleted and a type "1302" message with action "d" carrying that reason is sent. The category
 * reply fills the list, and the send reply (id 1027) closes the page. A message goes out only if
 * the local delete removed at least one record.
 */
package cn.soldalix.architecture.maintenance_worksheet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ApprovalListResponse;
import cn.soldalix.groups.logic.transport.data.MaintenanceReplyPayload;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.Collection;
import java.util.List;

@FragmentName("DeleteMaintenanceOrderFragment")
public class DeleteMaintenanceOrderFragment extends BaseListFragment<ApprovalListResponse.ApprovalOption> {

    /**
     * Id of the message being withdrawn. It is the local record to delete, and it must parse as a
     * long before the message is sent.
     */
    @SimpleAutowire("msg_id")
    String msgId;
    @SimpleAutowire("group_number")
    String groupNumber;

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            // message sent
            case 1027:
                // The withdrawal has been sent, so the page closes.
                hideProgress();
                closePage();
                break;
            // category list loaded
            case 1331:
                hideProgress();
                ApprovalListResponse approvalListResponse = (ApprovalListResponse) response.getData();
                List<ApprovalListResponse.ApprovalOption> data = approvalListResponse.data;
                // An empty reply leaves the list blank.
                if (Utility.isEmpty((Collection<?>) data)) {
                    return;
                }
                // The reply's option list becomes the adapter data directly.
                adapter.setNewData(data);
                break;
            default:
                super.onResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        hideSoftInput();

        // The reply arrives in onResponse under id 1331.
        new CategoryLogic(getAppContext()).requestCategory("244", getUserId(), getResponseListener());

    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, ApprovalListResponse.ApprovalOption item) {
        super.bindItem(helper, item);
        helper.setText(R.id.key, item.name);
        // The arrow is hidden. A tap acts at once and opens no other page.
        helper.setGone(R.id.arrow,false);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Progress is shown before the delete; if msgId is not numeric, it
        // stays on screen.
        showProgress(R.string.please_wait);
        ApprovalListResponse.ApprovalOption item = (ApprovalListResponse.ApprovalOption) adapter.getItem(position);
        Uri uri = MessageManager.getMessagesUri(groupNumber);
        // A count above zero means the local record was removed. Zero hides the progress dialog
        // and sends nothing.
        if (ContentQueries.BaseRecord.deleteRecord(getActivity(), uri, msgId, getUserId()) > 0) {
            Message message = new Message();
            try {
                message.setId(Long.parseLong(msgId));
            } catch (NumberFormatException ignored) {
                return;
            }
            message.setGroupNumber(groupNumber);
            // The outgoing message gets a fresh local id, while its server id comes from msgId.
            message.setLocalId(MessageManager.newLocalId());
            Utility.fillMessageSender(message);
            message.setAction("d");
            message.setType("1302");

            MaintenanceReplyPayload payload = new MaintenanceReplyPayload();
            // The payload carries the reason's code as refuseCode and its label as remarks.
            payload.refuseCode = item.code;
            payload.remarks = item.name;
            message.setExtension(GsonHolder.getGson().toJson(payload));

            MessageManager.getInstance(getAppContext()).sendMessage(message, getUserId(), 1, getResponseListener(), uri);
        } else {
            hideProgress();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.withdraw_rea);
    }

    /**
     * Builds the intent for this page. The group number and message id go in as extras for the
     * autowired fields.
     */
    public static Intent newIntent(Context context, String groupNumber, String msgId) {
        Intent localIntent = IntentFactory.create(context, DeleteMaintenanceOrderFragment.class);
        IntentExtras.put(localIntent, DeleteMaintenanceOrderFragment.class, groupNumber, msgId);
        return localIntent;
    }
}

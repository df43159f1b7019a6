/*
 * Lets the user approve or reject a maintenance message, then sends the answer as a type "1302"
 * message and closes the page. The list starts with two fixed options: agree, with code "-1", and
 * disagree, with code "-2". Meanwhile category "237" loads the rejection reasons. Choosing
 * disagree replaces the list with the reasons, which are led by the two options and a divider row.
 * Choosing agree switches back. selectedOptions holds the current choice first and, in reject
 * mode, a reason last. bindItem reads it to tick rows, and submit reads it to build the payload.
 */
package cn.soldalix.architecture.maintenance_worksheet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Checkable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.transport.data.ApprovalListResponse;
import cn.soldalix.groups.logic.transport.data.MaintenanceReplyPayload;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseSelectFragment;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("ApprovalQuoteFragment")
public class ApprovalQuoteFragment extends BaseSelectFragment<ApprovalListResponse.ApprovalOption> {

    /**
     * Id of the message being answered. It must parse as a long, or submit stops without sending
     * anything.
     */
    @SimpleAutowire("msg_id")
    String msgId;
    @SimpleAutowire("group_number")
    String groupNumber;
    /**
     * The two fixed options, agree and then disagree, built in onActivityCreated. Once reasons
     * arrive, they are also copied to the front of disagreeReasons.
     */
    private List<ApprovalListResponse.ApprovalOption> defaultOptions;
    /**
     * Rows shown as ticked. Element 0 is the agree or disagree choice, and in reject mode the last
     * element is the reason that submit sends.
     */
    private List<ApprovalListResponse.ApprovalOption> selectedOptions;
    /**
     * Null until the category reply arrives. After that it holds agree, disagree, the divider,
     * then the reasons, so the first reason always sits at index 3.
     */
    private List<ApprovalListResponse.ApprovalOption> disagreeReasons;
    /**
     * The agree or disagree option in force. Its code alone decides the flag and action sent on
     * submit.
     */
    private ApprovalListResponse.ApprovalOption selectedOption;
    private FaceEditText remarkInput;
    private View remarkView;

    /**
     * Takes the label from a string resource and pairs it with the given code. Used only for the
     * two fixed options.
     */
    private ApprovalListResponse.ApprovalOption createOption(int str, String code) {
        ApprovalListResponse.ApprovalOption option = new ApprovalListResponse.ApprovalOption();
        option.name = getResources().getString(str);
        option.code = code;
        return option;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check;
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            // category list loaded
            case 1331:
                hideProgress();
                // The reason list in the reply is extended in place rather than copied. It is not
                // shown until the user picks disagree.
                ApprovalListResponse approvalListResponse = (ApprovalListResponse) response.getData();
                List<ApprovalListResponse.ApprovalOption> data = approvalListResponse.data;
                if (Utility.isEmpty((Collection<?>) data)) {
                    return;
                }
                disagreeReasons = data;
                ApprovalListResponse.ApprovalOption divider = new ApprovalListResponse.ApprovalOption();
                divider.itemType = 1;
                // The divider goes in at index 0 first, then the defaults in front of it. Two
                // reasons r1 and r2 give [agree, disagree, divider, r1, r2], five rows.
                disagreeReasons.add(0, divider);
                disagreeReasons.addAll(0,defaultOptions);
                break;
            // message sent
            case 1027:
                // The reply has been sent, so the page closes.
                hideProgress();
                closePage();

                break;
            default:
                super.onResponse(response);
                break;
        }

    }

    @Override
    protected void onLeftButtonClick(View visibleAdapter, int position) {
        super.onLeftButtonClick(visibleAdapter, position);
        hideSoftInput();
        showProgress(R.string.submitting_data);
        ChatContentStore.Messages.notifyChanged(getActivity(), MessageManager.getMessagesUri(groupNumber), groupNumber, msgId, getUserId());

        Message message = new Message();
        // A non-numeric msgId stops here, after the progress dialog is shown and the change
        // notification is sent, with no message sent.
        try {
            message.setId(Long.parseLong(msgId));
        } catch (NumberFormatException ignored) {
            return;
        }
        message.setGroupNumber(groupNumber);
        Utility.fillMessageSender(message);
        message.setType("1302");
        MaintenanceReplyPayload payload = new MaintenanceReplyPayload();
        // The typed remark is kept only for agree. In reject mode it is replaced below by the
        // reason's name.
        String content = remarkInput.getText().toString();
        if (StringUtils.isNotEmpty(content)) {
            payload.remarks = content;
        }
        // Agree gives flag "agree" and action "4". Anything else gives "disagree" and "5".
        boolean isAgree = selectedOption.code.equals("-1");
        payload.flag = isAgree ? "agree" : "disagree";
        message.setAction(isAgree ? "4" : "5");
        if (!isAgree) {
            // The reason is the last element of selectedOptions. For example, [disagree, r2] sends
            // r2's code as refuseCode and r2's name as remarks.
            ApprovalListResponse.ApprovalOption lastItem = selectedOptions.get(selectedOptions.size() - 1);
            payload.refuseCode = lastItem.code;
            payload.remarks = lastItem.name;
        }
        message.setExtension(GsonHolder.getGson().toJson(payload));

        MessageManager.getInstance(getAppContext()).sendMessage(message, getUserId(), 1, getResponseListener(), MessageManager.getMessagesUri(groupNumber));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps the keyboard hidden when the page opens, and pans the window instead of resizing
        // it when the keyboard appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        hideSoftInput();

        defaultOptions = new ArrayList<>();
        selectedOptions = new ArrayList<>();

        ApprovalListResponse. ApprovalOption agree = createOption(R.string.approval_agree, "-1");
        defaultOptions.add(agree);
        // Agree starts ticked. s_setDefaultData also makes it the selectedOption.
        selectedOptions.add(agree);
        ApprovalListResponse. ApprovalOption disagree = createOption(R.string.approval_disagree, "-2");
        defaultOptions.add(disagree);


        // Hidden again when the category reply arrives in onResponse under request id 1331.
        showProgress(R.string.please_wait, false);

        new CategoryLogic(getAppContext()).requestCategory("237", getUserId(), getResponseListener());
        // Must run after defaultOptions is filled, because it shows that list and takes its first
        // element.
        s_setDefaultData();
    }

    private void s_setDefaultData() {
        adapter.setNewData(defaultOptions);
        selectedOption = defaultOptions.get(0);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        ApprovalListResponse.ApprovalOption item = (ApprovalListResponse.ApprovalOption) adapter.getItem(position);
        // The divider row (itemType 1) has no code and is not an option.
        if (item == null || item.itemType == 1) {
            return;
        }
        // Disagree switches to the reason list only once reasons have loaded. Before that,
        // clicking it leaves selectedOption on agree, and the click falls to the last branch
        // below, which gives [agree, disagree].
        if (item.code.equals("-2")
                && Utility.isNotEmpty((Collection<?>) disagreeReasons)) {
            selectedOption = item;
            List<ApprovalListResponse.ApprovalOption> data = this.adapter.getData();
            // Compared by reference, so the adapter's data is replaced only when the other list is
            // on screen. Repeated clicks on the same option leave the adapter alone.
            if(data!=disagreeReasons){
                this.adapter.setNewData(disagreeReasons);
            }
        } else if (item.code.equals("-1")) {
            selectedOption = item;
            List<ApprovalListResponse.ApprovalOption> data = this.adapter.getData();
            if(data!=defaultOptions){
                this.adapter.setNewData(defaultOptions);
            }
        }
        // Rebuilt on every click, so at most one choice and one reason are ticked at a time.
        selectedOptions.clear();
        selectedOptions.add(selectedOption);
        // If the clicked row is the agree or disagree option itself, the first reason at index 3
        // is preselected, provided reasons exist. Clicking a reason row pairs that reason with the
        // current choice, for example [disagree, row at position 5].
        if(selectedOption==item){
            // the first reason follows the two default options and the divider
            if (Utility.isNotEmpty((Collection<?>) disagreeReasons)) {
                selectedOptions.add(disagreeReasons.get(3));
            }
        }else {
            selectedOptions.add(item);
        }
        // A full refresh, because both the previously ticked row and the newly ticked row change
        // state.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.approval_start_agree);
        // The confirm button uses this fragment as its click handler.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // The remark view is inflated with recyclerView as its layout parent but is not attached
        // to it.
        remarkView = LayoutInflater.from(getAppContext()).inflate(R.layout.publish_message_text, recyclerView, false);
        remarkInput = (FaceEditText) remarkView.findViewById(com.huawei.hms.R.id.text);
        remarkInput.setHint(R.string.leave_reason_hint);
        // Remarks are capped at 200 characters.
        remarkInput.setMaxLength(200);
        remarkInput.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Builds the intent that opens this page. Group number and message id go in as extras for the
     * two autowired fields.
     */
    public static Intent newIntent(Context context, String groupNumber, String msgId) {
        Intent localIntent = IntentFactory.create(context, ApprovalQuoteFragment.class);
        IntentExtras.put(localIntent, ApprovalQuoteFragment.class, groupNumber, msgId);
        return localIntent;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, ApprovalListResponse.ApprovalOption item) {
        super.bindItem(helper, item);
        CheckableLinearLayout group = (CheckableLinearLayout) helper.getView(R.id.group);
        group.setCheckableChild((Checkable) helper.getView(R.id.checkbox));
        // A row is ticked only when that same option object is in selectedOptions.
        group.setChecked(selectedOptions.contains(item));
        helper.setText(R.id.key, item.name);
    }
}

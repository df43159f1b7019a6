/*
 * Shows a single-choice list of approval options, agree (status "4") and disagree (status "5") by
 * default, with a footer field for an optional reason, and sends the choice as a reply to an
 * existing message. onActivityCreated fills the list through the overridable addApprovalOptions
 * and preselects the first option. onItemClick moves the choice. onLeftButtonClick builds a
 * Message whose type is the chosen status and whose parent id is the numeric msg_id, then hands it
 * to MessageManager. selectedCategory names the chosen option while each item's isSelect flag
 * drives its checkbox, so both change together.
 */
package cn.soldalix.architecture.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Checkable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.CheckableLinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.Collection;
import java.util.List;

/*
 * 审批
 */
@FragmentName("BaseApprovalFragment")
public class BaseApprovalFragment extends BaseListFragment3<CategoryResp.Category> {
    /**
     * Group the reply goes to; it also picks the messages URI that is notified and passed to
     * sendMessage.
     */
    @SimpleAutowire("group_number")
    String mGroupNumer;

    /**
     * Id of the message being answered; it must parse as a long, or onLeftButtonClick returns
     * without sending.
     */
    @SimpleAutowire("msg_id")
    String mMsgId;

    private FaceEditText reasonEditText;

    /**
     * The chosen option, set to the first one on creation; onItemClick replaces it.
     */
    private CategoryResp.Category selectedCategory;

    /**
     * Packs all six arguments as extras; no field of this class reads sender, identify or type
     * back.
     */
    public static Intent newIntent(Context context, String groupNumber, String sender, String msgId
            , String identify, String type) {
        Intent intent = BaseFragment2.createActivityIntent(context, BaseApprovalFragment.class);
        IntentExtras.put(intent, BaseApprovalFragment.class, groupNumber, sender, msgId, identify, type);
        return intent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<CategoryResp.Category> list = CollectionFactory.newList();

        // datas addApproval
        addApprovalOptions(list);

        // list.get(0) throws on an empty list, so an override of addApprovalOptions must add at
        // least one option. The first option is flagged before setNewData so it binds as checked.
        selectedCategory = list.get(0);
        selectedCategory.setIsSelect(1);
        adapter.setNewData(list);

    }

    /**
     * Overridable hook; the base adds agree then disagree, so agree is the default choice.
     */
    protected void addApprovalOptions(List<CategoryResp.Category> list) {
        list.add(createCategory(R.string.approval_agree, "4"));
        list.add(createCategory(R.string.approval_disagree, "5"));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
        // reason field opens it.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        UIAction.setFragmentTitleRes(this, R.string.approval_start_agree);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        UIAction.addBottomSpacer(getActivity(), adapter);

        // The reason editor is a footer below the options, inflated without attaching so that the
        // adapter places it.
        View footView = LayoutInflater.from(getAppContext()).inflate(R.layout.publish_message_text, recyclerView, false);
        adapter.addFooterView(footView);
        reasonEditText = (FaceEditText) footView.findViewById(com.huawei.hms.R.id.text);
        reasonEditText.setHint(R.string.leave_reason_hint);
        // Caps the reason at 200 characters.
        reasonEditText.setMaxLength(200);

        reasonEditText.setBackgroundColor(getResources().getColor(R.color.white));
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        // A null item leaves both the field and the flags unchanged.
        CategoryResp.Category item = (CategoryResp.Category) adapter.getItem(position);
        if (item == null) {
            return;
        }
        selectedCategory = item;
        selectCategory(position, this.adapter.getData());
    }


    @Override
    protected void onLeftButtonClick(View v, int position) {
        super.onLeftButtonClick(v, position);

        // Stops the send when promptIfEmpty reports the selection missing.
        if (promptIfEmpty(selectedCategory, 1, R.string.approval_type_title)) {
            return;
        }

        Message message = new Message();// 审批对象
        // The message type is the option's status code, e.g. "4" when agree is chosen.
        message.setType(selectedCategory.getStatus());

        try {
            // A non-numeric msg_id returns before the progress dialog, so nothing is sent and
            // nothing is shown.
            long msgId = Long.parseLong(mMsgId);
            message.setParentId(msgId);
        } catch (NumberFormatException e) {
            return;
        }

        String hint = reasonEditText.getText().toString();
        // An empty reason leaves the content unset rather than sending an empty string.
        if (StringUtils.isNotEmpty(hint)) {// 审批说明
            message.setContent(hint);
        }

        hideSoftInput();
        // The dialog stays up until onResponse sees request 1027, which dismisses it and closes
        // the screen.
        showProgressDialog(R.string.please_wait);
        message.setGroupNumber(mGroupNumer);
        // Notifies the group's messages URI about mMsgId before the send starts.
        ChatContentStore.Messages.notifyChanged(getActivity(), MessageManager.getMessagesUri(mGroupNumer), mGroupNumer, mMsgId, getUserId());

        // 发送消息
        MessageManager.getInstance(getAppContext()).sendMessage(message, getUserId(), 1,
                getRequestCallback(), MessageManager.getMessagesUri(mGroupNumer));
    }

    @Override
    public void onResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Only request id 1027 is handled; other ids fall through without calling super.
        switch (requestId) {
            case 1027:
                dismissProgress();
                closeSelf();
                break;
        }

    }

    // 只选中 position 对应的一项
    public void selectCategory(int position, List<CategoryResp.Category> datas) {
        // Clears every flag, then sets the one at position, so exactly one item is checked. For
        // example, clicking position 1 of [agree, disagree] leaves agree 0 and disagree 1. Null or
        // empty data returns at once.
        if (Utility.isEmpty((Collection<?>) datas)) {
            return;
        }
        for (CategoryResp.Category category : datas) {
            category.setIsSelect(0);
        }
        datas.get(position).setIsSelect(1);
        // The full refresh rebinds every row, so bindItem redraws all checkboxes from the new
        // flags.
        adapter.notifyDataSetChanged();

    }


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_with_check;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.getCategoryName());
        CheckableLinearLayout group = holder.getView(R.id.group);
        group.setCheckableChild((Checkable) holder.getView(R.id.checkbox));
        // The checkbox follows the item's isSelect flag, not selectedCategory.
        group.setChecked(item.getIsSelect() == 1);
    }


    /**
     * Builds an unselected option with a localized name and the status code that becomes the
     * message type.
     */
    public CategoryResp.Category createCategory(int id, String status) {
        CategoryResp.Category category = new CategoryResp.Category();
        category.setIsSelect(0);
        category.setCategoryName(getString(id));
        category.setStatus(status);
        return category;
    }

}

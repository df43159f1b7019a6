/*
 * Lets the user pick a chapter category from the list kept by CourseCategoryCountFragment, then
 * acts on it in one of three modes taken from the arguments. In move mode, a tap on a category
 * with a serial number opens a two-option menu, and the choice sends message msgId to that
 * category as "move" or "copy". In forward mode the message is forwarded to groupNumber under that
 * category. Otherwise the category is returned as JSON. The tap and the later menu callback share
 * the target through selectedCategory.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择章节
 */
@FragmentName("SelectChapterCategoryFragment")
public class SelectChapterCategoryFragment extends CourseCategoryCountFragment implements OptionsDialog.OnItemSelectListener {
    /**
     * Set only when the matching argument is present. Move mode is checked first in onItemClick,
     * so it wins when both are true.
     */
    private boolean moveCardMode;
    private boolean forwardMode;
    private String parentGroupNumber;
    private String msgId;
    private Uri contentUri;
    private OptionsDialog actionMenu;
    /**
     * Category saved when tapped in move mode, so that the menu callback, which only receives the
     * chosen option, knows the target.
     */
    private CategoryResp.Category selectedCategory;

    /**
     * Keeps a single dialog and rebuilds its two items, ids 0 and 1, on each call with the
     * category's serial number in the labels. Does nothing while the dialog is already showing.
     */
    private void showCategoryMenu(CategoryResp.Category category) {
        if (actionMenu == null || !actionMenu.isShowing()) {
            if (actionMenu == null) {
                actionMenu = new OptionsDialog(getActivity());
                actionMenu.setItemListener(this);
            }
            actionMenu.recycleItems();
            actionMenu.addItem(0, getString(R.string.course_card_delete_after_move, category.getSerialNumber()));
            actionMenu.addItem(1, getString(R.string.course_card_not_delete_after_move, category.getSerialNumber()));
            actionMenu.show();
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only this fragment's own menu is handled: id 0 submits "move", id 1 submits "copy", and
        // any other id is ignored.
        if (dialog == actionMenu) {
            switch (item.getId()) {
                case 0:
                    submitMessage("move");
                    break;
                case 1:
                    submitMessage("copy");
                    break;
            }
        }
    }

    /**
     * Requires a non-empty msgId and a saved category with an id. msgId is parsed with
     * Long.valueOf, so a non-numeric value throws NumberFormatException. The message gets a fresh
     * uuid as ref id, sender and member details, the inherited messageType, the group and the
     * target category.
     */
    private void submitMessage(String msgType) {
        if (StringUtils.isEmpty(msgId)) {
            return;
        }

        if (selectedCategory != null && selectedCategory.getId() != null) {
            if (selectedCategory != null) {
                Message msg = new Message();
                msg.setId(Long.valueOf(msgId));
                Utility.fillMessageSender(msg);
                msg.setRefId(MessageManager.newUuid());

                Utility.fillMessageMember(getActivity(), msg, groupNumber, getUserId2());
                msg.setType(messageType);
                msg.setGroupId(groupNumber);
                msg.setCategoryId(selectedCategory.getId());
                msg.setMsgType(msgType);

                initHandler();
                showProgress(R.string.submitting_data, true);
                MessageManager.getInstance(getActivity().getApplicationContext()).updateGroupMessageText(getUserId2(), groupNumber, msg,
                        new WeakRefResponseListener(SelectChapterCategoryFragment.this));
            }
        }
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.pref_list_view;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Progress is dismissed in both branches. Success shows the forwarded toast and closes
            // this screen, and failure shows the server error.
            case 1036: {
                dismissProgress();
                MessageListResp result = (MessageListResp) response.getData();
                if (result != null && result.getCode() == 1) {
                    showLongToastRes(R.string.select_groups_to_forward_successful);
                    closeSelf();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            // Success finishes with an empty result intent, and failure shows the server error.
            case 2845:{
                dismissProgress();
                MessageListResp result = (MessageListResp) response.getData();
                if (result != null && result.getCode() == 1) {
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The containsKey checks keep the defaults (false, or null) when an argument is absent.
        if (args.containsKey("extra_course_card_move")) {
            moveCardMode = args.getBoolean("extra_course_card_move", false);
        }
        if (args.containsKey("course_forward")) {
            forwardMode = args.getBoolean("course_forward", false);
        }
        if (args.containsKey("parent_group_number")) {
            parentGroupNumber = args.getString("parent_group_number");
        }
        msgId = args.getString("msg_id");
        // Class.cast passes a null value through, so contentUri is null when no uri was given.
        contentUri = Uri.class.cast(args.getParcelable("content_uri"));
    }

    @Override
    public void onDestroyView() {
        // The dialog is hidden and dropped, so the next view builds a fresh one.
        super.onDestroyView();
        if (actionMenu != null) {
            if (actionMenu.isShowing()) {
                actionMenu.hide();
            }
            actionMenu = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are skipped: their position minus the header count is negative.
        if (parent instanceof ListView) {
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        // This local shadows the field, and it is copied to the field only in move mode.
        CategoryResp.Category selectedCategory = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (selectedCategory == null || selectedCategory.getId() == null) {
            return;
        }
        if (moveCardMode) {
             // Categories without a serial number cannot be moved, because the menu labels need
             // it.
             if (!StringUtils.isEmpty(selectedCategory.getSerialNumber())) {
                 this.selectedCategory = selectedCategory;
                 showCategoryMenu(selectedCategory);
            }

        } else if (forwardMode) {
            // Forwards to the single group groupNumber. A false return means the message could not
            // be sent, and the deleted-message toast is shown instead of progress.
            if (!StringUtils.isEmpty(groupNumber)) {
                List<String> groupIds = new ArrayList<String>();
                groupIds.add(groupNumber);

                initHandler();
                boolean sentSuccessful = MessageManager.getInstance(getActivity().getApplicationContext())
                        .forwardMessage(msgId, parentGroupNumber, getUserId2(),
                                groupIds.toArray(new String[groupIds.size()]),
                                contentUri, selectedCategory.getId(), selectedCategory.getName(),
                                new WeakRefResponseListener(SelectChapterCategoryFragment.this));
                if (sentSuccessful) {
                    showProgress(R.string.select_groups_to_forward_forwarding, false);
                } else {
                    showShortToastRes(R.string.select_groups_to_forward_err_deleted);
                }
            }
        } else {
            // Neither mode is set, so the tapped category goes back as JSON under "text".
            Intent intent = new Intent();
            intent.putExtra("text", selectedCategory.toJson());
            setResultAndFinish(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title falls back to the generic chapter title when groupName is empty.
        if (!StringUtils.isEmpty(groupName)) {
            UIAction.setFragmentTitle(this, groupName);
        } else {
            UIAction.setFragmentTitleRes(this, R.string.select_chapter_title);
        }
        // The arrow is turned off only if the adapter already exists at this point.
        if (getCategoryAdapter() != null) {
            getCategoryAdapter().setShowArrow(false);
        }
    }

    /** The list's adapter once it exists, else null (does not create it). */
    protected cn.soldalix.groups.ui.adapter.CategoryAdapter getCategoryAdapter() {
        return adapter;
    }
}

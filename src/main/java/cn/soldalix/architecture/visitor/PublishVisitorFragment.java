/*
 * Composes a visitor-appointment message. The interviewee comes from a member picker (request 1),
 * the visitor names from a text field, the appointment date from an inline DatePicker, and the
 * intention from a list of categories. Categories are first read from a cached JSON file and then
 * requested from the server; a successful reply handled as request 1280 replaces the cached list,
 * and the intention picker won't open until one of the two has supplied a list. buildMessage
 * checks the four inputs in order and packs them into a type "1142" message. onSendSuccess deletes
 * the draft and returns the sent message's JSON to the caller.
 */
package cn.soldalix.architecture.visitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@FragmentName("PublishVisitorFragment")
public class PublishVisitorFragment extends PublishMessageFragment implements PickerBase.PickerEventListener {

    /**
     * Group values go in through NormalActivity's helpers, and the search flag is stored as
     * "is_from_search".
     */
    public static Intent createIntent(Context context, String groupNumber, String groupId,
                                      String groupName, String from, boolean fromSearch) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishVisitorFragment.class);
        NormalActivity.putGroupExtras(intent, groupNumber, groupId, groupName, from);
        intent.putExtra("is_from_search", fromSearch);
        return intent;
    }

    /**
     * Stays null until the cache or the server supplies a CategoryResp whose code is 1.
     */
    private ArrayList<CategoryResp.Category> categories;
    /**
     * Preset in onActivityCreated from the member record. Set to null when the picker returns
     * empty text, and set from the result when the JSON parses.
     */
    private GroupRelationInfo interviewee;
    private Date appointmentTime;
    private CategoryResp.Category selectedIntention;

    private TextView intervieweeText;
    private EditText visitorsEdit;
    private TextView appointmentTimeText;
    private TextView intentionText;
    private DatePicker datePicker;
    private OptionsDialog intentionPopup;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        intervieweeText = UIAction.initOptionalItem(view, R.id.interviewee_item, R.string.interviewee, this, false);
        visitorsEdit = (EditText) UIAction.initOptionalItemNoListener(view, R.id.visitors_item, R.string.visitors, false);
        appointmentTimeText = UIAction.initOptionalItem(view, R.id.appointment_time_item, R.string.appointment_time, this, false);
        intentionText = UIAction.initOptionalItem(view, R.id.intention_item, R.string.intention, this, false);

        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_visitor_fragment;
    }

    @Override
    protected int getTitleRes() {
        return R.string.new_visitor;
    }

    private void showIntentionPicker() {
        // Returns before any dialog is built, so a call after the categories have loaded still
        // creates one.
        if (Utility.isEmpty((Collection<?>) categories)) {
            showLongToastRes(R.string.loading_data);
            return;
        }

        // The dialog is built once, from the categories present at that moment; a list that
        // arrives later does not change an existing dialog.
        if (intentionPopup == null) {
            intentionPopup = new OptionsDialog(getActivity());

            // Item ids are only positions 0, 1, 2 and so on. The category object is stored as item
            // data, and the listener reads it back from there.
            int id = 0;
            for (CategoryResp.Category c : categories) {
                intentionPopup.addItemWithData(id++, c.getName(), c);
            }
            intentionPopup.setItemListener(new OptionsDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(OptionsDialog optionsDialog, OptionsDialog.OptionItem item) {
                    selectedIntention = (CategoryResp.Category) item.getData();
                    intentionText.setText(selectedIntention.getName());
                }
            });
        }
        intentionPopup.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.interviewee_item == id) {
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, null);
            GroupMembers.putSelectType(intent, 6);
            GroupMembers.setShowSelf(intent, false);
            GroupMembers.putShowSelectAll(intent, false);
            // The picker's answer comes back through onActivityResult as request 1.
            startActivityForResult(intent, 1);
        } else if (R.id.appointment_time_item == id) {
            datePicker.showAfterHidingKeyboard();
        } else if (R.id.intention_item == id) {
            showIntentionPicker();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Empty text clears the interviewee and restores the hint. JSON that parses to null
            // also restores the hint; otherwise the parsed member's name is shown.
            case 1: {
                final String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    interviewee = null;
                    intervieweeText.setText(R.string.hint_should);
                } else {
                    interviewee = GroupRelationInfo.parseInfo(json);
                    if (interviewee != null) {
                        intervieweeText.setText(interviewee.getName());
                    } else {
                        intervieweeText.setText(R.string.hint_should);
                    }
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected Message buildMessage(boolean draft) {
        // Inputs are checked in the order interviewee, visitors, time, intention. The first
        // missing one shows its error and returns null, before anything is built.
        Message message = null;

        if (interviewee == null) {
            showSelectError(R.string.interviewee);
            return null;
        }

        String visitors = visitorsEdit.getText().toString();
        if (StringUtils.isEmpty(visitors)) {
            showInputError(R.string.visitors);
            return null;
        }

        if (appointmentTime == null) {
            showSelectError(R.string.appointment_time);
            return null;
        }

        if (selectedIntention == null) {
            showSelectError(R.string.intention);
            return null;
        }

        // Built from newMessage rather than super.buildMessage, so no base-class checks run and
        // every field set comes from this method.
        message = newMessage();
        message.setType(getMessageType());
        message.setMsgType("3");
        message.setCategoryId(selectedIntention.getId());
        message.setCategoryName(selectedIntention.getName());

        // 被约谈人
        List<Praise> toUsers = message.setToUsers(new ArrayList<Praise>(1));
        // The interviewee is added as the single receiver, with the role "to".
        Praise.addRelationInfo(interviewee, "to", toUsers);

        // The visitor names are stored as the record's name and serialized into msgJson.
        DataRecord msgJson = new DataRecord();
        msgJson.setName(visitors);
        message.setMsgJson(msgJson.toJson32());

        // 约谈时间
        message.setExtensionType(DateTimeUtil.formatDayDate(getActivity(), appointmentTime));

        return message;
    }

    @Override
    public void onCancel2() {
        datePicker.hide();
    }

    @Override
    public void onConfirm() {
        // getDate may return null; appointmentTime is then cleared, but the label keeps its
        // previous text.
        appointmentTime = datePicker.getDate();
        if (appointmentTime != null) {
            appointmentTimeText.setText(DateTimeUtil.formatDayDate(getActivity(), appointmentTime));
        }
        datePicker.hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This local holds the user id and hides the inherited groupNumber field inside this
        // method; getGroupNumber() still returns the group.
        String groupNumber = getUserId();

        String path = CategoryLogic.buildCategoryFileName(groupNumber, getGroupNumber(), null,
                "112", null, null, null, null);
        // Cached categories are applied first so the intention picker can open before the network
        // reply. A missing cache, or one whose code is not 1, leaves categories unchanged.
        onCategoriesLoaded(Utility.loadCacheJson(getActivity(), groupNumber, path, CategoryResp.class));

        showProgressDialog();
        CategoryLogic categoryLogic = new CategoryLogic(getAppContext());
        // Requests category type "112" from version 0. A successful CategoryResp handled in
        // handleResponse overwrites whatever came from the cache.
        categoryLogic.requestCategoryNewListByVersion(groupNumber, 0L, "112", true, this);

        // Preselects the interviewee from the group member record queried with the user id, and
        // shows its name right away.
        interviewee = GroupRelationInfo.fromContactInfo(ContentQueries.GroupMember.queryMember(getActivity(), getGroupNumber(), groupNumber, groupNumber));
        intervieweeText.setText(interviewee.getName());
    }

    public void onCategoriesLoaded(CategoryResp r) {
        if (r != null && r.getCode() == 1) {
            categories = r.getCategorys();
        }
    }

    @Override
    protected void onSendSuccess(Message message) {
        // Marks the draft as handled, removes the stored draft for this group, message type and
        // user, and returns the sent message's JSON under "json_string".
        draftSkipped = true;
        MessageManager.deleteDraft(getActivity(), getGroupNumber(), getMessageType(), getUserId());
        String json = message.toJsonString();
        Intent intent = new Intent();
        intent.putExtra("json_string", json);
        setResultAndFinish(intent);
    }

    @Override
    protected void handleResponse(Response response) {
        final int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Dismisses the progress dialog shown in onActivityCreated. On failure the cached
            // categories, if any, stay in use, and the response error is shown.
            case 1280: {
                dismissProgress();
                CategoryResp r = (CategoryResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    categories = r.getCategorys();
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
    protected String getMessageType() {
        // Used both as the message type in buildMessage and as the draft key in onSendSuccess.
        return "1142";
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }
}

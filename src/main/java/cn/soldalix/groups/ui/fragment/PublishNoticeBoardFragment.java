/*
 * Publishes or edits a notice of message type "1184" that is filed under a column and can carry an
 * expiration date. Edit mode is on by default and onViewCreated turns it off when neither a text
 * JSON nor a message id was passed. The mode decides where the column comes from (the passed JSON
 * or the column saved in UserSettings), whether the column can be changed, and whether
 * submitMessage updates an existing message or defers to the base publish path. The column comes
 * back through onActivityResult and the date through onConfirm and onCancel2, and buildMessage
 * checks both before anything is sent.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.SpanFactory;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.Date;

@FragmentName("PublishNoticeBoardFragment")
public class PublishNoticeBoardFragment extends BasePublishFragment implements PickerBase.PickerEventListener {
    private TextView columnView;
    private CategoryResp.Category category;
    private String text;
    private String msgId;
    /**
     * Cleared only in onViewCreated; the code that reads it runs after that.
     */
    private boolean isEditMode = true;
    private TextView expirationView;
    private View expirationItem;
    private DatePickerBase datePicker;
    /**
     * Null until a date is confirmed or restored from a saved extension; buildMessage requires it
     * whenever the expiration row is visible.
     */
    private Date date;

    /**
     * The row is shown only for a column whose value is exactly "2"; any other or empty value
     * hides it. The category must already be non-null when this is called.
     */
    private void updateExpirationVisibility() {
        String value = category.getValue();
        if (!StringUtils.isEmpty(value) && "2".equals(value)) {
            expirationItem.setVisibility(View.VISIBLE);
        } else {
            expirationItem.setVisibility(View.GONE);
        }
    }


    @Override
    public void onConfirm() {
        // A date before the current moment is rejected and the picker stays open, so the user can
        // choose again.
        Date pickedDate = datePicker.getDate();
        if (pickedDate.before(new Date())) {
            showLongToastRes(R.string.notice_board_expiration_time_toast);
            return;
        }
        this.date = pickedDate;
        datePicker.hide();
        if (expirationView != null) {
            expirationView.setText(DateTimeUtil.formatDayDate(getActivity(), date));
            // The chosen date is stored on the category as a GMT string and, outside edit mode,
            // saved, so reopening the screen restores it through the extension branch in onActivityCreated.
            category.setExtension(DateTimeUtil.formatGmtDate(getActivity(), date));
            if (!isEditMode) {
                UserSettings.setCategory(getActivity(), getUserId2(), groupNumber, "1184", category);
            }
        }
    }

    @Override
    public void onCancel2() {
        datePicker.hide();
    }

    @Override
    protected void addRecommendCheck(View view) {

    }

    @Override
    protected Message buildMessage(boolean post) {
        Message message = super.buildMessage(post);
        // The check reads the column label as displayed, so a category whose name shows as blank
        // still fails it.
        String text = columnView.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            showLongToastRes(R.string.notice_board_select_column_title_toast);
            return null;
        }
        if (expirationItem.getVisibility() == View.VISIBLE) {
            if (date == null) {
                showLongToastRes(R.string.question_modify_select_time);
                return null;
            } else {
                message.setExtension(DateTimeUtil.formatGmtDate(getActivity(), date));
            }
        }
        message.setCategoryId(category.getId());
        // A passed-in edit category holds the column name in getCategoryName, while a picked or
        // saved column holds it in getName, which matches how onActivityCreated fills the column
        // label.
        message.setCategoryName(isEditMode ? category.getCategoryName() : category.getName());
        message.setMessageType("1184");


        return message;
    }

    /**
     * Handles only request 1027. On success the screen closes, and in edit mode a local
     * "refresh_list" broadcast is also sent. A missing body or any code other than 1 shows the
     * error and keeps the screen open.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1027:
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    closeSelf();
                    if (isEditMode) {
                        Intent intent = new Intent();
                        intent.setAction("refresh_list");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getTitleRes() {
        // A message id alone selects the modify title, while edit mode also stays on when only
        // text is passed.
        if (!StringUtils.isEmpty(msgId)) {
            return R.string.notice_board_modify_title;
        }
        return R.string.notice_board_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.notice_board_input_title;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.notice_board_input_title_toast;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.notice_board;
    }

    /**
     * Hides the base composer controls that a notice does not use, then restores the column. In
     * edit mode it comes from the text JSON, and the category name is also put into the content
     * field; otherwise it is the column saved for this user and group. A failed parse in edit mode
     * returns early, which leaves category null and the expiration row hidden.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        atButton.setVisibility(View.GONE);
        recordView.setVisibility(View.GONE);

        visualRangeView.setVisibility(View.GONE);
        visualRangeIcon.setVisibility(View.GONE);
        visualRangeDesc.setVisibility(View.GONE);
        tagButton.setVisibility(View.GONE);
        CategoryResp.Category category;
        if (isEditMode) {
            category = CategoryResp.Category.fromJson(text);
            if (category == null) {
                return;
            }
            this.category = category;
            columnView.setText(StringUtils.nullToEmpty(this.category.getCategoryName()));
            String title = this.category.getName();
            CharSequence content = SpanFactory.getInstance(getActivity()).parse(title, 0, title.length());
            getContentEditText().setText(content);
        } else {
            category = UserSettings.getCategory(getActivity(), getUserId2(), groupNumber, "1184");
            if (category != null) {
                this.category = category;
                columnView.setText(this.category.getName());
            }
        }

        if (this.category != null) {
            updateExpirationVisibility();
            // A saved extension overrides updateExpirationVisibility and shows the expiration row even when the
            // column value is not "2".
            String extension = this.category.getExtension();
            if (!StringUtils.isEmpty(extension)) {
                Date date = DateTimeUtil.parseDate(getActivity(), extension);
                this.date = date;
                expirationView.setText(DateTimeUtil.formatDayDate(getActivity(), date));
                expirationItem.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // A missing data intent is treated like a cancelled result and handed to the base class.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request 471 is the column picker started from onClick. The new column is saved for
            // the next visit and the expiration row is checked again against its value.
            case 471:
                String content = data.getStringExtra("text");
                if (!StringUtils.isEmpty(content)) {
                    CategoryResp.Category category = CategoryResp.Category.fromJson(content);
                    if (category != null) {
                        this.category = category;
                        columnView.setText(StringUtils.nullToEmpty(this.category.getName()));
                        UserSettings.setCategory(getActivity(), getUserId2(), groupNumber, "1184", this.category);
                        updateExpirationVisibility();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.column_item) {
            // Reached only outside edit mode, because onViewCreated attaches the click listener to
            // the column row only in that case.
            Intent intent = NormalActivity.buildCategoryEditIntent(getActivity(), null, null, groupNumber, false, R.string.notice_board_select_column_title, "138");
            startActivityForResult(intent, 471);
        } else if (id == R.id.expiration_item) {
            datePicker.showAfterHidingKeyboard();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // If either argument is non-empty, edit mode stays on; when both are empty, onViewCreated
        // switches to publishing a new notice.
        this.text = args.getString("text");
        this.msgId = args.getString("msg_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (StringUtils.isEmpty(text) && StringUtils.isEmpty(msgId)) {
            isEditMode = false;
        }

        View columnItem = view.findViewById(R.id.column_item);
        // In edit mode the column is fixed: the row gets no click listener and its arrow is
        // hidden.
        if (!isEditMode) {
            columnItem.setOnClickListener(this);
        } else {
            columnItem.findViewById(R.id.arrow).setVisibility(View.GONE);
        }
        UIAction.setKeyTextRes(columnItem, R.string.main_right_menu_school_column);
        columnView = (TextView) columnItem.findViewById(R.id.value);
        UIAction.setValueHintRes(columnItem, R.string.hint_should);

        expirationItem = view.findViewById(R.id.expiration_item);
        expirationItem.setOnClickListener(this);
        UIAction.setKeyTextRes(expirationItem, R.string.publish_task_time);
        expirationView = (TextView) expirationItem.findViewById(R.id.value);
        UIAction.setValueHintRes(expirationItem, R.string.hint_should);
        // Starts hidden; onActivityCreated and later column changes decide whether it appears.
        expirationItem.setVisibility(View.GONE);

        this.datePicker = (DatePickerBase) view.findViewById(R.id.picker);
        // The picker starts at the current date, and onConfirm refuses anything earlier.
        this.datePicker.setDate(new Date());
        this.datePicker.setPickerEventListener(this);
    }

    /**
     * In edit mode the built message gets the existing id from msg_id and is sent as an update to
     * the group's message URI; otherwise the base class handles the publish.
     */
    @Override
    protected void submitMessage() {
        if (isEditMode) {
            Message message = buildMessage(true);
            if (message == null) {
                return;
            }
            message.setId(Long.valueOf(msgId));

            initHandler();
            showProgress(R.string.submitting_data, true);
            MessageManager.getInstance(getActivity().getApplicationContext())
                    .updateMessage(message, getUserId2(), 3, new WeakRefResponseListener(this),
                            MessageManager.getMessagesUri(groupNumber));
        } else {
            super.submitMessage();
        }
    }

}

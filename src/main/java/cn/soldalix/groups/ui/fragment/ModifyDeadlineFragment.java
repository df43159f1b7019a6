/*
 * Edits the deadline of one existing message. newIntent packs the message id, type, group number
 * and JSON text that onCreate unpacks. onViewCreated wires up the title buttons and date picker
 * and shows the current expirationDate parsed from the JSON. A date confirmed in the picker is
 * accepted only if it is not in the past, and becomes selectedDate and the shown text. Submitting
 * sends an update that carries the message id, type and GMT-formatted deadline, and the screen
 * closes on a code 1 reply.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;

/**
 * 修改截止时间
 */

@FragmentName("ModifyFragment")
public class ModifyDeadlineFragment extends BaseResponseFragment implements View.OnClickListener,
        PickerBase.PickerEventListener {
    /**
     * Raw JSON text of the message, read only once to show its current expirationDate.
     */
    private String contentJson;
    /**
     * Null until a deadline is loaded from the JSON or confirmed in the picker; submitDeadline
     * formats this value.
     */
    private Date selectedDate;
    private TextView deadlineText;
    private DatePickerBase datePicker;
    //消息id
    private String messageId;
    //消息类型
    private String messageType;

    /**
     * Picks the messages content URI that the update is applied to.
     */
    private String groupNumber;

    /**
     * The extra keys here must match those that onCreate reads.
     */
    public static Intent newIntent(Context context, String msgId, String msgType, String groupNumber, String text) {
        return NormalActivity.createFragmentIntent(context, ModifyDeadlineFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("text", text)
                .putExtra("message_type", msgType)
                .putExtra("group_number", groupNumber);
    }

    private void submitDeadline() {
        // The check is on the shown text rather than selectedDate. The text is set only together
        // with selectedDate, so passing it means a date exists.
        String name = deadlineText.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showLongToastRes(R.string.question_modify_select_time);
            return;
        }
        //网络提交消息详情修改操作
        Message message = new Message();
        // Sent as a GMT string in the extension field. If nothing was picked, selectedDate holds
        // the loaded deadline.
        String dateString = DateTimeUtil.formatGmtDate(getActivity(), selectedDate);
        //新的截止时间
        message.setExtension(dateString);
        //待修改消息类型
        message.setType(messageType);
        //待修改消息id
        message.setId(Long.valueOf(messageId));

        // The handler is set up before the request so the reply can reach handleResponse.
        initHandler();
        showProgress(R.string.submitting_data, false);

        MessageManager.getInstance(getActivity()
                .getApplicationContext()).updateMessage(message,
                getUserId(), 1,
                new WeakRefResponseListener(this), MessageManager.getMessagesUri(groupNumber));
    }

    @Override
    public void onConfirm() {
        // A picked date earlier than the current moment is rejected. For example, an hour ago
        // today counts as past, so a toast appears, the picker stays open and selectedDate keeps
        // its old value.
        if (datePicker != null) {
            Date pickedDate = datePicker.getDate();
            Date curDate = new Date();
            if (pickedDate.before(curDate)) {
                showShortToast(getString(R.string.end_time_toast));
            } else {
                selectedDate = pickedDate;
                datePicker.hide();
                String dateString = DateTimeUtil.formatDateTime(getActivity(), selectedDate);
                deadlineText.setText(dateString);
            }
        }
    }

    @Override
    @Nullable
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.modify, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Code 1 closes the screen; any other reply, including a null body, shows the error
            // and leaves the screen open.
            case 1027: {
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    closeSelf();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    @Override
    public void onCancel2() {
        // Only hides the picker; selectedDate and the shown text are kept.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (R.id.title_right_img_btn == id) {
            submitDeadline();
        } else if (id == R.id.item) {
            // Hides the keyboard before showing the picker.
            datePicker.showAfterHidingKeyboard();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null; missing keys just leave the fields null.
        Bundle data = getArguments();
        messageId = data.getString("msg_id");
        messageType = data.getString("message_type");
        groupNumber = data.getString("group_number");
        contentJson = data.getString("text");

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setFragmentTitleRes(this, R.string.question_modify_deadline);

        ((TextView) view.findViewById(R.id.key)).setText(R.string.question_modify_date);
        deadlineText = (TextView) view.findViewById(R.id.value);
        datePicker = (DatePickerBase) view.findViewById(R.id.picker);
        datePicker.setPickerEventListener(this);
        // The picker starts at the current time, not at the loaded deadline.
        datePicker.setDate(new Date());
        View v = view.findViewById(R.id.item);
        v.setOnClickListener(this);

        //取得该消息原字段设置值
        JsonElement element = JsonHelper.parseJson(contentJson);
        // Unparseable JSON yields null and skips the prefill, leaving the text empty so submitting
        // shows the select-time toast.
        if (null != element) {
            // getAsJsonObject throws IllegalStateException if the JSON is not an object.
            JsonObject jsonObject = element.getAsJsonObject();
            //截止时间
            String expirationDate = JsonHelper.getStringOrNull(jsonObject, "expirationDate");
            // A missing or unparseable expirationDate gives null, and nothing is prefilled.
            Date date = DateTimeUtil.parseGmtTime(getActivity(), expirationDate);
            if (null != date) {
                selectedDate = date;
                //格式化时间
                String dateString = DateTimeUtil.formatDateTime(getActivity(), date);
                //显示原时间
                deadlineText.setText(dateString);
            }
        }
    }
}

/*
 * Composes and publishes a reading task to a group: a book given by id in the arguments, optional
 * text and a due date. The due date starts at the end of today, and the date picker rejects days
 * before today, storing the end of the chosen day. Tapping OK builds a Message and publishes it,
 * and a successful response with request id 1026 finishes the screen with an empty result intent.
 * A serialized book in the "text" argument is parsed in onActivityCreated only to show the book's
 * cover, name and description.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BookResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.ViewStateListener;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Date;

@FragmentName(value = "PublishReadTaskFragment")
public class PublishReadTaskFragment  extends BaseResponseFragment implements View.OnClickListener, ViewStateListener,PickerBase.PickerEventListener {
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String messageType;
    private FaceEditText contentEdit;
    private TextView dateText;
    /**
     * Always an end-of-day value, set in onViewCreated and again on each accepted picker
     * confirmation.
     */
    private Date selectedDate;
    private DatePicker datePicker;
    private String bookId;
    private BookResp.BookInfo bookInfo;
    private ImageView icon;
    private TextView bookName;
    private TextView bookContent;
    /**
     * Serialized book info used only for display; the sent message carries just bookId.
     */
    private String text;

    /**
     * 发送阅读
     */
    @SuppressWarnings("unchecked")
    private void sendReadTask(){
        String content = contentEdit.getText().toString().trim();
        Message message = new Message();
        // Blank or whitespace-only text leaves the message content unset, so a task can be sent
        // with only a book and a date.
        if (!StringUtils.isEmpty(content)) {
            message.setContent(content);
        }
        // The due date travels in the message extension as a GMT-formatted string.
        message.setExtension(DateTimeUtil.formatGmtDate(getActivity(),selectedDate));
        Utility.fillMessageSender(message);
        // A new UUID is generated on each send.
        message.setRefId(MessageManager.newUuid());
        message.setType(messageType);
        message.setGroupId(groupNumber);


        BookResp book = new BookResp();
        BookResp.BookInfo tempBook = new BookResp.BookInfo();
        // bookId must be a numeric string; a null or non-numeric value makes parseLong throw.
        tempBook.setId(Long.parseLong(bookId));
        book.setBook(tempBook);
        message.setMsgJson(book.toJson62());

        Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId2());
        // The progress dialog cannot be cancelled and is dismissed in handleResponse when request
        // 1026 returns.
        showProgress(R.string.submitting_data, false);
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext())
                .publishMessage(message, getUserId2(),
                        new WeakRefResponseListener(this));
    }
    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        // Compares with the start of today, so any time today passes while yesterday shows a toast
        // and leaves the picker open with selectedDate unchanged.
        if (date.before(DateTimeUtil.startOfDay(new Date()))) {
            showLongToastRes(R.string.publish_read_before_now_date);
        } else {
            // Stores the end of the chosen day, so the task stays due through that whole day.
            selectedDate = DateTimeUtil.endOfDay(date);
            dateText.setText(DateTimeUtil.formatDayDate(getActivity(), selectedDate));
            datePicker.hide();
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_read_task, container, false);
    }

    @Override
    public void onPageChanged(int page) {
        datePicker.hideDeferred();
    }

    @Override
    public boolean isSelectable(int day) {
        return false;
    }

    @Override
    public void onLayoutChanged(boolean fromShowToHidden, int top, int left, int right, int bottom) {

    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {

            case 1026:{
                // Progress is dismissed before checking the outcome, so it closes on both success
                // and error.
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                // Only code 1 finishes the screen; otherwise the error is shown and the user can
                // retry.
                if (resp != null && resp.getCode() == 1) {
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
    public boolean isReady() {
        return true;
    }

    @Override
    public void onCancel2() {
        // Closes the picker without changing selectedDate.
        datePicker.hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is shown when the argument is missing or cannot be parsed.
        if (!StringUtils.isEmpty(text)) {
            bookInfo = BookResp.BookInfo.parse(text);
            if (bookInfo != null) {
                ImageDisplayUtils.displayRead(icon, bookInfo.getLogo());
                bookName.setText(StringUtils.nullToEmpty(bookInfo.getBookName()));
                bookContent.setText(StringUtils.nullToEmpty(bookInfo.getContent()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click first closes the picker, so it does not stay open behind the back or send
        // actions.
        datePicker.hide();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if(id == R.id.read_task_date_item){
            // The picker opens on the currently selected due date.
            datePicker.setDate(selectedDate);
            datePicker.showAfterHidingKeyboard();
        } else if (id == R.id.title_right_img_btn) {
            sendReadTask();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are required; a null bundle makes these calls throw.
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        messageType = bundle.getString("message_type");
        bookId = bundle.getString("book_id");
        text = bundle.getString("text");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View dateItem = view.findViewById(R.id.read_task_date_item);
        dateItem.setOnClickListener(this);
        UIAction.setKeyTextRes(dateItem,R.string.publish_read_task_date);
        dateText = (TextView)dateItem.findViewById(R.id.value);
        UIAction.setValueHintRes(dateItem,R.string.hint_should);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.publish_read_task_title);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        contentEdit = (FaceEditText)view.findViewById(R.id.text);
        contentEdit.setHint(R.string.publish_read_task_hint);
        // Defaults the due date to the end of today, so a task can be sent without opening the picker.
        selectedDate = DateTimeUtil.endOfDay(new Date());
        dateText.setText(DateTimeUtil.formatDayDate(getActivity(),selectedDate));
        datePicker = (DatePicker)view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        icon = (ImageView)view.findViewById(R.id.icon);
        bookName = (TextView)view.findViewById(R.id.book_name);
        bookContent = (TextView)view.findViewById(R.id.book_content);
        DetectKeyboardRelativeLayout detectWindow = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        detectWindow.setCallback(this);
        // Keyboard detection during measure is turned on below KitKat, when translucent status is
        // off, or when isNotInMainHost returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || !AppConfig.TRANSLUCENT_STATUS || !isNotInMainHost()) {
            detectWindow.setDetectOnMeasure(true);
        }
    }
}

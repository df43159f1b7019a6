/*
 * A form for confirming the delivery of an existing message. The user picks a day (hours are
 * turned off), types or scans a logistics number, chooses one photo and writes a remark. On send,
 * buildMessage checks these inputs and builds a Message for the id and group taken from the
 * fragment arguments, carrying the photo, an executor recipient and the delivery details as JSON.
 * sendMessageRequest submits that pending message as an update, and handleResponse closes the
 * fragment when the reply to request 1027 has code 1. The fields pickedDate and selectedImages are
 * shared between the click handlers, the activity results and buildMessage.
 */
package cn.soldalix.architecture.crm.delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.DeliveryResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@FragmentName("ConfirmDeliveryFragment")
public class ConfirmDeliveryFragment extends PublishMessageFragment implements View.OnClickListener,
        PickerBase.PickerEventListener {

    private EditText logisticsNumberInput;
    private String messageId;
    private String groupNumber;
    /**
     * Set to the current time when the view is created, and changed afterwards only by onConfirm.
     */
    private Date pickedDate;
    private TextView dateView;
    private TextView photoLabelView;
    private ImageView photoView;
    private DateHourPicker datePicker;
    /**
     * Null until a photo result arrives; it then holds at most one image, or none if the chosen
     * file no longer exists.
     */
    private List<Image> selectedImages;

    /**
     * Closing the picker without confirming keeps the previous pickedDate and label.
     */
    @Override
    public void onCancel2() {
        datePicker.hide();
    }

    /**
     * The base check for empty content is skipped here; instead buildMessage rejects a blank
     * remark itself, after the other fields.
     */
    @Override
    protected boolean isContentRequired() {
        return false;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_project_text_hint;
    }

    protected boolean isTextSendable() {
        return false;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.publish_project_text_empty;
    }

    @Override
    public void onConfirm() {
        // The picker value becomes the date used in the message, and the row label is refreshed to
        // match it.
        pickedDate = datePicker.getDate();
        dateView.setText(DateTimeUtil.formatDayDate(getActivity(), pickedDate));
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        // Every click hides an open picker first, so tapping the date row hides and then reopens
        // it.
        if (datePicker != null) {
            datePicker.hide();
        }
        int i = v.getId();
        if (i == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (i == R.id.item_date) {
            datePicker.showAfterHidingKeyboard();
        } else if (i == R.id.photo) {
            // The local paths of the current selection are passed on, so a second pick starts from
            // the photo already chosen.
            List<String> originPaths = null;
            if (selectedImages != null) {
                if (!selectedImages.isEmpty()) {
                    originPaths = new ArrayList<>();
                    for (Image image : selectedImages) {
                        originPaths.add(image.getLocalUri());
                    }
                }
            }
            // An empty or absent selection is passed as null, not as a zero-length array.
            final String[] orpArray = (originPaths == null || originPaths.isEmpty()) ?
                    null : originPaths.toArray(new String[originPaths.size()]);

            final Intent intent = SelectImages.createIntentWithPaths(getActivity(), orpArray);
            SelectImages.putCaptureEnabled(intent, true);
            // Only one photo can be chosen, matching the single media item added in buildMessage.
            SelectImages.putMaxCount(intent, 1);
            startActivityForResult(intent, 301);
        } else if (i == R.id.scan) {
            startActivityForResult(NormalActivity.buildQrCodeScanIntent(getActivity()), 300);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, because the views may be
        // gone.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // scanned logistics number
            case 300: {
                if (null != data) {
                    // The scanned text goes into the logistics field only when it is not blank;
                    // otherwise the typed value stays.
                    final String qrResult = data.getStringExtra("text");
                    if (StringUtils.isNotBlank(qrResult)) {
                        logisticsNumberInput.setText(qrResult);
                    }
                }
            }
            break;
            // selected delivery photo
            case 301: {
                // Each photo result replaces the old selection. Paths whose files are missing are
                // skipped, so the list can end up empty while the image view is still made
                // visible.
                selectedImages = new ArrayList<>(1);
                for (String s : data.getStringArrayExtra("selected_paths")) {
                    if (FileUtil.fileExists(s)) {
                        Image image = new Image();
                        image.setLocalUri(s);
                        selectedImages.add(image);
                    }
                }
                photoLabelView.setVisibility(View.INVISIBLE);
                photoView.setVisibility(View.VISIBLE);
                if (Utility.isNotEmpty((Collection<?>) selectedImages)) {
                    Image image = selectedImages.get(0);
                    ImageDisplayUtils.displayImage(photoView, image.getLocalUri());
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle argument = getArguments();
        // Both arguments are read once here; msg_id is later parsed as a long, so it must be
        // numeric.
        messageId = argument.getString("msg_id");
        groupNumber = argument.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.consigner_completed);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        hideToolbarViews();

        if (fileButton != null) {
            fileButton.setVisibility(View.VISIBLE);
        }
        View file = view.findViewById(R.id.file);
        if (file != null) {
            file.setOnClickListener(this);
            file.setVisibility(View.VISIBLE);
        }

        dateView = UIAction.initOptionalItem(view, R.id.item_date, R.string.delivery_date, this, false);
        photoLabelView = UIAction.initOptionalItem(view, R.id.photo, R.string.delivery_photo, this, false);
        logisticsNumberInput = (EditText) view.findViewById(R.id.logistics_number);
        photoView = (ImageView) view.findViewById(R.id.photo_img);
        view.findViewById(R.id.scan).setOnClickListener(this);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // The picker and the label both start at today's date, so sending works without opening
        // the picker.
        pickedDate = new Date();
        datePicker.setDate(pickedDate);
        datePicker.setHourEnabled(false);
        datePicker.setPickerEventListener(this);
        dateView.setText(DateTimeUtil.formatDayDate(getActivity(), pickedDate));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.confirm_delivery;
    }

    @Override
    protected Message buildMessage(boolean isSend) {
        // Checks run in order: date, logistics number, photo, then remark. The first failure shows
        // a toast and returns null, which stops the send.
        String logisticsNumber = logisticsNumberInput.getText().toString().trim();
        if (StringUtils.isEmpty(pickedDate.toString())) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.delivery_date));
            return null;
        }
        if (StringUtils.isEmpty(logisticsNumber)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.logistics_number));
            return null;
        }else if(validateInput(selectedImages, 1, R.string.delivery_photo)){
            return null;
        }
        // The base message is always built as a send, whatever isSend is.
        Message msg = super.buildMessage(true);
        List<Media> medias = msg.getMedias();
        if (null == medias) {
            medias = new ArrayList<>(1);
            msg.setMedias(medias);
        }
        // If the chosen file was deleted after it was picked, no media is added, but the message
        // is still built.
        File file = new File(selectedImages.get(0).getLocalUri());
        if (file.exists()) {
            Media media = new Media();
            media.setType("photo");
            media.setFileId(file.getPath());
            media.setFileName(file.getName());
            media.setSize(String.valueOf(file.length()));
            ((BaseData) media).setStatus("1");
            // The photo is inserted at index 0, so it comes before any media the base class
            // already attached.
            medias.add(0, media);
        }
        // The message keeps the existing id, so the request updates that message rather than
        // creating a new one.
        msg.setId(Long.parseLong(messageId));
        msg.setType(messageType);
        Utility.fillMessageSender(msg);
        // Each build gets a new refId. sendMessageRequest adds one only when it is missing.
        msg.setRefId(MessageManager.newUuid());
        msg.setGroupId(groupNumber);
        ((BaseData) msg).setStatus("8");
            // A single recipient is added: the current user, with the type executor.
            List<Praise> toSers = new ArrayList<>();
            Praise toser = new Praise();
            toser.setUserId(Long.parseLong(getUserId2()));
            toser.setType("executor");
            toSers.add(toser);
            msg.setToUsers(toSers);
        DeliveryResp deliveryResp = new DeliveryResp();
        DeliveryResp.Delivery delivery = new DeliveryResp.Delivery();
        delivery.setLogisticsCode(logisticsNumber);
        // The date is sent as a GMT string. The label shows the same date formatted as a day.
        delivery.setDeliveryDate(DateTimeUtil.formatGmtDate(getActivity(), pickedDate));
        // The remark is required: without it no JSON is attached and null is returned after the
        // empty-text toast.
        if (StringUtils.isNotBlank(getContent())) {
            delivery.setRemark(getContent());
            deliveryResp.setDelivery(delivery);
            msg.setMsgJson(deliveryResp.toJson19());
        } else {
            showLongToastRes(getEmptyErrorRes());
            return null;
        }

        return msg;
    }

    @Override
    protected void sendMessageRequest() {
        // A refId is guaranteed before the update is sent, in case the pending message lacks one.
        if (StringUtils.isEmpty(pendingMessage.getRefId())) {
            pendingMessage.setRefId(MessageManager.newUuid());
        }
        // The pending message is sent as an update for the current user. The group's messages URI
        // is passed along with it.
        MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(pendingMessage, getUserId2(), 1, new WeakRefResponseListener(this), MessageManager.getMessagesUri(groupNumber));
    }

    @Override
    protected boolean isEditingExisting() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // For this request the progress is dismissed in both outcomes. Only code 1 closes the
            // screen; any other code, or no data, shows the response error.
            case 1027: {
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    closeSelf();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    /** The typed remark from the text box, trimmed. */
    private String getContent() {
        // textEditor comes from the base fragment. The trimmed text is checked for blankness and
        // stored as the delivery remark.
        return textEditor.getText().toString().trim();
    }
}

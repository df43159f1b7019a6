/*
 * Publish screen shared by the message types. onCreate reads the group and type from the
 * arguments, and onViewCreated finds the optional tool views and wires those the layout has.
 * Pickers started from onClick return their picks to onActivityResult, which keeps them in the
 * image, file and recording lists. A send goes from submitMessage through buildMessage and
 * createMessage to uploadAndSend, then through the MediaUploader2 callbacks to sendMessageRequest,
 * with pendingMessage and pendingIndex shared between the steps. handleResponse ends the send on
 * request 1026, closing the screen with RESULT_OK on success, and it also delivers the group's set
 * persons (3872) to onPersonsLoaded.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.loader.MediaStoreHelper;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.LongPressRecordButton;
import cn.soldalix.groups.ui.view.RecordImageButton;
import cn.soldalix.groups.ui.view.ViewStateListener;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AudioRecorder;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.MediaUploader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the publish screens: reads the group and message type from the arguments, shows a
 * title bar with a send button over a content box and a tool row (images, "@" members, files,
 * send), builds a {@link Message} from the box and the picked media (subclasses add their fields
 * in buildMessage), uploads the media and sends it through MessageManager; a successful send
 * (request 1026) closes the screen.
 */
public class BasePublishFragment extends BaseResponseFragment
        implements View.OnClickListener, PickerBase.PickerEventListener, ViewStateListener,
        MediaUploader2.UploadCallback, AudioRecorder.RecordFinishListener {

    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    protected String messageType;

    /** The message being sent; set by submitMessage before sendMessageRequest runs. */
    protected Message pendingMessage;

    protected View atButton;
    protected View tagButton;
    protected View fileButton;
    protected View recordView;
    /** The tool row's extra entry (R.id.extra), when the layout has one. */
    protected View extraView;
    /** The tool row's delete entry (R.id.delete) and send button (R.id.send), when the layout has them. */
    protected View deleteView;
    protected View send;

    /**
     * The title handed to the pickers this screen opens (argument "public_class"; the screen's
     * own title when not given).
     */
    protected String publicClass;
    protected View imageButton;
    protected View visualRangeView;
    protected ImageView visualRangeIcon;
    protected TextView visualRangeDesc;
    protected EditText textEditor;
    /** The layout's scroll view (R.id.scroll_view), when it has one. */
    protected ScrollView scrollView;

    /**
     * The type this screen publishes under when it differs from the message type (e.g. a to-do
     * "128901" of type "1289"); getAppType returns it when set.
     */
    protected String pageType;

    /**
     * Set once the screen's draft was deleted after a send, so that it is not kept as a draft
     * again when the screen closes.
     */
    protected boolean draftSkipped;

    /** The last upload progress MediaUploader2 reported for the pending message (0-100). */
    protected int uploadProgress;

    /**
     * Times in milliseconds: lastSubmitTime is taken when the send request goes out, and
     * lastRequestTime when a send answer fails.
     */
    protected long lastRequestTime;
    protected long lastSubmitTime;
    /** Index of the first media of pendingMessage not yet uploaded, so a retry resumes there. */
    protected int pendingIndex;

    /**
     * Request codes for the three pickers. They must differ from each other and, as this is a
     * support Fragment, fit in 16 bits.
     */
    private static final int REQUEST_PICK_IMAGES = 4097;
    private static final int REQUEST_PICK_FILES = 4098;
    private static final int REQUEST_AT_MEMBERS = 4099;

    /**
     * Set when the send request goes out; cleared by the 1026 answer and by an upload failure.
     */
    private boolean submitting;
    /**
     * The picked images, each holding its local path; each picker result replaces the whole list.
     */
    private final ArrayList<Image> selectedImages = new ArrayList<Image>();

    /** Files picked with the file button; they go with the message. */
    private final ArrayList<MediaStoreHelper.MediaItem> selectedFiles = new ArrayList<MediaStoreHelper.MediaItem>();

    /** Recordings made with the record button (type "audio", local path); they go with the message. */
    protected final ArrayList<Media> recordedAudios = new ArrayList<Media>();

    /** Scrolls the content to its bottom after the pending layout pass, so a newly added row shows. */
    protected final Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            if (scrollView != null) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
            return false;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments all these fields stay null, and publicClass then falls back to the
        // title in onViewCreated.
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
            messageType = args.getString("message_type");
            publicClass = args.getString("public_class");
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutRes must name a layout, since there is no fallback to the base class's view
        // here.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getTitle();
        UIAction.setFragmentTitle(this, title);
        if (publicClass == null) {
            // publicClass takes the title only when it is still null, so a "public_class" argument
            // wins.
            publicClass = title;
        }
        // A missing group name gives an empty subtitle.
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        textEditor = (EditText) view.findViewById(R.id.text);
        if (textEditor != null) {
            int hint = getHintRes();
            // A hint of 0 keeps the layout's own hint.
            if (hint != 0) {
                textEditor.setHint(hint);
            }
        }
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        imageButton = view.findViewById(R.id.pick_image);
        atButton = view.findViewById(R.id.at);
        tagButton = view.findViewById(R.id.tag);
        fileButton = view.findViewById(R.id.file);
        recordView = view.findViewById(R.id.record);
        extraView = view.findViewById(R.id.extra);
        deleteView = view.findViewById(R.id.delete);
        send = view.findViewById(R.id.send);
        // Only these four views get this fragment as their click listener; tag, extra and delete
        // are found but left to subclasses, and missing views are skipped.
        for (View tool : new View[]{imageButton, atButton, fileButton, send}) {
            if (tool != null) {
                tool.setOnClickListener(this);
            }
        }
        // The recording callback is set on whichever of the two record button types the layout
        // holds; both report to onRecordFinished.
        if (recordView instanceof RecordImageButton) {
            ((RecordImageButton) recordView).setSimpleRecordCallback(this);
        } else if (recordView instanceof LongPressRecordButton) {
            ((LongPressRecordButton) recordView).setSimpleRecordCallback(this);
        }
        visualRangeView = view.findViewById(R.id.visual_range);
        visualRangeIcon = (ImageView) view.findViewById(R.id.visual_rang_ico);
        visualRangeDesc = (TextView) view.findViewById(R.id.visual_range_desc);
        // The row is still looked up when hidden, so its icon and text fields are set for
        // subclasses either way.
        if (visualRangeView != null && !isSendVisualRange()) {
            visualRangeView.setVisibility(View.GONE);
        }
        if (fileButton != null) {
            // Files are offered only by the screens that show the button themselves.
            fileButton.setVisibility(View.GONE);
        }
        // The chapter row is hidden by default; a layout without it is left alone.
        if (!hasChapterInfo()) {
            View chapter = view.findViewById(R.id.chapter_info);
            if (chapter != null) {
                chapter.setVisibility(View.GONE);
            }
        }
        addRecommendCheck(view);
        // Runs last, after the file button and chapter row were hidden, so a subclass can show
        // them again here.
        onViewCreated2(view);
    }

    /** Called at the end of onViewCreated, once the shared views are set up, for a screen's own rows. */
    protected void onViewCreated2(View view) {
    }

    /** The text box the message content is typed into (null when the layout has none). */
    protected EditText getContentEditText() {
        return textEditor;
    }

    /** Hides the tool row under the text box (mention, tag, record, file, image). */
    protected void hideToolbarViews() {
        View view = getView();
        if (view == null) {
            return;
        }
        // face and apps are hidden too, though onViewCreated never looks them up; ids missing from
        // the layout are skipped.
        int[] ids = {R.id.pick_image, R.id.face, R.id.at, R.id.tag, R.id.record, R.id.file, R.id.apps};
        for (int id : ids) {
            View v = view.findViewById(id);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    protected int getLayoutRes() {
        return R.layout.publish_message;
    }

    protected int getTitleRes() {
        return R.string.publish_message_title;
    }

    protected String getTitle() {
        return getString(getTitleRes());
    }

    protected int getHintRes() {
        return R.string.publish_message_hint;
    }

    protected int getEmptyErrorRes() {
        return R.string.publish_message_empty_toast;
    }

    /** Whether the screen shows the chapter row (the view R.id.chapter_info). */
    protected boolean hasChapterInfo() {
        return false;
    }

    /** Whether the message needs typed text: an empty text box is then refused. */
    protected boolean isContentRequired() {
        return true;
    }

    /** An edit of an existing message may be sent without text. */
    protected boolean isEditingExisting() {
        return false;
    }

    protected boolean isSendVisualRange() {
        return true;
    }

    protected boolean isDraftEnabled() {
        return true;
    }

    protected boolean isRetryEnabled() {
        return true;
    }

    protected boolean isExitConfirmEnabled() {
        return false;
    }

    protected int getMaxImages() {
        return 9;
    }

    /** The send mode passed to MessageManager.sendMessage. */
    protected int getSaveMode() {
        return 1;
    }

    /** Adds the optional "recommend" check box to the screen; none by default. */
    protected void addRecommendCheck(View view) {
    }

    protected String getMessageType() {
        return messageType;
    }

    protected String getAppType() {
        // With pageType null or "", this is the message type; any other value is returned as it
        // is.
        return StringUtils.isEmpty(pageType) ? getMessageType() : pageType;
    }

    protected String getGroupId() {
        return groupId;
    }

    protected String getGroupNumber() {
        return groupNumber;
    }

    protected String getGroupName() {
        return groupName;
    }

    protected String getGroupType() {
        return groupType;
    }

    protected ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }

    protected boolean hasContent() {
        EditText edit = getContentEditText();
        // True when any of the four sources holds something; for example, a blank box with one
        // recording counts as content. The text is trimmed first, so spaces alone do not count.
        return edit != null && !StringUtils.isEmpty(edit.getText().toString().trim())
                || !selectedImages.isEmpty() || !selectedFiles.isEmpty() || !recordedAudios.isEmpty();
    }

    /**
     * Whether the screen takes photos with these media: restoreMessage puts the photos of a saved
     * message back among the picked images only then. Here the photos must fit in getMaxImages.
     */
    protected boolean hasPhoto(List<Media> medias) {
        // Counts only entries whose type is "photo"; null entries and other types are skipped.
        int photos = 0;
        if (medias != null) {
            for (Media media : medias) {
                if (media != null && "photo".equals(media.getType())) {
                    photos++;
                }
            }
        }
        // With the default limit of 9, nine photos give true and ten give false; a null list or
        // one with no photos gives true.
        return photos <= getMaxImages();
    }

    /** A finished recording is kept as an audio attachment of the message; an empty file is refused. */
    @Override
    public void onRecordFinished(AudioRecorder recorder, String path, long duration, boolean maxDuration) {
        // A null path, or a file that is missing or empty, is refused with a toast and nothing is
        // kept.
        File file = path != null ? new File(path) : null;
        if (file != null && file.exists() && file.length() > 0) {
            Media media = new Media();
            media.setType("audio");
            // The local path stands in as the file id until the upload gives one, as for picked
            // media.
            media.setFileId(path);
            media.setLocalPath(path);
            media.setDuration(duration);
            recordedAudios.add(media);
        } else {
            showLongToastRes(R.string.chat_record_file_incorrect);
        }
    }

    protected boolean isSubmitting() {
        return submitting;
    }

    protected void setSubmitting(boolean submitting) {
        this.submitting = submitting;
    }

    /**
     * Returns true (and shows "please input/select name") when value is missing: null, a blank
     * string or an empty collection. type 0 is a typed field, 1 a picked one.
     */
    protected boolean validateInput(Object value, int type, int nameRes) {
        // Only these three shapes count as missing. For example, "  " and an empty list are
        // missing, while the number 0 or an empty array are not.
        boolean missing = value == null
                || value instanceof CharSequence && StringUtils.isEmpty(value.toString().trim())
                || value instanceof Collection && ((Collection<?>) value).isEmpty();
        if (missing) {
            // Any type other than 0 shows the select message.
            if (type == 0) {
                showInputError(nameRes);
            } else {
                showSelectError(nameRes);
            }
        }
        return missing;
    }

    /** Shows "please input name" for a typed field left empty. */
    protected void showInputError(int nameRes) {
        // The field's name is put into the format string, giving one toast per missing field.
        showLongToast(getString(R.string.please_input_fmt_toast, getString(nameRes)));
    }

    /** Shows "please select name" for a picked field left empty. */
    protected void showSelectError(int nameRes) {
        showLongToast(getString(R.string.please_select_fmt_toast, getString(nameRes)));
    }

    /** A new message of this screen's type for this group. */
    protected Message newMessage() {
        Message msg = new Message();
        msg.setType(getMessageType());
        msg.setGroupNumber(groupNumber);
        msg.setSource("2");
        // Sets the sender from Utility; fillSignature adds the member details later in
        // createMessage.
        Utility.fillMessageSender(msg);
        return msg;
    }

    /** Puts the sender (the current user in this group) on the message. */
    protected void fillSignature(Message message) {
        Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId2());
    }

    /** Loads nothing here; subclasses restore their own fields from a saved message. */
    protected void restoreMessage(Message message) {
        // Puts the saved text back into the box, then the recordings and, when hasPhoto allows,
        // the photos; media without a local path are skipped.
        EditText edit = getContentEditText();
        if (edit != null && message != null) {
            edit.setText(StringUtils.nullToEmpty(message.getContent()));
        }
        List<Media> medias = message != null ? message.getMedias() : null;
        if (medias != null) {
            // hasPhoto decides once for all photos, so an over-limit set of photos is dropped
            // entirely rather than cut to the limit.
            boolean photos = hasPhoto(medias);
            for (Media media : medias) {
                if (media == null || StringUtils.isEmpty(media.getLocalPath())) {
                    continue;
                }
                if ("audio".equals(media.getType())) {
                    recordedAudios.add(media);
                } else if (photos && "photo".equals(media.getType())) {
                    Image image = new Image();
                    image.setLocalUri(media.getLocalPath());
                    selectedImages.add(image);
                }
            }
        }
    }

    /**
     * Builds the message from the text box; with validate set, empty content is refused with
     * getEmptyErrorRes and null is returned.
     */
    protected Message createMessage(boolean validate) {
        // The content stays "" when the layout has no text box.
        String content = "";
        EditText edit = getContentEditText();
        if (edit != null) {
            // a mention shows as "@name" in the box and goes out as its markup
            String markup = AtMentionSpans.toPlainText(edit.getText(), null);
            // Falls back to the box's plain text when toPlainText gives null, and the result is
            // trimmed.
            content = (markup != null ? markup : edit.getText().toString()).trim();
        }
        // Checked after the text is read but before anything is built, so a refused message
        // creates nothing.
        if (validate && refusesEmptyContent()) {
            return null;
        }
        Message message = newMessage();
        message.setContent(content);
        List<Media> medias = buildMedias();
        // A message with no attachments keeps medias unset, so uploadAndSend goes straight to
        // sending.
        if (!medias.isEmpty()) {
            message.setMedias(medias);
        }
        // Runs last, after content and media, so the sender details go on the finished message.
        fillSignature(message);
        return message;
    }

    /**
     * Refuses empty content with getEmptyErrorRes where the screen asks for text and isn't editing
     * an existing message; true when refused.
     */
    private boolean refusesEmptyContent() {
        // For example, with isContentRequired true, no edit, a blank box and no picks, a toast
        // shows and true is returned. One picked image makes hasContent true, and the message goes
        // on with content "".
        if (isContentRequired() && !isEditingExisting() && !hasContent()) {
            showLongToastRes(getEmptyErrorRes());
            return true;
        }
        return false;
    }

    /**
     * The picked photos and files and the recordings, as media of the message; a local media
     * carries its path as file id until MediaUploader2 replaces it with the uploaded one.
     */
    private List<Media> buildMedias() {
        List<Media> medias = new ArrayList<Media>();
        for (Image image : selectedImages) {
            Media media = newLocalMedia(image.getLocalUri(), "photo");
            if (media != null) {
                medias.add(media);
            }
        }
        for (MediaStoreHelper.MediaItem item : selectedFiles) {
            // A MediaItem of type 1 becomes "video", and any other type is sent as "file".
            Media media = newLocalMedia(item.getPath(), item.getType() == 1 ? "video" : "file");
            if (media != null) {
                media.setFlag("1");
                medias.add(media);
            }
        }
        // Photos come first, then files, then recordings; the recordings are added as the same
        // objects, not copies.
        medias.addAll(recordedAudios);
        return medias;
    }

    private static Media newLocalMedia(String path, String type) {
        // An empty path, or a file that no longer exists, gives null, and that pick is dropped
        // without a message.
        File file = StringUtils.isEmpty(path) ? null : new File(path);
        if (file == null || !file.exists()) {
            return null;
        }
        Media media = new Media();
        media.setType(type);
        media.setFileId(file.getPath());
        media.setLocalPath(file.getPath());
        media.setFileName(file.getName());
        // The size is the file's byte length written as decimal text.
        media.setSize(String.valueOf(file.length()));
        return media;
    }

    protected Message buildMessage(boolean validate) {
        return createMessage(validate);
    }

    /**
     * Builds the message and sends it; a repeated tap while sending is ignored, and a screen's
     * empty text box is refused with getEmptyErrorRes before the message is built.
     */
    protected void submitMessage() {
        if (isSubmitting()) {
            return;
        }
        // With a text box, the check runs before buildMessage, so a subclass's buildMessage is not
        // reached for an empty message.
        if (getContentEditText() != null && refusesEmptyContent()) {
            return;
        }
        Message message = buildMessage(true);
        // A null from buildMessage means it refused the message and has already told the user.
        if (message == null) {
            return;
        }
        hideKeyboard();
        pendingMessage = message;
        // Every new send starts at the first media, even after an earlier failure.
        pendingIndex = 0;
        showProgress(R.string.submitting_data, true);
        // When isSendAllowed is false the upload step is skipped, so any media go out with their
        // local paths as ids.
        if (isSendAllowed()) {
            uploadAndSend();
        } else {
            sendMessageRequest();
        }
    }

    /**
     * Readies the pending message for a screen that sends it in this one's place: it carries the
     * group and its sender, and it is no longer kept here as a draft.
     */
    protected void prepareDraft() {
        if (pendingMessage != null) {
            pendingMessage.setGroupId(groupNumber);
            Utility.fillMessageSender(pendingMessage);
        }
        draftSkipped = true;
    }

    /**
     * Whether a send first passes the screen's upload step (uploadAndSend); screens that send
     * plain data answer false and go straight to sendMessageRequest.
     */
    protected boolean isSendAllowed() {
        return true;
    }

    /**
     * Loads the persons this group has set for this message type (approver, receiver ... each
     * with its level); the answer (request 3872) reaches onGroupRelationsLoaded.
     */
    protected void loadGroupData() {
        // getActivity must be non-null here, so this may be called only while the fragment is
        // attached.
        initHandler();
        new CRMManager(getActivity().getApplicationContext())
                .getDefaultPersonList(getMessageType(), groupNumber, new WeakRefResponseListener(this));
    }

    /** The group's set persons arrived; hands them on to onPersonsLoaded. */
    public void onGroupRelationsLoaded(@NonNull List<GroupRelationInfo> relations) {
        onPersonsLoaded(relations);
    }

    /** Screens that preset their receivers from the group's set persons override this. */
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> persons) {
    }

    @Override
    public void onProgress(int progress) {
        // The value is only stored; nothing in this class shows it.
        uploadProgress = progress;
    }

    /** An attachment failed to upload; the send stops and a retry resumes at position. */
    @Override
    public void onUploadFailed(Message message, int position) {
        // Keeps the failing position; submitMessage resets it to 0 on the next tap.
        pendingIndex = position;
        setSubmitting(false);
        dismissProgress();
        showLongToastRes(R.string.action_failed);
    }

    /** The attachments are uploaded; the message itself is sent now. */
    @Override
    public void onUploadComplete(Message message, int position) {
        // The uploader hands back the message, which replaces pendingMessage before it is sent.
        pendingMessage = message;
        pendingIndex = position;
        sendMessageRequest();
    }

    /** Uploads the pending message's media (from pendingIndex on), then sends it. */
    protected void uploadAndSend() {
        // pendingMessage must be set; submitMessage sets it before calling this.
        List<Media> medias = pendingMessage.getMedias();
        if (medias != null && !medias.isEmpty()) {
            initHandler();
            // The uploader answers through onProgress, onUploadComplete and onUploadFailed on this
            // fragment.
            new MediaUploader2(getActivity(), pendingMessage, pendingIndex, this);
        } else {
            sendMessageRequest();
        }
    }

    protected void sendMessageRequest() {
        // Set here when the request goes out; handleResponse clears it on the 1026 answer.
        setSubmitting(true);
        lastSubmitTime = System.currentTimeMillis();
        initHandler();
        sendMessage(MessageManager.getInstance(getActivity().getApplicationContext()), pendingMessage, getUserId2());
    }

    protected void sendMessage(MessageManager service, Message message, String userId) {
        // The group's messages Uri goes with the request, and getSaveMode gives the send mode.
        service.sendMessage(message, userId, getSaveMode(), new WeakRefResponseListener(this),
                MessageManager.getMessagesUri(groupNumber));
    }

    protected void onSendSuccess(Message message) {
        finishSend();
    }

    /** Ends the screen after a send, handing RESULT_OK to the caller. */
    protected void finishSend() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Answers that reach a detached fragment are dropped, since the branches below use
        // getActivity and resources.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() == 3872) {
            GroupClientsResp resp = (GroupClientsResp) response.getData();
            // A failed or empty answer is ignored, with no message to the user.
            if (resp != null && resp.getCode() == 1 && resp.persons != null) {
                onGroupRelationsLoaded(resp.persons);
            }
            return;
        }
        if (response.getRequestInfo().getRequestId() == 1026) {
            // Progress and the submitting flag are cleared before the outcome is checked, so both
            // end on success and failure alike.
            dismissProgress();
            setSubmitting(false);
            MessageListResp resp = (MessageListResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                // pendingMessage is the message after its upload, as set by onUploadComplete.
                onSendSuccess(pendingMessage);
            } else {
                lastRequestTime = System.currentTimeMillis();
                UIAction.showResponseError(this, getActivity(), response, 0);
            }
            return;
        }
        super.handleResponse(response);
    }

    protected void hideKeyboard() {
        hideSoftInput();
    }

    /** Back from the title bar; asks first when isExitConfirmEnabled and something was typed. */
    protected void goBack() {
        // With confirmation off, or nothing entered, the screen closes at once.
        if (isExitConfirmEnabled() && hasContent()) {
            // Cancel has no listener and only dismisses the dialog; OK finishes the host activity.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.publish_exit_confirm)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }).show();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both left buttons go back. The three send buttons all call submitMessage, whose guard
        // ignores a tap while a send request is running.
        if (id == R.id.title_left_img_btn || id == R.id.title_left_btn) {
            hideKeyboard();
            goBack();
        } else if (id == R.id.title_right_btn || id == R.id.title_right_img_btn || id == R.id.send) {
            submitMessage();
        } else if (id == R.id.at) {
            // The picked members come back under REQUEST_AT_MEMBERS as JSON in "text", which
            // insertMentions reads.
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true, null, null);
            GroupMembers.putSelectType(intent, 10);
            startActivityForResult(intent, REQUEST_AT_MEMBERS);
        } else if (id == R.id.pick_image) {
            // The current picks go to the picker so it opens with them selected; with no picks,
            // null is passed.
            String[] paths = new String[selectedImages.size()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = selectedImages.get(i).getLocalUri();
            }
            Intent intent = SelectImages.createIntentWithPaths(getActivity(), paths.length > 0 ? paths : null);
            SelectImages.putCaptureEnabled(intent, true);
            SelectImages.putMaxCount(intent, getMaxImages());
            startActivityForResult(intent, REQUEST_PICK_IMAGES);
        } else if (id == R.id.file) {
            String json = null;
            // The current files are passed as JSON; with none, json stays null.
            if (!selectedFiles.isEmpty()) {
                MediaStoreHelper.MediaItemList list = new MediaStoreHelper.MediaItemList();
                list.setItems(new ArrayList<MediaStoreHelper.MediaItem>(selectedFiles));
                json = list.toJson();
            }
            startActivityForResult(FileChooseMainTab.createIntent(getActivity(),
                    getString(R.string.select_file_title), json), REQUEST_PICK_FILES);
        }
    }

    /**
     * The results of the tool row's pickers: the picked images and files replace the previous
     * picks; the "@" members are put into the text box as mentions at the cursor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or one that returns no data, keeps the previous picks.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_IMAGES: {
                String[] paths = data.getStringArrayExtra("selected_paths");
                // The list is cleared first so the picker's answer replaces it; an answer with no
                // paths leaves no images.
                selectedImages.clear();
                if (paths != null) {
                    for (String path : paths) {
                        Image image = new Image();
                        image.setLocalUri(path);
                        selectedImages.add(image);
                    }
                }
                break;
            }
            case REQUEST_PICK_FILES: {
                // The picker answers with the list's JSON in "text"; a result that parses to null
                // clears the files.
                MediaStoreHelper.MediaItemList list = MediaStoreHelper.MediaItemList.parse(data.getStringExtra("text"));
                selectedFiles.clear();
                if (list != null && list.getItems() != null) {
                    selectedFiles.addAll(list.getItems());
                }
                break;
            }
            case REQUEST_AT_MEMBERS:
                insertMentions(data.getStringExtra("text"));
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void insertMentions(String json) {
        EditText edit = getContentEditText();
        // With no text box or an empty answer, the box is left unchanged.
        if (edit == null || StringUtils.isEmpty(json)) {
            return;
        }
        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
        }.getType();
        // The JSON is read as a list of GroupRelationInfo; a null result gives an empty insertion.
        List<GroupRelationInfo> members = GsonUtil.getGson().fromJson(json, type);
        StringBuilder sb = new StringBuilder();
        if (members != null) {
            for (GroupRelationInfo member : members) {
                // Members without an id or a name are skipped.
                if (member != null && !StringUtils.isEmpty(member.getUserId()) && !StringUtils.isEmpty(member.getName())) {
                    // the name first: a mention shows its markup's first field
                    sb.append(AtMentionSpans.buildMentionMarkup(member.getName(), member.getUserId(), true));
                }
            }
        }
        // The selection is -1 when the box has none, hence the clamp to 0. min and max handle a
        // selection made backwards: start 7 and end 3 replace characters 3 to 7. With no valid
        // members, empty text replaces the selection.
        int start = Math.max(edit.getSelectionStart(), 0);
        int end = Math.max(edit.getSelectionEnd(), 0);
        edit.getText().replace(Math.min(start, end), Math.max(start, end), AtMentionSpans.applyMentionSpans(getActivity(), sb));
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel2() {
    }

    @Override
    public void onPageChanged(int page) {
        // Moving to another picker page hides the keyboard.
        hideKeyboard();
    }

    @Override
    public void onLayoutChanged(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public boolean isSelectable(int index) {
        // Every picker entry is selectable, and isReady always answers true.
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }
}

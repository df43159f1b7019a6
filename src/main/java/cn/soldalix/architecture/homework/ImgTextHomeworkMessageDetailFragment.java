/*
 * Provides the screen where a user answers a homework message with text, up to nine picked images,
 * chosen files and recorded audio clips, and posts the answer as a child of the message `msgId`.
 * `onCreate` reads the arguments. `onViewCreated` and `initViews` wire the views and shape the
 * layout by `messageType`, and `onActivityCreated` loads the header for every type but "1208". On
 * submit, `submitMessage` builds a `Message` with its `Media` list. When attachments exist,
 * `MediaUploader2` uploads them and calls back `onUploadComplete`, which calls `sendMessage`;
 * otherwise `sendMessage` runs at once. `handleResponse` then marks the stored record as read,
 * finishes the screen and may open a follow-up search screen, while `currentMessage` and
 * `uploadStatus` carry state between the upload callbacks and any later retry.
 */
package cn.soldalix.architecture.homework;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.MediaStoreHelper;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageFileListView;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.ui.view.RecordImageButton;
import cn.soldalix.groups.ui.view.SwipeTouchListener;
import cn.soldalix.groups.ui.view.ViewStateListener;
import cn.soldalix.groups.ui.view.membergrid.ImageGridAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.AudioRecorder;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.MediaUploader2;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图文作业提交
 */
@FragmentName(value = "ImgTextHomeworkMessageDetailFragment")
public class ImgTextHomeworkMessageDetailFragment extends BaseResponseFragment implements View.OnClickListener, DialogInterface.OnClickListener
        , AudioBubbleView.AudioPlayCtrl.PlayCallback, DetectKeyboardFooterPanel.OnHideListener
        , DetectKeyboardFooterPanel.OnInflateListener, DetectKeyboardFooterPanel.OnShowListener
        , MessageAudiosView.OnAudioClickListener, MessageAudiosView.OnAudioDeleteListener, ViewStateListener
        , SwipeTouchListener.SwipeListener, MediaUploader2.UploadCallback, BackPressHandler, AudioRecorder.RecordFinishListener {

    /**
     * Group fields are filled from the fragment arguments in onCreate and passed on to the header
     * view, the message member lookup and the follow-up search options.
     */
    protected String groupId;

    protected String groupName;

    protected String groupNumber;

    protected String groupType;

    /**
     * Id of the message being answered; submitMessage parses it with Long.parseLong, so it must
     * hold a decimal long, and updateReadStatus uses it as a key in the collect table.
     */
    protected String msgId;

    /**
     * Chooses the title, which header parts and buttons are shown, whether the header loads at
     * all, and the type of the outgoing message.
     */
    protected String messageType;

    /**
     * Message being submitted; the upload callbacks replace it with the message they report, so
     * sendMessage publishes the uploader's version.
     */
    protected Message currentMessage;

    private EditText answerText;

    /**
     * Created lazily by the first showImages call, so null means no image was ever shown; its list
     * is the one submitMessage, hasContent and the delete button read.
     */
    protected ImageGridAdapter imageAdapter;

    private MemberGridExtGridView imageGrid;

    /**
     * Replaced as a whole by each file chooser result and sent back to the chooser as JSON so its
     * previous choice is preselected.
     */
    private ArrayList<MediaStoreHelper.MediaItem> fileItems;

    private MessageFileListView fileListView;

    protected MessageHeaderView messageHeaderView;

    private CustomDialog confirmDialog;

    private DetectKeyboardFooterPanel footerPanel;

    private MessageAudiosView audiosView;

    private DetectKeyboardRelativeLayout keyboardLayout;

    /**
     * Created lazily in onRecordFinished; onPress refuses a new recording once it holds five
     * clips.
     */
    private ArrayList<Audio> audioList;

    /**
     * Result code from the last upload callback, handed to the next MediaUploader2 when the user
     * submits again after a failure.
     */
    private int uploadStatus = 0;

    private MessageManager messageManager;

    /**
     * Chooses the header source, the publish call and the post-success navigation, and turns off
     * the local read-status update.
     */
    private boolean fromVc;

    /**
     * Optional target user; parsed as a long for the message's toUserId and compared with praise
     * ids in updateReadStatus.
     */
    private String fromUserId;

    private ScrollView scrollView;

    private AudioBubbleView.AudioPlayCtrl audioPlayer;

    /**
     * Local path of the clip playing now; onAudioClick compares against it so a second tap on the
     * same clip stops playback.
     */
    private String playingAudioPath;

    private AudioBubbleView playingBubble;

    private View recordButton;

    private View recordPanelView;

    /**
     * Serialized message used to build the header when fromVc is set, and forwarded in the
     * follow-up intent.
     */
    private String initialText;

    private String remark;

    private boolean pageChanged;

    /**
     * Any message posted here scrolls the page to the bottom, so a newly added audio clip or file
     * list comes into view; callers post what 0 with sendEmptyMessage.
     */
    public Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            if (scrollView != null) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
            return false;
        }
    });

    @Override
    @Nullable
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.img_text_homework_new_detial, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // nullToEmpty keeps a missing group name from reaching the title as null.
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        messageHeaderView = (MessageHeaderView) view.findViewById(R.id.message_header_view);
        // The section row is forced visible; for message type "1129" its title text is swapped for
        // the task content hint.
        messageHeaderView.findViewById(R.id.section).setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(messageType) && "1129".equals(messageType)) {
            TextView sectionTitleView = (TextView) messageHeaderView.findViewById(R.id.section_title);
            if (sectionTitleView != null) {
                sectionTitleView.setText(R.string.publish_task_content_hint);
            }
        }
        answerText = (EditText) view.findViewById(R.id.answer_text);
        imageGrid = (MemberGridExtGridView) view.findViewById(R.id.image_grid);
        // Marks the grid as living inside the ScrollView, and the file list gets the same flag
        // below.
        imageGrid.setInScrollContainer(true);
        fileListView = (MessageFileListView) view.findViewById(R.id.file_list);
        // The file button is shown here; initViews wires the same listener again and hides the
        // button for type "1208".
        view.findViewById(R.id.file).setVisibility(View.VISIBLE);
        view.findViewById(R.id.file).setOnClickListener(this);

        fileListView.setVisibility(View.VISIBLE);
        fileListView.setInScrollContainer(true);
        initViews(view);
        // ADJUST_RESIZE lets the window shrink when the soft keyboard opens, which the
        // keyboard-detecting layout relies on, and STATE_HIDDEN keeps the keyboard closed when the
        // screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void initViews(View view) {
        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        keyboardLayout.setCallback(this);
        // Measure-based keyboard detection is turned on below API 19, or whenever immersive mode
        // is off or the fragment is in the main host.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || !(AppConfig.immersiveEnabled && isNotInMainHost())) {
            keyboardLayout.setDetectOnMeasure(true);
        }
        footerPanel = (DetectKeyboardFooterPanel) view.findViewById(R.id.panels);
        footerPanel.setOnInflateListener(this);
        footerPanel.setOnShowListener(this);
        footerPanel.setOnHideListener(this);
        // The footer panel needs the detecting layout to coordinate its panels with the keyboard.
        footerPanel.setDetectKeyboardRelativeLayout(keyboardLayout);
        // Toolbar entries this screen does not use are hidden; only image, file and record stay.
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
        view.findViewById(R.id.visual_rang_ico).setVisibility(View.GONE);
        view.findViewById(R.id.pick_image).setOnClickListener(this);
        view.findViewById(R.id.file).setOnClickListener(this);
        recordButton = view.findViewById(R.id.record);
        recordButton.setOnClickListener(this);

        audiosView = (MessageAudiosView) view.findViewById(R.id.audios);
        audiosView.setValueGetter(new AudioDurationGetter());
        audiosView.setDeleteListener(this);
        audiosView.setClickListener(this);

        // Title by message type: "1002" and any other non-empty type get their own titles. "1208"
        // also hides the header, record and file buttons and changes the answer hint. An empty
        // type falls back to the recite title.
        if (!StringUtils.isEmpty(messageType)) {
            if ("1002".equals(messageType)) {
                UIAction.setFragmentTitleRes(this, R.string.home_work_online_img_text);
            } else if ("1208".equals(messageType)) {
                UIAction.setFragmentTitleRes(this, R.string.submit_dictation_input_content);
                messageHeaderView.setVisibility(View.GONE);
                view.findViewById(R.id.record).setVisibility(View.GONE);
                view.findViewById(R.id.file).setVisibility(View.GONE);
                if (answerText != null) {
                    answerText.setHint(R.string.submit_dictation_input_hint);
                }
            } else {
                UIAction.setFragmentTitleRes(this, R.string.submit_task_child_title);
            }
        } else {
            UIAction.setFragmentTitleRes(this, R.string.recite_detail);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the fragment must be created with a Bundle;
        // keys that are absent yield null strings and a false from_vc.
        Bundle data = getArguments();

        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");
        groupType = data.getString("group_type");
        msgId = data.getString("msg_id");
        messageType = data.getString("message_type");
        fromVc = data.getBoolean("from_vc", false);
        fromUserId = data.getString("messaeg_from_user_id");
        if (data.containsKey("text")) {
            initialText = data.getString("text");
        }
        if (data.containsKey("remark")) {
            remark = data.getString("remark");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Type "1208" hides the header in initViews, so there is nothing to load.
        if (!"1208".equals(messageType)) {
            loadMessageContent();
        }
    }


    @Override
    public boolean handleBack() {
        if (!isFooterVisible()) {
            if (hasContent()) {
                confirmDialog = UIAction.createConfirmDialog(getActivity(), this);
                confirmDialog.show();
                return true;

            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Clears the header, dismisses a dialog that is still showing so it does not outlive the
        // view, and destroys the player; playback state is not reset here.
        super.onDestroyView();

        if (messageHeaderView != null){
            messageHeaderView.clearMessage();
            messageHeaderView = null;
        }

        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }
        if (audioList != null) {
            audioList.clear();
        }
        if (audioPlayer != null) {
            audioPlayer.destroy();
            audioPlayer = null;
        }
    }

    public boolean isFooterVisible() {
        // Asks the panel to hide all children and returns its answer, so this call changes the
        // footer state and does not only read it.
        return footerPanel != null && footerPanel.hideAll();
    }

    @Override
    public boolean isSelectable(int i) {
        pageChanged = false;
        // With no panel yet, every page counts as selectable.
        return footerPanel == null || footerPanel.isSelectable(i);
    }

    @Override
    public void onPageChanged(int i) {
        pageChanged = true;
        if (footerPanel != null) {
            footerPanel.onPageChanged(i);
        }
    }

    @Override
    public void onLayoutChanged(boolean sizeChanged, int w, int h, int oldw, int oldh) {
        // Relayed from the keyboard layout, which calls back here through setCallback(this) in
        // initViews.
        if (footerPanel != null) {
            footerPanel.onLayoutChanged(sizeChanged, w, h, oldw, oldh);
        }
    }

    @Override
    public boolean isReady() {
        return footerPanel != null && footerPanel.isReady();
    }

    /**
     * Supplies each clip's stored duration to the audio list view; onRecordFinished stores it as
     * the recorder's seconds.
     */
    private class AudioDurationGetter implements MessageAudiosView.AudioValueGetter<Audio> {

        @Override
        public long getDuration2(Audio audio) {
            return audio.getDuration();
        }
    }

    @Override
    public void onChildShown(DetectKeyboardFooterPanel footerPanel, View view, int id) {
        // Child 3 is the panel that onPermissionsResult opens with requestShowChild(3), so the
        // record button is highlighted exactly while it is shown.
        if (id == 3) {
            recordButton.setSelected(true);
        } else {
            recordButton.setSelected(false);
        }
    }

    @Override
    public void onChildHidden(DetectKeyboardFooterPanel footerPanel, View view, int id) {
        if (id == 3) {
            recordButton.setSelected(false);
        }
    }

    @Override
    public void onChildInflated(DetectKeyboardFooterPanel footerPanel, View view, int id, int viewId) {
        // The record panel is inflated lazily from its stub. The view is kept so
        // onPermissionsResult can check its visibility, and the inner button is set up with a 600
        // second limit, the recite texts and this fragment as its record and touch callbacks. The
        // local recordButton shadows the field of the same name.
        if (viewId == R.id.record_img_panel_stub) {
            recordPanelView = view;
            final RecordImageButton recordButton = (RecordImageButton) view.findViewById(R.id.record_btn);
            recordButton.setFragment(this);
            recordButton.setSimpleRecordCallback(this);
            recordButton.setViewCallback(this);
            recordButton.setMaxSeconds(600);
            recordButton.setStartText(getString(R.string.action_start_recite));
            recordButton.setTipText(getString(R.string.action_end_tip_text));
            recordButton.setEndText(getString(R.string.action_end_recite));
        }
    }

    /**
     * Acts as a toggle. A null item, a tap on the clip already playing, or a missing file stops
     * playback and returns. Otherwise the player is created once, the previous clip is stopped and
     * the new one starts. Example: tap A and A plays; tap B and A stops while B plays; tap B again
     * and B stops.
     */
    @Override
    public void onAudioClick(MessageAudiosView messageAudiosView, View itemView, View buttonView, Object object) {
        Audio audio = (Audio) object;
        if (audio == null) {
            stopAudioPlayback();
            return;
        }
        String path = audio.getLocalUri();
        if (StringUtils.isEmpty(path) || path.equals(playingAudioPath) || !FileUtil.fileExists(path)) {
            stopAudioPlayback();
            return;
        }

        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
        }
        stopAudioPlayback();
        audioPlayer.play(path, null, null, null);
        playingAudioPath = path;
        playingBubble = (AudioBubbleView) buttonView;
        playingBubble.start();
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayCtrl ctrl, String path) {
        // Errors for a clip other than the current one are ignored, so a late error cannot stop a
        // newer clip.
        if (StringUtils.nullSafeEquals(path, playingAudioPath)) {
            stopAudioPlayback();
        }
    }

    /**
     * Stops playback first if the deleted clip is the one playing, then drops it from the list and
     * returns its row view to the audio view.
     */
    @Override
    public void onDelete(MessageAudiosView messageAudiosView, View itemView, Object object) {
        if (object != null) {
            Audio audio = (Audio) object;
            if (playingAudioPath != null && playingAudioPath.equals(audio.getLocalUri())) {
                stopAudioPlayback();
            }
            if (audioList != null) {
                audioList.remove(audio);
            }
            audiosView.recycleView(itemView);
        }
    }

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl ctrl, String path) {
        stopAudioPlayback();
    }

    /**
     * Send callbacks of the player do nothing here; answers are sent through submitMessage
     * instead.
     */
    @Override
    public void onSendSuccess(AudioBubbleView.AudioPlayCtrl ctrl, String path, String sendSuccessState) {

    }

    @Override
    public void onSendSuccessWithText(AudioBubbleView.AudioPlayCtrl ctrl, String path, String sendSuccessState, String translateResult) {
    }

    @Override
    public boolean onPress(SwipeTouchListener touchListener) {
        // Any playback stops before recording begins. When audioList holds five clips, the
        // over-limit toast is shown and true is returned; otherwise false.
        stopAudioPlayback();
        if ((audioList != null) && (audioList.size() == 5)) {
            showLongToastRes(R.string.rectite_message_over_load);//复读5条音频提醒
            return true;
        }
        return false;
    }

    @Override
    public void onTap(SwipeTouchListener touchListener, long duration) {
    }

    @Override
    public void onSwipeUpStart(SwipeTouchListener touchListener) {
    }

    @Override
    public void onSwipeUpCancel(SwipeTouchListener touchListener) {
    }

    @Override
    public void onRelease(SwipeTouchListener touchListener) {
    }

    @Override
    public void onRecordFinished(AudioRecorder recorder, String path, long seconds, boolean isLimit) {
        // Only an existing file of at least one byte becomes a clip. An empty or missing file
        // shows the incorrect-record toast and adds nothing.
        File f = new File(path);
        if (f.exists() && f.length() >= 1) {
            Audio audio = new Audio();
            audio.setLocalUri(path);
            audio.setDuration(seconds);
            if (audioList == null) {
                audioList = new ArrayList<>();
            }
            audioList.add(audio);
            // The whole list is rebound after each addition, then the page is scrolled so the new
            // clip is visible.
            audiosView.bindItems(audioList, true, false);
            if (scrollHandler != null) {
                scrollHandler.sendEmptyMessage(0);
            }
        } else {
            showLongToastRes(R.string.chat_record_file_incorrect);
        }
    }

    /**
     * Reached after the record button's microphone permission request. If the record panel is
     * already visible, the tap switches back to the keyboard. Otherwise the keyboard and every
     * footer child are hidden and the record panel (child 3) is shown with its button highlighted.
     */
    @Override
    public void onPermissionsResult(int what, List<String> selectedPaths) {
        super.onPermissionsResult(what, selectedPaths);
        if (recordPanelView != null && recordPanelView.getVisibility() == View.VISIBLE) {
            showKeyboard();
            return;
        }

        hideKeyboard();
        footerPanel.hideAll();
        footerPanel.requestShowChild(3);
        recordButton.setSelected(true);
    }

    /**
     * Merges the picker's selected_paths into the adapter's current list, skipping paths already
     * present (matched by local uri) and files that no longer exist. Example: current [a], picker
     * returns [a, b], and the list becomes [a, b].
     */
    protected void handleSelectedImages(Intent data) {
        if (data == null) {
            return;
        }
        String[] paths = data.getStringArrayExtra("selected_paths");
        ArrayList<Image> images = null;
        if (imageAdapter != null) {
            images = imageAdapter.getImages();
        }

        if (paths != null && paths.length > 0) {
            boolean needCheckDup = images != null && !images.isEmpty();
            Image image;
            for (String p : paths) {
                if (needCheckDup) {
                    boolean exist = false;
                    for (Image selected : images) {
                        if (selected.getLocalUri().equals(p)) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist) {
                        continue;
                    }
                }
                if (!new File(p).exists()) {
                    continue;
                }
                image = new Image();
                image.setLocalUri(p);
                if (images == null) {
                    images = new ArrayList<>();
                }
                images.add(image);
            }
        }
        // Refreshes when an adapter already exists, even with nothing new; without one, an adapter
        // is only created when at least one image was added.
        if (imageAdapter != null || (images != null  && !images.isEmpty())) {
            showImages(images);
        }
    }

    /**
     * The first call creates the adapter and attaches it to the grid; later calls swap the list
     * and refresh the grid.
     */
    public synchronized void showImages(ArrayList<Image> images) {
        if (imageAdapter == null) {
            imageAdapter = new  ImageGridAdapter(getActivity(), this);
            imageAdapter.setImages(images);
            imageGrid.setMembers(imageAdapter);
        } else {
            imageAdapter.setImages(images);
            imageGrid.refresh();
        }
    }

    private boolean hasContent() {
        // Untrimmed length is checked, so whitespace alone counts as content here, while
        // submitMessage trims it away.
        if (answerText != null && answerText.getText().length() > 0) {
            return true;
        }
        if (imageAdapter != null) {
            ArrayList<Image> modles = imageAdapter.getImages();
            if (modles != null && !modles.isEmpty()) {
                return true;
            }
        }
        return (audioList != null && !audioList.isEmpty()) || (fileItems != null && !fileItems.isEmpty());
    }

    /**
     * Keeps the reported message and code and closes the progress, so the next submit hands them
     * to a new uploader.
     */
    @Override
    public void onUploadFailed(Message msg, int parseErrorResult) {
        if (msg != null) {
            uploadStatus = parseErrorResult;
            currentMessage = msg;
            showLongToastRes(R.string.action_failed);
            dismissProgress();
        }
    }

    /**
     * Attachments are uploaded, so the message as returned by the uploader is published now.
     */
    @Override
    public void onUploadComplete(Message msg, int parseErrorResult) {
        if (msg != null) {
            currentMessage = msg;
            uploadStatus = parseErrorResult;
            sendMessage();
        }
    }

    @Override
    public void onProgress(int progress) {
        // The progress value is formatted into the submitting text; the dialog is not cancelable.
        showProgress(getString(R.string.submitting_data_fmt, progress), false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back arrow goes through the activity's back handling, so handleBack's discard prompt
        // still applies.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            submitMessage();
        } else if (id == R.id.pick_image) {
            // Current image paths are passed as the picker's preselection, with camera capture on
            // and a limit of nine. Request code 01 is the int 1 matched in onActivityResult.
            ArrayList<String> paths = null;
            if (imageAdapter != null) {
                ArrayList<Image> images = imageAdapter.getImages();
                if (images != null && !images.isEmpty()) {
                    paths = new ArrayList<>();
                    for (Image p : images) {
                        paths.add(p.getLocalUri());
                    }
                }
            }
            String[] array = null;
            if (paths != null && !paths.isEmpty()) {
                array = paths.toArray(new String[paths.size()]);
            }
            Intent intent = SelectImages.createIntentWithPaths(getActivity(), array);
            SelectImages.putCaptureEnabled(intent, true);
            SelectImages.putMaxCount(intent, 9);
            startActivityForResult(intent, 01);
        } else if (id == R.id.record) {
            // Only asks for the microphone permission; opening the record panel happens in
            // onPermissionsResult.
            PermissionHelper.getInstance()
                    .setFinishOnCancel(false)
                    .requestPermissionsFromFragment(this, "android.permission.RECORD_AUDIO");
        } else if (id == R.id.file) {
            // Current file choice is serialized for the chooser; request code 02 is handled as
            // case 2 below.
            String str = null;
            if (fileItems != null && !fileItems.isEmpty()) {
                MediaStoreHelper.MediaItemList list = new MediaStoreHelper.MediaItemList();
                list.setItems(fileItems);
                str = list.toJson();
            }

            Intent intent = FileChooseMainTab.createIntent(getActivity(),
                    getString(R.string.select_file_title), str);
            startActivityForResult(intent, 02);

        } else if (id == R.id.del) {
            // The delete button's tag carries the image path. The loop breaks right after remove,
            // because continuing a for-each over a list it just changed would throw
            // ConcurrentModificationException.
            String path = (String) v.getTag();
            ArrayList<Image> data = imageAdapter.getImages();
            for (Image image: data) {
                String rmPath = image.getLocalUri();
                if (StringUtils.isSameOrEqual(rmPath, path)) {
                    data.remove(image);
                    break;
                }
            }
            showImages(data);
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment has been detached are dropped.
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1:
                handleSelectedImages(data); //执行图片方法
                break;
            case 2:
                if (data != null) {
                    // The chooser returns its choice as JSON in "text". An empty string leaves
                    // fileItems untouched, a parse failure clears it, and an empty list hides the
                    // view and breaks out of the switch, skipping the scroll.
                    String json = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(json)) {
                        MediaStoreHelper.MediaItemList list = MediaStoreHelper.MediaItemList.parse(json);
                        if (list == null) {
                            fileItems = null;
                        } else {
                            fileItems = list.getItems();
                        }
                        if (fileListView != null) {
                            if (fileItems == null || fileItems.isEmpty()) {
                                fileListView.setVisibility(View.GONE);
                                break;
                            } else {
                                fileListView.setVisibility(View.VISIBLE);
                                fileListView.setDataList(fileItems);
                            }
                        }
                        if (scrollHandler != null) {
                            scrollHandler.sendEmptyMessage(0);
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void loadMessageContent() {
        // When fromVc is set and text was passed, the header is built from the parsed text, and a
        // parse failure leaves it unset. Otherwise the header reads the message from the local
        // database.
        if (fromVc && !StringUtils.isEmpty(initialText)) {
            Message2 msg = Message2.parse(initialText);
            if (msg != null) {
                messageHeaderView.setupHeader(this, msg, getUserId2(), msgId, groupId, groupNumber, groupName, groupType);
            }
        } else {
            messageHeaderView.setupHeaderFromDb(this, getUserId2(), msgId, groupId, groupNumber, groupName, groupType);
        }
    }

    /**
     * Requires at least one of trimmed text, image, file or clip, else shows the empty toast.
     * Attachments whose path is empty or whose file is missing are skipped one by one.
     */
    private void submitMessage() {
        String text = answerText.getText().toString().trim();
        ArrayList<Image> images = null;
        if (imageAdapter != null) {
            images = imageAdapter.getImages();
        }
        if (StringUtils.isEmpty(text)
                && (images == null || images.isEmpty())
                && (fileItems == null || fileItems.isEmpty())
                && (audioList == null || audioList.isEmpty())) {
            showLongToastRes(R.string.img_text_homework_empty_toast);
            return;
        }

        Message msg = new Message();
        if (!StringUtils.isEmpty(text)) {
            msg.setContent(text);
        }

        Media media;
        ArrayList<Media> medias = null;
        String src;
        if (images != null && !images.isEmpty()) {
            for (Image image : images) {
                src = ImageUtil.getLocalPath(getActivity(), image.getLocalUri());
                if (StringUtils.isEmpty(src)) {
                    continue;
                }
                File file = new File(src);
                if (!file.exists()) {
                    continue;
                }
                media = new Media();
                media.setType("photo");
                media.setLocalPath(file.getPath());
                media.setName(file.getName());
                // Size is the file length in bytes written as a decimal string.
                media.setSize(String.valueOf(file.length()));
                if (medias == null) {
                    medias = new ArrayList<>();
                }
                medias.add(media);
            }
        }

        if (fileItems != null && !(fileItems.isEmpty())) {
            if (medias == null) {
                medias = new ArrayList<>();
            }
            MediaStoreHelper.MediaItem mediaItem;
            for (MediaStoreHelper.MediaItem i : fileItems) {
                mediaItem = i;
                src = mediaItem.getPath();
                if (StringUtils.isEmpty(src)) {
                    continue;
                }
                File file = new File(src);
                if (!file.exists()) {
                    continue;
                }
                media = new Media();
                // A file item of type 1 is sent as video and any other type as a plain file; both
                // carry flag "1".
                if (mediaItem.getType() == 1) {
                    media.setType("video");
                } else {
                    media.setType("file");
                }
                media.setLocalPath(file.getPath());
                media.setName(file.getName());
                media.setSize(String.valueOf(file.length()));
                media.setFlag("1");
                medias.add(media);
            }
        }

        if (audioList != null && !(audioList.isEmpty())) {
            if (medias == null) {
                medias = new ArrayList<Media>();
            }
            for (Audio audio : audioList) {
                String path = audio.getLocalUri();
                if (!StringUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (!file.exists()) {
                        continue;
                    }
                    Media att = new Media();
                    att.setType("audio");
                    att.setLocalPath(file.getPath());
                    att.setName(file.getName());
                    // For audio the size field holds the clip duration in seconds, not the file
                    // length.
                    att.setSize(String.valueOf(audio.getDuration()));
                    medias.add(att);
                }
            }
        }

        // setMedias is only called when at least one attachment passed the checks, and the upload
        // branch below depends on that.
        if (medias != null && !medias.isEmpty()) {
            msg.setMedias(medias);
        }

        // Outgoing type follows the answered type: "1129" gives "1130", "1208" gives "120801", and
        // anything else, including no type, gives "1067".
        if (!StringUtils.isEmpty(messageType)) {
            if ("1129".equals(messageType)) {
                msg.setType("1130");
            } else if ("1208".equals(messageType)) {
                msg.setType("120801");
            } else {
                msg.setType("1067");
            }
        } else {
            msg.setType("1067");
        }

        msg.setUuid(MessageManager.newUuid());
        // Throws NumberFormatException if msgId is null or not a decimal long, as does fromUserId
        // below when it is set.
        msg.setParentId(Long.parseLong(msgId));
        Utility.fillMessageSender(msg);
        msg.setGroupNumber(groupNumber);
        Utility.fillMessageMember(getActivity(), msg, groupNumber, getUserId2());
        if (!StringUtils.isEmpty(fromUserId)) {
            msg.setToUserId(Long.parseLong(fromUserId));
        }

        currentMessage = msg;

        // Progress is shown before the branch; it is closed in handleResponse or by
        // onUploadFailed.
        showProgress(R.string.submitting_data, false);
        // 有附件时先上传附件，再发送消息
        if (msg != null && msg.getMedias() != null) {
            startUpload();
        } else {
            sendMessage();
        }
    }

    private void sendMessage() {
        // A new MessageManager is fetched lazily with the application context, so it does not hold
        // the activity.
        initHandler();
        if (messageManager == null) {
            messageManager = MessageManager.getInstance(getActivity().getApplicationContext());
        }
        // fromVc chooses the group publish call; both calls answer through handleResponse by way
        // of the WeakRefResponseListener.
        if (fromVc) {
            messageManager.publishGroupMessage2(currentMessage, getUserId2(), new WeakRefResponseListener(this));
        } else {
            messageManager.publishMessage(currentMessage, getUserId2(), new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Request ids 1026 and 1073 are the two publish responses and are handled alike; other ids
        // go to the base class.
        int id = response.getRequestInfo().getRequestId();
        switch (id) {
            case 1026: // 发消息
            case 1073:
                dismissProgress();
                MessageListResp r = (MessageListResp) response.getData();
                // A code of 1 counts as success. The read status is updated and the screen
                // finishes with an empty result Intent. Reassigning up afterwards only builds the
                // intent for the follow-up screen.
                if (r != null && r.getCode() == 1) {
                    updateReadStatus();
                    Intent up = new Intent();
                    setResultAndFinish(up);

                    // Except for type "1208", a type-7 search options screen opens for the
                    // answered message, carrying the message type and remark when set.
                    if (!"1208".equals(messageType)) {
                        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                        options.setType(7);
                        options.setMsgId(msgId);
                        if (!StringUtils.isEmpty(messageType)) {
                            options.setMessageType(messageType);
                        }
                        if (!StringUtils.isEmpty(remark)) {
                            options.setRemark(remark);
                        }
                        if (fromVc) {
                            // With fromVc, a local broadcast announces the successful submit, and
                            // the follow-up intent also carries from_vc and the original text.
                            Intent broadcast = new Intent("cn.soldalix.yjl.ly.action.PRAXIS_SUBMIT_SUCCESS");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcast);

                            up = NormalActivity.buildOptionsIntent(getActivity(), options);
                            up.putExtra("from_vc", fromVc);
                            if (!StringUtils.isEmpty(initialText)) {
                                up.putExtra("text", initialText);
                            }
                        } else {
                            up = NormalActivity.openOptions(getActivity(), options);
                        }
                        startActivity(up);
                    }

                } else {
                    UIAction.showResponseError(ImgTextHomeworkMessageDetailFragment.this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    private void updateReadStatus() {
        // Only runs when fromVc is false. It finds the collect record for msgId and the current
        // user, and if there is none nothing is written.
        if(!fromVc) {
            ContentQueries.BaseRecord r = ContentQueries.BaseRecord.findEntity(getActivity(),
                    ProviderUris.MessageCollect.collectSUri, msgId, getUserId2());
            if (r != null) {
                r.setReaded(Constants.EnableFlag.ENABLED.intValue());
                String re = r.getRe();
                if (!StringUtils.isEmpty(re)) {
                    Message.AppraiseInfo info = Message.AppraiseInfo.fromJsonString(re);
                    if (info != null) {
                        List<Praise> praises = info.getUsers();
                        // Only when the praise list has more than one entry, the first user whose
                        // id equals fromUserId gets extension "1", and the rebuilt JSON replaces
                        // re.
                        if (praises != null && praises.size() > 1) {
                            for (Praise p : praises) {
                                Long id = p.getId();
                                if (id != null && StringUtils.nullSafeEquals(fromUserId, String.valueOf(id))) {
                                    p.setExtension("1");
                                    r.setRe(info.toJsonString());
                                    break;
                                }
                            }
                        }
                    }
                }

                // Writes readed and re back to the row selected by the same msgId and user id pair
                // used to find it.
                ContentValues values = new ContentValues(1);
                values.put("readed", r.getReaded());
                values.put("re", r.getRe());
                getActivity().getContentResolver().update(ProviderUris.MessageCollect.collectSUri, values,
                        "msgId=? AND userId=?",
                        new String[]{msgId, getUserId2()});
            }
        }
    }
    protected void startUpload() {
        // Hands the uploader the message, the last upload status and this fragment as callback; it
        // reports through onProgress, onUploadComplete or onUploadFailed.
        new MediaUploader2(getActivity(), currentMessage, uploadStatus, this);
    }

    protected void showKeyboard() {
        View view = getView();
        if (view != null) {
            // If the focused view is not an EditText, focus moves to the answer box so the
            // keyboard has a target.
            View v = view.findFocus();
            if (!(v instanceof EditText)) {
                if (answerText != null) {
                    answerText.requestFocus();
                    v = answerText;
                }
            }
            if (v instanceof EditText) {
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }

    protected void hideKeyboard() {
        KeyboardUtils.hideSoftInput(getActivity(), getView());
    }

    /**
     * Can be called with nothing playing. It releases the player without destroying it, resets the
     * bubble animation and clears both playing fields.
     */
    protected synchronized void stopAudioPlayback() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        playingAudioPath = null;
        if (playingBubble != null) {
            playingBubble.reset();
        }
        playingBubble = null;
    }

    /** The discard-changes confirm dialog: "yes" leaves the screen. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            closeSelf();
        }
    }
}

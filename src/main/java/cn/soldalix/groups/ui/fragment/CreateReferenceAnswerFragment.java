/*
 * Collects a reference answer made of text, up to nine images, recorded audio clips and attached
 * files or videos, and returns it as JSON to the screen that opened it. onCreate parses an
 * optional "text" argument into initialContent. onViewCreated wires the views, and
 * onActivityCreated rebuilds the image grid, audio list and file list from that content. While
 * editing, images come back from the picker (request 1), files from the chooser (request 2), and
 * clips from the recorder callback, all kept in imageAdapter, audios and files. The confirm button
 * runs buildContentJson, which calls fillContentMedia to turn that shared state into Media entries
 * and a summary, then finishes with both as result extras.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaStoreHelper;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message.MessageContent;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.BorderedImageSpan;
import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.LongPressRecordImageButton;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageFileListView;
import cn.soldalix.groups.ui.view.SpanFactory;
import cn.soldalix.groups.ui.view.SwipeTouchListener;
import cn.soldalix.groups.ui.view.TopicSpanHelper;
import cn.soldalix.groups.ui.view.ViewStateListener;
import cn.soldalix.groups.ui.view.membergrid.IconItemViewFactory;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.AudioRecorder;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImageUtil;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建作业答案
 */
@FragmentName("CreateReferenceAnswerFragment")
public class CreateReferenceAnswerFragment extends BaseResponseFragment implements View.OnClickListener,
        AudioBubbleView.AudioPlayCtrl.PlayCallback, DetectKeyboardFooterPanel.OnHideListener,
        DetectKeyboardFooterPanel.OnInflateListener, DetectKeyboardFooterPanel.OnShowListener,
        MessageAudiosView.OnAudioClickListener, MessageAudiosView.OnAudioDeleteListener,
        ViewStateListener, MemberGrid.OnGridItemClickListener,
        SwipeTouchListener.SwipeListener, AudioRecorder.RecordFinishListener {
    /**
     * Grid of picked images plus add and delete icon items; its flag bits are switched by
     * setImages and onGridItemClick, and the adapter reads bit 4 to show each image's delete
     * overlay.
     */
    private MemberGridExtGridView imageGrid;
    private ImageGridAdapter imageAdapter;
    private View recordPanel;
    private DetectKeyboardFooterPanel footerPanel;
    private DetectKeyboardRelativeLayout rootLayout;
    private MessageAudiosView audiosView;
    private MessageFileListView fileListView;
    /**
     * Clips in display order: appended by onRecordFinished, replaced by bindExistingContent,
     * removed by onDelete and read by fillContentMedia; onPress refuses new recordings once it
     * holds 18.
     */
    private ArrayList<Audio> audios;
    /**
     * Attached files and videos; the file chooser result replaces this list as a whole rather than
     * merging into it.
     */
    private ArrayList<MediaStoreHelper.MediaItem> files;

    /**
     * Short description returned as "json_string"; fillContentMedia sets it only when it appended
     * at least one media label, and onClick overwrites it with the typed text whenever that text
     * is non-empty.
     */
    private String summaryText;
    private AudioBubbleView.AudioPlayCtrl audioPlayer;
    /**
     * Path of the clip now playing; onAudioClick compares a tapped clip against it to decide
     * between starting and stopping, and stopAudioPlayback resets it to null.
     */
    private String playingPath;
    private AudioBubbleView playingBubble;
    private LongPressRecordImageButton pressRecordButton;
    private TextView recordTip;
    private FrameLayout opacityView;
    /**
     * Set by onPageChanged and cleared by isSelectable; onPause copies it into restoreInput so
     * that onStart reopens the keyboard only if a page change was still pending when the fragment
     * paused.
     */
    private boolean inputPending;
    private boolean restoreInput;
    private View fileButton;
    /**
     * 传过来的 MessageContent，json转化成的实体
     */
    private MessageContent initialContent;
    public String groupName;
    protected String groupType;
    protected String messageType;
    protected FaceEditText textEdit;
    protected ScrollView scrollView;
    protected View recordToggle;

    /**
     * Any message scrolls the content to the bottom so a newly added clip or file list is visible;
     * it is posted after recording finishes and after files return from the chooser, and returning
     * false leaves the message unconsumed.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (scrollView != null) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
            return false;
        }
    });

    /**
     * Supplies MessageAudiosView with each clip's stored duration so the bubbles can show their
     * length.
     */
    private class AudioDurationGetter implements MessageAudiosView.AudioValueGetter<Audio> {
        @Override
        public long getDuration2(Audio audio) {
            return audio.getDuration();
        }
    }

    /**
     * Appends images, then audio, then files to one Media list, skipping any whose path is empty
     * or missing on disk, and builds the summary from category labels. For example, two existing
     * images and one document give three Media entries and a summary of the image label followed
     * by the file label. A category's label is added whenever its source list is non-empty, even
     * if none of its files still exist, and setMedias is called again after each category with the
     * same growing list.
     */
    private void fillContentMedia(MessageContent messageContent) {
        ArrayList<Image> images = imageAdapter != null ? imageAdapter.getItems() : null;
        ArrayList<Media> medias = null;
        boolean hasFile = false;
        boolean hasVideo = false;
        StringBuilder summaryBuilder = new StringBuilder();
        if (images != null && !images.isEmpty()) {
            summaryBuilder.append(getString(R.string.media_image));
            if (medias == null) {
                medias = new ArrayList<>();
            }
            for (Image image : images) {
                String path = image.getLocalUri();
                // Image uris are converted to file paths through ImageUtil before the existence
                // check; an empty result drops the image.
                path = ImageUtil.getLocalPath(getActivity(), path);
                if (!StringUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        Media media = new Media();
                        media.setType("photo");
                        media.setFileId(file.getPath());
                        media.setFileName(file.getName());
                        media.setSize(String.valueOf(file.length()));
                        medias.add(media);
                    }
                }
            }
            messageContent.setMedias(medias);
        }
        if (audios != null && !audios.isEmpty()) {
            if (medias == null) {
                medias = new ArrayList<>();
            }
            summaryBuilder.append(getString(R.string.media_audio));
            for (Audio audio : audios) {
                String path = audio.getLocalUri();
                if (!StringUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        Media media = new Media();
                        media.setType("audio");
                        media.setFileId(file.getPath());
                        media.setFileName(file.getName());
                        // For audio the size field carries the clip duration, not a byte count;
                        // bindExistingContent parses it back as the duration, so both sides must
                        // change together.
                        media.setSize(String.valueOf(audio.getDuration()));
                        media.setStatus("1");
                        medias.add(media);
                    }
                }
            }
            messageContent.setMedias(medias);
        }
        if (files != null && !files.isEmpty()) {
            if (medias == null) {
                medias = new ArrayList<>();
            }
            for (MediaStoreHelper.MediaItem item : files) {
                String path = item.getPath();
                if (!StringUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        Media media = new Media();
                        // Type 1 marks a video; bindExistingContent sets the same value when it
                        // restores a "video" entry, and every other type is sent as "file".
                        if (item.getType() == 1) {
                            media.setType("video");
                            hasVideo = true;
                        } else {
                            media.setType("file");
                            hasFile = true;
                        }
                        media.setFileId(file.getPath());
                        media.setFileName(file.getName());
                        media.setSize(String.valueOf(file.length()));
                        media.setStatus("1");
                        medias.add(media);
                    }
                }
            }
            // Labels are appended after the loop, so the video and file labels each appear at most
            // once however many items there are, and only when at least one existing file of that
            // kind was found.
            summaryBuilder.append(hasVideo ? getString(R.string.media_video) : "");
            summaryBuilder.append(hasFile ? getString(R.string.media_file) : "");
            messageContent.setMedias(medias);
        }
        // When nothing was appended, any earlier summaryText is left as it was.
        if (!StringUtils.isEmpty(summaryBuilder.toString())) {
            summaryText = summaryBuilder.toString();
        }
    }

    /**
     * On the first call it creates the adapter and attaches it to the grid; later calls swap in
     * the new list and refresh. An empty or null list clears bits 4 and 2, leaving delete mode. A
     * non-empty list sets bit 2 only when neither bit is already set, so a grid already in delete
     * mode stays in it. Nothing happens before onViewCreated has found imageGrid.
     */
    private synchronized void setImages(ArrayList<Image> images) {
        if (imageGrid != null) {
            if (imageAdapter == null) {
                imageAdapter = new ImageGridAdapter(getActivity());
                imageAdapter.setItems(images);
                imageGrid.setMembers(imageAdapter);
            } else {
                imageAdapter.setItems(images);
                imageGrid.refresh();
            }
            int flags = imageGrid.getFlags();
            if (images == null || images.isEmpty()) {
                if ((flags & 4) != 0 || (flags & 2) != 0) {
                    imageGrid.setFlags(flags & (~4) & (~2));
                }
            } else {
                if ((flags & 4) == 0 && (flags & 2) == 0) {
                    imageGrid.setFlags(flags | 2);
                }
            }
            // 设置完成后再次聚焦文本框
            if(textEdit != null) {
                // The 50 ms delay lets the grid finish updating before focus returns to the text
                // field.
                textEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textEdit.requestFocus();
                    }
                }, 50);
            }
        }
    }

    /**
     * 绑定传过来的记录，Audio音频, MediaItem多媒体
     */
    private void bindExistingContent() {
        if (initialContent != null) {
            textEdit.setText(StringUtils.nullToEmpty(initialContent.getContent()));

            List<Media> medias = initialContent.getMedias();
            if (medias != null && !medias.isEmpty() && medias != null && !medias.isEmpty()) {
                ArrayList<Image> images = null;
                ArrayList<MediaStoreHelper.MediaItem> contentFiles = null;
                ArrayList<Audio> contentAudios = null;
                for (Media media : medias) {
                    if (media == null) {
                        continue;
                    }
                    String mediaLocalPath = media.getFileId();
                    if (StringUtils.isEmpty(mediaLocalPath)) {
                        continue;
                    }
                    File mediaFile = new File(mediaLocalPath);
                    if (!mediaFile.exists() || !mediaFile.isFile()) {
                        continue;
                    }
                    String mediaType = media.getType();
                    // Same value as mediaLocalPath; the photo and audio branches use this copy and
                    // the file branch uses the other.
                    String path = media.getFileId();
                    if ("photo".equals(mediaType)) {
                        if (images == null) {
                            images = new ArrayList<>();
                        }
                        Image image = new Image();
                        image.setLocalUri(path);
                        images.add(image);
                    } else if ("audio".equals(mediaType)) {
                        if (contentAudios == null) {
                            contentAudios = new ArrayList<>();
                        }
                        Audio mAudio = new Audio();
                        mAudio.setLocalUri(path);
                        if (!StringUtils.isEmpty(media.getSize())) {
                            mAudio.setDuration(Long.parseLong(media.getSize()));
                        }
                        contentAudios.add(mAudio);
                    } else if ("video".equals(mediaType) || "file".equals(mediaType)) {
                        if (contentFiles == null) {
                            contentFiles = new ArrayList<>();
                        }
                        MediaStoreHelper.MediaItem mediaFile2 = new MediaStoreHelper.MediaItem();
                        mediaFile2.setPath(mediaLocalPath);
                        mediaFile2.setDisplayName(mediaFile.getName());
                        // The file size comes from the stored Media value rather than from the
                        // file on disk.
                        mediaFile2.setSize(media.getLocalFileSize());
                        if ("video".equals(mediaType)) {
                            mediaFile2.setType(1);
                        }
                        contentFiles.add(mediaFile2);
                    }
                }
                if (images != null && imageGrid != null) {
                    setImages(images);
                }

                if (contentAudios != null && audiosView != null) {
                    // The restored clips replace the field outright, so any clips recorded before
                    // this call would be dropped.
                    audios = contentAudios;
                    audiosView.bindItems(audios, true, false);
                }

                if (contentFiles != null && fileListView != null) {
                    files = contentFiles;
                    fileListView.setDataList(files);
                }
            }
        }
    }

    /**
     * Returns the JSON for the result extra: text is set only when the field is non-empty, media
     * come from fillContentMedia, and an empty serialization becomes "", which onClick treats as
     * nothing to return.
     */
    private String buildContentJson() {
        MessageContent messageContent = new MessageContent();
        String contentStr = "";
        if (!StringUtils.isEmpty(textEdit.getText().toString())) {
            contentStr = StringUtils.nullToEmpty(textEdit.getText().toString());
            messageContent.setContent(contentStr);
        }
        fillContentMedia(messageContent);
        String json = messageContent.toJsonString();
        if (StringUtils.isEmpty(json)) {
            json = "";
        }
        return json;
    }

    /**
     * Shows the keyboard for textEdit only while it is enabled, moving focus to it first if
     * needed.
     */
    private void showKeyboard() {
        if (textEdit != null && textEdit.isEnabled()) {
            if (!textEdit.isFocused()) {
                textEdit.requestFocus();
            }
            InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.showSoftInput(textEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Keeps whichever EditText already has focus and falls back to textEdit only when focus is
     * elsewhere or nowhere, then requests the keyboard immediately.
     */
    private void showKeyboardForFocus(){
        View view = getView();
        if(view != null){
            View focus = view.findFocus();
            if(!(focus instanceof EditText)) {
                if(textEdit != null){
                    textEdit.requestFocus();
                    focus = textEdit;
                }
            }
            if(focus instanceof EditText) {
                InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE));
                if (imm != null) {
                    imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }

    /**
     * Opens the picker with the current image paths preselected, the camera enabled and a limit of
     * 9; the result returns to onActivityResult under request code 1 and is merged by
     * handleSelectedImages.
     */
    private void pickImages() {
        ArrayList<Image> originalItems = imageAdapter != null ? imageAdapter.getItems() : null;
        ArrayList<String> uris = null;
        if (originalItems != null && !originalItems.isEmpty()) {
            uris = new ArrayList<>();
            for (Image image : originalItems) {
                uris.add(image.getLocalUri());
            }
        }
        String[] selectedUris = null;
        if (uris != null && !uris.isEmpty()) {
            selectedUris = uris.toArray(new String[uris.size()]);
        }
        Intent intent = SelectImages.createIntentWithPaths(getActivity(), selectedUris);
        SelectImages.putCaptureEnabled(intent, true);
        SelectImages.putMaxCount(intent, 9);
        startActivityForResult(intent, 1);
    }

    /**
     * Like showKeyboardForFocus, but the keyboard request runs 50 ms later and looks up the
     * focused view again at that time, since focus can move after an activity returns or the
     * fragment restarts.
     */
    private void showKeyboardDelayed() {
        View view = getView();
        if (view != null) {
            View focus = view.findFocus();
            if (!(focus instanceof EditText)) {
                if (textEdit != null) {
                    textEdit.requestFocus();
                    focus = textEdit;
                }
            }
            if (focus instanceof EditText) {
                focus.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        View view = getView();
                        if (view != null) {
                            View focus = view.findFocus();
                            if (focus != null) {
                                focus.requestFocus();
                                InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE));
                                if (imm != null) {
                                    imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }
                        }
                    }
                }, 50);
            }
        }
    }

    /**
     * Releases the player but keeps the object so onAudioClick can reuse it, resets the bubble
     * animation and clears playingPath so the next tap on any clip starts playback.
     */
    private synchronized void stopAudioPlayback() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        playingPath = null;
        if (playingBubble != null) {
            playingBubble.reset();
        }
        playingBubble = null;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_message, container, false);
    }

    /**
     * Marks input as pending until isSelectable confirms the page, and forwards the change to the
     * footer panel.
     */
    @Override
    public void onPageChanged(int selected) {
        inputPending = true;
        if (footerPanel != null) {
            footerPanel.onPageChanged(selected);
        }
    }

    /**
     * Merges picker results into the current list: a returned path already in the grid is skipped,
     * and a new path is added only if the file exists. Because images starts as the adapter's own
     * list, additions change that list in place. For example, grid [a, b] and result [b, c] give
     * [a, b, c]; images dropped in the picker are not removed here. setImages runs when an adapter
     * already exists or there is something to show.
     */
    protected void handleSelectedImages(Intent data) {
        if (data != null) {
            String[] selectedUris = data.getStringArrayExtra("selected_paths");
            ArrayList<Image> originalImages = imageAdapter != null ? imageAdapter.getItems() : null;
            ArrayList<Image> images = originalImages;
            if (selectedUris != null && selectedUris.length > 0) {
                boolean hasOriginal = originalImages != null && !originalImages.isEmpty();
                for (String uri : selectedUris) {
                    if (hasOriginal) {
                        boolean exists = false;
                        for (Image image : originalImages) {
                            if (image.getLocalUri().equals(uri)) {
                                exists = true;
                                break;
                            }
                        }
                        if (exists) {
                            continue;
                        }
                    }
                    File file = new File(uri);
                    if (file.exists()) {
                        Image image = new Image();
                        image.setLocalUri(uri);
                        if (images == null) {
                            images = new ArrayList<>();
                        }
                        images.add(image);
                    }
                }
            }
            if (imageAdapter != null || (images != null && !images.isEmpty())) {
                setImages(images);
            }
        }
    }

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl ctrl, String path) {
        stopAudioPlayback();
    }

    @Override
    public void onSendSuccess(AudioBubbleView.AudioPlayCtrl ctrl, String path, String result) {

    }

    @Override
    public void onSendSuccessWithText(AudioBubbleView.AudioPlayCtrl ctrl, String path, String result, String attachment) {

    }

    @Override
    public void onChildShown(DetectKeyboardFooterPanel p, View child, int position) {
        // Position 2 is the record panel, the child that onPermissionsGranted asks to show, so the
        // record button stays highlighted while that panel is visible.
        recordToggle.setSelected(position == 2);
    }

    @Override
    public void onChildInflated(DetectKeyboardFooterPanel p, View child, int position, int id) {
        // The record panel is inflated on demand, so its button and tip are only found and wired
        // here; pressRecordButton and recordTip stay null until the panel has been shown once.
        if (id == R.id.record_panel_stub) {
            recordPanel = child;
            LongPressRecordImageButton btn = (LongPressRecordImageButton)
                    child.findViewById(R.id.press_to_record);
            btn.setFragment(this);
            btn.setAudioParentPath();
            btn.setSimpleRecordCallback(this);
            btn.setViewCallback(this);
            pressRecordButton = btn;
            recordTip = (TextView) child.findViewById(R.id.record_tip);
        }
    }

    @Override
    public synchronized void onAudioClick(MessageAudiosView v, View wrapper, View bubbleView, Object data) {
        Audio audio = (Audio) data;
        if (audio == null) {
            stopAudioPlayback();
            return;
        }
        String uri = audio.getLocalUri();
        if (!StringUtils.isEmpty(uri) && !uri.equals(playingPath) && FileUtil.fileExists(uri)) {
            if (audioPlayer == null) {
                audioPlayer = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
            }
            audioPlayer.play(uri, null, null, null);
            playingPath = uri;
            playingBubble = (AudioBubbleView) bubbleView;
            playingBubble.start();
        } else {
            stopAudioPlayback();
        }
    }

    @Override
    public void onDelete(MessageAudiosView v, View wrapper, Object data) {
        if (data != null) {
            Audio audio = (Audio) data;
            if (playingPath != null && playingPath.equals(audio.getLocalUri())) {
                stopAudioPlayback();
            }
            if (audios != null) {
                audios.remove(audio);
            }
            audiosView.recycleView(wrapper);
        }
    }

    @Override
    public void onTap(SwipeTouchListener v, long duration) {
        if (recordTip != null) {
            recordTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRecordFinished(AudioRecorder sender, String path, long duration, boolean event) {
        File file = new File(path);
        if (!file.exists() || file.length() < 1) {
            showLongToastRes(R.string.chat_record_file_incorrect);
        } else {
            Audio audio = new Audio();
            audio.setLocalUri(path);
            audio.setDuration(duration);
            if (audios == null) {
                audios = new ArrayList<>();
            }
            audios.add(audio);
            audiosView.bindItems(audios, true, false);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onLayoutChanged(boolean sizeChanged, int w, int h, int oldw, int oldh) {
        if (footerPanel != null) {
            footerPanel.onLayoutChanged(sizeChanged, w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onGridItemClick(MemberGrid memberGrid, int position, int type, View v, Object obj) {
        if (type == 1) {
            memberGrid.setFlags(memberGrid.getFlags() | 4);
        } else if (type == 0) {
            pickImages();
        } else if (type == 2) {
            int flags = memberGrid.getFlags();
            if ((flags & 4) != 0) {
                if (imageAdapter != null) {
                    ArrayList<Image> items = imageAdapter.getItems();
                    if (items != null) {
                        items.remove(obj);
                        // With no images left, clearing both bits leaves delete mode; otherwise
                        // the grid is only redrawn.
                        if (items.size() < 1) {
                            memberGrid.setFlags(flags & (~2) & (~4));
                        } else {
                            memberGrid.refresh();
                        }
                    }
                }
            } else {
                ArrayList<Image> items = imageAdapter != null ? imageAdapter
                        .getItems() : null;
                if (items != null && !items.isEmpty()) {
                    ArrayList<ViewImage> viewImages = new ArrayList<ViewImage>();
                    for (Image image : items) {
                        ViewImage viewImage = new ViewImage();
                        viewImage.setLocalUri(image.getLocalUri());
                        viewImages.add(viewImage);
                    }
                    Intent viewImageIntent = ViewImages.createImageListIntent(getActivity(),
                            viewImages, position);
                    startActivity(viewImageIntent);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onPress(SwipeTouchListener v) {
        stopAudioPlayback();
        if (audios != null && audios.size() >= 18) {
            KeyboardUtils.notifyLimitReached((ViewGroup) recordPanel);
            return true;
        }
        if (recordTip != null) {
            recordTip.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> pList) {
        super.onPermissionsGranted(requestCode, pList);
        if(recordPanel != null && recordPanel.getVisibility() == View.VISIBLE){
            showKeyboardForFocus();
        }else{
            KeyboardUtils.hideSoftInput(getActivity(), getView());
            footerPanel.hideAll();
            footerPanel.requestShowChild(2);
            recordToggle.setSelected(true);
        }
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayCtrl ctrl, String path) {
        // Only an error for the clip now playing stops playback; errors for other paths are
        // ignored.
        if (StringUtils.nullSafeEquals(path, playingPath)) {
            stopAudioPlayback();
        }
    }

    @Override
    public void onChildHidden(DetectKeyboardFooterPanel p, View child, int position) {
        if (position == 2) {
            recordToggle.setSelected(false);
        }
    }

    @Override
    public void onRelease(SwipeTouchListener v) {
        if (recordTip != null) {
            recordTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears inputPending before the footer panel decides, so a page change is no longer treated
     * as pending; with no panel every position is selectable.
     */
    @Override
    public boolean isSelectable(int position) {
        inputPending = false;
        return footerPanel == null || footerPanel.isSelectable(position);
    }

    @Override
    public void onSwipeUpStart(SwipeTouchListener v) {

    }

    @Override
    public void onSwipeUpCancel(SwipeTouchListener v) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindExistingContent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1:
                handleSelectedImages(data);
                break;

            case 2:
                String returnText = data.getStringExtra("text");
                if (StringUtils.isEmpty(returnText)) {
                    showKeyboardDelayed();
                    return;
                }
                MediaStoreHelper.MediaItemList itemList = MediaStoreHelper.MediaItemList
                        .parse(returnText);
                if (itemList == null) {
                    files = null;
                } else {
                    files = itemList.getItems();
                }
                if (fileListView != null) {
                    fileListView.setDataList(files);
                }
                handler.sendEmptyMessage(0);
                showKeyboardDelayed();
                // 设置完成后再次聚焦文本框
                if(textEdit != null) {
                    textEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            textEdit.requestFocus();
                        }
                    }, 50);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (opacityView != null && opacityView.getVisibility() == View.VISIBLE) {
            opacityView.setVisibility(View.GONE);
            showKeyboardForFocus();
        } else {
            int i = v.getId();
            if (i == R.id.title_left_img_btn) {
                getActivity().onBackPressed();
            } else if (i == R.id.title_right_img_btn) {
                String json = buildContentJson();
                if (!StringUtils.isEmpty(json)) {
                    Intent data = new Intent();
                    data.putExtra("text", json);
                    if(!StringUtils.isEmpty(textEdit.getText().toString())) {
                        summaryText = textEdit.getText().toString();
                    }
                    data.putExtra("json_string", summaryText);
                    setResultAndFinish(data);
                }
            } else if (i == R.id.pick_image) {
                pickImages();
            } else if (i == R.id.record) {
                PermissionHelper.getInstance().setFinishOnCancel(false)
                        .requestPermissionsFromFragment(this, Manifest.permission.RECORD_AUDIO);
            } else if (i == R.id.text_wrapper) {
                showKeyboard();
            } else if (i == R.id.content) {
                if ((imageAdapter == null || imageAdapter.getCount() < 1)
                        && (audios == null || audios.isEmpty())
                        && (files == null || files.isEmpty())) {
                    showKeyboard();
                }
            } else if (i == R.id.file) {
                // The current files are passed to the chooser as JSON so they appear preselected;
                // with no files, null is passed.
                String jsonFiles = null;
                if (files != null && !files.isEmpty()) {
                    MediaStoreHelper.MediaItemList itemList = new MediaStoreHelper.MediaItemList();
                    itemList.setItems(files);
                    jsonFiles = itemList.toJson();
                }
                Intent intent = FileChooseMainTab.createIntent(getActivity(),
                        getString(R.string.select_file_title), jsonFiles);
                startActivityForResult(intent, 2);
            } else if (i == R.id.opacity_view) {
                if (opacityView != null && opacityView.getVisibility() == View.VISIBLE) {
                    opacityView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
            messageType = args.getString("message_type");
            String content = args.getString("text");
            if (!StringUtils.isEmpty(content)) {
                initialContent = MessageContent.fromJsonString(content);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (audios != null) {
            audios.clear();
        }
        if (audioPlayer != null) {
            audioPlayer.destroy();
            audioPlayer = null;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (pressRecordButton != null) {
            pressRecordButton.stopRecording();
        }
        restoreInput = inputPending;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (restoreInput) {
            showKeyboardDelayed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAudioPlayback();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        UIAction.setFragmentTitleRes(this, R.string.publish_homework_reference_answer);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok,this);

        rootLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        rootLayout.setCallback(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !AppConfig.translucentStatus
                || !isNotInMainHost()) {
            rootLayout.setDetectOnMeasure(true);
        }

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        textEdit = (FaceEditText) view.findViewById(R.id.text);
        textEdit.setFaceSize(SpanFactory.getFaceSize(getActivity()));
        textEdit.addTextChangedListener(new BorderedImageSpan.ImageTagWatcher(getActivity()));
        textEdit.addFaceWatcher();
        textEdit.addTextChangedListener(new TopicSpanHelper.TopicTextWatcher(getActivity()));
        textEdit.addTextChangedListener(new AtMentionSpans.AtTextWatcher(getActivity()));
        textEdit.setHint(R.string.publish_homework_reference_answer_hint);

        imageGrid = (MemberGridExtGridView) view.findViewById(R.id.image_grid);
        if (imageGrid != null) {
            // Supplies the grid's icon items: each uses the image item layout, with type 1 drawn
            // as the delete icon, type 0 as the add icon, and any other type with resource 0.
            imageGrid.setOtherItemViewFactory(new IconItemViewFactory() {
                @Override
                protected int getLayoutRes(int type) {
                    return R.layout.publish_message_images_grid_image_item;
                }

                @Override
                protected ImageView findIconView(View root) {
                    return (ImageView) root.findViewById(R.id.image);
                }

                @Override
                protected int getImageRes(int type) {
                    return type == 1 ? R.drawable.ic_images_edit_grid_delete
                            : type == 0 ? R.drawable.ic_images_edit_grid_add : 0;
                }
            });
            imageGrid.setOnGridItemClickListener(this);
            imageGrid.setInScrollContainer(true);
            imageGrid.setClickable(true);
        }

        View textWrapper = view.findViewById(R.id.text_wrapper);
        if (textWrapper != null) {
            textWrapper.setOnClickListener(this);
        }

        View content = view.findViewById(R.id.content);
        if (content != null) {
            content.setOnClickListener(this);
        }

        opacityView = (FrameLayout) view.findViewById(R.id.opacity_view);
        if (opacityView != null) {
            opacityView.setOnClickListener(this);
        }
        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
        view.findViewById(R.id.pick_image).setOnClickListener(this);
        fileButton = view.findViewById(R.id.file);
        if (fileButton != null) {
            fileButton.setOnClickListener(this);
        }
        recordToggle = view.findViewById(R.id.record);
        recordToggle.setOnClickListener(this);

        footerPanel = (DetectKeyboardFooterPanel) view.findViewById(R.id.panels);
        footerPanel.setOnInflateListener(this);
        footerPanel.setOnShowListener(this);
        footerPanel.setOnHideListener(this);
        footerPanel.setDetectKeyboardRelativeLayout(rootLayout);

        audiosView = (MessageAudiosView) view.findViewById(R.id.audios);
        if (audiosView != null) {
            audiosView.setValueGetter(new AudioDurationGetter());
            audiosView.setDeleteListener(this);
            audiosView.setClickListener(this);
        }

        fileListView = (MessageFileListView) view.findViewById(R.id.file_list);
        if (fileListView != null) {
            fileListView.setInScrollContainer(true);
        }
    }

    /**
     * The fragment reports ready only once the footer panel exists and reports itself ready.
     */
    @Override
    public boolean isReady() {
        return footerPanel != null && footerPanel.isReady();
    }
    /**
     * 选择图片布局Adapter
     */
    private class ImageGridAdapter extends MemberItemBase {
        private LayoutInflater layoutInflater;
        private ArrayList<Image> items;

        public ImageGridAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.publish_message_images_grid_image_item,
                        parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.delete = (ImageView) convertView.findViewById(R.id.del);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Image image = (Image) getItem(position);
            ImageDisplayUtils.displayImage(holder.image, image.getLocalUri());
            if ((getFlag() & 4) != 0) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        public ArrayList<Image> getItems() {
            return items;
        }

        public void setItems(ArrayList<Image> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid asks for no items before setItems has
            // supplied a list.
            return items != null ? items.size() : 0;
        }

        class ViewHolder {
            public ImageView image;
            public ImageView delete;
        }
    }
}

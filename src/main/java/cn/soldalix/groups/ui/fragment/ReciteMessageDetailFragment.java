/*
 * Lets the user record recitation clips in reply to one message, then uploads and publishes them
 * as a new message. Recordings collected in onRecordFinished are kept in the audios list, which is
 * bound to audiosView, and one shared audioPlayCtrl plays either those clips or the parent
 * message's audio in the header. The submit button turns the list into a Message of audio Media
 * and hands it to MediaUploader2. When the upload completes, the message is published through
 * MessageManager. A code-1 reply to request 1026 then finishes this screen and opens the group's
 * message list.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.ui.view.RecordImageButton;
import cn.soldalix.groups.ui.view.SwipeTouchListener;
import cn.soldalix.groups.utils.AudioRecorder;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.MediaUploader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives the callbacks of the record button, the audio list, the footer panel, the player and
 * the uploader. Every one of them reads or changes the same playback and recording fields.
 */
@FragmentName("ReciteMessageDetailFragment")
public class ReciteMessageDetailFragment extends BaseResponseFragment implements DialogInterface.OnDismissListener, View.OnClickListener, AudioBubbleView.AudioPlayCtrl.PlayCallback, DetectKeyboardFooterPanel.OnInflateListener, DetectKeyboardFooterPanel.OnShowListener, MessageAudiosView.OnAudioClickListener, MessageAudiosView.OnAudioDeleteListener, SwipeTouchListener.SwipeListener, MediaUploader2.UploadCallback, BackPressHandler, AudioRecorder.RecordFinishListener {
    /**
     * The group fields and msgId come from the fragment arguments in onCreate and are passed
     * unchanged to the header loader and to the message-list screen opened after success.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String msgId;
    /**
     * When true, a successful submit also sends a local PRAXIS_SUBMIT_SUCCESS broadcast and opens
     * the list through createVcMessageListIntent instead of createMessageListIntent.
     */
    private boolean fromVc;
    private ScrollView scrollView;
    private MessageHeaderView headerView;
    private MessageAudiosView audiosView;
    /**
     * The single player is shared with headerView. It is created lazily, released (but kept) by
     * stopPlayback, and destroyed only in onDestroy.
     */
    private AudioBubbleView.AudioPlayCtrl audioPlayCtrl;
    /**
     * This holds the path of the clip now playing, or null when nothing plays. onAudioClick
     * compares it with the tapped clip to decide whether to start playback or stop it.
     */
    private String playingUri;
    private AudioBubbleView playingBubble;
    /**
     * Recorded clips are kept in recording order. The list stays null until the first recording
     * and is emptied in onDestroyView, and while it is non-empty, confirmExit asks before leaving.
     */
    private ArrayList<Audio> audios;
    private View panelView;
    private DetectKeyboardFooterPanel footerPanel;
    /**
     * Upload position handed to MediaUploader2. The upload callbacks overwrite it; onClick resets
     * it whenever a fresh message is built.
     */
    private int position = 0;
    /**
     * The reply being submitted is built fresh in onClick and then replaced by whatever message
     * the uploader hands back in its callbacks.
     */
    private Message message;
    private CustomDialog actionDialog;
    /**
     * This is a view inside the header. It is made visible when the view is created and again
     * after each accepted recording.
     */
    private View section;
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recite_message, container, false);
    }
    @Override
    public void onUploadFailed(cn.soldalix.groups.logic.transport.data.Message msg, int position) {
        // The progress dialog opened by onClick is closed here, so a failed upload leaves the
        // screen usable, with the recordings still listed.
        showLongToastRes(R.string.action_failed);
        dismissProgress();

        // Keeps the message and position from the failed upload.
        this.position = position;
        message = msg;
    }

    @Override
    public void onUploadComplete(final cn.soldalix.groups.logic.transport.data.Message msg, final int position) {
        this.message = msg;
        this.position = position;
        initHandler();
        MessageManager.getInstance(getActivity().getApplicationContext()).publishMessage(message, getUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onProgress(int progress) {
        // Each progress callback redraws the same dialog with the new value filled into
        // submitting_data_fmt.
        showProgress(getString(R.string.submitting_data_fmt, progress), false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1026: {
                dismissProgress();
                MessageListResp msg = (MessageListResp) response.getData();
                if (msg != null) {
                    if (msg.getCode() == 1) {
                        // The empty result intent is set and this screen finished before the list
                        // activity is started.
                        setResultAndFinish(new Intent());

                        SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                        params.setType(7);
                        params.setMsgId(msgId);
                        Intent intent;
                        if (fromVc) {
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("cn.soldalix.yjl.ly.action.PRAXIS_SUBMIT_SUCCESS"));
                            intent = NormalActivity.createVcMessageListIntent(getActivity(), params);
                        } else {
                            intent = NormalActivity.createMessageListIntent(getActivity(), params);
                        }
                        startActivity(intent);

                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }


    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl ctrl, String audioPath) {
        if (StringUtils.isSameOrEqual(audioPath, playingUri)) {
            stopPlayback();
        }
    }

    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayCtrl ctrl, String audioPath, String remainingString) {
    }

    @Override
    public void onDownloadSuccess(AudioBubbleView.AudioPlayCtrl ctrl, String audioPath, String stringRes, String errorReason) {
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayCtrl ctrl, String audioPath) {
        stopPlayback();
    }

    @Override
    public void onChildInflated(DetectKeyboardFooterPanel panel, View child, int id, int type) {
        // Only the record-panel stub is wired. The button gets this fragment as record and view
        // callback, a 600-second limit and the recite start, tip and end texts.
        if (type == R.id.record_panel_stub) {
            panelView = child;
            RecordImageButton button = (RecordImageButton) child.findViewById(R.id.record_btn);
            button.setFragment(this);
            button.setSimpleRecordCallback(this);
            button.setViewCallback(this);
            button.setMaxSeconds(600);
            button.setStartText(getString(R.string.action_start_recite));
            button.setTipText(getString(R.string.action_end_tip_text));
            button.setEndText(getString(R.string.action_end_recite));
        }
    }

    @Override
    public void onChildShown(DetectKeyboardFooterPanel panel, View child, int id) {
    }

    @Override
    public void onAudioClick(MessageAudiosView audiosView, View rootView, View v, Object item) {
        Audio audio = (Audio) item;
        if (audio == null) {
            stopPlayback();
            return;
        }

        String audioPath = audio.getLocalUri();
        if (!StringUtils.isEmpty(audioPath) && !audioPath.equals(playingUri) && FileUtil.fileExists(audioPath)) {
            if (audioPlayCtrl == null) {
                audioPlayCtrl =
                        new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
            }
            // stopPlayback clears playingUri and resets the old bubble, so it must run before the
            // new path and bubble are stored.
            stopPlayback();
            audioPlayCtrl.play(audioPath, null, null, null);
            playingUri = audioPath;
            // The tapped view is cast to AudioBubbleView, so the list must pass its bubble view as
            // v.
            playingBubble = (AudioBubbleView) v;
            playingBubble.start();
        } else {
            stopPlayback();
        }
    }

    @Override
    public void onDelete(MessageAudiosView audiosView, View view, Object item) {
        if (item != null) {
            Audio audio = (Audio) item;
            String audioPath = audio.getLocalUri();

            if (playingUri != null) {
                if (playingUri.equals(audioPath)) {
                    stopPlayback();
                }
            }

            if (audios != null) {
                audios.remove(audio);
            }

            this.audiosView.recycleView(view);
        }

    }

    @Override
    public void onSwipeUpStart(SwipeTouchListener view) {
    }

    @Override
    public void onSwipeUpCancel(SwipeTouchListener view) {
    }

    @Override
    public void onRelease(SwipeTouchListener view) {
    }

    @Override
    public void onRecordFinished(AudioRecorder recorder, String audioPath, long duration, boolean cancelAble) {
        File file = new File(audioPath);
        if (!file.exists() || file.length() < 1) {
            showLongToastRes(R.string.chat_record_file_incorrect);
            return;
        }

        Audio audio = new Audio();
        audio.setLocalUri(audioPath);
        audio.setDuration(duration);

        if (audios == null) {
            audios = new ArrayList<Audio>();
        }
        audios.add(audio);

        audiosView.bindItems(audios, true, false);

        // The scroll is posted to the main looper so that it runs after this rebinding instead of
        // inside it.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }
        });
        section.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onPress(SwipeTouchListener view) {
        stopPlayback();
        if(audios != null && audios.size() == 5) {
            showLongToastRes(R.string.rectite_message_over_load);
            return true;
        }
        if (audios != null && audios.size() >= 18) {
            KeyboardUtils.hideSoftInput((ViewGroup) panelView);
            return true;
        }
        return false;
    }

    /**
     * Calling this when nothing plays is harmless. The player is released but kept for reuse, and
     * playingUri and playingBubble are always left null.
     */
    protected synchronized void stopPlayback() {
        if (audioPlayCtrl != null) {
            audioPlayCtrl.release();
        }

        playingUri = null;
        if (playingBubble != null) {
            playingBubble.reset();
        }
        playingBubble = null;
    }

    @Override
    public void onTap(SwipeTouchListener view, long duration) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.home_work_online_recite);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        headerView = (MessageHeaderView) view.findViewById(R.id.message_header_view);
        if (audioPlayCtrl == null) {
            audioPlayCtrl =
                    new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
        }
        headerView.setAudioPlayCtrl(audioPlayCtrl);

        section = headerView.findViewById(R.id.section);

        audiosView = (MessageAudiosView) view.findViewById(R.id.audios);

        audiosView.setValueGetter(new AudioDurationGetter());
        audiosView.setDeleteListener(this);
        audiosView.setClickListener(this);

        footerPanel = (DetectKeyboardFooterPanel) view.findViewById(R.id.panels);
        footerPanel.setOnInflateListener(this);

        footerPanel.hideAll();
        footerPanel.requestShowChild(0);
        section.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        headerView.loadMessage(this, getUserId(), msgId, groupId, groupNumber, groupName, groupType);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
        else if(id == R.id.title_right_img_btn) {
            if(audios != null && !audios.isEmpty()) {
                if(audios == null || audios.isEmpty()) {
                    return;
                }

                ArrayList<Media> mediaArrayList = new ArrayList<Media>();
                Message message = new Message();

                for(Audio audio : audios) {
                    String audioPath = audio.getLocalUri();
                    if (!StringUtils.isEmpty(audioPath)) {
                        File file = new File(audioPath);
                        if (file.exists()) {
                            Media media = new Media();
                            media.setType("audio");
                            media.setLocalPath(file.getPath());
                            media.setName(file.getName());
                            media.setDuration(audio.getDuration());
                            mediaArrayList.add(media);
                        }
                    }
                }
                message.setMedias(mediaArrayList);
                message.setType("1060");
                // msgId must be a decimal number. A null or non-numeric id makes parseLong throw
                // here.
                message.setParentId(Long.parseLong(msgId));
                Utility.fillMessageSender(message);
                message.setGroupNumber(groupNumber);
                Utility.fillMessageSender(message);
                Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId());
                this.message = message;
                // A fresh submission always starts the uploader at position 0, discarding any
                // position left by a failed upload.
                this.position = 0;
                showProgress(R.string.submitting_data, false);
                submitMessage();
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        msgId = args.getString("msg_id");
        fromVc = args.getBoolean("from_vc", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioPlayCtrl != null) {
            audioPlayCtrl.destroy();
        }
        if (headerView != null) {
            headerView.clearMessage();
        }
    }

    /**
     * Supplies audiosView with each clip's duration as stored when the recording finished.
     */
    private class AudioDurationGetter implements MessageAudiosView.AudioValueGetter<Audio> {

        @Override
        public long getDuration(Audio audio) {
            return audio.getDuration();
        }
    }

    /**
     * Constructing MediaUploader2 is the only step taken, and the instance is not kept. Its
     * results come back through onProgress, onUploadComplete and onUploadFailed.
     */
    private void submitMessage() {
        new MediaUploader2(getActivity(), message, position, this);
    }

    private boolean hasRecordings() {
        return audios != null && !audios.isEmpty();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (headerView != null) {
            headerView.clearMessage();
        }
        if (audios != null) {
            audios.clear();
        }
    }

    @Override
    public boolean confirmExit() {
        if (hasRecordings()) {
            actionDialog = UIAction.createExitDialog(getActivity(), this);
            actionDialog.show();
            return true;
        }
        return false;
    }

}

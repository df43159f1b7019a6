/*
 * Runs an answer session for a dictation exercise whose questions come from the Praxis JSON passed
 * in the arguments. onCreate parses the arguments and, for type "1", makes the screen editable and
 * records every question id. onViewCreated builds the views and calls addAudioBubble, which shows
 * question 0 and plays its first media through playAnswerAudio; prev and next call showPraxis
 * again. In editable mode a text watcher saves typed text into answerMap under the current
 * question id. On submit, buildSubmitContent turns answerMap and the chronometer time into a
 * Praxis that is published as a reply message, and handleResponse then moves to the group message
 * screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 回答语音听写
 */
@FragmentName("DictationAnswerFragment")
public class DictationAnswerFragment extends BaseResponseFragment implements View.OnClickListener,
        AudioBubbleView.AudioPlayCtrl.PlayCallback, BackPressHandler {

    /**
     * Identifiers copied from the fragment arguments in onCreate; they are used when publishing
     * the reply and to build the intents for the next screens.
     */
    private String groupNumber;
    private String groupId;
    private String groupType;
    private String groupName;
    private String msgId;
    private String messageType;

    /**
     * Only the value "1" makes the screen editable (see onCreate).
     */
    private String type;
    /**
     * Id, local path and remote URL of the audio now playing; playAnswerAudio compares them to
     * turn a repeat click into a stop, and stopAudioPlayback clears all three.
     */
    private String selectedText;
    private String selectedPath;
    private String selectedAudioPath;
    /**
     * Praxis JSON from the arguments; the fragment closes itself when it is empty or cannot be
     * parsed.
     */
    private String extensionJson;

    private Praxis contentInfo;
    /**
     * Created lazily by whichever play path runs first, and destroyed in onDestroyView.
     */
    private AudioBubbleView.AudioPlayCtrl audioPlayer;
    private CustomDialog confirmDialog;
    private CustomDialog exitDialog;

    private TextView praxisView;

    /**
     * Questions of the exercise; currentIndex is the one on screen and stays within
     * 0..praxisCount-1 because prev and next stop at the ends.
     */
    private List<Question> praxisList;
    private int currentIndex;
    private int praxisCount;

    /**
     * Elapsed answering time in whole seconds; it stays null until stopTimer has run once.
     */
    private Long duration;
    /**
     * String ids of the questions that have a non-null id, filled only in editable mode;
     * confirmSubmit compares their count with answerMap.
     */
    private List<String> itemIds;
    /**
     * Bubble that is currently playing, reset before another clip starts or when playback stops.
     */
    private View playingView;

    private Chronometer timerView;

    private LinearLayout audioCtrlBar;

    private FaceEditText contentEdit;

    private TextView durationView;

    private AudioBubbleView bubbleView;

    private Button prevButton;

    private Button nextButton;

    /**
     * True only when the arguments carry type "1"; it controls the answer editor, the OK button
     * and saving.
     */
    private boolean editable;
    /**
     * Maps a question id (as a string) to a list whose first item holds the typed answer and the
     * id of the question's first option.
     */
    private HashMap<String, List<AnswerItem>> answerMap;

    /**
     * Shows the 0-based position as 1-based, e.g. position 1 of 3 questions fills the format with
     * 2 and 3.
     */
    private void updatePraxisNumber(int position) {
        if (praxisView != null) {
            praxisView.setText(getString(R.string.dictation_praxis_fmt, position + 1, praxisCount));
        }
    }

    /**
     * Picks a source for a media record: the local file if it exists and is non-empty, then a file
     * already downloaded for clientMsgId, then the remote URL, stopping playback when neither path
     * nor URL is set.
     */
    private synchronized void playAnswerAudio(View view, ContentQueries.AttachmentRecord record, String clientMsgId) {
        String msgId = record.getAId();
        String path = record.getLUri();
        String audioUrl = record.getRUri();
        //避免重复点击
        if (StringUtils.nullSafeEquals(msgId, selectedText)
                || (!StringUtils.isEmpty(path) && StringUtils.nullSafeEquals(path, selectedPath))
                || (!StringUtils.isEmpty(audioUrl) && StringUtils.nullSafeEquals(audioUrl, selectedAudioPath))) {
            // Clicking the clip that is already selected acts as a stop, and because
            // stopAudioPlayback clears the selection, the next click plays it again.
            stopAudioPlayback();
            return;
        }
        if (StringUtils.isEmpty(path) && StringUtils.isEmpty(audioUrl)) {
            stopAudioPlayback();
        } else {
            //是一条本地消息，检查本地文件是否存在，如果存在直接播放，否则播放网络链接
            if (!StringUtils.isEmpty(path)) {
                File file = new File(path);
                // A zero-length file counts as missing, so playback falls through to the
                // downloaded copy or the URL.
                if (file.exists() && file.length() > 0) {
                    playAudioBubble(path, null, clientMsgId, msgId, false, view);
                    return;
                }
            }
            if (!StringUtils.isEmpty(audioUrl)) {
                if (null == audioPlayer) {
                    audioPlayer = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
                }
                // The player may already hold a download made for this client id, which avoids
                // streaming the same clip again.
                String downloadPath = audioPlayer.getDownloadedPath(clientMsgId);
                if (!StringUtils.isEmpty(downloadPath)) {
                    File file = new File(downloadPath);
                    if (file.exists() && file.length() > 0) {
                        playAudioBubble(downloadPath, null, clientMsgId, msgId, false, view);
                        return;
                    }
                }
                // Streaming from the URL passes true, so the bubble is put into its pause() state
                // instead of start().
                playAudioBubble(null, audioUrl, clientMsgId, msgId, true, view);
            } else {
                stopAudioPlayback();
            }
        }
    }

    /**
     * Loads the stored answer of a question into the editor, or clears the editor when there is
     * none; nothing happens in read-only mode.
     */
    private void showSavedAnswer(Question info) {
        if (!editable || contentEdit == null) {
            return;
        }

        if (info == null || info.getId() == null
                || answerMap == null || !answerMap.containsKey(String.valueOf(info.getId()))) {
            // setText fires the text watcher, but saveAnswer ignores empty text for a key it does
            // not hold, so clearing adds no entry.
            contentEdit.setText("");
            return;
        }

        List<AnswerItem> answerItems = answerMap.get(String.valueOf(info.getId()));
        if (answerItems == null || answerItems.isEmpty() || answerItems.get(0) == null) {
            contentEdit.setText("");
        } else {
            String content = answerItems.get(0).getContent();
            if (!StringUtils.isEmpty(content)) {
                contentEdit.setText(content);
                // The keyboard is raised only when a non-empty answer is restored.
                UIAction.focusAndShowKeyboard(contentEdit);
            } else {
                contentEdit.setText("");
            }
        }
    }

    /**
     * The media size string is read as a duration and shown as mm:ss; Long.parseLong throws on
     * non-digits, so it must be numeric when present.
     */
    private void showDuration(String longTime) {
        if (!StringUtils.isEmpty(longTime)) {
            bubbleView.setFixedWidth();
            durationView.setText(Utility.formatDurationMmSs(Long.parseLong(longTime)));
        }
    }

    /**
     * Creates an entry only for non-empty text, then updates the first item's content. Once an
     * entry exists, deleting all the text keeps it with content "", so it still counts toward
     * answerMap's size.
     */
    private void saveAnswer(String key, String content, Long id) {
        if (!answerMap.containsKey(key)) {
            if (StringUtils.isEmpty(content)) {
                return;
            }
            AnswerItem answerItem = new AnswerItem();
            answerItem.setId(id);
            List<AnswerItem> arrayList = new ArrayList<>();
            arrayList.add(answerItem);
            answerMap.put(key, arrayList);
        }

        // Runs for both new and existing keys, so a new entry receives its content here as well.
        List<AnswerItem> itemList = answerMap.get(key);
        if (itemList != null && !itemList.isEmpty()) {
            itemList.get(0).setContent(content);
        }
    }

    /**
     * Resets the previous bubble, records the new selection, starts the player, and binds the
     * player to the bubble.
     */
    private void playAudioBubble(String path, String audioUrl, String clientMsgId, String msgId, boolean showPause, View view) {

        // Resetting first keeps only one bubble showing a playing state.
        if (playingView != null) {
            ((AudioBubbleView) playingView).reset();
        }

        // 设置当前要播放的声音, 播放，重置原先播放的
        selectedText = msgId;
        selectedPath = path;
        selectedAudioPath = audioUrl;
        playingView = view;
        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
        }
        audioPlayer.play(path, audioUrl, clientMsgId, msgId);
        if (view != null) {
            ((AudioBubbleView) (view)).setAudioPlayCtrl(audioPlayer);
            if (showPause) {
                ((AudioBubbleView) (view)).pause();
            } else {
                ((AudioBubbleView) (view)).start();
            }
        }
    }

    /**
     * Inflates one audio bubble into the control bar, hides its delete button, centres it and
     * spaces the duration label. Question 0 is shown only after bubbleView and durationView are
     * assigned, because showPraxis plays into bubbleView and showDuration writes to durationView.
     */
    private void addAudioBubble() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.message_audio_item, audioCtrlBar, false);

        view.findViewById(R.id.delete).setVisibility(View.GONE);

        bubbleView = (AudioBubbleView) view.findViewById(R.id.bubble);
        bubbleView.setOnClickListener(this);
        UIAction.setBackgroundKeepPadding(bubbleView, R.color.bg_seek_bar_color);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bubbleView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bubbleView.setLayoutParams(layoutParams);
        bubbleView.init(true);
        bubbleView.reset();

        durationView = (TextView) view.findViewById(R.id.duration);
        durationView.setHeight(getResources().getDimensionPixelSize(R.dimen.audio_seekbar_height));
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) durationView.getLayoutParams();
        layoutParams1.setMargins(getResources().getDimensionPixelSize(R.dimen.audio_seekbar_time_margin_top),
                getResources().getDimensionPixelSize(R.dimen.audio_seekbar_time_margin_top), 0, 0);
        durationView.setLayoutParams(layoutParams1);

        audioCtrlBar.addView(view);

        showPraxis(0);
    }

    /**
     * Makes a question current: updates the buttons, restores its saved answer, shows the length
     * of its first media and plays that media.
     */
    private void showPraxis(int position) {
        Question info = praxisList.get(position);
        // Must be set before showSavedAnswer, because the text watcher fired by setText saves to
        // praxisList.get(currentIndex).
        currentIndex = position;
        updatePrevNextButtons();

        if (info != null) {
            showSavedAnswer(info);
            List<Media> medias = info.getMedias();
            if (medias != null && !medias.isEmpty()) {
                Media media = medias.get(0);
                if (media != null) {
                    ContentQueries.AttachmentRecord record = new ContentQueries.AttachmentRecord();
                    Long mediaId = media.getId();
                    if (mediaId != null) {
                        // The record only needs the media id and file id, which playAnswerAudio
                        // reads as the id, local path and remote URL; the media id is also passed
                        // as the client id.
                        record.setAId(String.valueOf(media.getId()));
                        // The file id is used as both the local path and the remote URL.
                        record.setLUri(StringUtils.nullToEmpty(media.getFileId()));
                        record.setRUri(StringUtils.nullToEmpty(media.getFileId()));
                        showDuration(media.getSize());
                        // The media id also serves as the client id for the download lookup. If
                        // the same media is already selected, this call stops it instead, which is
                        // how clicking the bubble toggles playback.
                        this.playAnswerAudio(bubbleView, record,
                                String.valueOf(mediaId));
                    }
                }
            }
        }
    }

    /**
     * Greys out the button that cannot move further and restores the other one. Example with 3
     * questions: index 0 disables prev, index 2 disables next, and index 1 enables both.
     */
    private void updatePrevNextButtons() {
        if (prevButton == null && nextButton == null) {
            return;
        }
        // With a single question both buttons only get the disabled look; onClick still refuses to
        // move because index 0 is also the last index.
        if (praxisCount == 1) {
            UIAction.setBackgroundKeepPadding(prevButton, R.drawable.bg_card_link_item_pressed);
            UIAction.setBackgroundKeepPadding(nextButton, R.drawable.bg_card_link_item_pressed);
        } else if (currentIndex == 0) {
            UIAction.setBackgroundKeepPadding(prevButton, R.drawable.bg_card_link_item_pressed);
            prevButton.setClickable(false);
            if (!nextButton.isClickable()) {
                nextButton.setClickable(true);
                UIAction.setBackgroundKeepPadding(nextButton, R.drawable.bg_buy_btn);
            }
        } else if (currentIndex == praxisCount - 1) {
            UIAction.setBackgroundKeepPadding(nextButton, R.drawable.bg_card_link_item_pressed);
            nextButton.setClickable(false);
            if (!prevButton.isClickable()) {
                prevButton.setClickable(true);
                UIAction.setBackgroundKeepPadding(prevButton, R.drawable.bg_buy_btn);
            }
        } else {
            if (!prevButton.isClickable()) {
                prevButton.setClickable(true);
                UIAction.setBackgroundKeepPadding(prevButton, R.drawable.bg_buy_btn);
            }
            if (!nextButton.isClickable()) {
                nextButton.setClickable(true);
                UIAction.setBackgroundKeepPadding(nextButton, R.drawable.bg_buy_btn);
            }
        }
    }

    private void startTimer() {
        if (timerView != null) {
            timerView.start();
        }
    }

    /**
     * Stops the chronometer, stores the elapsed seconds and moves its base to now.
     */
    private void stopTimer() {
        if (timerView != null) {
            timerView.stop();
            // Integer division drops the milliseconds, e.g. a base of 90000 ms and a current time
            // of 135500 ms give 45.
            duration = (SystemClock.elapsedRealtime() - timerView.getBase()) / 1000;
            timerView.setBase(SystemClock.elapsedRealtime());
        }
    }

    /**
     * True while a clip is playing or once any answer entry exists; back and the title back button
     * then ask before leaving.
     */
    private boolean hasAnswers() {
        return (audioPlayer != null && audioPlayer.getMediaPlayer() != null && audioPlayer.getMediaPlayer().isPlaying()) || (answerMap != null && !answerMap.isEmpty());
    }

    /**
     * Submits at once when every question id has an answer entry; otherwise a dialog asks first.
     * Example: 3 ids but entries for 2 questions gives 2 != 3, so the dialog is shown.
     */
    private void confirmSubmit() {

        if (answerMap == null || itemIds == null || answerMap.size() != itemIds.size()) {

            confirmDialog = UIAction.createMgDialog(getActivity());
            confirmDialog.setTitle(R.string.tip);
            confirmDialog.setMessage(getString(R.string.praxis_confirm_title));
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.praxis_confirm_yes), null);
            // Only the positive button has a listener, and it submits.
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.praxis_confirm_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitAnswers();
                }
            });
            confirmDialog.show();
        } else {
            submitAnswers();
        }
    }

    /**
     * Wraps the built Praxis as JSON in a new message that replies to msgId and publishes it for
     * the current user. Nothing is sent when buildSubmitContent returns null.
     */
    private void submitAnswers() {
        Praxis praxis = buildSubmitContent();
        if (praxis != null) {
            Message message = new Message();
            if (!StringUtils.isEmpty(msgId)) {
                message.setParentId(Long.valueOf(msgId));
            }
            Utility.fillMessageSender(message);
            Utility.fillMessageMember(getActivity(), message, groupNumber, this.getUserId());
            message.setGroupId(groupNumber);
            message.setRefId(MessageManager.newUuid());
            message.setStatus("1");
            message.setType("120801");
            String json = praxis.toJson();
            message.setMsgJson(json);

            initHandler();
            showProgress(R.string.submitting_data, true);
            // The weak listener delivers the outcome to handleResponse.
            MessageManager.getInstance(getActivity().getApplicationContext())
                    .publishMessage(message, getUserId(), new WeakRefResponseListener(this));
        }
    }

    /**
     * Builds the submission: one Question per answer entry, each with the entry's items and the
     * same total answering time.
     */
    private Praxis buildSubmitContent() {
        // Stops the timer on the first submit so duration is set; a later submit reuses the first
        // value.
        if (duration == null) {
            stopTimer();
        }
        if (StringUtils.isEmpty(msgId) || contentInfo == null) {
            return null;
        }

        Praxis info = new Praxis();
        info.setId(contentInfo.getId());
        info.setMsgId(Long.valueOf(msgId));
        info.setFromUserId(Long.valueOf(getUserId()));
        // Returns null when there are no entries, so submitAnswers sends nothing.
        if (answerMap == null || answerMap.isEmpty()) {
            return null;
        }
        ArrayList<Question> questions = new ArrayList<>();
        Iterator<Map.Entry<String, List<AnswerItem>>> it = answerMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<AnswerItem>> entry = it.next();
            String key = entry.getKey();
            List<AnswerItem> items = entry.getValue();
            if (items != null && !items.isEmpty()) {
                Question question = new Question();
                // Keys were made with String.valueOf on a Long id, so they parse back to the same
                // id.
                question.setId(Long.parseLong(key));
                question.setOptions(items);
                // The time is the total for the whole exercise, not per question; 0 is sent if no
                // time was recorded.
                question.setSpendTime(String.valueOf(duration == null ? 0 : duration));
                questions.add(question);
            }
        }
        info.setQuestions(questions);
        return info;
    }

    /**
     * Releases the player, clears the selection so the next click plays again, and resets the
     * playing bubble.
     */
    private void stopAudioPlayback() {
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        selectedText = null;
        selectedPath = null;
        selectedAudioPath = null;
        if (playingView != null) {
            ((AudioBubbleView) (playingView)).reset();
            playingView = null;
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dictation_answer_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // The response can arrive after the fragment has been removed; views and getActivity() are
        // unusable then.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1026:
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                // Code 1 means the publish succeeded; the fragment then opens the group message
                // screen for msgId and finishes, and any other result shows the response error.
                if (resp != null && resp.getCode() == 1) {
                    Intent intent = NormalActivity.buildMsgGroupNameIntent(getActivity(), msgId, groupNumber, groupName, messageType);
                    startActivityAndFinish(intent);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;

        }
    }

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl playCtrl, String path) {
        stopAudioPlayback();
    }

    /**
     * Playback stops only when the selected id matches longTime, compared case-insensitively.
     */
    @Override
    public void onSendSuccess(AudioBubbleView.AudioPlayCtrl playCtrl, String longTime, String key) {
        if (StringUtils.isSameIgnoreCase(selectedText, longTime)) {
            stopAudioPlayback();
        }
    }

    /**
     * When the selected id matches text, the clip is replayed from filePath, with key as the
     * client id, on the single bubble.
     */
    @Override
    public void onSendSuccessWithText(AudioBubbleView.AudioPlayCtrl playCtrl, String text, String key, String filePath) {
        if (StringUtils.isSameIgnoreCase(selectedText, text)) {
            playAudioBubble(filePath, null, key, text, false, bubbleView);
        }
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayCtrl playCtrl, String path) {
        stopAudioPlayback();
    }

    /**
     * Returns true to consume the back press while the exit dialog is shown; otherwise back
     * proceeds normally.
     */
    @Override
    public boolean onBackPressed() {
        boolean b = hasAnswers();
        if (b) {
            exitDialog = UIAction.createExitDialog(getActivity(), this);
            exitDialog.show();
        }
        return b;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            switch (requestCode) {
                // 207 is the request code of the multi-select screen opened from the title right
                // button; its OK result finishes this screen with the same data.
                case 207:
                    setResultAndFinish(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dispatches the title buttons, prev and next, and the audio bubble.
     */
    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.title_left_img_btn) {
            boolean b = hasAnswers();
            if (b) {
                exitDialog = UIAction.createExitDialog(getActivity(), this);
                exitDialog.show();
            } else {
                this.getActivity().onBackPressed();
            }
        } else if (resId == R.id.title_right_btn) {
            // Playback is stopped before the multi-select screen opens.
            stopAudioPlayback();
            Intent intent = NormalActivity.createMultiSelectIntent(this.getActivity(), groupId, groupNumber, groupType, groupName, msgId);
            intent.putExtra("message_type", messageType);
            startActivityForResult(intent, 207);
        } else if (resId == R.id.title_right_img_btn) {
            // The OK image button is added only in editable mode; the check also guards submission
            // here.
            if (editable) {
                confirmSubmit();
            }
        } else if (resId == R.id.prev) {
            if (currentIndex == 0) {
                return;
            }
            // The counter is updated before showPraxis changes currentIndex, so the target index
            // is computed from the old value.
            updatePraxisNumber(currentIndex - 1);
            showPraxis(currentIndex - 1);
        } else if (resId == R.id.next) {
            if (currentIndex == (praxisCount - 1)) {
                return;
            }
            updatePraxisNumber(currentIndex + 1);
            showPraxis(currentIndex + 1);
        } else if (resId == R.id.bubble) {
            // Re-showing the current question replays its media, or stops it if it is the one
            // playing.
            showPraxis(currentIndex);
        }
    }

    /**
     * Reads the arguments and closes the fragment when they are missing, have no Praxis JSON,
     * cannot be parsed, or hold no questions.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            closeSelf();
        } else {
            if (bundle.containsKey("group_number")) {
                groupNumber = bundle.getString("group_number");
            }
            if (bundle.containsKey("group_id")) {
                groupId = bundle.getString("group_id");
            }

            if (bundle.containsKey("group_type")) {
                groupType = bundle.getString("group_type");
            }

            if (bundle.containsKey("msg_id")) {
                msgId = bundle.getString("msg_id");
            }
            if (bundle.containsKey("message_type")) {
                messageType = bundle.getString("message_type");
            }
            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }
            if (bundle.containsKey("group_name")) {
                groupName = bundle.getString("group_name");
            }
            if (bundle.containsKey("extension_json")) {
                extensionJson = bundle.getString("extension_json");
            }
            if (StringUtils.isEmpty(extensionJson)) {
                closeSelf();
                return;
            }
            contentInfo = Praxis.fromJson(extensionJson);
            if (contentInfo == null) {
                closeSelf();
                return;
            }

            praxisList = contentInfo.getQuestions();
            if (praxisList == null || praxisList.isEmpty()) {
                closeSelf();
                return;
            }
            praxisCount = praxisList.size();
            // Only type "1" enables answering; itemIds then lists every question with an id, and
            // null questions or ids are skipped, so confirmSubmit compares against that count.
            if ("1".equals(type)) {
                this.editable = true;
                for(Question item : praxisList) {
                    if (item == null || item.getId() == null) {
                        continue;
                    }
                    if (itemIds == null) {
                        itemIds = new ArrayList<>();
                    }
                    itemIds.add(String.valueOf(item.getId()));
                }
            }
        }
    }

    /**
     * Stops the timer, destroys the player, dismisses any open dialog and clears answer state, so
     * answers do not survive a rebuilt view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopTimer();
        if (audioPlayer != null) {
            audioPlayer.destroy();
        }
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }

        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = null;
        }

        if (answerMap != null) {
            answerMap.clear();
            answerMap = null;
        }
        if (itemIds != null) {
            itemIds.clear();
            itemIds = null;
        }
    }

    /**
     * The screen is kept on while the fragment is visible and released in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Sets up the title bar and, in editable mode, the answer editor and its saving watcher. Then
     * it finds the counter, timer and buttons before addAudioBubble shows the first question,
     * because showPraxis updates the buttons.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.dictation_detail_title);
        if (!StringUtils.isEmpty(groupName)) {
            UIAction.setSubTitleText(this, groupName);
        }
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        if (editable) {
            UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
            contentEdit = (FaceEditText) view.findViewById(R.id.text);
            contentEdit.setVisibility(View.VISIBLE);
            contentEdit.setHint(R.string.home_work_manage_input_tip);

            if (answerMap == null) {
                answerMap = new HashMap<>();
            }

            // Each edit saves the whole current text for the question at currentIndex, using the
            // id of that question's first option.
            contentEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Returns without saving when the question has no id, no options, or a first
                    // option without an id.
                    Question info = praxisList.get(currentIndex);
                    if (info == null || info.getId() == null) {
                        return;
                    }

                    List<AnswerItem> itemList = info.getOptions();
                    if (itemList == null) {
                        return;
                    }
                    AnswerItem item = itemList.get(0);
                    if (item == null || item.getId() == null) {
                        return;
                    }
                    saveAnswer(String.valueOf(info.getId()), s == null ? "" : s.toString(), item.getId());
                }
            });
        } else {
            UIAction.setRightButton(view, R.string.next_step, this);
        }

        praxisView = (TextView) view.findViewById(R.id.practice_view);
        timerView = (Chronometer) view.findViewById(R.id.timer);

        prevButton = (Button) view.findViewById(R.id.prev);
        prevButton.setOnClickListener(this);
        nextButton = (Button) view.findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        audioCtrlBar = (LinearLayout) view.findViewById(R.id.audio_ctrl_bar);
        addAudioBubble();
        updatePraxisNumber(0);
        // The chronometer starts at its own base; stopTimer later measures from that base.
        startTimer();
    }
}

/*
 * Lets the user read a message's text aloud, has the speech evaluator score the reading, and sends
 * the recording with its score as a child message of the shown one. The text comes from a locally
 * stored record, or from a server query when no record exists. It is shown in contentView, which
 * also supplies the text to evaluate and the text to highlight. The record button toggles
 * startRecording and stopRecording, and the evaluator listener parses the final result, keeps one
 * Audio for the recorded file and reveals the send button. Sending builds a Message, uploads its
 * media through MediaUploader2, publishes it in onUploadComplete and, on success code 1, finishes
 * and opens a message search screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Parsers.EvaluatorResultParser;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.transport.data.BaseResult;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.SentenceScore;
import cn.soldalix.groups.logic.transport.data.SentenceScore2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MediaUploader2;
import cn.soldalix.groups.utils.SpeechManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName(value = "VoiceAnswerFragment")
public class MsgContentFragment extends BaseResponseFragment implements View.OnClickListener,
        AudioBubbleView.AudioPlayCtrl.PlayCallback,
        MessageAudiosView.OnAudioClickListener,
        MessageAudiosView.OnAudioDeleteListener,
        MediaUploader2.UploadCallback {
    private ImageButton sendButton;
    private String messageId;
    private String groupId;
    private String groupName;
    private String groupNumber;
    private String groupType;
    private AudioBubbleView.AudioPlayCtrl audioPlayer;
    /**
     * Local path of the audio now playing, or null; onAudioClick compares a clicked item with it,
     * so a second tap on the same item stops playback.
     */
    private String playingUri;
    private AudioBubbleView playingView;
    private MessageAudiosView audiosView;
    private TextView contentView;
    private TextView recordTextView;
    /**
     * Holds at most one Audio after an accepted evaluation, because onResult clears it before
     * adding; sendMessage turns each entry into a Media.
     */
    private ArrayList<Audio> audios;
    private View resultView;
    /**
     * Set once in onActivityCreated, so every recording made while this fragment lives is read
     * back from this one path.
     */
    private String recordPath;
    /**
     * Millisecond timestamps around a recording; onResult subtracts them for the duration and then
     * resets both to 0.
     */
    private Long startTime;
    private Long endTime;
    private TextView titleView;
    /**
     * Parsed result of the last accepted evaluation, attached to the outgoing message as JSON.
     */
    private BaseResult evaluateResult;
    /**
     * Set by startRecording and cleared by stopRecording and by every evaluator callback, so the
     * next tap on the record button starts a new evaluation.
     */
    private boolean isRecording = false;
    private Message message;
    /**
     * Count reported by the uploader on completion or failure and handed to the next
     * MediaUploader2.
     */
    private int sendCount = 0;
    private SpeechEvaluator mEvaluator;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // For messageId "42" and a clock of 1000 this gives "<audio dir>/421000.wav".
        recordPath = MGApp.getAudioDir().getPath() + "/" + messageId + System.currentTimeMillis() + ".wav";
        // When the record is missing the message is queried, and case 1034 of handleResponse
        // repeats this lookup once the query succeeds.
        ContentQueries.BaseRecord record = ContentQueries.BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupNumber), messageId, getUserId2());
        if (record == null) {
            initHandler();
            MessageManager.getInstance(getActivity().getApplicationContext()).queryMessageById(messageId, groupNumber, getUserId2(), new WeakRefResponseListener(this));
        } else {
            showRecordInfo(record);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // msg_id must hold a decimal number, since sendMessage parses it with Long.parseLong.
        Bundle args = getArguments();
        messageId = args.getString("msg_id");
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");

        // Released through SpeechManager in onDestroyView; startRecording does nothing while this
        // is null.
        mEvaluator = SpeechManager.getInstance().getEvaluator(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.voice_message_detail, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        SpeechManager.getInstance().releaseEvaluator();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.action_start_voice);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // Stays hidden until onResult accepts a non-empty recording.
        sendButton = UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        sendButton.setVisibility(View.GONE);
        contentView = (TextView) view.findViewById(R.id.content);
        resultView = view.findViewById(R.id.result_view);
        resultView.setVisibility(View.GONE);
        titleView = (TextView) view.findViewById(R.id.title);
        view.findViewById(R.id.press_to_record).setOnClickListener(this);
        recordTextView = (TextView) view.findViewById(R.id.record_text);

        // onDestroyView nulls the player, so a recreated view gets a new one here; onAudioClick
        // also creates it if missing.
        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
        }

        audiosView = (MessageAudiosView) view.findViewById(R.id.audios);
        audiosView.setValueGetter(new DurationValueGetter());
        audiosView.setDeleteListener(this);
        audiosView.setClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.title_left_img_btn) {
            getActivity().onBackPressed();

        } else if (i == R.id.press_to_record) {
            if (!isRecording) {
                startRecording();
            } else {
                stopRecording();
            }

        } else if (i == R.id.title_right_img_btn) {
            sendMessage();

        }
    }

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl audioPlayCtrl, String uri) {
        stopAudio();
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayCtrl audioPlayCtrl, String s) {
        // Errors for a URI other than the one playing are ignored, so they cannot reset the
        // current bubble.
        if (StringUtils.nullSafeEquals(s, playingUri)) {
            stopAudio();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSendSuccess(AudioBubbleView.AudioPlayCtrl audioPlayCtrl, String uri, String text) {
        // empty
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSendSuccessWithText(AudioBubbleView.AudioPlayCtrl audioPlayCtrl, String uri, String text, String result) {
        // empty
    }

    /**
     * Each field is null-checked, so this works when nothing is playing; clearing playingUri makes
     * the next click on any item start playback.
     */
    protected synchronized void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        playingUri = null;
        if (playingView != null) {
            playingView.reset();
        }
        playingView = null;
    }


    /**
     * Receives the callbacks of the evaluation started in startRecording.
     */
    private SpeechManager.EmptyEvaluatorListener evaluatorListener = new SpeechManager.EmptyEvaluatorListener() {
        @Override
        public void onError(SpeechError error) {
            super.onError(error);
            // Restores the idle button hint and clears any shown score.
            recordTextView.setHint(getString(R.string.action_start_voice_btn));
            titleView.setText("");
            isRecording = false;
        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            super.onResult(result, isLast);
            isRecording = false;
            // Only the last result is processed; earlier ones hide the send button.
            if (isLast) {
                StringBuilder sb = new StringBuilder();
                sb.append(result.getResultString());
                if (!TextUtils.isEmpty(sb)) {
                    // A null parse leaves the screen unchanged.
                    BaseResult r = new EvaluatorResultParser().parse(sb.toString());
                    if (r != null) {
                        showResultTitle();
                        titleView.setText(getString(R.string.voice_result_fmt, String.valueOf(r.total_score)));
                        String path = recordPath;

                        File file = new File(path);
                        // The recording must exist and hold at least one byte; otherwise a toast
                        // reports a bad file and nothing is kept.
                        if (file.exists() && file.length() >= 1) {
                            Audio audio = new Audio();
                            audio.setLocalUri(path);
                            // endTime is unset when the evaluation ended without the user tapping
                            // stop, so the duration runs to now; a start of 1000 and a stop of
                            // 4500 give 3500 ms.
                            if (endTime == null || endTime == 0) {
                                endTime = System.currentTimeMillis();
                            }
                            audio.setDuration(endTime - startTime);
                            endTime = 0L;
                            startTime = 0L;
                            if (audios == null) {
                                audios = new ArrayList<Audio>();
                            }
                            // Replaces any earlier take, so only the newest recording is sent.
                            audios.clear();
                            audios.add(audio);
                            audiosView.bindItems(audios, true, false);

                            sendButton.setVisibility(View.VISIBLE);

                            highlightKeywords(r);
                            evaluateResult = r;
                            resultView.setVisibility(View.VISIBLE);
                        } else {
                            showLongToastRes(R.string.chat_record_file_incorrect);
                        }
                    }
                } else {
                    sendButton.setVisibility(View.GONE);
                }
            } else {
                sendButton.setVisibility(View.GONE);
            }
        }
    };

    protected void showResultTitle() {
        UIAction.setFragmentTitleRes(this, R.string.voice_result_title);
    }

    @Override
    public void onUploadComplete(Message msg, int requestSendCount) {
        // Keeps the uploaded message and the uploader's count, then publishes it; the reply
        // arrives in handleResponse.
        message = msg;
        initHandler();
        sendCount = requestSendCount;
        MessageManager.getInstance(getActivity().getApplicationContext()).publishMessage(msg, getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    public void onUploadFailed(Message msg, int requestSendCount) {
        // The count is kept so the next sendMessage passes it to a new uploader.
        this.sendCount = requestSendCount;
        this.message = msg;
        showLongToastRes(R.string.action_failed);
        dismissProgress();

    }

    @Override
    public void onProgress(int percent) {
        showProgress(getString(R.string.submitting_data_fmt, percent), false);
    }


    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached; getActivity and the views would be
        // unusable then.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1026:
                // Closes the progress shown by sendMessage; on code 1 it sets a result, finishes,
                // and opens the search screen in mode 7 for this message with type "1075".
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    setResultAndFinish(new Intent());
                    SearchMessageFragment.SearchOptions options = new SearchMessageFragment
                            .SearchOptions(groupId, groupNumber, groupType, groupName);
                    options.setMode(7);
                    options.setMessageId(messageId);
                    options.setMessageType("1075");
                    startActivity(NormalActivity.openOptions(getActivity(), options));
                }
                break;
            case 1034:
                MessageListResp messageResp = (MessageListResp) response.getData();
                // Only a successful query leads to a second local lookup; a missing record still
                // leaves the text empty.
                if (messageResp != null && messageResp.getCode() == 1) {
                    ContentQueries.BaseRecord record = ContentQueries.BaseRecord.findEntity(getActivity(), MessageManager.getMessagesUri(groupNumber), messageId, getUserId2());
                    if (record != null) {
                        showRecordInfo(record);
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    private void showRecordInfo(ContentQueries.BaseRecord record) {
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(record.getTitle()));
        // This text is both what startRecording evaluates and what highlightKeywords marks.
        contentView.setText(StringUtils.nullToEmpty(record.getContent()));
    }

    @Override
    public void onAudioClick(MessageAudiosView messageAudiosView, View view, View view2, Object object) {
        Audio audio = (Audio) object;
        // A null item just stops any playback.
        if (audio == null) {
            stopAudio();
            return;
        }

        String uri = audio.getLocalUri();
        // A new item with an existing file starts playing and its bubble is animated; view2 must
        // be an AudioBubbleView.
        if (!StringUtils.isEmpty(uri) && !uri.equals(playingUri)) {
            boolean fe = FileUtil.fileExists(uri);
            if (fe) {
                if (audioPlayer == null) {
                    audioPlayer = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
                }

                audioPlayer.play(uri, null, null, null);
                playingUri = uri;
                playingView = (AudioBubbleView) view2;
                playingView.start();
                return;
            }
        }
        // Reached for an empty URI, the item already playing, or a missing file, so tapping the
        // playing item stops it.
        stopAudio();
    }

    @Override
    public void onDelete(MessageAudiosView messageAudiosView, View view, Object object) {
        if (object != null) {
            Audio audio = (Audio) object;
            // Playback of the deleted item is stopped before it leaves the list.
            if (playingUri != null && playingUri.equals(audio.getLocalUri())) {
                stopAudio();
            }
            ArrayList<Audio> audios = this.audios;
            if (audios != null) {
                audios.remove(audio);
            }
            audiosView.recycleView(view);
        }
    }

    /**
     * Gives MessageAudiosView each Audio's duration, which onResult stores in milliseconds.
     */
    private class DurationValueGetter implements MessageAudiosView.AudioValueGetter<Audio> {
        @Override
        public long getDuration2(Audio object) {
            return object.getDuration();
        }
    }

    /**
     * Colors red each word the evaluator flagged, searching the lowercased content text while
     * spans go on a builder of the original text.
     */
    private void highlightKeywords(BaseResult result) {
        if (result != null) {
            List<SentenceScore> list = result.getSentences();
            if (list != null && !list.isEmpty()) {
                String contentText = contentView.getText().toString();
                if (!StringUtils.isEmpty(contentText)) {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(contentText);
                    contentText = contentText.toLowerCase();
                    int max = -1, no = 0;
                    Map<String, Integer> highLightedMaps = new HashMap<String, Integer>();
                    for (SentenceScore score : list) {
                        List<SentenceScore2> s2 = score.getWords();
                        if (s2 == null || s2.isEmpty()) {
                            continue;
                        }
                        for (SentenceScore2 score2 : s2) {
                            // A word is flagged when its status is not 0 or its score is below
                            // 3.0.
                            if (score2.getStatus() != 0 || score2.getScore() < 3.0F) {
                                String keyword = score2.getWord();
                                if (!StringUtils.isEmpty(keyword)) {
                                    if (!highLightedMaps.containsKey(keyword)) {
                                        highLightedMaps.put(keyword, 0);
                                    }
                                    // Each keyword's next search starts at the end stored for its
                                    // last match, so repeated words mark successive occurrences.
                                    max = contentText.indexOf(keyword, highLightedMaps.get(keyword).intValue());
                                    if (max >= 0) {
                                        no = max + keyword.length();
                                        // Keeps the span end inside the text: in a 10-character
                                        // text, a 3-letter word at 7 gives no = 10, clamped to 9,
                                        // so the span ends at 10.
                                        if (no >= contentText.length()) {
                                            no = contentText.length() - 1;
                                        }
                                        highLightedMaps.put(keyword, no);
                                        stringBuilder.setSpan(
                                                new ForegroundColorSpan(Color.RED),
                                                max, no + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            }
                        }
                    }

                    contentView.setText(stringBuilder);
                }
            }
        }
    }

    private void sendMessage() {
        // With no recording kept there is nothing to send.
        if (audios == null || audios.isEmpty() || audios == null || audios.isEmpty()) {
            return;
        }

        ArrayList<Media> medias = new ArrayList<>();
        Message message = new Message();
        // Entries whose file no longer exists are skipped, so the media list can be empty.
        for (Audio audio : audios) {
            String audioPath = audio.getLocalUri();
            if (!StringUtils.isEmpty(audioPath)) {
                File file = new File(audioPath);
                if (file.exists()) {
                    Media media = new Media();
                    media.setType("audio");
                    media.setLocalPath(file.getPath());
                    media.setName(file.getName());
                    media.setDuration(String.valueOf(audio.getDuration()));
                    medias.add(media);
                }
            }
        }
        message.setMedias(medias);
        message.setType("1076");
        // Links the new message to the one being answered; a non-numeric messageId throws here.
        message.setParentId(Long.parseLong(messageId));
        Utility.fillMessageSender(message);
        message.setGroupNumber(groupNumber);
        Utility.fillMessageSender(message);
        Utility.fillMessageMember(getActivity(), message,
                groupNumber, getUserId2());

        this.message = message;
        // The score travels inside the message as JSON; without an evaluation no JSON is set.
        if (evaluateResult != null) {
            this.message.setMsgJson(evaluateResult.toJson());
        }

        showProgress(R.string.submitting_data, false);
        uploadMessage();
    }

    private void uploadMessage() {
        // The uploader gets this fragment as its UploadCallback, so onProgress, onUploadComplete
        // and onUploadFailed report the outcome; the instance is not kept.
        new MediaUploader2(getActivity(), message, sendCount, this);
    }

    private void startRecording() {
        if (mEvaluator != null) {
            // The start time is taken before evaluation begins so the measured duration covers the
            // whole take.
            startTime = System.currentTimeMillis();
            isRecording = true;
            String evaluateText = contentView.getText().toString();
            SpeechManager.getInstance().startEvaluating(evaluateText, evaluatorListener);

            showLongToastRes(R.string.action_start_voice_tip);
            recordTextView.setText(R.string.action_end_voice_tip);
        }
    }

    private void stopRecording() {
        // Stamps the end time that onResult uses for the duration; the result itself arrives later
        // through evaluatorListener.
        endTime = System.currentTimeMillis();
        recordTextView.setText(R.string.action_start_voice_btn);
        SpeechManager.getInstance().stopEvaluating();
        isRecording = false;
    }


}

/*
 * Screen for recording spoken recitations of a question, listing the takes, playing them back and
 * returning them to the caller. The question HTML and any earlier list of audio come in through
 * arguments, and each finished recording is appended to audioList and bound again into the audio
 * list view. One shared player plays at most one take at a time, tracked by playingUri and
 * playingBubble, which stopPlayback clears together. Pressing OK hands audioList back as the
 * "audio_list" result, while going back with recordings present asks for confirmation first.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.RecordImageButton;
import cn.soldalix.groups.ui.view.SwipeTouchListener;
import cn.soldalix.groups.utils.AudioRecorder;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FileUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;

@FragmentName(value = "TakeReciteMessageFragment")
public class TakeReciteMessageFragment extends BaseResponseFragment implements DialogInterface.OnDismissListener, DialogInterface.OnClickListener, View.OnClickListener, AudioBubbleView.AudioPlayCtrl.PlayCallback, DetectKeyboardFooterPanel.OnInflateListener, DetectKeyboardFooterPanel.OnShowListener, MessageAudiosView.OnAudioClickListener, MessageAudiosView.OnAudioDeleteListener, SwipeTouchListener.SwipeListener, BackPressHandler, AudioRecorder.RecordFinishListener {

    private ScrollView scrollView;
    private MGWebView webView;
    private TextView sectionTitle;
    private MessageAudiosView audiosView;
    private DetectKeyboardFooterPanel footerPanel;
    private CustomDialog loadingDialog11;

    private String praxisTitle;
    private String questionTitle;
    private ArrayList<Audio> audioList;

    private View recordPanel;

    /**
     * Created once per fragment and kept when the view is recreated; released between takes and
     * destroyed in onDestroy.
     */
    private AudioBubbleView.AudioPlayCtrl bubblePlayer;
    /**
     * Releases the player and resets the animating bubble, leaving no take marked as playing;
     * called before each new play, on completion, on a matching error, on press and when the
     * playing take is deleted.
     */
    protected synchronized void stopPlayback() {
        if (bubblePlayer != null) {
            bubblePlayer.release();
        }
        playingUri = null;
        if (playingBubble != null) {
            playingBubble.reset();
        }
        playingBubble = null;
    }
    private String playingUri;
    private AudioBubbleView playingBubble;

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl ctrl, String msgUri) {
        stopPlayback();
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayCtrl ctrl, String msgUri) {
        // Errors for a URI other than the current one are ignored, so a late error from a previous
        // take does not stop the new one.
        if(StringUtils.nullSafeEquals(msgUri, playingUri)) {
            stopPlayback();
        }
    }

    @Override
    public void onSendSuccess(AudioBubbleView.AudioPlayCtrl ctrl, String msgId, String msgJson) {

    }

    @Override
    public void onSendSuccessWithText(AudioBubbleView.AudioPlayCtrl ctrl, String msgId, String msgJson, String text) {

    }

    private  boolean hasRecordings(){
        if(audioList != null && !audioList.isEmpty()){
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.take_recite_message, container, false);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.submit_rectite_message_answer);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(praxisTitle));
        UIAction.setLeftImageButton(view,R.drawable.ic_back,this);
        UIAction.setRightImageButton(view,R.drawable.ic_ok,this);
        scrollView = (ScrollView)view.findViewById(R.id.scroll_view);
        webView = (MGWebView)view.findViewById(R.id.webview);
        sectionTitle = (TextView) view.findViewById(R.id.section_title);
        sectionTitle.setText(R.string.home_work_answer_title);
        Utility.loadHtmlWithStyle(webView,questionTitle, Constants.PRAXIS_CLASS_PATH);

        // Guarded so a recreated view keeps the existing player.
        if (bubblePlayer == null) {
            bubblePlayer = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);

        }

        audiosView = (MessageAudiosView)view.findViewById(R.id.audios);
        audiosView.setValueGetter(new AudioDurationGetter());
        audiosView.setDeleteListener(this);
        audiosView.setClickListener(this);

        footerPanel = (DetectKeyboardFooterPanel)view.findViewById(R.id.panels);
        footerPanel.setOnInflateListener(this);
        footerPanel.hideAll();
        // Shows the first footer child, whose inflation is reported to onChildInflated.
        footerPanel.requestShowChild(0);
        // Binds takes passed in through arguments or kept from an earlier view.
        if(audioList != null  && !audioList.isEmpty()){
            audiosView.bindItems(audioList, true, false);
        }

    }

    @Override
    public void onChildShown(DetectKeyboardFooterPanel panel, View child, int index) {

    }

    @Override
    public void onChildInflated(DetectKeyboardFooterPanel p, View child, int lid, int id) {
        if (id == R.id.record_panel_stub) {
            recordPanel = child;
            RecordImageButton btn = ((RecordImageButton) child.findViewById(R.id.record_btn));
            btn.setFragment(this);
            btn.setSimpleRecordCallback(this);
            btn.setViewCallback(this);
            // Caps a single take at 600 seconds, ten minutes.
            btn.setMaxSeconds(600);
            btn.setStartText(getString(R.string.action_start_recite));
            btn.setTipText(getString(R.string.action_end_tip_text));
            btn.setEndText(getString(R.string.action_end_recite));
        }
    }
    @Override
    public void onAudioClick(MessageAudiosView view, View itemView, View viewUnder, Object object) {
        Audio audio = (Audio) object;
        if (audio == null) {
            stopPlayback();
            return;
        }
        String nPlayUri = audio.getLocalUri();
        // Tapping the take that is already playing, or one whose file is missing, falls to the
        // else branch and only stops playback, so a second tap acts as stop.
        if (!StringUtils.isEmpty(nPlayUri) &&
                !nPlayUri.equals(playingUri) &&
                FileUtil.fileExists(nPlayUri)) {
            if (bubblePlayer == null) {
                bubblePlayer = new AudioBubbleView.AudioPlayCtrl(getActivity(), this);
            }
            // Stops the previous take first; stopPlayback also clears playingUri and
            // playingBubble, which are set again right after play.
            stopPlayback();
            bubblePlayer.play(nPlayUri, null, null, null);
            playingUri = nPlayUri;
            // The view under the tapped item is cast to the bubble, which animates until
            // stopPlayback resets it.
            playingBubble = (AudioBubbleView) viewUnder;
            playingBubble.start();
        } else {
            stopPlayback();
        }

    }

    @Override
    public void onDelete(MessageAudiosView view, View itemView, Object audio) {
        if (audio != null) {
            Audio audio1 = (Audio) audio;
            // Stops playback before removal so the player is not left on a take that is gone.
            if (playingUri != null && playingUri.equals(audio1.getLocalUri())) {
                stopPlayback();
            }
            if (audioList != null) {
                // Removal goes by the list's equality check on Audio, and then the item view is
                // recycled.
                audioList.remove(audio1);
            }
            audiosView.recycleView(itemView);
        }
    }

    @Override
    public void onTap(SwipeTouchListener view, long time) {

    }

    @Override
    public void onRelease(SwipeTouchListener view) {

    }

    @Override
    public void onSwipeUpStart(SwipeTouchListener view) {

    }

    @Override
    public void onSwipeUpCancel(SwipeTouchListener view) {

    }

    /** "Yes" in the leave-without-saving dialog closes the screen. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        closeSelf();
    }

    @Override
    public boolean handleBack() {
        // Returning true consumes the back press and leaves closing to the confirm dialog; with no
        // takes the default back handling runs.
        if(hasRecordings()){
            loadingDialog11 = UIAction.createConfirmDialog(getActivity(), this);
            loadingDialog11.show();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                // Goes through the activity's back handling rather than closing directly.
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                // With no takes the OK button does nothing.
                if (null == audioList || audioList.isEmpty()) {
                    return;
                }
                Intent intent = new Intent();
                // The list goes back under the same "audio_list" key that onCreate reads.
                intent.putExtra("audio_list", audioList);
                setResultAndFinish(intent);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; "audio_list" is optional and leaves audioList null when
        // absent.
        Bundle bundle = getArguments();
        praxisTitle = bundle.getString("praxis_title");
        questionTitle = bundle.getString("question_title");
        if(bundle.containsKey("audio_list")){
            audioList = (ArrayList<Audio>) bundle.getSerializable("audio_list");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bubblePlayer != null) {
            bubblePlayer.destroy();
        }
    }

    @Override
    public void onRecordFinished(AudioRecorder ar, String path, long duration, boolean tooShort) {
        // A missing or zero-length file is rejected with a toast and not added; only file
        // existence and size decide acceptance here.
        File file = new File(path);
        if (!file.exists() || file.length() < 1) {
            showLongToastRes(R.string.chat_record_file_incorrect);
        } else {
            Audio audio = new Audio();
            audio.setLocalUri(path);
            audio.setDuration(duration);
            // The list is created on the first accepted take.
            if (audioList == null) {
                audioList = new ArrayList<>();
            }
            audioList.add(audio);
            audiosView.bindItems(audioList, true, false);
            // Posting defers the scroll until the newly bound list has been laid out, so scrolling
            // to the bottom reveals the new take.
            Handler handler  = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollView != null) {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }
            });
        }
    }

    @Override
    public boolean onPress(SwipeTouchListener listener) {
        // Any playing take stops when recording is pressed.
        stopPlayback();
        // Returns true in two cases: at exactly five takes, with a toast, and at eighteen or more,
        // hiding the soft keyboard from the record panel; otherwise returns false.
        if (audioList != null  && audioList.size() == 5) {
           showLongToastRes(R.string.rectite_message_over_load);
            return true;
        }
        if (audioList != null && audioList.size() >= 18) {
            KeyboardUtils.hideSoftInput((ViewGroup) recordPanel);
            return true;
        }
        return false;
    }
    /**
     * Gives the audio list view each take's length from its stored duration.
     */
    private class AudioDurationGetter implements MessageAudiosView.AudioValueGetter<Audio> {

        @Override
        public long getDuration2(Audio audio) {
            return audio.getDuration();
        }

    }
}

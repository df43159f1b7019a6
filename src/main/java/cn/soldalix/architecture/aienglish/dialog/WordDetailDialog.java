/*
 * A top-anchored dialog that shows one looked-up word with its phonetic label, its explanation and
 * a tap-to-play audio bubble. show() puts it into a loading state, and showWord later fills in the
 * word, or closes the dialog when the word is null. A tap on the bubble starts playback through
 * AudioPlayCtrl, whose callbacks either play a downloaded file or reset the bubble.
 */
package cn.soldalix.architecture.aienglish.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.WordListResp;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.KeyboardUtils;

public class WordDetailDialog extends Dialog implements View.OnClickListener, AudioBubbleView.AudioPlayCtrl.PlayCallback {

    private TextView wordText;
    private TextView wordLabel;
    private AudioBubbleView audioView;
    private AudioBubbleView.AudioPlayCtrl audioPlayCtrl;
    private TextView contentText;
    private WordListResp.WordItem word;
    private String sourceId;
    private View loadingView;
    private Group normalViews;

    public WordDetailDialog(@NonNull Context context) {
        super(context, R.style.transparent_dialog);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_word_detail);
        Window window = getWindow();
        // The dialog is full screen width and 40 percent of the screen height, and it is anchored
        // to the top.
        window.setLayout(KeyboardUtils.getScreenWidth(getContext()), (int) (KeyboardUtils.getScreenHeight(getContext()) * 0.4));
        window.setGravity(Gravity.TOP);
        wordText = findViewById(R.id.word_text);
        wordLabel = findViewById(R.id.word_label);
        audioView = findViewById(R.id.audio_view);
        audioPlayCtrl = new AudioBubbleView.AudioPlayCtrl(getContext(), this);
        loadingView = findViewById(R.id.loading_view);
        normalViews = findViewById(R.id.normal_views);
        audioView.init(false);
        audioView.setAudioPlayCtrl(audioPlayCtrl);
        audioView.setAnimationDrawable((AnimationDrawable) getContext().getResources().getDrawable(R.drawable.ic_ai_english_word_detail_audio));
        audioView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        audioView.reset();
        audioView.setOnClickListener(this);
        contentText = findViewById(R.id.word_content);
    }

    public void showWord(WordListResp.WordItem word, String sourceId) {
        this.word = word;
        this.sourceId = sourceId;
        if (this.word == null) {
            dismiss();
        } else {
            // Playback left over from an earlier word is released and the bubble reset before the
            // new word's text is shown.
            audioView.reset();
            audioPlayCtrl.release();
            wordText.setText(StringUtils.nullToEmpty(word.word));
            wordLabel.setText(StringUtils.nullToEmpty(word.soundmark));
            contentText.setText(StringUtils.nullToEmpty(word.explain));
            loadingView.setVisibility(View.GONE);
            normalViews.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayCompleted(AudioBubbleView.AudioPlayCtrl ctrl, String url) {
        audioView.reset();
    }

    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayCtrl ctrl, String url, String id) {
        audioView.reset();
    }

    @Override
    public void onDownloadSuccess(AudioBubbleView.AudioPlayCtrl ctrl, String url, String id, String extra) {
        // Once a download finishes, play is called again with the extra value the controller
        // reported in first position, plus the same id and url.
        audioPlayCtrl.play(extra, null, id, url);
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayCtrl ctrl, String url) {
        audioView.reset();
    }

    @Override
    public void onClick(View v) {
        if (word != null) {
            // Asks for the word's audio with the source id given to showWord and starts the bubble
            // animation at once; the callbacks reset it on completion or on any failure.
            audioPlayCtrl.play(null, word.getAudio(), sourceId, null);
            audioView.start();
        }
    }

    @Override
    public void show() {
        // Every show returns to the loading state and hides the word views until showWord runs, so
        // a reused dialog does not show the previous word first.
        super.show();
        audioView.reset();
        loadingView.setVisibility(View.VISIBLE);
        normalViews.setVisibility(View.GONE);
    }
}

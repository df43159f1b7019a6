/*
 * Implements a push-to-talk voice input panel. Pressing the start button shows a non-cancelable
 * recognizing dialog, gets a recognizer from SpeechManager and starts listening. Each result is
 * written into the EditText given through setEditText. Releasing or cancelling the press dismisses
 * the dialog and stops listening. The close button hides the panel and deselects the external
 * control image, and detaching the panel releases the recognizer.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.LoadingDialog;
import cn.soldalix.groups.utils.SpeechManager;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

/**
 * 语音输入
 */
public class VoiceInputLayout extends ConstraintLayout implements View.OnClickListener {

    /**
     * External toggle image, deselected when the panel closes.
     */
    private ImageView controlView;
    private LoadingDialog loadingDialog;

    public VoiceInputLayout(Context context) {
        super(context);
    }

    public VoiceInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        // The close button is the only view registered with this listener.
        setVisibility(GONE);
        if (controlView != null) {
            controlView.setSelected(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the recognizer whenever the panel leaves the window.
        SpeechManager.getInstance().releaseRecognizer();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage(R.string.recognizing);
        // Not cancelable, so only lifting or cancelling the press dismisses it.
        loadingDialog.setCancelable(false);
        Button startVoiceView = (Button) findViewById(R.id.start_voice_change_text);
        startVoiceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        loadingDialog.dismiss();
                        SpeechManager.getInstance().stopListening();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Guards against showing the dialog twice.
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        // Asks for the recognizer on every press; the init callback does nothing.
                        SpeechManager.getInstance().getRecognizer(getContext(), new InitListener() {
                            @Override
                            public void onInit(int i) {

                            }
                        });
                        SpeechManager.getInstance().startListening(new SpeechManager.EmptyRecognizerListener() {
                            @Override
                            public void onError(SpeechError speechError) {
                                super.onError(speechError);
                            }

                            @Override
                            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                                super.onResult(recognizerResult, isLast);
                                // The returned text replaces the whole field, and the cursor moves
                                // to its end.
                                String text = SpeechManager.getInstance().appendResult(recognizerResult);
                                if (textInput != null) {
                                    textInput.setText(text);
                                    textInput.setSelection(text.length());
                                }
                            }
                        });
                        break;
                }
                // Returning false lets the Button run its own touch handling too.
                return false;
            }
        });
        Button closeView = (Button) findViewById(R.id.btn_close);
        closeView.setOnClickListener(this);
    }

    /**
     * Until this is set, recognition results are not shown anywhere.
     */
    private EditText textInput;

    public void setEditText(EditText editText) {
        textInput = editText;
    }

    public void setControllView(ImageView iv_voice_input) {
        controlView = iv_voice_input;
    }
}

/*
 * Input footer for a chat screen: a text field with face, audio, more and send buttons sits above
 * a DetectKeyboardFooterPanel, which inflates its face, media and voice-input children lazily from
 * stubs. showEmojiPanel must run first, because it inflates the inner layout and looks up the
 * child views that most other methods use without null checks. onClick routes taps: it hides the
 * soft keyboard through hidePanels and asks panelsView to show child 0 (faces) or 1 (media), while
 * showPanelAndFocus does the same for child 2. Text changes, focus changes and record mode switch
 * between the send button and the more button so that one of the two is shown. When moveByMargin
 * is set, the footer is placed by rewriting its top margin from the stored keyboard height.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.AudioRecorder;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.MediaInputView;
import cn.soldalix.groups.utils.PermissionHelper;

import java.util.List;

public class ImFooterPanel extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener,
        DetectKeyboardFooterPanel.OnInflateListener, DetectKeyboardFooterPanel.OnShowListener,
        ViewStateListener, MediaInputView {

    /**
     * Set in showEmojiPanel; hidePanels and showRecordPanel skip their keyboard calls while it is
     * still null.
     */
    private InputMethodManager imm;
    private View topDivider;
    /**
     * Guards showKeyboard so this panel is added as the text watcher only once; a second add would
     * run afterTextChanged twice per edit.
     */
    private boolean textWatcherAdded;
    private FaceEditText editText;
    private ImageButton faceButton;
    private ImageButton audioButton;
    private ImageButton moreButton;
    private Button okButton;
    private LongPressRecordButton recordButton;
    private DetectKeyboardFooterPanel panelsView;
    private VoiceInputLayout voiceInputLayout;

    /**
     * When false, setMargin does nothing and onPageChanged skips setPanelMargin, so the footer
     * keeps whatever position its layout gives it.
     */
    private boolean moveByMargin;

    private int panelTopMargin;
    /**
     * Read once in showEmojiPanel from KeyboardUtils; both margin methods compute the top offset
     * from it.
     */
    private int keyboardHeight;
    private FacePanel facePanel;
    private MediaPanel mediaPanel;
    private BaseResponseFragment fragment;
    /**
     * Told from onChildShown whenever the media panel child is shown; may stay null, in which case
     * nothing is notified.
     */
    private MediaPanelCallback mediaPanelCallback;

    public ImFooterPanel(Context context) {
        super(context);
    }

    public ImFooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //使用margin改变底部面板位置
    private void setMargin(int topMargin) {
        if (moveByMargin) {
            // Reuses the current layout params, so the parent must supply MarginLayoutParams for
            // the cast to hold.
            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            params.setMargins(0, topMargin, 0, 0);
            setLayoutParams(params);
        }
    }

    private void setPanelMargin(final int hiddenKeyboardHeight) {
        //延时100毫秒后计算并设置顶部边距
        postDelayed(new Runnable() {
            @Override
            public void run() {
                panelTopMargin = keyboardHeight - hiddenKeyboardHeight - getViewHeight();
                MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                params.setMargins(0, panelTopMargin, 0, 0);
                setLayoutParams(params);
            }
        }, 100);
    }

    /**
     * Swaps the hold-to-record button against the text field and face button. Outside record mode,
     * send or more follows whether the field holds text, the same rule afterTextChanged uses. In
     * both directions the panel placeholder is removed.
     */
    private void setRecordVisible(boolean isRecord) {
        if (isRecord) {
            editText.setVisibility(GONE);
            faceButton.setVisibility(GONE);
            okButton.setVisibility(GONE);
            recordButton.setVisibility(VISIBLE);
            moreButton.setVisibility(VISIBLE);
        } else {
            recordButton.setVisibility(GONE);
            editText.setVisibility(VISIBLE);
            faceButton.setVisibility(VISIBLE);
            if (editText.getText().length() > 0) {
                okButton.setVisibility(VISIBLE);
                moreButton.setVisibility(GONE);
            } else {
                okButton.setVisibility(GONE);
                moreButton.setVisibility(VISIBLE);
            }
        }

        if (panelsView != null) {
            panelsView.removePlaceholder();
        }
    }

    @Override
    public void showEmojiPanel() {
        setClickable(true);
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflates the inner layout into this view, then wires the listeners and reads the
        // keyboard height; all child fields used elsewhere are assigned from here on.
        inflate(getContext(), R.layout.im_footer_panel_inner, this);

        faceButton = (ImageButton) findViewById(R.id.btn_face);
        faceButton.setOnClickListener(this);

        editText = (FaceEditText) findViewById(R.id.text);
        editText.setOnFocusChangeListener(this);

        okButton = (Button) findViewById(R.id.btn_ok);

        audioButton = (ImageButton) findViewById(R.id.btn_audio);
        audioButton.setOnClickListener(this);
        moreButton = (ImageButton) findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);

        recordButton = (LongPressRecordButton) findViewById(R.id.btn_record);

        topDivider = findViewById(R.id.top_divider);
        // Made focusable in touch mode so hideRecordPanel can move focus onto the divider before
        // clearing it from the text field.
        topDivider.setFocusableInTouchMode(true);

        panelsView = (DetectKeyboardFooterPanel) findViewById(R.id.panels);
        panelsView.setOnInflateListener(this);
        panelsView.setOnShowListener(this);
        keyboardHeight = KeyboardUtils.getKeyboardHeight(getContext());
        // With moveByMargin set, the footer starts one keyboard height below the top of its
        // parent.
        setMargin(keyboardHeight);
    }

    @Override
    public void onPageChanged(int page) {
        //move textTopMargin
        if (moveByMargin) {
            // The page value is passed on as hiddenKeyboardHeight and subtracted in the margin
            // sum.
            setPanelMargin(page);
        }

        panelsView.onPageChanged(page);
    }

    public void toggleRecordMode(int recordModel, List<String> recordTokenList) {
        // The record button's visibility decides the direction. Leaving record mode restores the
        // text row and asks for the soft keyboard. Entering it shifts the margin, hides the
        // keyboard and the panels, and clears focus. The two parameters are not read here.
        if (recordButton.getVisibility() == VISIBLE) {
            setRecordVisible(false);
            showRecordPanel();
            audioButton.setImageResource(R.drawable.ic_im_footer_panel_audio);
        } else {
            //move textTopMargin
            setMargin(keyboardHeight - getMeasuredHeight());
            // Called for its side effects only: it hides the soft keyboard and, unless the voice
            // input layout is visible, every panel child.
            isPanelVisible();
            hideRecordPanel();
            setRecordVisible(true);
            // In record mode the audio button shows the keyboard icon; the other branch and
            // onResumeInput restore the audio icon.
            audioButton.setImageResource(R.drawable.ic_im_footer_panel_keyboard);
        }
    }

    @Override
    public void onChildShown(DetectKeyboardFooterPanel panel, View shownView, int index) {
        // Fires each time the media panel child is shown, not only when it is first inflated, so
        // the callback may receive the same panel repeatedly.
        if (shownView != null && shownView.getId() == R.id.media_panel && mediaPanelCallback != null ) {
            mediaPanelCallback.onMediaPanelReady(this, (MediaPanel) shownView);
        }
    }

    @Override
    public void onChildInflated(DetectKeyboardFooterPanel panel, View inflatedView, int inflatedIndex, int zstubId) {
        // Keeps references to the children as panelsView inflates their stubs; each field stays
        // null until its stub inflates, which is why onClick checks facePanel and mediaPanel for
        // null. Face selections and deletes go straight into editText.
        if (zstubId == R.id.face_panel_stub) {
            facePanel = (FacePanel) inflatedView;
            facePanel.populateFaces();
            facePanel.setOnFaceSelectListener(editText);
            facePanel.setOnDeleteListener(editText);
        } else if (zstubId == R.id.media_panel_stub) {
            mediaPanel = (MediaPanel) inflatedView;
        } else if (zstubId == R.id.voice_input_layout) {
            voiceInputLayout = (VoiceInputLayout) inflatedView;
            voiceInputLayout.setEditText(editText);
        }
    }

    @Override
    public void onLayoutChanged(boolean layoutChanged, int l, int t, int r, int b) {
        panelsView.onLayoutChanged(layoutChanged, l, t, r, b);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs only after showKeyboard has added the watcher. Typing the first character swaps
        // more for send, and clearing the field swaps them back; the visibility checks skip views
        // that are already in the right state.
        if (s.length() > 0) {
            if (okButton.getVisibility() != VISIBLE) {
                moreButton.setVisibility(GONE);
                okButton.setVisibility(VISIBLE);
            }
        } else {
            if (moreButton.getVisibility() != VISIBLE) {
                okButton.setVisibility(GONE);
                moreButton.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void showMediaPanel() {
        // Starts the record button; no panel is opened here.
        recordButton.start();
    }

    @Override
    public boolean isSelectable(int index) {
        return panelsView.isSelectable(index);
    }

    @Override
    public void hideSoftKeyboard() {
        // Stops the record button's recording; the soft keyboard is not touched.
        recordButton.stopRecording();
    }

    @Override
    public boolean isPanelVisible() {
        // Stays false while the voice input layout is visible, and then nothing is hidden.
        // Otherwise the soft keyboard and all panel children are hidden, and the result is
        // whatever panelsView.hideAll reports.
        boolean consumedBackKey = false;

        if(voiceInputLayout!=null&&voiceInputLayout.getVisibility()==VISIBLE)
            return consumedBackKey;
        else{
            hidePanels();
            if (panelsView != null) {
                consumedBackKey = panelsView.hideAll();
            }
        }
        return consumedBackKey;
    }

    @Override
    public void hidePanels() {
        if (imm != null && editText != null) {
            // Hides only the soft keyboard; with HIDE_NOT_ALWAYS the platform keeps it open if it
            // was forced open.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void showRecordPanel() {
        if (editText != null) {
            // Focuses the field and asks for the soft keyboard with SHOW_IMPLICIT; with imm still
            // null only the focus changes.
            editText.requestFocus();
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public void hideRecordPanel() {
        // Focus is moved onto the divider first, and then the field's focus is cleared.
        topDivider.requestFocusFromTouch();
        editText.clearFocus();
    }

    @Override
    public FaceEditText getEditText() {
        return editText;
    }

    @Override
    public Button getOkBtn() {
        return okButton;
    }

    @Override
    public DetectKeyboardFooterPanel getPanelsView() {
        return panelsView;
    }

    public int getViewHeight() {
        // Both specs are UNSPECIFIED, so the result is the height the view wants with no parent
        // limit; it also overwrites the measured size until the next layout pass.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(w, h);
        return getMeasuredHeight();
    }

    @Override
    public void showKeyboard() {
        // Only adds the text watcher, once; no keyboard is shown here.
        if (!textWatcherAdded) {
            textWatcherAdded = true;
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void onSendClicked() {
        // Resets to the empty-field state, send hidden and more shown, without reading the text.
        okButton.setVisibility(GONE);
        moreButton.setVisibility(VISIBLE);
    }

    @Override
    public void onResumeInput() {
        // Hides every panel child, leaves record mode and restores the audio icon.
        if (panelsView != null) {
            panelsView.hideAll();
        }
        setRecordVisible(false);
        audioButton.setImageResource(R.drawable.ic_im_footer_panel_audio);
    }

    @Override
    public boolean isRecording() {
        // Reports record mode from the record button's visibility, and false before showEmojiPanel
        // has run.
        return recordButton != null && recordButton.getVisibility() == VISIBLE;
    }

    @Override
    public boolean isKeyboardShown() {
        // A shown-child index of 0 or more counts as shown; false while panelsView is null.
        return panelsView != null && panelsView.getShowViewIndex() >= 0;
    }

    public void showPanelAndFocus() {
        // Follows the face button's sequence for panel child 2: hide the keyboard, hide the other
        // children, show child 2, and keep focus on the field.
        hidePanels();
        panelsView.hideOthers(2);
        panelsView.requestShowChild(2);
        if (!editText.hasFocus()) {
            editText.requestFocus();
        }
    }

    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_audio:
                // The audio button only requests RECORD_AUDIO through the fragment given to
                // setFragment, with the helper set to finish on cancel; it does not switch record
                // mode here.
                PermissionHelper
                        .getInstance()
                        .setFinishOnCancel(true)
                        .requestPermissionsFromFragment(fragment, "android.permission.RECORD_AUDIO");
                break;
            case R.id.btn_face:
                // Opens the face panel only while it is absent or hidden, so a second tap while it
                // shows does nothing.
                if (facePanel == null || facePanel.getVisibility() != VISIBLE) {
                    hidePanels();
                    panelsView.hideOthers(0);
                    panelsView.requestShowChild(0);
                    if (!editText.hasFocus()) {
                        editText.requestFocus();
                    }
                }
                break;
            case R.id.btn_more:
                // While the media panel shows, more returns to typing by focusing the field and
                // asking for the keyboard. Otherwise it opens the media panel, restores the text
                // row over the record button and moves focus off the field.
                if (mediaPanel != null && mediaPanel.getVisibility() == VISIBLE) {
                    editText.requestFocus();
                    showRecordPanel();
                } else {
                    hidePanels();
                    panelsView.hideOthers(1);
                    panelsView.requestShowChild(1);
                    recordButton.setVisibility(GONE);
                    editText.setVisibility(VISIBLE);
                    faceButton.setVisibility(VISIBLE);
                    hideRecordPanel();
                }
                break;
            case R.id.text:
                // Tapping the text field closes any open panel child.
                panelsView.hideAll();
                break;
            case R.id.btn_close:
                // voiceInputLayout is assigned only after its stub inflates.
                voiceInputLayout.setVisibility(GONE);
                break;

        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Applies the send-or-more rule from setRecordVisible when the field gains focus; losing
        // focus changes nothing.
        if (v == editText && hasFocus) {
            if (editText.getText().length() > 0) {
                okButton.setVisibility(VISIBLE);
                moreButton.setVisibility(GONE);
            } else {
                okButton.setVisibility(GONE);
                moreButton.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public boolean isReady() {
        return panelsView.isReady();
    }

    @Override
    public void setVisibility(int visibility) {
        // Read before super changes it, so the placeholder is removed only on a change to VISIBLE
        // from another state, not on repeated VISIBLE calls.
        final int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        if (oldVisibility != VISIBLE) {
            if (visibility == VISIBLE) {
                if (panelsView != null) {
                    panelsView.removePlaceholder();
                }
            }
        }
    }

    @Override
    public void setDetectKeyboardRelativeLayout(DetectKeyboardRelativeLayout keyboardRelativeLayout) {
        panelsView.setDetectKeyboardRelativeLayout(keyboardRelativeLayout);
    }

    public void setFragment(BaseResponseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setMediaPanelCallback(MediaPanelCallback mediaPanelCallback) {
        this.mediaPanelCallback = mediaPanelCallback;
    }

    public void setMoveByMargin(boolean show) {
        // Only margin changes made after this call are affected; showEmojiPanel applies the first
        // one.
        moveByMargin = show;
    }

    @Override
    public void setRecordCallback(AudioRecorder.RecordFinishListener recordFinishListener) {
        // recordButton is looked up in showEmojiPanel, so this and setRecordViewCallback need that
        // call first.
        recordButton.setSimpleRecordCallback(recordFinishListener);
    }

    @Override
    public void setRecordViewCallback(SwipeTouchListener.SwipeListener recordViewCallback) {
        recordButton.setViewCallback(recordViewCallback);
    }
}

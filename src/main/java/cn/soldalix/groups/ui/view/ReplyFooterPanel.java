/*
 * Provides a reply input bar with a text box, an OK button and a face button that toggles between
 * the soft keyboard and an emoji panel held in a DetectKeyboardFooterPanel. Nothing is built until
 * init or showEmojiPanel inflates the inner layout; before that the view fields are null, and only
 * some methods check for it. The face button's state lives in facePanelPending and its icon, which
 * onClick and showRecordPanel keep in step. showRecordPanel switches back to the keyboard, while
 * showMediaPanel and the record and media callback setters are empty here.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.AudioRecorder;
import cn.soldalix.groups.utils.MediaInputView;

public class ReplyFooterPanel extends LinearLayout implements View.OnClickListener,
        DetectKeyboardFooterPanel.OnInflateListener, ViewStateListener, MediaInputView {

    private FaceEditText editText;
    /**
     * Hosts the stub panels; child index 0 is the one requested for faces in onClick.
     */
    private DetectKeyboardFooterPanel panels;
    private FacePanel facePanel;
    /**
     * Fetched in showEmojiPanel; the keyboard methods skip their work while it is null.
     */
    private InputMethodManager inputMethodManager;
    private ImageButton faceButton;
    private Button okButton;
    private Button complaintButton;

    /**
     * Pending state for {@link #facePanel}.
     */
    private boolean facePanelPending;

    /**
     * 表情点击后是否关闭面板
     */
    private boolean closePanel = false;

    /**
     * 是否自定义界面元素
     */
    private boolean customView = false;

    public ReplyFooterPanel(Context context) {
        super(context);
    }

    public ReplyFooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showEmojiPanel() {
        // Being clickable, the bar consumes taps on its own background instead of passing them to
        // views beneath.
        setClickable(true);
        inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // With this panel as root the inner layout is attached and the panel itself is returned,
        // so the lookups below search these new children.
        View customerRootView = inflate(getContext(), R.layout.reply_footer_panel_inner, this);
        faceButton = (ImageButton) findViewById(R.id.btn_primary);
        faceButton.setOnClickListener(this);
        editText = (FaceEditText) findViewById(R.id.text);
        editText.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.btn_ok);
        panels = (DetectKeyboardFooterPanel) findViewById(R.id.panels);
        panels.setOnInflateListener(this);
        // customView is read only here, so setCustomView must be called before init.
        if (customView) {
            faceButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
            // With the face button hidden, the text box gets a left margin in its place.
            layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.chat_bubble_left_margin_left);
            editText.setLayoutParams(layoutParams);
            complaintButton = (Button) customerRootView.findViewById(R.id.btn_complaint);
            complaintButton.setVisibility(View.VISIBLE);
            complaintButton.setText(getResources().getString(R.string.evalution_complaint));
            okButton.setText(getResources().getString(R.string.evalution_commend));
        }
    }

    @Override
    public void onPageChanged(int position) {
        panels.onPageChanged(position);
    }

    @Override
    public void onChildInflated(DetectKeyboardFooterPanel parent, View child, int id, int layoutResourceId) {
        // Only the face stub is wired up: its face picks and deletes go straight to editText.
        switch (layoutResourceId) {
            case R.id.face_panel_stub:
                facePanel = (FacePanel) child;
                facePanel.populateFaces();
                facePanel.setOnFaceSelectListener(editText);
                facePanel.setOnDeleteListener(editText);
                break;
        }
    }

    @Override
    public void onLayoutChanged(boolean changed, int l, int t, int r, int b) {
        panels.onLayoutChanged(changed, l, t, r, b);
    }

    @Override
    public void showMediaPanel() {
    }

    @Override
    public boolean isSelectable(int index) {
        return panels.isSelectable(index);
    }

    @Override
    public void hideSoftKeyboard() {
    }

    /**
     * Hides the soft keyboard and any shown stub panel; the result is true only if a stub panel
     * was shown and then hidden, so asking has side effects.
     */
    @Override
    public boolean isPanelVisible() {
        hidePanels();
        return hidePanelIfShown();
    }

    @Override
    public void hidePanels() {
        // Only the soft keyboard is hidden; shown stub panels stay.
        if (inputMethodManager != null && editText != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Switches back to text entry: face icon, no pending face panel, focus and keyboard on
     * editText.
     */
    @Override
    public void showRecordPanel() {
        if (faceButton != null) {
            faceButton.setImageResource(R.drawable.ic_im_footer_panel_face);
        }
        facePanelPending = false;
        if (editText != null) {
            // requestFocusFromTouch takes focus even while the device is in touch mode.
            editText.requestFocusFromTouch();
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(editText, 0);
            }
        }
    }

    @Override
    public void hideRecordPanel() {
    }

    public Button getButton() {
        return complaintButton;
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
        return panels;
    }

    @Override
    public void showKeyboard() {
    }

    @Override
    public void onSendClicked() {
    }

    @Override
    public void onResumeInput() {
        hidePanelIfShown();
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public boolean isKeyboardShown() {
        // True while panels reports a shown child index of 0 or more; the input method is not
        // consulted.
        return panels != null && panels.getShowViewIndex() >= 0;
    }

    /** Inflates and wires the panel's inner layout (see showEmojiPanel). */
    public void init() {
        showEmojiPanel();
    }

    /** Puts the focus in the text box and opens the soft keyboard for it. */
    public void showSoftInput() {
        if (inputMethodManager != null && editText != null) {
            editText.requestFocus();
            inputMethodManager.showSoftInput(editText, 0);
        }
    }

    /** Shows the panel row. */
    public void expand() {
        setVisibility(VISIBLE);
    }

    public boolean hidePanelIfShown() {
        // False before init, when panels is null.
        return panels != null && panels.hideAll();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btn_primary:
                // A visible or already requested face panel means this tap goes back to the
                // keyboard; otherwise it asks for the face panel.
                if ((facePanel != null && facePanel.getVisibility() == View.VISIBLE)
                        || facePanelPending) {
                    facePanelPending = false;
                    faceButton.setImageResource(R.drawable.ic_im_footer_panel_face);
                    showRecordPanel();
                    if (closePanel) {
                        // With closePanel set, the stub panels are also closed after returning to
                        // the keyboard.
                        hidePanelIfShown();
                    }
                } else {
                    // Pending is set before the panel appears, so a second tap before it shows
                    // still counts as open and returns to the keyboard.
                    facePanelPending = true;
                    faceButton.setImageResource(R.drawable.ic_im_footer_panel_keyboard);
                    hidePanels(); // first hid keyboard
                    panels.requestShowChild(0);
                }
                break;
            case R.id.text:
                // A tap in the text box means typing, so the face icon returns and any pending
                // request is dropped.
                facePanelPending = false;
                faceButton.setImageResource(R.drawable.ic_im_footer_panel_face);
                if (closePanel) {
                    hidePanelIfShown();
                }
                break;
        }
    }

    @Override
    public boolean isReady() {
        // As in onPageChanged, onLayoutChanged, isSelectable and setDetectKeyboardRelativeLayout,
        // panels is read without a null check, so init must have run first.
        return panels.isReady();
    }

    public void setClosePanel(boolean closePanel) {
        this.closePanel = closePanel;
    }

    public void setCustomView(boolean customView) {
        this.customView = customView;
    }

    @Override
    public void setDetectKeyboardRelativeLayout(DetectKeyboardRelativeLayout layout) {
        panels.setDetectKeyboardRelativeLayout(layout);
    }

    @Override
    public void setMediaPanelCallback(MediaPanelCallback callback) {
    }

    @Override
    public void setRecordCallback(AudioRecorder.RecordFinishListener listener) {
    }

    @Override
    public void setRecordViewCallback(SwipeTouchListener.SwipeListener listener) {
    }

    @Override
    public void setVisibility(int visibility) {
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        // The placeholder is removed only on a change into VISIBLE, and only once panels exists;
        // repeated VISIBLE calls do nothing more.
        if (oldVisibility != View.VISIBLE && visibility == View.VISIBLE && panels != null) {
            panels.removePlaceholder();
        }
    }
}

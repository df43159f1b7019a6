/*
 * Extends ReplyFooterPanel with lazily inflated panels under the bar at fixed positions: the face
 * panel at child 0 and the media panel at child 1, plus a more button next to the send button.
 * setupMediaPanel calls setupFacePanel, which calls init, so the stubs always go in index order.
 * The three keyboard methods record keyboardShowing and forward to the inherited handlers only
 * when the panels view exists. onChildInflated hands the inflated media panel to the callback.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.ReplyFooterPanel;

/**
 * The reply footer of the message detail screens: the reply bar ({@link ReplyFooterPanel}: text
 * field, face button, send button) with its panels below, which take turns with the soft
 * keyboard. The screen forwards the keyboard events of its DetectKeyboardRelativeLayout here, and
 * hears through {@link MediaPanelCallback} when the media panel has been created.
 */
public class FooterPanel extends ReplyFooterPanel {

    /** Told once the media panel below the bar has been inflated, so the screen can fill it. */
    public interface MediaPanelCallback {
        void onMediaPanelCreated(FooterPanel footerPanel, MediaPanel panel);
    }

    /**
     * Null until set; only the media panel's inflation is reported through it.
     */
    private MediaPanelCallback mediaPanelCallback;
    /**
     * Created once by setupMediaPanel; the null check keeps a second call from adding a second
     * button.
     */
    private ImageButton moreButton;
    /**
     * Only holds what the screen last reported through the keyboard methods; nothing here measures
     * the keyboard.
     */
    private boolean keyboardShowing;

    public FooterPanel(Context context) {
        super(context);
    }

    public FooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Inflates the bar and wires its views; later calls do nothing. */
    public void init() {
        // showEmojiPanel is only called while the text field is still missing, so repeated init
        // calls do nothing once the bar exists.
        if (getEditText() == null) {
            showEmojiPanel();
        }
    }

    /** Adds a panel below the bar as a stub, inflated the first time the panel is shown. */
    private void addPanelStub(int index, int stubId, int layoutId) {
        DetectKeyboardFooterPanel panels = getPanelsView();
        // Skips when there is no panels view, when the stub is already there (so repeated setup
        // adds nothing), or when index lies past the children, since addView would throw. Example:
        // the media stub at index 1 needs the face stub added first.
        if (panels == null || panels.findViewById(stubId) != null || panels.getChildCount() < index) {
            return;
        }
        ViewStub stub = new ViewStub(getContext(), layoutId);
        stub.setId(stubId);
        // The inflated view keeps the stub's id, so findViewById(stubId) still finds it after
        // inflation and the duplicate check keeps working.
        stub.setInflatedId(stubId);
        panels.addView(stub, index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The face panel (child 0 of the panels, shown by the face button) is filled when first shown. */
    public void setupFacePanel() {
        init();
        addPanelStub(0, R.id.face_panel_stub, R.layout.footer_face_panel);
    }

    /**
     * The media panel (child 1 of the panels) and a more button in the bar that opens it; the
     * callback hears when the panel has been created.
     */
    public void setupMediaPanel() {
        setupFacePanel();
        addPanelStub(1, R.id.media_panel_stub, R.layout.footer_media_panel);
        // The button needs the send button to sit inside a ViewGroup; it is appended last to that
        // parent.
        if (moreButton == null && getOkBtn() != null && getOkBtn().getParent() instanceof ViewGroup) {
            moreButton = new ImageButton(getContext());
            moreButton.setImageResource(R.drawable.ic_more);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMediaPanel();
                }
            });
            ((ViewGroup) getOkBtn().getParent()).addView(moreButton);
        }
    }

    /** Puts the keyboard away and shows the media panel in its place. */
    @Override
    public void showMediaPanel() {
        DetectKeyboardFooterPanel panels = getPanelsView();
        // Fewer than two children means setupMediaPanel has not added the media stub, so nothing
        // is shown.
        if (panels == null || panels.getChildCount() < 2) {
            return;
        }
        // The keyboard is hidden first, then every other panel, and only then is child 1 asked to
        // show.
        hidePanels();
        panels.hideOthers(1);
        panels.requestShowChild(1);
    }

    public void setMediaPanelCallback(MediaPanelCallback callback) {
        this.mediaPanelCallback = callback;
    }

    @Override
    public void onChildInflated(DetectKeyboardFooterPanel parent, View child, int index, int viewStubId) {
        // The base class handles the inflation first; the callback then gets the finished panel.
        super.onChildInflated(parent, child, index, viewStubId);
        // A stub inflates once, so the callback fires at most once per panel; a callback set after
        // that moment never hears of it.
        if (viewStubId == R.id.media_panel_stub && child instanceof MediaPanel && mediaPanelCallback != null) {
            mediaPanelCallback.onMediaPanelCreated(this, (MediaPanel) child);
        }
    }

    /** Shows the send button only while there is text to send. */
    public void refreshOkButton() {
        FaceEditText editText = getEditText();
        if (editText == null || getOkBtn() == null) {
            return;
        }
        // Text is trimmed, so whitespace alone such as "  " leaves the button disabled.
        getOkBtn().setEnabled(editText.getText().toString().trim().length() > 0);
    }

    /** Leaves any recording: the bar goes back to text input with no panel open. */
    public void stopRecording() {
        onResumeInput();
    }

    /** Closes any open panel and puts the face button back, ready for typing. */
    public void resetPanels() {
        hidePanelIfShown();
        // Any open panel is hidden before the inherited onResumeInput runs.
        onResumeInput();
    }

    /** Moves the focus to the text field and opens the soft keyboard. */
    public void requestInputFocus() {
        showRecordPanel();
    }

    /** Hides the soft keyboard and leaves the panels as they are. */
    public void hideInput() {
        hidePanels();
    }

    /** The screen is paused: no recording goes on and the keyboard is put away. */
    public void pause() {
        // Recording is stopped through stopRecording before hidePanels runs.
        stopRecording();
        hidePanels();
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    /** Whether one of the panels below the bar is shown. */
    public boolean isPanelShowing() {
        DetectKeyboardFooterPanel panels = getPanelsView();
        // A negative show index means no panel is showing.
        return panels != null && panels.getShowViewIndex() >= 0;
    }

    /** The keyboard was shown with this height: the panels make room for it. */
    public void onKeyboardHeightChanged(int height) {
        // The flag is set even without a panels view, so isKeyboardShowing follows the event
        // either way.
        keyboardShowing = true;
        if (getPanelsView() != null) {
            onPageChanged(height);
        }
    }

    /**
     * The keyboard was hidden (its last height given): a panel waiting to be shown takes its
     * place. Returns whether the event was taken.
     */
    public boolean onKeyboardChanged(int height) {
        keyboardShowing = false;
        // Returns false when there is no panels view; otherwise the inherited isSelectable
        // decides, given the last keyboard height.
        return getPanelsView() != null && isSelectable(height);
    }

    /** The screen's keyboard layout was laid out again, with the keyboard shown or not. */
    public void onKeyboardStateChanged(boolean shown, int left, int top, int right, int bottom) {
        keyboardShowing = shown;
        if (getPanelsView() != null) {
            onLayoutChanged(shown, left, top, right, bottom);
        }
    }
}

package cn.soldalix.groups.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;

import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * A publish screen that can take a whole message in (a template or a draft): its media are
 * attached to the messages the screen builds from then on ({@link #attachMedia}), its fields are
 * shown through {@link #onMessageBuilt(Message)}, and an upload of the pending message's media
 * resumes from {@link #pendingIndex}.
 */
public abstract class BasePublishMessageFragment extends BasePublishFragment {

    protected String schoolId;

    /** The first media of the pending message still to upload. */
    protected int pendingIndex;

    private List<Media> attachedMedias;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            schoolId = args.getString("school_id");
        }
    }

    /**
     * The media go with the message and with every message built later; emptying the list
     * detaches them.
     */
    protected void attachMedia(List<Media> medias, Message message) {
        attachedMedias = medias;
        pendingIndex = 0;
        if (message != null) {
            message.setMedias(medias);
        }
    }

    @Override
    protected Message buildMessage(boolean validate) {
        Message message = super.buildMessage(validate);
        if (message != null && Utility.isNotEmpty(attachedMedias)) {
            message.setMedias(attachedMedias);
        }
        return message;
    }

    @Override
    protected void restoreMessage(Message message) {
        super.restoreMessage(message);
        if (message != null) {
            onMessageBuilt(message);
        }
    }

    /** Shows the screen's own fields of a message taken in. */
    protected void onMessageBuilt(Message message) {
    }

    // ---- the screen's layout, title and hint (the first of the given resources that is set) ----

    @Override
    protected int getLayoutRes() {
        int[] layouts = {getPublishLayoutRes(), getContentLayoutRes(), getLayoutId(), getLayoutResId()};
        for (int layout : layouts) {
            if (layout != 0) {
                return layout;
            }
        }
        return super.getLayoutRes();
    }

    protected int getPublishLayoutRes() {
        return 0;
    }

    protected int getContentLayoutRes() {
        return 0;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected int getTitleRes() {
        int title = getTitleResId();
        return title != 0 ? title : super.getTitleRes();
    }

    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected int getHintRes() {
        int hint = getContentHint();
        if (hint == 0) {
            hint = getContentHintResId();
        }
        return hint != 0 ? hint : super.getHintRes();
    }

    protected int getContentHint() {
        return 0;
    }

    protected int getContentHintResId() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initContentView(view);
        initCustomViews(view);
    }

    /** Finds the screen's own views. */
    protected void initContentView(View view) {
    }

    protected void initCustomViews(View view) {
    }

    /**
     * Puts the message text box into the screen's content layout at the position, under the
     * screen's own fields above it.
     */
    protected void initContentLayout(LinearLayout content, int position) {
        EditText editor = getContentEditText();
        if (content == null || editor == null || editor.getParent() == content) {
            return;
        }
        if (editor.getParent() instanceof ViewGroup) {
            ((ViewGroup) editor.getParent()).removeView(editor);
        }
        content.addView(editor, Math.min(position, content.getChildCount()));
    }

    // ---- toolbar, keyboard and field checks ----

    protected void hideViews() {
        hideToolbarViews();
    }

    protected void hideSoftKeyboard() {
        hideKeyboard();
    }

    protected boolean validateField(Object value, int type, int nameRes) {
        return validateInput(value, type, nameRes);
    }

    /** Asks the user to select the named field. */
    protected void promptSelect(int nameRes) {
        showShortToast(getFormattedString(R.string.please_select_fmt_toast, nameRes));
    }

    /** The current user, whom member pickers leave out. */
    protected String getIdentify() {
        return getUserId2();
    }

    /** Puts the sender on a message built outside buildMessage. */
    protected void applyMessageDefaults(Message message) {
        fillSignature(message);
    }

    protected void completeMessage(Message message) {
        fillSignature(message);
    }

    protected void fillMessage(Message message) {
        fillSignature(message);
    }

    protected void showMedias(List<Media> medias) {
        attachMedia(medias, pendingMessage);
    }

    /** Sends the pending message with its media. */
    protected void uploadMedias() {
        uploadAndSend();
    }
}

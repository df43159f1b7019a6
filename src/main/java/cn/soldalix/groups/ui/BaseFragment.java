/*
 * Lets one publish form either publish a message or save it as a template, choosing by
 * publishState, which onCreate reads from the fragment arguments. When publishState is 0 and the
 * group type is not "5", onViewCreated shows a save-template button and inserts a select-template
 * bar under the title bar. Tapping the bar opens SelectTemplateFragment with request 209, and the
 * chosen template comes back as JSON that applyTemplate loads into the editor and media. Saving
 * goes through submit, which builds the message, uploads any media with MediaUploader2 and then
 * calls saveTemplate; handleResponse receives the reply under request 1080. submitRequest is
 * created once and reused, so a later save carries the id that an earlier reply returned.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageItem;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.MediaUploader2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

public abstract class BaseFragment extends BasePublishMessageFragment {

    /**
     * 0 means publish normally and show the template controls; any other value, such as the 1 that
     * SelectTemplateFragment passes when it opens a form for a new template, makes submitMessage
     * save a template instead.
     */
    public int publishState;
    /**
     * Argument key read in onCreate; public so other screens can put the state in the intent they
     * start.
     */
    public static String PUBLISH_STATE_KEY = "publish_state";

    /**
     * The bottom tool row and the panel under it (R.id.bottom_action_view, R.id.bottom_panel_view),
     * found by initBottomViews; null when the layout has none.
     */
    protected View bottomActionView;
    protected View bottomPanelView;

    /** Finds the bottom tool row and its panel; the screens that use them show them. */
    protected void initBottomViews() {
        bottomActionView = findContentView(R.id.bottom_action_view);
        bottomPanelView = findContentView(R.id.bottom_panel_view);
    }

    /**
     * The list of a screen that shows one (R.id.recycler_view), found by setupRecyclerView and
     * laid out top to bottom.
     */
    protected android.support.v7.widget.RecyclerView recyclerView;

    /** Whether the screen is one list (list_recyleview) instead of the publish form. */
    protected boolean useRecyclerView() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        // Subclasses that return true from useRecyclerView get the list layout; all others keep
        // the parent's form layout.
        return useRecyclerView() ? R.layout.list_recyleview : super.getLayoutRes();
    }

    protected void setupRecyclerView() {
        // Requires the layout to contain R.id.recycler_view, because the next line sets the layout
        // manager on the found view without a null check.
        recyclerView = findContentView(R.id.recycler_view);
        recyclerView.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(getActivity()));
    }

    public android.support.v7.widget.RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected void setTitle(int resId) {
        UIAction.setFragmentTitleRes(this, resId);
    }

    protected void showMessage(CharSequence text) {
        showShortToast(text);
    }

    /** The title and, below it, the subtitle. */
    protected void setTitles(String title, String subtitle) {
        UIAction.setFragmentTitle(this, title);
        UIAction.setSubTitleText(this, subtitle);
    }

    protected int getScrollViewId() {
        return R.id.scroll_view;
    }

    @Override
    protected Message buildMessage(boolean from) {
        Message message = super.buildMessage(from);
        if (message != null) {
            // Every message this form builds is marked version "1"; a null result from the parent
            // passes through, so submit stops early.
            message.version = "1";
        }
        return message;
    }

    TextView saveTemplateView;
    TextView selectTemplateView;

    @Override
    protected void handleResponse(Response response) {
        // The progress shown by submit is dismissed before the request id is examined, so replies
        // that the parent handles also clear it.
        dismissProgress();
        switch (response.getRequestInfo().getRequestId()) {
            case 1080: {
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showLongToastRes(R.string.action_successful);
                    if (resp.template != null) {
                        // The server's template id is kept in the reused submitRequest, so the
                        // next save from this screen sends that id along.
                        submitRequest.id = resp.template.id;
                    }
                    if (pendingMessage != null) {
                        List<Media> list = pendingMessage.getMedias();
                        if (list != null) {
                            // Only the list's contents are cleared; pendingMessage itself stays
                            // set.
                            list.clear();
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Template controls are skipped for group type "5" and for any nonzero publishState, so a
        // form opened to create a template shows neither the save button nor the select bar.
        if (!"5".equals(groupType)) {
            saveTemplateView = (TextView) view.findViewById(R.id.save_template);
            if (0 == publishState) {
                if (saveTemplateView != null) {
                saveTemplateView.setOnClickListener(this);
                saveTemplateView.setVisibility(View.VISIBLE);
                }
                // The layout's window (R.id.window) is a RelativeLayout that holds the title bar
                // and the scroll view; the select-template bar goes in between them.
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.window);
                // With attachToRoot true, the bar is added to the window layout as a new child;
                // the rules set below position it.
                LayoutInflater.from(getActivity()).inflate(R.layout.item_select_template, layout, true);

                selectTemplateView = (TextView) layout.findViewById(R.id.select_template);
                selectTemplateView.setTextColor(AppResources.getColor(R.color.white));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectTemplateView.getLayoutParams();
                // The two BELOW rules chain the layout: the bar sits under the title bar, then the
                // scroll view sits under the bar, so the two don't overlap in the RelativeLayout.
                layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
                selectTemplateView.setLayoutParams(layoutParams);
                selectTemplateView.setOnClickListener(this);

                // getScrollViewId lets a subclass whose form scrolls in a differently named view
                // still be pushed below the bar.
                View scrollView = layout.findViewById(getScrollViewId());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.select_template);
                scrollView.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() is used without a null check, so this fragment must be started with an
        // arguments bundle; a missing key gives state 0.
        publishState = bundle.getInt(PUBLISH_STATE_KEY, 0);
    }

    @Override
    public void onClick(View v) {

        if (R.id.select_template == v.getId()) {
            // The group identity and this form's message type go to the template list so it can
            // request templates of this kind.
            ParameterEntity entity = ParameterEntity.of(schoolId, groupId, groupType, groupNumber).setMessageType(getMessageType()).build();
            // This fragment's own class name is passed so the template list can open this same
            // form to create a new template; 209 is matched in onActivityResult.
            startActivityForResult(SelectTemplateFragment.createIntent(getActivity(), entity, getClass().getName()), 209);
            return;
        }

        if (R.id.save_template == v.getId()) {
            // Type 2 marks a save started from the button, while submitMessage passes 1. The type
            // is stored only when submitRequest is first created, so later saves keep the first
            // type.
            submit(2);
            return;
        }

        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        // Cancelled results go to the parent without being examined.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 209: {
                if (data != null) {
                    // SelectTemplateFragment puts the chosen template's message JSON under this
                    // key.
                    String json = data.getStringExtra("json_string");
                    if (StringUtils.isNotBlank(json)) {
                        Message message = Message.fromJsonString(json);
                        if (message != null) {
                            applyTemplate(message);
                        }
                    }
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    private void applyTemplate(Message message) {
        // The template becomes the pending message, so a later upload or save works from it.
        pendingMessage = message;
        String content = pendingMessage.getContent();

        textEditor.setText(StringUtils.nullToEmpty(content));
        // Whatever kind of message the template was saved as, it is now treated as this form's
        // message type.
        pendingMessage.setType(getMessageType());

        List<Media> list = pendingMessage.getMedias();
        if (Utility.isNotEmpty(list)) {
            // re-apply each media's path before attaching it
            for (Media m : list) {
                m.setPath(m.getPath());
            }
            attachMedia(list, pendingMessage);
        }
        onMessageBuilt(pendingMessage);
    }

    /**
     * Built on the first submit and reused afterwards; only its message changes per call, while
     * appType, groupId, type and userId keep their first values.
     */
    private MessageItem submitRequest;

    /**
     * Hook for subclasses to add fields to the built message before it is saved; empty here.
     */
    protected void fillMessage(Message msg) {
    }

    protected void submit(int type) {
        Message msg = buildMessage(false);
        if (msg == null) {
            return;
        }

        fillMessage(msg);

        if (submitRequest == null) {
            submitRequest = new MessageItem();
            submitRequest.appType = getMessageType();
            submitRequest.groupId = groupId;
            submitRequest.type = type;
            submitRequest.userId = getUserId2();
        }

        // One cancelable progress dialog covers both the upload and the save; it is dismissed on
        // upload failure or in handleResponse.
        showProgressCancelable(R.string.submitting_data);

        List<Media> list = msg.getMedias();
        submitRequest.message = msg;

        initHandler();

        // Without media the template is saved at once; with media the upload runs first and the
        // save follows in onUploadComplete.
        if (Utility.isEmpty(list)) {
            MessageManager.getInstance(getAppContext()).saveTemplate(submitRequest, new WeakRefResponseListener(this));
        } else {
            pendingMessage = msg;
            pendingMessage.setMedias(list);
            // pendingIndex is the upload position handed to the uploader; both callbacks store the
            // index they report, so the next submit passes it back in.
            new MediaUploader2(getActivity(), pendingMessage, pendingIndex, new MediaUploader2.UploadCallback() {
                @Override
                public void onUploadFailed(Message msg, int index) {
                    pendingMessage = msg;
                    pendingIndex = index;
                    showLongToastRes(R.string.action_failed);
                    dismissProgress();
                }

                @Override
                public void onUploadComplete(Message msg, int index) {
                    pendingMessage = msg;
                    pendingIndex = index;
                    // submitRequest.message was set to msg before the upload began, so this save
                    // sends the message whose media were just uploaded.
                    MessageManager.getInstance(getAppContext()).saveTemplate(submitRequest, new WeakRefResponseListener(BaseFragment.this));
                }

                @Override
                public void onProgress(int progress) {
                    showProgress(getString(R.string.submitting_data_fmt, progress), false);
                }
            });
        }


    }

    // a non-zero publish state saves the message as a template instead of publishing it
    @Override
    protected void submitMessage() {
        if (0 == publishState) {
            super.submitMessage();
        } else {
            submit(1);
        }
    }
}

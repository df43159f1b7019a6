/*
 * Publishes a summary of key events for one contact. onCreate reads the contact id, season and
 * name from the arguments. onActivityCreated asks CruxManager for an existing summary, and
 * handleResponse puts the returned content items, one per line, into the editor. buildMessage
 * moves the typed content and the contact id into ChatMessage JSON, replaces the visible content
 * with a mention of the contact, and notifies that contact. getMessageType always returns the
 * fixed type "1191".
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CruxManager;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.ContentResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：重要事件小结
 */
@FragmentName("PublishCruxSummaryFragment")
public class PublishCruxSummaryFragment extends BasePublishFragment {

    /**
     * From the arguments. It is parsed as a long in buildMessage and also used as the mention and
     * notify target.
     */
    private String contactId;
    /**
     * From the arguments and used only in the summary query.
     */
    private String season;
    private String contactName;

    @Override
    protected Message buildMessage(boolean isSave) {
        Message m = super.buildMessage(isSave);
        if (m == null)
            return null;
        // The typed text moves into the JSON, and the visible content is replaced by the mention
        // below.
        ChatMessage cm = new ChatMessage();
        cm.setUserId(Long.parseLong(contactId));
        cm.setContent(m.getContent());
        m.setMsgJson(cm.toJson());
        m.setContent(AtMentionSpans.buildMentionMarkup(contactName, contactId, true));
        ArrayList<String> l = new ArrayList<String>();
        l.add(contactId);
        m.setNotify(l);
        return m;
    }

    @Override
    protected int getTitleRes() {
        return R.string.crux_summary_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.crux_summary_hint;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.crux_summary_empty_toast;
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached, so it is dropped then.
        if (!isAdded())
            return;
        switch (response.getRequestInfo().getRequestId()) {
            case 11265: {
                ContentResp resp = (ContentResp) response.getData();
                // Only code 1 with a non-empty list changes the editor; anything else leaves the
                // current text alone.
                if (resp == null || resp.getCode() != 1) {
                    break;
                }
                List<ContentResp.ContentItem> list = resp.getDatas();
                if (list == null || list.isEmpty()) {
                    break;
                }
                StringBuilder builder = new StringBuilder();
                for (ContentResp.ContentItem i : list) {
                    // Items with empty content are skipped, and each kept item is followed by a
                    // newline. For example, items "a", "" and "b" give "a\nb\n".
                    if (!StringUtils.isEmpty(i.getContent())) {
                        builder.append(StringUtils.nullToEmpty(i.getContent())).append("\n");
                    }
                }
                getContentEditText().setText(builder.toString());
                // Puts the cursor after the prefilled text.
                getContentEditText().setSelection(getContentEditText().getText().length());
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        CruxManager cm = new CruxManager(getActivity().getApplicationContext());
        // The summary reply is handled in handleResponse's 11265 case.
        cm.queryCruxSummary(getCurrentUserId(), groupNumber, contactId, season, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // With no arguments the screen closes, and the contact fields stay null.
        if (b == null) {
            closeSelf();
            return;
        }
        contactId = b.getString("contact_id");
        season = b.getString("season");
        contactName = b.getString("contact_name");
    }

    @Override
    protected String getMessageType() {
        return "1191";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The options area of the base layout is hidden here.
        View options = view.findViewById(R.id.options);
        options.setVisibility(View.GONE);
    }
}

/*
 * Fills a vertical layout with one row per meeting log of a Message2, or, when there are no logs,
 * possibly with a single meeting-note action row. bind clears the children first, then chooses
 * between the two cases. Log rows turn the log's title and content into parsed, width-limited text
 * and store it on the log for later binds. Taps on either kind of row are reported to an
 * OnMeetingNoteActionListener as a message id. Span listeners are attached as tags on each log's
 * text view. setListeners should therefore be called before bind for them to reach the rows.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 立即记录视图
 */
public class MeetingNoteView extends LinearLayout implements View.OnClickListener {

    /**
     * When it holds views, addLogView takes rows from its front before inflating new ones.
     */
    private ArrayList<View> recycledViews;
    private TopicSpanHelper.TopicSpan.OnTopicClickListener topicClickListener;
    private AtMentionSpans.AtClickableSpan.AtClickListener atClickListener;
    private OnMeetingNoteActionListener actionListener;
    /**
     * Set by bind and used only when a log's content is parsed for the first time.
     */
    private int maxWidth;

    public interface OnMeetingNoteActionListener {
        void onActionClick(String msgId);
        void onContentClick(String msgId);
    }

    public MeetingNoteView(Context context) {
        super(context);
    }

    public MeetingNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetingNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MeetingNoteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each row carries the log as its plain tag and the span listeners under keyed tags, so the
     * tags do not overwrite each other. onClick reads the log back from the plain tag.
     */
    private void addLogView(Message2.Log2 log, LayoutInflater inflater) {
        View view;
        if (recycledViews != null && !recycledViews.isEmpty()) {
            view = recycledViews.remove(0);
        } else {
            view = inflater.inflate(R.layout.plan_log_text, this, false);
        }
        TextView logContent = ((TextView) view.findViewById(R.id.log_content));
        logContent.setMovementMethod(LinkMovementMethod.getInstance());
        logContent.setTag(R.id.tag_on_topic_click_listener, topicClickListener);
        logContent.setTag(R.id.tag_on_at_click_listener, atClickListener);
        logContent.setTag(log);
        logContent.setOnClickListener(this);

        // The parsed text is stored on the log, so later binds reuse it and skip parsing. A later
        // maxWidth therefore does not change text that was already parsed.
        CharSequence s = log.getParsedContent();
        if (s == null) {
            String content;
            String title = log.getTitle();
            if (StringUtils.isEmpty(title)) {
                content = log.getContent();
            } else {
                // With a title, the row reads title, a full-width colon, then the content; without
                // one, only the content.
                content = title + "：" + log.getContent();
            }

            if (!StringUtils.isEmpty(content)) {
                // Span parsing runs first, then the result is limited to maxWidth.
                s = SpanFactory.getInstance(getContext()).parse(content, 0, 0);
                s = Utility.buildLimitedSpannable(getContext(), s, maxWidth);
            } else {
                s = "";
            }
            // Empty content is stored too, as "", so it is not retried on every bind.
            log.setParsedContent(s);
        }
        logContent.setText(s);

        addView(view);
    }

    /**
     * removeAllViews runs first, so rebinding a recycled view never leaves rows from the previous
     * message.
     */
    public void bind(Message2 message, String myselfId, int maxWidth) {

        removeAllViews();

        this.maxWidth = maxWidth;
        List<Message2.Log2> logs = message.getLogs();

        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Any logs win: the view is shown with one row per log, in list order.
        if (logs != null && !logs.isEmpty()) {
            setVisibility(VISIBLE);
            for (Message2.Log2 log : logs) {
                addLogView(log, inflater);
            }
        } else {
            // Without logs, only the sender (fromUserId equal to myselfId) can get the action row.
            // For everyone else the view is hidden.
            if (!StringUtils.nullSafeEquals(message.getFromUserId(), myselfId)) {
                setVisibility(GONE);
            } else {
                List<Message2.AddressDate> dates = message.getAddressDates();
                if (dates == null || dates.isEmpty()) {
                    setVisibility(GONE);
                } else {
                    Message2.AddressDate ad = dates.get(0);
                    if (ad == null) {
                        setVisibility(GONE);
                    } else {
                        // Only the first address-date is checked. A start time that cannot be
                        // parsed, or one later than now, hides the view, so the action row appears
                        // only once the meeting has started.
                        Date date = DateTimeUtil.parseGmtTime(context, ad.getStartTime());
                        if (date == null || date.after(new Date())) {
                            setVisibility(GONE);
                        } else {
                            // The message itself is the action row's tag, so onClick can report
                            // its id.
                            View view = inflater.inflate(R.layout.card_action_item, this, false);
                            addView(view);
                            View actionItem = view.findViewById(R.id.action_item);
                            actionItem.setTag(message);
                            actionItem.setOnClickListener(this);
                            ((TextView) view.findViewById(R.id.key)).setText(
                                    StringUtils.nullToEmpty(context.getString(R.string.meeting_note_title)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Stored for the next bind; rows already built keep the listeners they were given.
     */
    public void setListeners(TopicSpanHelper.TopicSpan.OnTopicClickListener topicClickListener, AtMentionSpans.AtClickableSpan.AtClickListener atClickListener, OnMeetingNoteActionListener actionListener) {
        this.topicClickListener = topicClickListener;
        this.atClickListener = atClickListener;
        this.actionListener = actionListener;
    }

    /**
     * Both branches return early when no action listener is set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Action row tap: reports the message id stored in the row's tag.
        if (id == R.id.action_item) {
            if (actionListener == null) {
                return;
            }

            Message2 message = (Message2) v.getTag();
            if (message == null) {
                return;
            }
            actionListener.onActionClick(message.getMsgId());
        }

        if (id == R.id.log_content) {
            if (actionListener == null) {
                return;
            }

            Message2.Log2 log = (Message2.Log2) v.getTag();
            if (log == null) {
                return;
            }
            // Taps on logs whose local status is -12, -13 or -14 are not reported.
            int status = log.getLocalStatus();
            if (status == -14 || status == -12 || status == -13) {
                return;
            }

            actionListener.onContentClick(log.getMsgId());
        }
    }
}

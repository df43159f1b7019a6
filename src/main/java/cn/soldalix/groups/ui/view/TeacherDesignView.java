/*
 * Renders a message's log entries as a vertical stack of text rows and passes taps on them to a
 * plan-log listener. bindDesigns moves the current rows into a recycle list, and setDesignInfo
 * takes rows back from it before inflating new ones, so rebinding reuses views. Each row's text is
 * truncated and parsed once, after layout, and the result is cached on the log so later binds set
 * it directly. setListeners should run before binding, since the topic and @ listeners are copied
 * into each row's tags when the row is filled.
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
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

/**
 * 班级消息 Teacher design 内容显示。
 * 每条内容达到4行时截断为3行。
 */
public class TeacherDesignView extends LinearLayout implements View.OnClickListener {

    private final int maxVisibleLines = 4;

    private final int minVisibleLines = 1;

    private LayoutInflater inflater;

    private TopicSpanHelper.TopicSpan.OnTopicClickListener topicClickListener;

    private AtMentionSpans.AtClickableSpan.AtClickListener atClickListener;

    private PlanLogView.PlanLogListener logClickListener;

    private int textWidth;

    public TeacherDesignView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TeacherDesignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public TeacherDesignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public TeacherDesignView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(VERTICAL);
    }

    /**
     * Rows detached by recycleChildViews and reused front-first by setDesignInfo; rows not reused
     * stay here for later binds.
     */
    private ArrayList<View> recycledViews;

    /**
     * Always removes index 0 until none are left, so rows enter the recycle list in their
     * on-screen order.
     */
    private void recycleChildViews() {
        while (getChildCount() > 0) {
            View v = getChildAt(0);
            removeViewAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(v);
        }
    }

    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        return inflater;
    }

    public void bindDesigns(Message2 msg, int textWidth) {
        recycleChildViews();
        // Stored before the rows are filled because the posted parsing step reads it later.
        this.textWidth = textWidth;

        ArrayList<Message2.Log2> logs = msg.getLogs();

        if (logs != null && !logs.isEmpty()) {
            setVisibility(View.VISIBLE);

            for (Message2.Log2 log : logs) {
                setDesignInfo(log);
            }
        } else {
            setVisibility(View.GONE);
        }
    }


    /**
     * 设置选项监听器
     *
     * @param topicListener  主题点击监听器
     * @param atListener     "@"用户点击监听器
     * @param planLogListener 课程表议点击事件
     */
    public void setListeners(TopicSpanHelper.TopicSpan.OnTopicClickListener topicListener,
                             AtMentionSpans.AtClickableSpan.AtClickListener atListener,
                             PlanLogView.PlanLogListener planLogListener) {
        topicClickListener = topicListener;
        atClickListener = atListener;
        logClickListener = planLogListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.log_content) {
            if (logClickListener == null) {
                return;
            }
            // The row's plain tag is the log it shows, set in setDesignInfo.
            Message2.Log2 o = (Message2.Log2) v.getTag();
            if (o == null) {
                return;
            }
            int localStatus = o.getLocalStatus();
            // Logs with these local status values don't report clicks.
            if (localStatus == -14
                    || localStatus == -12
                    || localStatus == -13) {
                return;
            }
            logClickListener.onLogClick(o.getMsgId());
        }
    }

    public void setDesignInfo(final Message2.Log2 log) {
        View v;
        if (recycledViews != null && !recycledViews.isEmpty()) {
            v = recycledViews.remove(0);
        } else {
            v = getInflater().inflate(R.layout.plan_log_text, this, false);
        }
        final TextView contentText = (TextView) v.findViewById(R.id.log_content);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setTag(R.id.tag_on_topic_click_listener, topicClickListener);
        contentText.setTag(R.id.tag_on_at_click_listener, atClickListener);
        contentText.setTag(log);
        contentText.setOnClickListener(this);
        CharSequence text = log.getParsedContent();
        if (text == null) {
            String value = log.getTitle();
            contentText.setText(StringUtils.isEmpty(value) ? log.getContent() : value + "：" + log.getContent());
            // Line count and line offsets are known only after layout, so truncation and parsing
            // run in a posted task.
            contentText.post(new Runnable() {
                @Override
                public void run() {
                    // The row may have been recycled for another log before this runs; the tag
                    // check stops it from writing stale text.
                    if (contentText.getTag() != log) {
                        return;
                    }
                    CharSequence text;
                    // 达到4行时截到第3行末尾并加省略号
                    if (contentText.getLineCount() >= 4) {
                        // getLineStart(3) is where the fourth line begins. Cutting one character
                        // before it and appending "..." keeps three lines: lines starting at 0,
                        // 12, 25 and 38 keep characters 0 to 36.
                        int line4 = contentText.getLayout().getLineStart(3);
                        text = contentText.getText().subSequence(0, line4 - 1) + "...";
                    } else {
                        text = contentText.getText();
                    }
                    CharSequence s = SpanFactory.getInstance(getContext()).parse(text, 0, 0);
                    CharSequence parsedContent = Utility.buildLimitedSpannable(getContext(), s, textWidth);
                    // Caching the parsed text means the next bind of this log skips the post and
                    // sets the text at once.
                    log.setParsedContent(parsedContent);
                    contentText.setText(parsedContent);
                }
            });

        } else {
            contentText.setText(text);
        }
        addView(v);
    }
}

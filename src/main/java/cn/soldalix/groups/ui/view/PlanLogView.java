/*
 * Renders a weekly work plan card: a plan text view cut to four lines and span-parsed, followed by
 * a child list of daily log rows and action rows. setPlan drives everything. Once the plan's end
 * date has passed, it calls buildWeekLogs to fill in missing weekdays and then setLogInfo to
 * inflate or reuse rows. Parsed text is cached on the model objects, so later binds skip the
 * truncation that depends on layout. Row views from the previous bind are kept in two pools and
 * reused on the next one, and taps on the plan, log or action rows are routed through onClick to
 * the PlanLogListener.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 一周工作计划的view
 */
public class PlanLogView extends LinearLayout implements View.OnClickListener {

    /**
     * Container for the log and action rows. It is looked up in onFinishInflate, so binding before
     * inflation finishes would dereference null.
     */
    private LinearLayout childView;
    private TextView planContent;
    /**
     * Passed to each text view through view tags rather than set directly, so setListeners must
     * run before setPlan for the tags to carry it.
     */
    private TopicSpanHelper.TopicSpan.OnTopicClickListener topicClickListener;
    private AtMentionSpans.AtClickableSpan.AtClickListener atClickListener;
    private PlanLogListener actionListener;
    /**
     * Rows shown by the previous setLogInfo call; addActionView and addLogView take from the front
     * of these before inflating new ones.
     */
    private ArrayList<View> actionViewPool;
    private ArrayList<View> logViewPool;
    private Message2 plan;

    /**
     * Width handed to Utility.buildLimitedSpannable when text is parsed; set by setPlan.
     */
    private int textWidth;

    /**
     * Lines of plan or log text shown before the text is cut and given "...".
     */
    private final int maxLines = 4;
    private final int orientation = VERTICAL;

    public PlanLogView(Context context) {
        super(context);
        setOrientation(orientation);
    }

    public PlanLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(orientation);
    }

    public PlanLogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(orientation);
    }

    @TargetApi(11)
    public PlanLogView(Context context, AttributeSet attrs, int defStyleAttr,
                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(orientation);
    }

    /**
     * 添加日志视图
     *
     * @param log   日志信息
     * @param inflater inf
     * @param pool  已添加的视图
     */
    private void addLogView(final Message2.Log2 log, LayoutInflater inflater, final ArrayList<View> pool) {
        // Reuses a pooled row when one exists, binds the log to it, and records it in the new pool
        // as well as in childView.
        View v;
        if (logViewPool == null || logViewPool.isEmpty()) {
            v = inflater.inflate(R.layout.plan_log_text, childView, false);
        } else {
            v = logViewPool.remove(0);
        }
             // The untagged slot holds the Log2 that onClick reads back for its id and local
             // status; the keyed tags carry the span listeners.
             final TextView contentView = (TextView) v.findViewById(R.id.log_content);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setTag(R.id.tag_on_topic_click_listener, topicClickListener);
        contentView.setTag(R.id.tag_on_at_click_listener, atClickListener);
        contentView.setTag(log);
        contentView.setOnClickListener(this);
        CharSequence vs = log.getParsedContent();
        // On first bind the raw text is shown and the truncation is posted, because line counts
        // are only known after the TextView has laid out. The result is cached with
        // setParsedContent, so later binds take the else branch.
        if (vs == null) {
            String title = log.getTitle();
            contentView.setText(StringUtils.isEmpty(title) ? log.getContent() : title + "：" + log.getContent());
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    CharSequence vs;
                    if (contentView.getLineCount() >= maxLines) {
                        // Example: if the fourth line starts at offset 120, characters 0 to 118
                        // are kept and "..." is appended, leaving at most three lines of the
                        // original text.
                        int offset = contentView.getLayout().getLineStart(maxLines - 1);
                        vs = contentView.getText().subSequence(0, offset - 1) + "...";
                    } else {
                        vs = contentView.getText();
                    }
                    vs = SpanFactory.getInstance(getContext()).parse(vs, 0, 0);
                    vs = Utility.buildLimitedSpannable(getContext(), vs, textWidth);
                    log.setParsedContent(vs);
                    contentView.setText(vs);
                }
            });
        } else {
            contentView.setText(vs);
        }
        pool.add(v);
        childView.addView(v);
    }

    /**
     * Builds a row for an entry without a message id: the title becomes the key label, and the tag
     * on action_item lets onClick pass the Log2 to onActionClick.
     */
    private void addActionView(Message2.Log2 action, LayoutInflater inflater, ArrayList<View> pool, int size) {
        View v;
        if (actionViewPool == null || actionViewPool.isEmpty()) {
            v = inflater.inflate(R.layout.card_action_item, childView, false);
        } else {
            v = actionViewPool.remove(0);
        }
        final View tv = v.findViewById(R.id.action_item);
        tv.setTag(action);
        tv.setOnClickListener(this);

        ((TextView) v.findViewById(R.id.key)).setText(StringUtils.nullToEmpty(action.getTitle()));

        childView.addView(v);
        if (size < 1) {
            tv.setBackgroundResource(R.drawable.bg_card_action_item);
        } else {
            tv.setBackgroundResource(R.drawable.bg_card_action_item);
        }
        pool.add(v);
    }

    /**
     * 组装一周的工作日志
     *
     * @param context        ctx
     * @param weekLogs       weekLogs
     * @param weekStartDate  weekStartDate
     * @param complementArray 是否补充记录
     */
    protected ArrayList<Message2.Log2> buildWeekLogs(Context context,
                                                     ArrayList<Message2.Log2> weekLogs, Date weekStartDate, boolean complementArray) {
        // Holds only the generated placeholder days; it is returned as is when there are no logs.
        ArrayList<Message2.Log2> complementLogs = new ArrayList<Message2.Log2>();

        Calendar cal = Calendar.getInstance();
        cal.setTime(weekStartDate);
        // Indexed by DAY_OF_WEEK - 2: Calendar.MONDAY is 2, so Monday maps to index 0 and Friday
        // to index 4.
        String[] weekdayArray = context.getResources().getStringArray(R.array.week_array);
        Date now = new Date();
        // With no logs, a placeholder is built for each of the first five days from weekStartDate
        // up to now, skipping days that isRecent rejects. Without complementArray an empty list is
        // returned.
        if (weekLogs == null || weekLogs.isEmpty()) {// 没有日志
            if (!complementArray) {
                return complementLogs;
            }
            // Example: with weekStartDate on a Monday at midnight and now on Wednesday at 10:00,
            // Monday is skipped as older than a day and a half. Tuesday and Wednesday get
            // placeholders, and the loop breaks at Thursday.
            for (int day = 1; day <= 5; day++) {
                if (cal.getTime().after(now)) {// 比当前日期晚，后面将不再生成日志
                    break;
                }
                if (!isRecent(cal.getTime())) {
                    // The calendar must advance before continue, or the same day would be checked
                    // again in the next iteration.
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                    continue;
                }
                Message2.Log2 log = new Message2.Log2();
                log.setTitle(context.getString(R.string.week_log_title_fmt, weekdayArray[cal.get(Calendar.DAY_OF_WEEK) - 2]));
                log.setDate(DateTimeUtil.formatDate(context, cal.getTime()));
                cal.add(Calendar.DAY_OF_MONTH, 1);
                complementLogs.add(log);
            }
            weekLogs = complementLogs;
        } else {
            for (int day = 1; day <= 5; day++) {
                if (cal.getTime().after(now)) {// 比当前日期晚，后面将不再生成日志
                    break;
                }
                String date = DateTimeUtil.formatDate(context, cal.getTime());
                Message2.Log2 log = null;
                // Existing logs are matched to the day by comparing formatted date strings, so
                // stored dates must use DateTimeUtil.formatDate's format.
                for (Message2.Log2 l : weekLogs) {// 查找是否已存在的日志
                    if (StringUtils.nullSafeEquals(date, l.getDate())) {
                        log = l;
                        break;
                    }
                }

                // A day is filled only when it has no log, complementArray is set and the day is
                // recent; logs that are found stay untouched.
                if (log == null && complementArray) {
                    if (!isRecent(cal.getTime())) {
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        continue;
                    }
                    log = new Message2.Log2();
                    log.setTitle(context.getString(R.string.week_log_title_fmt, weekdayArray[cal.get(Calendar.DAY_OF_WEEK) - 2]));
                    log.setDate(DateTimeUtil.formatDate(context, cal.getTime()));
                    complementLogs.add(log);
                }
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            if (!complementLogs.isEmpty()) {
                // Placeholders are appended to the end of the passed list itself, not inserted by
                // date, so the caller's list (plan.getLogs() from setPlan) grows too.
                weekLogs.addAll(complementLogs);
            }
        }

        return weekLogs;
    }

    /**
     * 设置计划信息
     */
    public void setPlan(Message2 plan, int tw, boolean setLogs, final String userId) {
        // A null plan hides the whole card and leaves the previous rows and fields as they were.
        if (plan == null) {
            setVisibility(GONE);
            return;
        }
        this.plan = plan;
        this.textWidth = tw;
        setVisibility(VISIBLE);
        CharSequence vs = plan.getParsedContent();
        // Same truncate-then-parse as in addLogView, here in a global layout listener that removes
        // itself after its first run, so the text is parsed once.
        if (vs == null) {
            String title = plan.getTitle();
            String content = StringUtils.isEmpty(title) ? plan.getContent() : title + "：" + plan.getContent();
            planContent.setText(content);
            final Message2 finalPlan = plan;
            planContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    CharSequence vs;
                    if (planContent.getLineCount() >= maxLines) {
                        int offset = planContent.getLayout().getLineStart(maxLines - 1);
                        vs = planContent.getText().subSequence(0, offset - 1) + "...";
                    } else {
                        vs = planContent.getText();
                    }
                    vs = SpanFactory.getInstance(getContext()).parse(vs, 0, 0);
                    vs = Utility.buildLimitedSpannable(getContext(), vs, textWidth);
                    finalPlan.setParsedContent(vs);
                    planContent.setText(vs);
                    planContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else {
            planContent.setText(vs);
        }
        // The untagged slot holds the plan for onClick; the keyed tags carry the span listeners.
        planContent.setTag(plan);
        planContent.setOnClickListener(this);
        planContent.setMovementMethod(LinkMovementMethod.getInstance());
        planContent.setTag(R.id.tag_on_topic_click_listener, topicClickListener);
        planContent.setTag(R.id.tag_on_at_click_listener, atClickListener);

        // Clearing here detaches the last bind's rows, so the pooled views can be added again in
        // setLogInfo.
        childView.removeAllViews();

        if (setLogs) {
            String fromId = plan.getFromUserId();
            ArrayList<ContentQueries.TimeRecord> trs = plan.getTimes();
            boolean weekEnd = false;
            // Time records come from the plan, or else are queried by userId and message id and
            // cached back on the plan. When there are none, no rows are shown.
            if (trs == null || trs.isEmpty()) {
                trs = ContentQueries.TimeRecord.queryList(getContext(), userId, plan.getMsgId());
                if (trs == null || trs.isEmpty()) {
                    return;
                }
                plan.setTimes(trs);
            }
            Date ed = null;
            Date weekStartDate = null;
            for (ContentQueries.TimeRecord tr : trs) {
                // The records act as key/value pairs: type "start" or "end" names the field, and
                // time holds the date string.
                if ("end".equals(tr.getType()) && !StringUtils.isEmpty(tr.getTime())) {
                    ed = DateTimeUtil.parseDate(getContext(), tr.getTime());
                }
                if ("start".equals(tr.getType()) && !StringUtils.isEmpty(tr.getTime())) {
                    weekStartDate = DateTimeUtil.parseDate(getContext(), tr.getTime());
                }
            }
            // weekEnd holds when the end date is on or before DateTimeUtil.startOfWeek of now;
            // otherwise no log rows are added.
            if (ed != null) {
                Date monday = DateTimeUtil.startOfWeek(new Date());
                if (ed.equals(monday)
                        || (ed.before(monday))) {
                    weekEnd = true;
                }
            }
            if (weekEnd) {
                // Built logs are cached on the plan, so buildWeekLogs runs once per plan. Missing
                // days are filled only when StringUtils.isSameOrEqual matches userId with the
                // plan's sender id.
                ArrayList<Message2.Log2> logs = plan.getSynthetizedLogs();
                if (logs == null || logs.isEmpty()) {
                    logs = buildWeekLogs(getContext(), plan.getLogs(), weekStartDate, StringUtils.isSameOrEqual(userId, fromId));
                }
                plan.setSynthetizedLogs(logs);
                setLogInfo(logs);
            }
        }
    }

    public void setListeners(TopicSpanHelper.TopicSpan.OnTopicClickListener onTopicClickListener, AtMentionSpans.AtClickableSpan.AtClickListener onAtClickListener, PlanLogListener actionListener) {
        topicClickListener = onTopicClickListener;
        atClickListener = onAtClickListener;
        this.actionListener = actionListener;
    }

    /**
     * Example: a date of Monday 00:00 counts as recent until Tuesday 12:00, because the date plus
     * one day and twelve hours must not be before now.
     */
    protected boolean isRecent(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.HOUR_OF_DAY, 12);
        Date now = new Date();
        return !calendar.getTime().before(now);// 日期加一天半后仍不早于当前时间
    }


    /**
     * Dispatches by view id; each branch does nothing when no listener is set or the tag is null.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_item) {
            if (actionListener == null) {
                return;
            }
            Message2.Log2 action = (Message2.Log2)v.getTag();
            if (action == null) {
                return;
            }
            // plan here is the field set by setPlan, not a tag, and supplies the owning plan's id.
            actionListener.onActionClick(action, plan.getMsgId());
        } else if (id == R.id.plan_content) {
            if (actionListener == null) {
                return;
            }
            Message2 plan = (Message2)v.getTag();
            if (plan == null) {
                return;
            }
            int ls = plan.getLocalStatus();
            // Taps are ignored while the local status is -14, -12 or -13.
            if (ls != -14 && ls != -12 && ls != -13) {
                actionListener.onPlanClick(plan.getMsgId());
            }
        } else if (id == R.id.log_content) {
            if (actionListener == null) {
                return;
            }
            Message2.Log2 log = (Message2.Log2)v.getTag();
            if (log == null) {
                return;
            }
            int ls = log.getLocalStatus();
            if (ls != -14 && ls != -12 && ls != -13) {
                actionListener.onLogClick(log.getMsgId());
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        planContent = (TextView) findViewById(R.id.plan_content);
        childView = (LinearLayout) findViewById(R.id.child_view);
    }

    /**
     * Entries without a message id become action rows and the rest become log rows, in list order;
     * i counts consecutive action rows and resets after a log. The new lists replace the pools, so
     * the rows shown now are the ones reused on the next call, after setPlan has cleared
     * childView.
     */
    public void setLogInfo(ArrayList<Message2.Log2> weekLogs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ArrayList<View> actionViewList = new ArrayList<>();
        ArrayList<View> logViewList = new ArrayList<>();
        int i = 0;
        for (Message2.Log2 log : weekLogs) {
            if (StringUtils.isEmpty(log.getMsgId())) {
                addActionView(log, inflater, actionViewList, i);
                i++;
            } else {
                addLogView(log, inflater, logViewList);
                if (i > 0) {
                    i = 0;
                }
            }
        }
        this.actionViewPool = actionViewList;
        this.logViewPool = logViewList;
    }

    /**
     * Receives taps routed by onClick: an action row with the enclosing plan id, or the plan or
     * log message id.
     */
    public interface PlanLogListener {
        void onActionClick(Message2.Log2 action, String planMsgId);
        void onPlanClick(String planMsgId);
        void onLogClick(String logMsgId);
    }

    /**
     * Taps on the links in a plan log's text.
     */
    public interface Callback {
        void onUrlClick(String url);

        void onPhoneClick(String phone);
    }
}

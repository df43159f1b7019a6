/*
 * Shows a vertical stack of one-line texts (a name, an amount, and a single date or a date range)
 * parsed from a message's extension type by MoneyInfo.parse. setCompactInfo first moves every
 * current child into a pool, then either hides the view or adds lines through addLogLine.
 * addLogLine formats the text by line type and reuses pooled views before inflating new ones. The
 * pool lives as long as the view, so rows from one message are reused for the next.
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
import cn.soldalix.groups.logic.transport.data.MoneyInfo;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class CompactInfoView extends LinearLayout {

    private LayoutInflater inflater;
    /**
     * Pool of detached row views, created on first recycle and drained front first by addLogLine.
     */
    private ArrayList<View> recycledViews;

    public CompactInfoView(Context context) {
        super(context);

        setOrientation(VERTICAL);
    }

    public CompactInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
    }

    public CompactInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(VERTICAL);
    }

    public CompactInfoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        setOrientation(VERTICAL);
    }

    /**
     * Always removes index 0, once for each child counted at the start, keeping the children's
     * order in the pool.
     */
    private void recycleChildren() {
        int n = getChildCount();
        while (n > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(child);
            n--;
        }
    }

    /**
     * Type 0 wraps the text in the name format and type 1 in the money format; type 2 uses it as
     * given. Any other type, or text that ends up empty, adds nothing.
     */
    private void addLogLine(Context context, String log, int type) {
        switch (type) {
            case 0:
                log = context.getString(R.string.compact_name_fmt, log);
                break;
            case 1:
                log = context.getString(R.string.compact_money_fmt, log);
                break;
            case 2:
                break;
            default:
                log = null;
                break;
        }
        if (StringUtils.isEmpty(log)) {
            return;
        }

        View itemView;
        if (recycledViews == null || recycledViews.isEmpty()) {
            // Inflated without attaching, because addView below attaches every row, pooled or new,
            // in exactly one place.
            itemView = getInflater().inflate(R.layout.plan_log_text, this, false);
        } else {
            itemView = recycledViews.remove(0);
        }
        TextView iv = (TextView) itemView.findViewById(R.id.log_content);
        // Only date lines get the extra line spacing from compact_time_height.
        if (type == 2) {
            iv.setLineSpacing(getResources().getDimension(R.dimen.compact_time_height), 0);
        }

        iv.setMovementMethod(LinkMovementMethod.getInstance());
        iv.setText(log);
        addView(itemView);
    }

    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        return inflater;
    }

    /**
     * Recycling comes first, so an early return here or further down never leaves the previous
     * message's lines showing.
     */
    public void setCompactInfo(Message2 message) {
        recycleChildren();
        String type = message.getExtensionType();
        if (StringUtils.isEmpty(type)) {
            setVisibility(View.GONE);
            return;
        }
        // A null parse result hides the whole view, just as a missing extension type does.
        final MoneyInfo info = MoneyInfo.parse(type);
        if (info == null) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(info.getName())) {
            addLogLine(getContext(), info.getName(), 0);
        }
        if (info.getMoney() != null) {
            addLogLine(getContext(), String.valueOf(info.getMoney()), 1);
        }
        // A single date is shown only when there is no end time; if the start can't be parsed the
        // method returns, keeping the name and amount lines already added.
        if (!StringUtils.isEmpty(info.getTime()) && StringUtils.isEmpty(info.getEndTime())) {
            Date time = DateTimeUtil.parseGmtTime(getContext(), info.getTime());
            if (time == null) {
                return;
            }
            addLogLine(getContext(), getContext().getString(R.string.compact_date_fmt, DateTimeUtil.formatDayDate(getContext(), time)), 2);
        }
        // The range case excludes the single-date case above. Both ends must parse, otherwise no
        // date line is added.
        if (!StringUtils.isEmpty(info.getTime()) && !StringUtils.isEmpty(info.getEndTime())) {
            Date stime = DateTimeUtil.parseGmtTime(getContext(), info.getTime());
            if (stime == null) {
                return;
            }
            Date etime = DateTimeUtil.parseGmtTime(getContext(), info.getEndTime());
            if (etime == null) {
                return;
            }
            String str = getContext().getString(R.string.compact_time_fmt,DateTimeUtil.formatDayDate(getContext(), stime),DateTimeUtil.formatDayDate(getContext(), etime));
            addLogLine(getContext(), str, 2);
        }
    }

}

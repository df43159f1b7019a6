/*
 * Shows per-person task times for type 1039 messages as a vertical list, plus an optional action
 * row. bindTimeItems clears old rows and keeps only approvals of type to. When setShowTimeTaskItem
 * has enabled it and assignmentType is not 4, it adds one row per person with their time or a
 * waiting text. Tapping the action row hands its actionTag to the OnTaskActionListener.
 */
package cn.soldalix.groups.ui.view;

import cn.soldalix.groups.logic.transport.data.MessageItem;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.Message2;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TaskTimeView extends LinearLayout implements View.OnClickListener {
    private OnTaskActionListener listener;
    /**
     * Set through setShowTimeTaskItem before bindTimeItems; while false no rows are added even for
     * type 1039, leaving the view visible but empty.
     */
    private boolean showTimeTask;

    public TaskTimeView(Context context) {
        super(context);
    }

    public TaskTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TaskTimeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bindTimeItems(List<Message2.Approval> list, String type, String actionTag, String loginUserId, String assignmentType, boolean jumpRefresh, OnTaskActionListener listener) {
        // Any type other than 1039 hides the view and returns before the old rows or listener are
        // touched.
        if (!"1039".equals(type)) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        this.listener = listener;
        final Context context = getContext();
        setOrientation(VERTICAL);
        removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        List<Message2.Approval> array = null;
        // array stays null when list is empty and ends up empty when no approval has type to; both
        // cases add no rows.
        if (Utility.isNotEmpty((Collection) list)) {
            array = new ArrayList<Message2.Approval>();
            for (Message2.Approval a : list) {
                if ("to".equals(a.getType())) {
                    array.add(a);
                }
            }
        }

        Message2.Approval loginUser = null;
        if (Utility.isNotEmpty((Collection) array) && showTimeTask) {
            for (Message2.Approval a : array) {
                String time = a.getValue();

                if (!"4".equals(assignmentType)) {
                    View v = inflater.inflate(R.layout.approval_item_list, this, false);
                    TextView key = (TextView)v.findViewById(R.id.key);
                    // A missing time uses the waiting format with only the name; otherwise the
                    // name and time fill task_time_fmt.
                    if (StringUtils.isEmpty(time)) {
                        key.setText(context.getString(R.string.task_time_wait_fmt, StringUtils.nullToEmpty(a.getPersonName())));
                    } else {
                        key.setText(context.getString(R.string.task_time_fmt, StringUtils.nullToEmpty(a.getPersonName()), time));
                    }
                    key.setTextColor(context.getResources().getColor(R.color.first_text_color));
                    // The login user is recorded only when listed as a to approver, which enables
                    // the action row below.
                    if (StringUtils.nullSafeEquals(a.getPersonId(), loginUserId)) {
                        loginUser = a;
                    }

                    addView(v);
                }
            }

            if (!"4".equals(assignmentType)) {
                // The action row appears when jumpRefresh is set or the login user is among the
                // listed people, and its tag carries actionTag for onClick. With assignmentType 4
                // neither time rows nor the action row are added.
                if (jumpRefresh || (loginUser != null)) {
                    View v = inflater.inflate(R.layout.approval_item_list, this, false);
                    TextView key = (TextView)v.findViewById(R.id.key);
                    KeyboardUtils.applyActionStyle(key);
                    v.setTag(actionTag);
                    key.setText(R.string.task_time_action);
                    v.setOnClickListener(this);
                    addView(v);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        OnTaskActionListener listener = this.listener;
        if (listener != null) {
            // The tag is the actionTag from bindTimeItems; a null or empty tag is ignored.
            String id = (String) v.getTag();
            if (!StringUtils.isEmpty(id)) {
                listener.onActionClick(id);
            }
        }
    }

    /**
     * Receives the approver's answer to a requested task time (type 1234 messages).
     */
    public interface OnTaskTimeListener {
        void onTaskTimeAgree(String messageId, String type, MessageItem.TaskTime reason);

        void onTaskTimeReject(String messageId, String type, MessageItem.TaskTime reason);
    }

    public interface OnTaskActionListener {
        void onActionClick(String id);
    }

    public void setShowTimeTaskItem(boolean showTimeTask) {
        this.showTimeTask = showTimeTask;
    }
}

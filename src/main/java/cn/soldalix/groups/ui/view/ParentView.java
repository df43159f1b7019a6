/*
 * Lists, as vertical rows, the group members that a content query returns for a student and group,
 * and reports the person id of a tapped row to a listener. loadParents is the entry point. It
 * stores its arguments, moves the old rows into a pool, runs the query and adds one row per
 * member, reusing pooled rows before inflating new ones. Every row gets the same parent label and
 * the member's name as its value.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

public class ParentView extends LinearLayout implements View.OnClickListener {

    private ParentSelectListener selectListener;
    private String groupId;
    private String studentId;
    /**
     * Rows detached by recycleChildViews, taken from the front by addParentItem.
     */
    private ArrayList<View> recycledViews;
    /**
     * Created on first use by getInflater and kept for later rows.
     */
    private LayoutInflater inflater;

    public ParentView(Context context) {
        super(context);
    }

    public ParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ParentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each row, first or last alike, gets the divider background, and the member is stored as the
     * row's tag so onClick can get back to it.
     */
    private void addParentItem(ContentQueries.GroupMember member, boolean divider) {
        View root = null;
        if (recycledViews != null && !recycledViews.isEmpty()) {
            root = recycledViews.remove(0);
        }
        if (root == null) {
            root = getInflater().inflate(R.layout.pref_item_a, this, false);
        }

        TextView key = (TextView) root.findViewById(R.id.key);
        TextView value = (TextView) root.findViewById(R.id.value);
        key.setText(getContext().getString(R.string.group_members_parent));
        value.setText(StringUtils.nullToEmpty(member.getName()));
        View itemView = root.findViewById(R.id.item);
        itemView.setTag(member);
        itemView.setOnClickListener(this);

        UIAction.setBackgroundKeepPadding(itemView, R.drawable.bg_pref_item_divider);
        addView(root);
    }

    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        return inflater;
    }

    /**
     * Public so a caller can empty the view; detached rows keep their on-screen order in the pool.
     */
    public void recycleChildViews() {
        for (; 0 < getChildCount(); ) {
            View child = getChildAt(0);
            removeViewAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(child);
        }
    }

    /**
     * Rows are recycled before the query, so an empty result leaves the view both emptied and
     * hidden. cuNo is used only as a query argument and is not stored.
     */
    public void loadParents(String groupId, String studentId, String cuNo, ParentSelectListener listener) {
        setOrientation(VERTICAL);
        this.selectListener = listener;
        this.groupId = groupId;
        this.studentId = studentId;
        recycleChildViews();
        ArrayList<ContentQueries.GroupMember> infos = ContentQueries.GroupMember.queryChildren(getContext(), this.studentId, cuNo, this.groupId);
        if (infos == null || infos.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            int index = 0;
            for (ContentQueries.GroupMember member : infos) {
                addParentItem(member, index == infos.size() - 1);
                index++;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.item) {
            if (selectListener != null) {
                ContentQueries.GroupMember member = (ContentQueries.GroupMember) view.getTag();
                if (member != null) {
                    selectListener.onParentSelected(member.getPersonId());
                }
            }
            return;
        }
    }

    /**
     * The single String passed is the tapped member's person id.
     */
    public interface ParentSelectListener {
        void onParentSelected(String relation);
    }
}

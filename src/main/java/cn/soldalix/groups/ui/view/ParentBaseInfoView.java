/*
 * Shows one tappable row for each GroupRelationInfo passed to bindData, and opens a yearbook web
 * page for the student behind a tapped row. Each row shows a formatted extension as its key and
 * the group name joined to the person's name as its value. Rows taken off by a rebind go into a
 * pool that the next bind draws from, so the same row views are reused. Rows that have to be newly
 * inflated are first passed to SelectListener.onItemAction, so the listener should be set before
 * bindData. bindData also stores the host fragment that onClick needs to start activities, so it
 * must run before any row can be tapped.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ParentBaseInfoView extends LinearLayout implements View.OnClickListener {

    private BaseResponseFragment mHost;
    /**
     * Pool of detached row views, created lazily. recycleChildViews adds to it and addInfoItem
     * takes from its front.
     */
    private ArrayList<View> mRecycledViews;
    private boolean mEnabled = true;
    private boolean mShowLastDivider;
    private String mGroupId;
    private String mSchoolId;
    private String mClassId;
    private SelectListener mSelectListener;

    public ParentBaseInfoView(Context context) {
        super(context);
    }

    public ParentBaseInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentBaseInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ParentBaseInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Takes the child at index 0 off repeatedly until none are left, so the pool gets the rows in
     * their on-screen order and the next bind reuses the top row first.
     */
    private void recycleChildViews() {
        for (; 0 < getChildCount();) {
            View child = getChildAt(0);
            removeViewAt(0);
            if (mRecycledViews == null) {
                mRecycledViews = new ArrayList<View>();
            }
            mRecycledViews.add(child);
        }
    }

    /**
     * A null info adds no row, so the view can hold fewer rows than the list had entries. Only
     * newly inflated rows reach onItemAction; reused rows already went through it when they were
     * first created.
     */
    private void addInfoItem(GroupRelationInfo info, boolean divider) {
        if(info == null) {
            return;
        }

        View root = null;
        if (mRecycledViews != null && !mRecycledViews.isEmpty()) {
            root = mRecycledViews.remove(0);
        }
        if (root == null) {
            // attachToRoot is false, so the row gets layout params from this view but is attached
            // only by the addView at the end.
            root = LayoutInflater.from(getContext()).inflate(R.layout.pref_item_a, this, false);
            if(mSelectListener != null) {
                mSelectListener.onItemAction(root);
            }
        }

        View itemView = root.findViewById(R.id.item);
        TextView key = (TextView) root.findViewById(R.id.key);
        // When the extension is empty the key is cleared rather than left holding a reused row's
        // old text.
        key.setText(StringUtils.isEmpty(info.getExtension()) ? "" : getContext().getString(R.string.user_base_info_student_record_fmt, info.getExtension()));
        TextView value = (TextView) root.findViewById(R.id.value);
        // Null parts become empty before joining, with no separator: group name "Class 3" and name
        // "Ann" give "Class 3Ann".
        value.setText(StringUtils.nullToEmpty(info.groupName) + StringUtils.nullToEmpty(info.getName()));

        itemView.setOnClickListener(this);
        // The tag is how onClick finds out which relation was tapped; reused rows get the new tag
        // on every bind.
        itemView.setTag(info);

        addView(root);
    }

    /**
     * A null or empty list hides the view and returns before recycling, so earlier rows stay
     * attached but out of sight. The host is stored even in that case.
     */
    public void bindData(BaseResponseFragment fragment, List<GroupRelationInfo> infos) {
        mHost = fragment;
        if (infos == null || infos.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        // Rows from the previous bind go back into the pool first; without this, each rebind would
        // add new rows below the old ones.
        recycleChildViews();
        int index = 0;
        for (GroupRelationInfo info : infos) {
            addInfoItem(info, index == infos.size() - 1);
            index++;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            GroupRelationInfo info = (GroupRelationInfo)v.getTag();
            if(info == null || StringUtils.isEmpty(info.getUserId())) {
                return;
            }
            String className = info.getExtension();
            String cuNo = ServerUrls.buildUrl("/business/yearbook/query");
            StringBuilder sb = new StringBuilder();
            sb.append(cuNo);
            // This always passes, because an empty user id already returned above, so "?" always
            // comes before "&year".
            if(!StringUtils.isEmpty(info.getUserId())) {
                sb.append("?studentId=").append(info.getUserId());
            }
            if(!StringUtils.isEmpty(className)) {
                sb.append("&year=").append(className);
            }
            Intent intent = ViewWebPage.createIntent(getContext(), info.getName(), sb.toString());
            ViewWebPage.putContactId(intent, info.getUserId());
            if(!StringUtils.isEmpty(className)) {
                ViewWebPage.putYear(intent, className);
            }
            ViewWebPage.putYearBook(intent, true);
            // The listener is told only after the page activity has been started.
            mHost.startActivity(intent);
            if(mSelectListener != null) {
                mSelectListener.onItemClick(v);
            }
        }else if(R.id.custom_id == id) {
            AppPreferences.saveTeacherInfo(getContext(), mSchoolId, mGroupId, mClassId);
            mHost.startActivity(NormalActivity.createSelectIntent(mHost.getActivity()));
        }
    }

    public void setSelectListener(SelectListener selectListener) {
        this.mSelectListener = selectListener;
    }

    public void setShowLastDivider(boolean mShowLastDivider) {
        this.mShowLastDivider = mShowLastDivider;
    }

    /**
     * onItemClick is called after a row has opened its page. onItemAction is called once for each
     * row inflated fresh, before it is filled in.
     */
    public interface SelectListener {
        void onItemClick(View view);

        void onItemAction(View v);
    }
}

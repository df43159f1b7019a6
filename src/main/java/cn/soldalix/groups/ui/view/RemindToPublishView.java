/*
 * Shows a vertical list of reminder rows for one group and user, filled by a loader that runs on
 * the bound fragment's LoaderManager. bindFragment must be called first: it stores the footer and
 * ids, clears old rows and restarts the loader. onLoadFinished then rebuilds the rows, reusing
 * views parked in recycledViews. Tapping a row or its delete button marks that record's status 0
 * and removes the view, and a row tap also passes the matching group app to the footer.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.RecentMessageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class RemindToPublishView extends LinearLayout implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    /**
     * Id of the only loader this view runs; bindFragment destroys and re-inits it, and both
     * callbacks switch on it.
     */
    private static final int LOADER_REMIND = 4098;

    /**
     * Latest loader built by onCreateLoader, bound to the groupId and userId current at that
     * moment.
     */
    private RecentMessageLoader remindLoader;

    private LayoutInflater inflater;

    /* 缓存 */
    private ArrayList<View> recycledViews;

    private Fragment fragment;

    private PublishMessageFooter footer;

    private String classId;

    private String schoolId;

    private String childId;

    private String userId;

    private String groupId;

    public RemindToPublishView(Context context) {
        super(context);
    }

    public RemindToPublishView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RemindToPublishView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Detaches children from the front until none remain and queues them in recycledViews, created
     * on first use, so onLoadFinished reuses them in their old display order.
     */
    public void recycleChildren() {
        while (getChildCount() > 0) {
            View v = getChildAt(0);
            removeViewAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<>();
            }
            recycledViews.add(v);
        }
    }

    public void bindFragment(Fragment fragment, PublishMessageFooter footer, String classId, String schoolId, String childId, String userId, String groupId) {
        this.fragment = fragment;
        this.footer = footer;
        this.classId = classId;
        this.schoolId = schoolId;
        this.childId = childId;
        inflater = LayoutInflater.from(getContext());
        setOrientation(LinearLayout.VERTICAL);
        this.userId = userId;
        this.groupId = groupId;
        LoaderManager loaderManager = fragment.getLoaderManager();
        // Destroying first leaves no loader under this id, so initLoader calls onCreateLoader at
        // once and builds a loader for the ids just stored instead of reusing one bound to the
        // previous group or user.
        loaderManager.destroyLoader(LOADER_REMIND);
        loaderManager.initLoader(LOADER_REMIND, null, this);
        // Drops the previous binding's rows right away; new rows appear only when the loader
        // delivers.
        recycleChildren();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        ContentQueries.MessageRecord record = (ContentQueries.MessageRecord) view.getTag();
        // Clicks are ignored unless the view carries a record and userId, groupId and the footer
        // are all set.
        if (null != record && !StringUtils.isEmpty(userId) && !StringUtils.isEmpty(groupId) && !ViewUtil.isNull(footer)) {
            if (id == R.id.item) {
                // The footer is only told about the click when the item's type has a matching app
                // record.
                ContentQueries.GroupAppRecord appRecord = ContentQueries.GroupAppRecord.findByGIdTypeUser(getContext(), userId, record.mt, groupId);
                if (appRecord != null) {
                    footer.handleItemClick(appRecord, appRecord.getUrl(), appRecord.getType());
                }
            }
            // Both the row tap and the delete tap mark the record with status 0 before the view is
            // removed.
            ContentQueries.MessageRecord.updateStatus(getContext(), groupId, record.getMsgId(), 0);
            if (id == R.id.delete) {
                // For delete, the button's parent is removed rather than the button itself.
                removeView((ViewGroup) view.getParent());
            } else {
                removeView(view);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        Loader loader = null;
        switch (i) {
            case LOADER_REMIND:
                remindLoader = new RecentMessageLoader(getContext(), groupId, userId);
                loader = remindLoader;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        switch (loader.getId()) {
            case LOADER_REMIND:
                List<ContentQueries.MessageRecord> list = (List<ContentQueries.MessageRecord>) o;
                // Rows are parked before rebuilding: with three old rows and two records, two
                // cached views are reused and one stays in recycledViews.
                recycleChildren();
                if (list != null && !list.isEmpty()) {
                    setVisibility(VISIBLE);
                    for (ContentQueries.MessageRecord messageRecord : list) {
                        View itemView;
                        // The first cached view is reused; otherwise a new row is inflated without
                        // attaching, since addView below attaches it.
                        if (recycledViews != null && !recycledViews.isEmpty())
                            itemView = recycledViews.remove(0); // 取出第一个缓存
                        else
                            itemView = inflater.inflate(R.layout.sys_msg_item, this, false);

                        TextView content = (TextView) itemView.findViewById(R.id.content);
                        // Stores this view on the text view so code that reads that tag can reach
                        // it.
                        content.setTag(R.id.tag_on_at_click_listener, this);
                        View sysMsgItem = itemView.findViewById(R.id.item);
                        // The same record is tagged on the row and on its delete button, because
                        // onClick reads it from whichever view was tapped.
                        sysMsgItem.setTag(messageRecord);
                        sysMsgItem.setOnClickListener(this);

                        // delete the sys msg
                        View delete = sysMsgItem.findViewById(R.id.delete);
                        delete.setOnClickListener(this);
                        delete.setTag(messageRecord);

                        String reminderContent = messageRecord.getContent();
                        if (!StringUtils.isEmpty(reminderContent)) {
                            content.setText(reminderContent);
                        }
                        addView(itemView);
                    }
                } else {
                    // A null or empty result hides the whole view.
                    setVisibility(GONE);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}

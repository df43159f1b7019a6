/*
 * Places one reminder row above a list and fills it with the reminder description fetched through
 * GroupManager. setIds must run first. attachTo then builds the container once, empties it and
 * calls attachHeader. attachHeader inflates the row, adds the container as a ListView or
 * BaseQuickAdapter header or as a child of any other ViewGroup, and sends the request. onResponse
 * caches the result in remindSet and shows its description. onClick passes the cached id to
 * SetRemindFragment when the row is tapped.
 */
package cn.soldalix.architecture.comm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.RemindData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.SetRemindFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class TimeMatrixHeader implements View.OnClickListener, Response.ResponseListener {

    private String ownerId;
    private String groupId;
    private String sourceType;
    private LinearLayout container;
    private LayoutInflater inflater;
    /**
     * Set by attachHeader; bindRemind skips its work while this is still null.
     */
    private ViewCache holder;
    /**
     * Last reminder setting from onResponse; its id goes into the edit screen intent.
     */
    private RemindData.RemindItem remindSet;

    public View createItemView(@StringRes int labelId, View.OnClickListener listener, Object tag) {
        return inflateItem(R.layout.pref_item_a, R.id.value, labelId, listener, tag);
    }

    public View createContainer(Context context) {
        return new LinearLayout(context);
    }

    /**
     * Inflates with attachToRoot true. LayoutInflater then returns the container, not the new row,
     * so the click listener and tag are set on the container. findViewById searches the whole
     * container.
     */
    public <T> T inflateItem(@LayoutRes int layoutResId, @IdRes int position, @StringRes int labelId,
                             @Nullable View.OnClickListener clickListener, Object object) {
        final View viewItem = inflater.inflate(layoutResId, container, true);
        viewItem.setOnClickListener(clickListener);
        TextView labelView = (TextView) viewItem.findViewById(R.id.key);
        labelView.setText(labelId);
        viewItem.setTag(object);
        return (T) viewItem;
    }

    /**
     * Reuses one container across calls and empties it first, so attaching again leaves a single
     * fresh reminder row.
     */
    public void attachTo(View root, int position) {

        inflater = LayoutInflater.from(root.getContext());
        if (container == null) {
            container = (LinearLayout) createContainer(root.getContext());
            container.setOrientation(LinearLayout.VERTICAL);
        }
        container.removeAllViews();
        attachHeader((ViewGroup) root, position);
    }

    public void bindDescription(View view, RemindData.RemindItem data) {
        TextView select = (TextView) view;
        select.setText(StringUtils.nullToEmpty(data.description));
    }

    public void attachHeader(ViewGroup listView, int position) {
        this.holder = new ViewCache(
                createItemView(R.string.app_remind_fmt, this, "tag_remind"));
        // Removing the header before adding it keeps the container from appearing twice after
        // repeated attachTo calls.
        if (listView instanceof ListView) {
            ((ListView) listView).removeHeaderView(container);
            ((ListView) listView).addHeaderView(container);
        } else if (listView instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) listView).getAdapter();
            if (adapter instanceof BaseQuickAdapter) {
                ((BaseQuickAdapter) adapter).removeHeaderView(container);
                ((BaseQuickAdapter) adapter).addHeaderView(container);
            }
        } else {
            // A view can have only one parent, so the container is detached from any old parent
            // before being inserted at the given position.
            if (container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            listView.addView(container, position);
        }

        // The request uses the application context and the ids from setIds; the answer comes back
        // through onResponse on this object.
        GroupManager manager = new GroupManager(listView.getContext().getApplicationContext());
        manager.getRemindSets(ownerId, groupId, sourceType, this);
    }

    public void bindRemind(RemindData.RemindItem data) {
        if (holder != null) {
            View valueView = holder.findView(R.id.value);
            bindDescription(valueView, data);
        }

    }

    public void setIds(String ownerId, String groupId, String sourceType) {
        this.ownerId = ownerId;
        this.groupId = groupId;
        this.sourceType = sourceType;
    }

    /**
     * Caches findViewById results for the row root, keyed by id. A lookup that found nothing is
     * stored as null and looked up again on the next call.
     */
    public class ViewCache {
        private View root;
        private SparseArray<View> views;

        public ViewCache(View root) {
            this.root = root;
            if (views == null) {
                views = new SparseArray();
            }
        }

        public <T extends View> T findView(@IdRes int id) {

            View view = views.get(id);
            if (view == null) {
                view = root.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }

    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // This matches the tag that createItemView passes to inflateItem, which lands on the
        // container.
        if (tag instanceof String && "tag_remind".equals(tag)) {
            Intent intent = SetRemindFragment.createIntent(v.getContext(), ownerId, groupId);
            if (remindSet != null && remindSet.id != null) {
                intent.putExtra("book_id", remindSet.id);
            }
            intent.putExtra("search_tag_gradename", "tag_remind");
            v.getContext().startActivity(intent);
        }
    }

    @Override
    public void onResponse(Response response) {
        // Only request id 351 is handled; other responses are ignored.
        switch (response.getRequestInfo().getRequestId()) {
            case 351: {
                RemindData data = (RemindData) response.getData();
                remindSet = data.remindSets;
                if (remindSet != null) {
                    String description = remindSet.description;
                    // The description is shown only when the value view is visible and the text is
                    // not blank; otherwise the previous text stays.
                    if (ViewUtil.isVisible(holder.findView(R.id.value)) &&
                            StringUtils.isNotBlank(description)) {
                        bindDescription(holder.findView(R.id.value), remindSet);
                    }
                }
            }
        }
    }


}

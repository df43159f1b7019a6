/*
 * Loads the user's child groups of one parent group through a LoaderManager loader, and lists each
 * group as a checkable row inside a header section. Rows whose group id is in a given selection
 * start out checked. loadMembers stores the query inputs and starts loader 1, and onCreateLoader
 * builds or refreshes a MemberLoader. onLoadFinished then moves the old rows into a reuse pool and
 * adds one row per result through addMemberView. Each pre-checked row adds a GroupRelationInfo to
 * selectedGroups, which getSelectGroups returns with repeated user ids removed. Row taps and load
 * completion are reported through the two listener interfaces.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GroupCardHeaderView  extends LinearLayout
        implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    private String userId;
    private String parentId;
    private MemberLoader loader;
    private LinearLayout container;
    /**
     * Result of the last load; null or empty hides the whole section.
     */
    private ArrayList<GroupListLoader.GroupInfo2> groups;
    /**
     * Rows taken out of the container, reused by addMemberView before inflating new ones; created
     * on first use.
     */
    private ArrayList<View> recycledViews;
    private Context context;
    private DisplayImageOptions imageOptions;
    private View sectionView;
    /**
     * Group ids compared against each GroupInfo2's getGroupId to decide which rows start checked;
     * may be null.
     */
    private ArrayList<String> selectedIds;

    /**
     * Filled only by addMemberView for pre-checked rows and never cleared here, so a reload
     * appends the same groups again; getSelectGroups removes those repeats.
     */
    public ArrayList<GroupRelationInfo> selectedGroups = new ArrayList<GroupRelationInfo>();

    private LoadFinishListener loadFinishListener;

    private SelectItemClickListener itemClickListener;

    public GroupCardHeaderView(Context context) {
        this(context, null);
    }

    public GroupCardHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public GroupCardHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOptions(context, attrs);
    }

    /**
     * Always takes child 0 because removeView shifts the remaining children down. Needs container,
     * which exists only after onFinishInflate.
     */
    private void recycleChildViews() {
        while (container.getChildCount() > 0) {
            View child = container.getChildAt(0);
            if (recycledViews == null) {
                recycledViews = new ArrayList<View>();
            }
            recycledViews.add(child);
            container.removeView(child);
        }
    }
    private void initOptions(Context context, AttributeSet attrs) {
        this.context = context;
        imageOptions = ImageDisplayUtils.DisplayOptionsBuilder.newOptions()
                .cacheInMemory(true).cacheOnDisk(true)
                .resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ic_class_group)
                .showImageForEmptyUri(R.drawable.ic_class_group)
                .showImageOnFail(R.drawable.ic_class_group)
                .postProcessor(new ImageDisplayUtils.CircleProcessor(true))
                .build();
    }

    /**
     * Takes the first pooled row, or inflates a new one when the pool is empty. It then fills in
     * the name and icon, sets the check state and wires the click. The view's tag holds its
     * CheckBox, so callers can toggle it from the clicked view.
     */
    private void addMemberView(final GroupListLoader.GroupInfo2 g, final int position){
        View view = null;
        if (recycledViews != null && !recycledViews.isEmpty()) {
            view = recycledViews.remove(0);
        }
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.group_member_list_item, container, false);
        }
        final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(StringUtils.nullToEmpty(g.getName()));
        view.setTag(checkBox);

        // The record maps the group's number to groupId and the group's own id to userId, so
        // removeDuplicates compares group ids.
        final GroupRelationInfo r = new GroupRelationInfo();
        r.setGroupId(g.getNumber());
        r.setUserType(g.getType());
        r.setUserId(g.getGroupId());
        r.setName(g.getName());
        r.setAvatar(g.getLogo());
        r.setIsGroup("ture");
        // The check state is always set explicitly, because a reused row still carries the state
        // from its previous group.
        if (selectedIds != null && selectedIds.contains(g.getGroupId())) {
            checkBox.setChecked(true);
            selectedGroups.add(r);
        }else{
            checkBox.setChecked(false);
        }
        // Without a logo the default drawable is set as background; otherwise the thumbnail URL
        // loads with the circle-cropping options from initOptions.
        if (StringUtils.isEmpty(g.getLogo())) {
            icon.setBackgroundResource(R.drawable.ic_class_group);
        }else {
            ImageDisplayUtils.displayImage(icon, ServerUrls.toThumbUrl(g.getLogo()), imageOptions);
        }
        // The listener receives the row's index in the loaded list and the same record object that
        // may also be in selectedGroups.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick5(v, position, r);
                }
            }
        });
        container.addView(view);
    }

    /**
     * Removes, in place, every later entry whose userId equals an earlier one's, keeping the
     * first, and returns the same list, or null for null. The inner loop counts down from the end,
     * so a removal never shifts an index still to be checked. Example: ids a,b,a,b → at i=0, index
     * 2 is removed, giving a,b,b → at i=1, index 2 is removed, giving a,b. A null userId on a
     * compared-against entry throws.
     */
    public ArrayList<GroupRelationInfo> removeDuplicates(ArrayList<GroupRelationInfo> list){
        ArrayList<GroupRelationInfo> lists=null;
        if(list!=null) {
            lists=list;
            for (int i = 0; i < list.size() - 1; i++) {
                for (int j = list.size() - 1; j > i; j--) {
                    if (list.get(j).getUserId().equals(list.get(i).getUserId())) {
                        list.remove(j); //在一层循环中在原来的ArrayList中删除了元素，会不会带来什么问题呢？
                    }
                }
            }
        }
        return lists;
    }

        /**
         * If the fragment already has loader 1, initLoader reuses it without calling
         * onCreateLoader, and that MemberLoader keeps the user and parent ids it was built with.
         */
        public void loadMembers(Fragment fragment, String userId, String parentId, ArrayList<String> selectedIds) {
        this.userId = userId;
        this.parentId = parentId;
        this.selectedIds = selectedIds;
        fragment.getLoaderManager().initLoader(1, null, this);
    }

    /**
     * The returned list is selectedGroups itself, deduplicated in place.
     */
    public ArrayList<GroupRelationInfo> getSelectGroups() {
        return removeDuplicates(selectedGroups);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only id 1 yields a loader; any other id returns null. A second creation reuses the cached
     * MemberLoader and marks its content changed instead of building a new one.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader l = null;
        switch (id) {
            case 1:
                if (loader == null) {
                    loader = new MemberLoader(context, userId, parentId);
                } else {
                    loader.onContentChanged();
                }
                l = loader;
                break;
        }
        return l;
    }

    /**
     * The layout must supply section, root_view and section_title; the section stays hidden until
     * a non-empty result arrives.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sectionView = findViewById(R.id.section);
        sectionView.setVisibility(GONE);
        container = (LinearLayout) findViewById(R.id.root_view);
        TextView titleTV = (TextView) findViewById(R.id.section_title);
        titleTV.setText(R.string.group_heaher_view);
    }

    /**
     * Old rows go to the pool first, so each load rebuilds the list from scratch without inflating
     * again.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {

        switch (loader.getId()) {
            case 1:
                recycleChildViews();
                groups = (ArrayList<GroupListLoader.GroupInfo2>)data;
                if (groups == null || groups.isEmpty()) {
                    if (container != null) {
                        // On an empty result the container is hidden; the non-empty branch shows
                        // both the section and the container again.
                        container.setVisibility(GONE);
                        sectionView.setVisibility(GONE);
                    }
                } else {
                    for(int i = 0;i<groups.size();i++){
                        addMemberView(groups.get(i),i);
                    }
                    container.setVisibility(VISIBLE);
                    sectionView.setVisibility(VISIBLE);
                }
                // setOnLoadFinish must have been called before any load finishes, since the
                // listener is invoked without a null check.
                loadFinishListener.onLoadFinish();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void setOnLoadFinish(LoadFinishListener loadFinish) {
        loadFinishListener = loadFinish;
    }

    public  void setOnSelectItemClickListener(SelectItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * buildSelection narrows GroupListLoader's query to rows whose pId is the parent id and whose
     * userId is the user. The rows must also have a status other than 'd' and type "18", the same
     * type passed to the super constructor.
     */
    static class MemberLoader extends GroupListLoader {
        private String parentId;
        public MemberLoader(Context context, String userId, String parentId) {
            super(context, userId, new String[] {"18"}, null);
            this.parentId = parentId;
        }

        @Override
        protected void buildSelection() {
            this.selection = "MGroup.pId=? AND MGroup.userId=? AND MGroup.status NOT IN ('d') AND MGroup.type=?";
            this.selectionArgs = new String[]{parentId,userId, "18"};
        }
    }

    public interface LoadFinishListener {
        void onLoadFinish();
    }

    public interface SelectItemClickListener {
        void onItemClick5(View v, int position, GroupRelationInfo r);
    }
}

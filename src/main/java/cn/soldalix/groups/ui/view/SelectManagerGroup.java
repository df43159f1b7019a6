/*
 * Vertical list in which each row is a SelectManagerView showing one ManagerGroup: its title,
 * level, members and selection limit. setData installs the groups. Every bind pushes the shared
 * event listener and the shared edit flag into the row, so changing either needs a rebind, which
 * setCanEdit triggers. Each row also gets its index in the group list as its tag, so a host
 * handling a row's events can find the matching ManagerGroup. Header and footer layouts can be
 * added around the rows.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
  * Description:
  * <pre>
  * 	use with SelectManagerView
  * 	each SelectManagerView is a group, style is defined in SelectManagerView layout
  *
  * 	each ManagerGroup defines a manager view
  * 	click on add, host can decide open which contact selector
  * 	callback with group level
  * 	when manager item selected, it return click item with itself
  * 	{@link SelectManagerView.ManagerEventListener}
  * </pre>
  */
public class SelectManagerGroup extends RecyclerView {

    private GroupAdapter groupAdapter;
    /**
     * Holds the list most recently given to setData, or its empty replacement; it is null until
     * setData is first called.
     */
    List<ManagerGroup> groupList;
    private SelectManagerView.ManagerEventListener eventListener;
    private boolean canEdit = true;

    public SelectManagerGroup(@NonNull Context context) {
        super(context);
        initAdapter();
    }

    public SelectManagerGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    public SelectManagerGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdapter();
    }

    /**
     * Runs from every constructor, so the adapter exists before any method here touches it.
     */
    private void initAdapter() {
        setLayoutManager(new LinearLayoutManager(getContext()));
        groupAdapter = new GroupAdapter();
        setAdapter(groupAdapter);
    }

    public void refresh() {
        groupAdapter.notifyDataSetChanged();
    }

    public List<ManagerGroup> getGroupData() {
        return this.groupList;
    }

    /**
     * Inflates without attaching, because the adapter places the view as its header itself. The
     * view is returned so the caller can fill it in. Header views shift adapter positions, which
     * convertGroup corrects for.
     */
    public View addHeaderLayout(@LayoutRes int layout) {
        View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
        groupAdapter.addHeaderView(view);
        return view;
    }

    public View addFooterLayout(@LayoutRes int layout) {
        View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
        groupAdapter.addFooterView(view);
        return view;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Description:
     * <pre>
     *     Set group data
     * {@link ManagerGroup}
     * </pre>
     */
    public void setData(List<ManagerGroup> groups) {
        groupList = groups;
        // A null or empty input is replaced by a fresh empty list, so groupList is non-null after
        // this call.
        if(Utility.isEmpty((Collection) groups)){
            groupList = new ArrayList<>();
        }
        groupAdapter.setNewData(groupList);
    }

    public void setEventListener(SelectManagerView.ManagerEventListener listener) {
        eventListener = listener;
    }

    public class GroupAdapter extends BaseQuickAdapter {

        public GroupAdapter() {
            super(R.layout.item_select_manager);
        }

        protected void convertGroup(BaseRVHolderWrapper holder, ManagerGroup data) {
            SelectManagerView view = (SelectManagerView) holder.getView(R.id.select_manager_view);
            view.setEventListener(eventListener);
            // Subtracting the header count turns the adapter position into an index into
            // groupList. For example, with one header, the row at adapter position 3 gets tag 2.
            view.setTag(holder.getAdapterPosition() - groupAdapter.getHeaderLayoutCount());
            view.setMaxSelectCount(data.maxSelectCount);
            view.setGroup(data.level, data.title, data.members);
            view.setCanEdit(canEdit);
        }

        /** Rows are held by BaseRVHolderWrapper, which convert casts the holders to. */
        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            return new BaseRVHolderWrapper(view);
        }

        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            convertGroup((BaseRVHolderWrapper) holder, (ManagerGroup) item);
        }
    }

    public static class ManagerGroup {
        public String title;
        public int level;

        public List<SelectManagerView.ManagerItem> members;

        /**
         * Integer.MAX_VALUE means the add button is never blocked by the count unless a lower
         * value is set.
         */
        public int maxSelectCount = Integer.MAX_VALUE;

        public ManagerGroup(int level, String title) {
            this.level = level;
            this.title = title;
            this.members = new ArrayList<>();
        }

        public void setMaxSelectCount(int maxSelectCount){
            this.maxSelectCount = maxSelectCount;
        }

        public void addMember(SelectManagerView.ManagerItem member){
            this.members.add(member);
        }
    }
}

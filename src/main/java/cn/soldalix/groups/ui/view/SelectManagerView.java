/*
 * Titled grid of manager avatars for one group, four per row, with a footer that holds add and
 * delete buttons. The view runs in two states. In normal state, tapping an avatar opens that
 * contact's profile. In delete state, every avatar shows a delete mark, and taps are passed to the
 * ManagerEventListener with the item. The add button asks the listener for new members, tagged
 * with this group's level, unless the member count has reached the limit. Actual changes to the
 * members come back through setGroup, setData, addMembers or removeMember.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collection;
import java.util.List;

/**
  * Description:
  * <pre>
  *
  * 	a selectable app manager for select several managers for some app
  * 	used by {@link SelectManagerGroup}
  *     default {@link R.layout#view_select_app_manager}
  * </pre>
  */
public class SelectManagerView extends FrameLayout implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    ManagerEventListener eventListener;

    private String groupNumber;
    private int level;
    private int maxSelectCount = Integer.MAX_VALUE;

    private View footerView;
    private View sectionView;

    private boolean canEdit = true;

    private TextView titleView;
    private RecyclerView recyclerView;
    private ManagerAdapter adapter;

    /**
     * setItemState rebinds every item when this changes, so the delete marks drawn in convertItem
     * follow it.
     */
    private int itemState = 0;//0 normal, 1 delete


    public SelectManagerView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public SelectManagerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SelectManagerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_select_app_manager, this, true);

        sectionView = findViewById(R.id.section);
        titleView = (TextView) findViewById(R.id.section_title);

        recyclerView = (RecyclerView) findViewById(R.id.rv);
        adapter = new ManagerAdapter();
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setAutoMeasureEnabled(true);
        // Members take one of the four columns each, while any position past the data, which is
        // the footer, takes two. For example, with three members, positions 0 to 2 fill three
        // columns, and the footer at position 3 needs two, so it wraps to the next row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(adapter.getData() == null){
                    return 2;
                } else {
                    if(position < adapter.getData().size()){
                        return 1;
                    } else {
                        return 2;
                    }
                }
            }
        });
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);

        footerView = LayoutInflater.from(getContext()).inflate(R.layout.footer_view_select_manager, recyclerView, false);
        adapter.setFooterView(footerView);
        footerView.findViewById(R.id.add).setOnClickListener(this);
        footerView.findViewById(R.id.del).setOnClickListener(this);

        // Clicks on the view itself also reach onClick, where they end delete state.
        setOnClickListener(this);
    }


    /**
     * Description:
     * <pre>
     *     Set group member information and group level
     * {@link ManagerItem}
     * </pre>
     */
    public void setGroup(int groupLevel, String groupTitle, List<ManagerItem> groupMembers) {
        this.level = groupLevel;
        this.titleView.setText(StringUtils.nullToEmpty(groupTitle));
        adapter.setNewData(groupMembers);
    }

    /**
     * Removes only the first item whose id equals the given one. Items with a null id are skipped,
     * and an id with no match leaves the data unchanged.
     */
    public void removeMember(Long id) {
        if(Utility.isNotEmpty((Collection) adapter.getData())){
            for (int i = 0 ; i < adapter.getData().size() ; i++){
                ManagerItem item = (ManagerItem) adapter.getItem(i);
                if(item.getId() != null && item.getId().equals(id)){
                    adapter.remove(i);
                    break;
                }
            }
        }
    }

    public void setTitleAndData(String title, List<ManagerItem> members){
        titleView.setText(StringUtils.nullToEmpty(title));
        adapter.setNewData(members);
    }

    /**
     * Appends the given members to the list.
     */
    public void addMembers(List<ManagerItem> items) {
        adapter.addData(items);
    }

    public List<ManagerItem> getDatas(){
        return adapter.getData();
    }

    public ManagerEventListener getEventListener(){
        return eventListener;
    }

    public Integer getLevel(){
        return level;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The limit is checked only when a listener is set, and only against a non-empty list. For
        // example, with a limit of 3 and three members, the toast shows the limit and the listener
        // is not called; with two members, it is called. With no listener, the tap does nothing.
        if(R.id.add == id){
            List<ManagerItem> members = adapter.getData();
            if(eventListener != null) {
                if (!Utility.isEmpty((Collection) members)) {
                    if (members.size() >= maxSelectCount) {
                        ToastUtils.showToast(getContext(), getContext().getString(R.string.publish_approval_person_limit_fmt, maxSelectCount));
                        return;
                    }
                }
                eventListener.onAddRequested(this, level);
            }
        } else if(R.id.del == id){
            // The delete button toggles between the two states.
            if(itemState == 0){
                setItemState(1);
            } else {
                setItemState(0);
            }
        } else {
            // Any other click, such as one on the view itself, leaves delete state.
            if(itemState == 1){//点击其他地方时, 退出刪除状态
                setItemState(0);
            }
        }
    }

    /**
     * In normal state, the item's id as a string and groupNumber go into the contact profile
     * intent, which is started from this view's context. In delete state nothing is removed here;
     * the listener decides, for example by calling removeMember.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if(itemState == 0){//普通状态下点击item, 打开联系人资料
            ManagerItem item = (ManagerItem) this.adapter.getItem(position);
            getContext().startActivity(NormalActivity.buildContactProfileIntent(getContext(), String.valueOf(item.getId()),
                    groupNumber,
                    item.getName(), false));
        } else {//删除状态下, 交给监听处理
            if(eventListener != null){
                eventListener.onItemSelected(this, (ManagerItem) this.adapter.getItem(position));
            }
        }
    }

    /**
     * Description:
     * <pre>
     *     when setCanEdit(false)
     * 	 the add/delete footer is set to gone
     * </pre>
     */
    public void setCanEdit(boolean canEdit) {
        // Hides or shows only the footer with its add and delete buttons; the grid of members
        // stays.
        this.canEdit = canEdit;
        footerView.setVisibility(this.canEdit ? View.VISIBLE : View.GONE);
    }

    public void setData(List<ManagerItem> members){
        adapter.setNewData(members);
    }

    public void setEventListener(ManagerEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setItemState(int state){
        this.itemState = state;
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleVisibility(boolean display) {
        sectionView.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public class ManagerAdapter extends BaseQuickAdapter {

        public ManagerAdapter() {
            super(R.layout.item_select_app_manager);
        }

        @SuppressWarnings("unchecked")
        protected void convertItem(BaseRVHolderWrapper holder, ManagerItem data) {
            String url = data.getAvatarUrl();
            ImageLoader.loadAvatar(SelectManagerView.this.getContext(), url, (ImageView) holder.getView(R.id.avatar));
            holder.setText(R.id.name, StringUtils.nullToEmpty(data.getName()));
            // The delete mark follows itemState, which is why changing the state needs a full
            // rebind.
            holder.setVisible(R.id.delete, itemState == 1);
        }

        /** Rows are held by BaseRVHolderWrapper, which convert casts the holders to. */
        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            return new BaseRVHolderWrapper(view);
        }

        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            convertItem((BaseRVHolderWrapper) holder, (ManagerItem) item);
        }
    }

    public interface ManagerEventListener {
        void onAddRequested(SelectManagerView selectManagerView, int level);

        void onItemSelected(SelectManagerView selectManagerView, ManagerItem item);
    }

    /**
     * getName and getAvatarUrl fill each grid cell. getId is what removeMember matches on and what
     * the profile intent receives.
     */
    public interface ManagerItem {
        String getName();

        Long getId();

        String getAvatarUrl();

        Long getRelatedId();
    }
}

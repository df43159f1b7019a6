/*
 * Shows a user's groups as a list that can be reordered by dragging, and submits the new order.
 * Without a "parent_id" argument it lists top-level groups of type "5" under a header checkbox
 * whose toggle is saved as "m_user_org_show" metadata. With a parent id it lists that group's
 * children through ChildGroupLoader. The text Edit button switches the title bar to the confirm
 * image button, and that switch also changes each row's icon. Confirming sends the item numbers in
 * their current order, and handleResponse closes the screen when a response with id 278 arrives.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.GroupListLoader;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.DraggableListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 机构排序..
 */
@FragmentName("GroupManagerDragFragment")
public class GroupManagerDragFragment extends DraggableListFragment<GroupListLoader.GroupInfo2> implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Top-level loader, kept between onCreateLoader calls so a repeat call only signals a content
     * change instead of building a new loader.
     */
    private GroupListLoader groupLoader;

    /**
     * Used in place of groupLoader whenever parentId is set, with the same reuse rule.
     */
    private ChildGroupLoader childLoader;
    /**
     * Read in onCreate before any loader is created; null or empty selects top-level mode with the
     * header checkbox.
     */
    private String parentId;
    private Button rightButton;

    /**
     * Hidden until Edit is pressed; its visibility is the edit-mode flag that onBindItem reads.
     */
    private ImageButton rightImageButton;
    private View headerView;
    private CheckBox showCheckBox;
    /**
     * Record found by loadOrgShowState; its mId, when present, is sent as the metadata id on each
     * toggle.
     */
    private ContentQueries.MsgExtRecord groupConfig;

    @Override
    protected int getItemLayoutId() {
        return R.layout.drag_list_item;
    }

    @Override
    protected int getDragViewId() {
        return R.id.item;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected void configureDragCallback(ItemDragAndSwipeCallback callback) {
        super.configureDragCallback(callback);
        // Dragging is limited to vertical moves.
        callback.setDragMoveFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN);
    }

    @Override
    public void onBindItem(BaseRVHolderWrapper holder, GroupListLoader.GroupInfo2 item) {
        super.onBindItem(holder, item);
        holder.setText(R.id.drag_list_item_text, item.getName());
        // Edit mode (confirm button visible) shows a drag handle; otherwise rows show an arrow.
        // onClick rebinds every row after switching, so icons update together.
        holder.setImageResource(R.id.drag_list_item_image, ViewUtil.isVisible(rightImageButton) ? R.drawable.ic_drag : R.drawable.ic_right_arrow);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires an arguments bundle; without one, getString is called on null and throws
        // NullPointerException.
        parentId = bundle.getString("parent_id");
    }

    @Override
    protected void handleResponse(Response r) {
        int requestId = r.getRequestInfo().getRequestId();
        // 278 dismisses progress and finishes with an empty result intent; 285 only dismisses
        // progress; any other id goes to the superclass.
        switch (requestId) {
            case 278:
                dismissProgress();
                setResultAndFinish(new Intent());
                break;
            case 285:
                dismissProgress();
                break;
            default:
                super.handleResponse(r);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 0 matches destroyLoader(0) in onDestroyView; onCreateLoader picks the loader from
        // parentId, already set in onCreate.
        getLoaderManager().initLoader(0, null, this);
        if (StringUtils.isEmpty(parentId)) {
            // The header exists only at top level, so showCheckBox stays null in child mode.
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.org_on_header_item, recyclerView, false);
            adapter.addHeaderView(headerView);
            showCheckBox = (CheckBox) headerView.findViewById(R.id.chk_is_on);
            // State is loaded before the listener is attached, so setting the initial value does
            // not submit anything.
            loadOrgShowState();
            showCheckBox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every toggle submits at once; progress cannot be cancelled while the request runs.
        showProgress(R.string.submitting_data, false);
        GroupResp resp = new GroupResp();
        List<MetaData> metaList = new ArrayList<>();
        MetaData metaData = new MetaData();
        // Reuses the stored record's id when it has one; otherwise the metadata is sent without an
        // id.
        if (groupConfig != null && !StringUtils.isEmpty(groupConfig.getMId())) {
            metaData.setId(Long.parseLong(groupConfig.getMId()));
        }
        metaData.setMetaType("m_user_org_show");
        // getUserId2 must parse as a long or this throws NumberFormatException.
        metaData.setUserId(Long.parseLong(getUserId2()));
        metaData.setStatus("1");
        // The stored value is the ENABLED or DISABLED flag written as a string.
        metaData.setObj(isChecked ? String.valueOf(Constants.EnableFlag.ENABLED) : String.valueOf(Constants.EnableFlag.DISABLED));
        metaList.add(metaData);
        resp.setMetaDatas(metaList);
        // initHandler runs before each request here and in onClick, ahead of the
        // WeakRefResponseListener call.
        initHandler();
        new GroupManager(getActivity().getApplicationContext()).addGroupMetaData(resp,
                getUserId2(), new WeakRefResponseListener(this));
    }

    private void loadOrgShowState() {
        // Looks up the record by meta type, passing the user id for both user arguments.
        ContentQueries.MsgExtRecord record = ContentQueries.MsgExtRecord.findByMTUserCId(getActivity(),
                "m_user_org_show", getUserId2(), getUserId2());
        if (record == null) {
            showCheckBox.setChecked(false);
        } else {
            groupConfig = record;
            String value = record.getValue();
            if (StringUtils.isEmpty(value)) {
                showCheckBox.setChecked(false);
            }
            // Checked only when the value equals the ENABLED string; a null or empty value leaves
            // it unchecked.
            showCheckBox.setChecked(String.valueOf(Constants.EnableFlag.ENABLED).equals(value));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // onItemDragMoving swaps entries in this list, so the numbers are collected in the
            // order shown on screen; an empty list sends nothing.
            List<GroupListLoader.GroupInfo2> infoList = adapter.getData();
            if (!Utility.isEmpty(infoList)) {
                LinkedList<String> list = new LinkedList<>();
                for (GroupListLoader.GroupInfo2 item : infoList) {
                    list.add(item.getNumber());
                }
                showProgress(R.string.submitting_data, false);
                initHandler();
                new GroupManager(getActivity().getApplicationContext()).updateGroupSort(list, getUserId2(), new WeakRefResponseListener(this));
            }
        } else if (id == R.id.title_right_btn) {
            // Enters edit mode: swaps the text button for the confirm button and rebinds rows to
            // show drag icons.
            ViewUtil.hide(rightButton);
            ViewUtil.show(rightImageButton);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.group_sort_manager_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setRightButton(view, R.string.edit_update, this);
        rightButton = (Button) view.findViewById(R.id.title_right_btn);
        rightImageButton = (ImageButton) view.findViewById(R.id.title_right_img_btn);
        // The screen starts outside edit mode.
        ViewUtil.hide(rightImageButton);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader;
        // The top level includes only type "5"; the exclude list is null.
        if (StringUtils.isEmpty(parentId)) {
            if (groupLoader == null) {
                groupLoader = new GroupListLoader(getActivity(), getUserId2(), new String[]{"5"}, null);
            } else {
                // On reuse, onContentChanged makes the existing loader load again.
                groupLoader.onContentChanged();
            }
            loader = groupLoader;
        } else {
            if (childLoader == null) {
                childLoader = new ChildGroupLoader(getActivity(), getUserId2(), null, null, parentId);
            } else {
                childLoader.onContentChanged();
            }
            loader = childLoader;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader l, Object d) {
        // Both loaders deliver an ArrayList of GroupInfo2; at child level a null result goes to
        // setNewData unchanged.
        ArrayList<GroupListLoader.GroupInfo2> list = (ArrayList<GroupListLoader.GroupInfo2>) d;
        // the top level always gets a list, so the header stays visible
        if (StringUtils.isEmpty(parentId) && list == null) {
            list = new ArrayList<>();
        }
        adapter.setNewData(list);
    }

    @Override
    public void onLoaderReset(Loader l) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases loader 0 with the view; the next initLoader calls onCreateLoader again, which
        // reuses the stored loader instance.
        getLoaderManager().destroyLoader(0);
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps on other row types do nothing; a null item is ignored.
        GroupListLoader.GroupInfo2 info= (GroupListLoader.GroupInfo2) adapter.getItem(position);
        if (info != null) {
            // Only organization-type rows open a nested sort screen, passed this item's own group id.
            if (AppConfig.isOrganizationType(info.getType())) {
                Intent intent = NormalActivity.createGroupSortIntent(getActivity());
                // The nested screen gets this row's group id as its "parent_id", read in its own
                // onCreate.
                intent.putExtra("parent_id", info.getGroupId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
        super.onItemDragMoving(source, from, target, to);
        // Swapping the backing list keeps data order equal to display order, for example dragging
        // row 0 onto row 1 swaps entries 0 and 1 before the confirm button sends them.
        Collections.swap(getAdapter().getData(), from, to);
        // The notification uses the holders' adapter positions, not the from/to data indexes.
        getAdapter().notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    }


    /**
     * Lists the direct children of one parent group for the nested sort screen.
     */
    private static class ChildGroupLoader extends GroupListLoader {
        // 父节点
        private String parentId;

        public ChildGroupLoader(Context context, String userId, String[] includeType, String[] excludeType, String parentId) {
            super(context, userId,includeType, excludeType);
            this.parentId = parentId;
        }

        @Override
        protected void buildSelection() {
            // Overrides the parent's selection, ignoring includeType and excludeType: it selects
            // the user's groups whose status is not 'd', whose pId is parentId and whose type is
            // "1".
            selection = "MGroup.userId=? AND MGroup.status NOT IN ('d') AND MGroup.pId=? AND MGroup.type IN(?)";
            selectionArgs = new String[]{userId, parentId, "1"};
        }
    }

}

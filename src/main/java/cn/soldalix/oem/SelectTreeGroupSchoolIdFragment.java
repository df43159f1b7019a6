/*
 * Shows a school's class directory as an expandable list and lets the user pick an entry to apply
 * to join. When the activity is created it requests the school tree for the autowired school id.
 * The reply, request id 374, is turned into a flat list: type "4" nodes stand alone, type "3" or
 * root nodes open a group, and any other node becomes a child of the most recent group if one
 * exists. One lazily built adapter binds these items and sends clicks to onItemClick, which
 * toggles groups or opens ApplyJoinClass with the chosen node plus the open type and from-create
 * flag from the intent.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.ui.ApplyJoinClass;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoItem;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.ui.base.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校目录
 */
@FragmentName("SelectTreeGroupSchoolIdFragment")
public class SelectTreeGroupSchoolIdFragment extends BaseFragment2 implements BaseQuickAdapter.OnItemClickListener, DialogInterface.OnClickListener {

    /**
     * Read from the launching intent and used as the key of the school tree request.
     */
    @SimpleAutowire("school_id")
    protected String schoolId;
    /**
     * Passed unchanged to ApplyJoinClass when a class is chosen.
     */
    @SimpleAutowire("from_create")
    boolean mIsFromCreate;
    /**
     * Shown as the subtitle once the activity is created.
     */
    @SimpleAutowire("group_name")
    protected String groupName;
    /**
     * Forwarded to ApplyJoinClass together with the chosen node.
     */
    @SimpleAutowire("openType")
    String mOpenType;

    /**
     * Set only by showSelectDialog; onClick compares against it, so only this dialog's cancel
     * button closes the fragment.
     */
    private LoadingDialog dialog;
    private RecyclerView recyclerView;
    private GroupInfoAdpater groupInfoAdapter;

    /**
     * 创建选择学校班级目录
     *
     * @param context 上下文
     * @return 意图
     */
    public static Intent createIntent(Context context, String schoolName, String schoolId, String openType, boolean isFromCreate) {
        Intent intent = IntentFactory.create(context, SelectTreeGroupSchoolIdFragment.class);
        // Values go in the order schoolName, schoolId, openType, isFromCreate; keep this order in
        // step with how IntentExtras maps them onto the autowired fields.
        IntentExtras.put(intent, SelectTreeGroupSchoolIdFragment.class, schoolName,schoolId,openType,isFromCreate);
        return intent;
    }

    //初始化appater
    private GroupInfoAdpater getGroupInfoAdapter() {
        // Built once with no data and reused, so onViewCreated attaches the same instance that
        // handleResponse later fills through setNewData.
        if (groupInfoAdapter == null) {
            groupInfoAdapter = new GroupInfoAdpater(null);
            groupInfoAdapter.setOnItemClickListener(this);
        }
        return groupInfoAdapter;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.recycler_view_with_sub_title;
    }

    /**
     * 请求群列表
     */
    // 获取目录
    protected void requestGroupList() {
        // The reply comes back to handleResponse as request id 374.
        ClockRequestLogic logic = new ClockRequestLogic(getAppContext());
        logic.requestSchoolTree(schoolId, getResponseListener());
    }


    protected void showSelectDialog(View v, int position) {
        // Each call replaces the stored dialog, so onClick reacts only to the most recently shown
        // one.
        dialog = new LoadingDialog(getActivity());
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), this);
        dialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the tree request; the list stays empty until handleResponse fills it.
        requestGroupList();
        setTitleRes(R.string.select_class_title);
        setSubTitleText(groupName);

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == this.dialog) {
            closeFragment();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // The row is cast to GroupInfoItem for every view type, so every adapter row must be a
        // GroupInfoItem, as handleResponse builds them.
        int itemViewType = adapter.getItemViewType(position);
        GroupInfoItem mGroupInfoClear = (GroupInfoItem) adapter.getItem(position);

        switch (itemViewType) {
            case 0:
                GroupInfo groupInfo = mGroupInfoClear.mGroupInfo;
                if (groupInfo == null) {
                    return;
                }
                String stype = groupInfo.getNodeType();


                // Nodes of type "4" or "3" do nothing on click; any other type, for example "5",
                // goes to ApplyJoinClass.
                if (!"4".equals(stype)) {

                    if (!"3".equals(stype)) {

                        skipToNextAvtivity(groupInfo);

                    }
                }
                break;
            case 1:
                List<GroupInfoItem> subItems = mGroupInfoClear.getSubItems();
                // An expanded group always collapses; a collapsed one expands only if it has
                // children, so an empty group stays closed. Both calls animate.
                if (mGroupInfoClear.isExpanded()) {
                    adapter.collapse(position, true);
                } else if (Utility.isNotEmpty(subItems)) {
                    adapter.expand(position, true);
                }
                break;
            case 2:
                break;

        }
    }


    /**
     * Builds the ApplyJoinClass intent from the node's number, name, type and school id plus this
     * fragment's open type and from-create flag, then starts it.
     */
    private void skipToNextAvtivity(GroupInfo groupInfo) {
        startActivity(ApplyJoinClass.createIntent(getAppContext(), groupInfo.getNumber(),
                groupInfo.getName(),
                groupInfo.getNodeType(), mOpenType, groupInfo.getSchoolId(),mIsFromCreate));
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        // Overwritten by the title set in onActivityCreated, which the fragment lifecycle calls
        // after onViewCreated.
        setTitleRes(R.string.praxis_mistake_answer_rang);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(getGroupInfoAdapter());
    }

    @Override
    protected void handleResponse(Response response) {

        // Responses other than the school tree are left to the base class.
        if (response.getRequestInfo().getRequestId() != 374) {
            super.handleResponse(response);
        } else {
            // Progress is hidden before the empty check, so an empty tree still stops the spinner
            // but leaves the list as it was.
            hideProgress();
            List<GroupInfo> gropinfo = ((GroupResp) response.getData()).getGroupList();

            if (Utility.isEmpty(gropinfo)) {
                return;
            }

            // Holds the most recent group head, and later children attach to it. While it is null,
            // non-"4" nodes that are not heads are dropped, and a "4" node does not end the
            // current group. For example, node types [5, 3, 5, 4] yield [3 with child 5, 4].
            AbstractExpandableItem<GroupInfoItem> abstractItem = null;
            List<GroupInfoItem> items = new ArrayList<>();

            for (GroupInfo groupInfo : gropinfo) {
                String stype = groupInfo.getNodeType();

                if ("4".equals(stype)) {
                    items.add(new GroupInfoItem(groupInfo));
                } else{
                    // a "3" node, or a node without a parent, starts a new expandable group
                    if ("3".equals(stype) ||
                            ((String.valueOf(groupInfo.getParentNumber()).equals(groupInfo.getParentNumber())) && (groupInfo.getParentId() == null || groupInfo.getParentId() == 0))) {
                        GroupInfoItem item = new GroupInfoItem(groupInfo);
                        // The type is rewritten after the item is built, so root nodes count as
                        // "3" from here on and onItemClick treats them like any other "3" node.
                        groupInfo.setNodeType("3");
                        items.add(item);
                        abstractItem = item;
                    } else {
                        if (abstractItem != null){
                            GroupInfoItem GroupInfo = new GroupInfoItem(groupInfo);
                            abstractItem.addSubItem(GroupInfo);
                        }
                    }
                }
            }
            // Replaces the whole list, so a repeated response does not duplicate rows.
            getGroupInfoAdapter().setNewData(items);
        }
    }

    /**
     * Registers view types 0 and 1 on the same preference row layout and type 2 on a section
     * header; every row is bound from its GroupInfoItem's node name.
     */
    public class GroupInfoAdpater<T extends MultiItemEntity> extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {

        public GroupInfoAdpater(List<T> data) {
            super(data);
            addItemType(0, R.layout.pref_item_a);
            addItemType(1, R.layout.pref_item_a);
            addItemType(2, R.layout.list_section_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, T item) {
            // The view type comes from the item itself and must be one of the three registered in
            // the constructor.
            int itemViewType = item.getItemType();
            GroupInfoItem mGroupInfoClear = (GroupInfoItem) item;

            switch (itemViewType) {
                case 0:
                    helper.setText(R.id.key, StringUtils.nullToEmpty(mGroupInfoClear.mGroupInfo.getName()));
                    ((TextView) helper.getView(R.id.value)).setGravity(Gravity.RIGHT);
                    // INVISIBLE rather than GONE keeps the row laid out like rows that show an
                    // arrow.
                    helper.getView(R.id.arrow).setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    helper.setText(R.id.key, StringUtils.nullToEmpty(mGroupInfoClear.mGroupInfo.getName()));
                    String stype = mGroupInfoClear.mGroupInfo.getNodeType();
                    ImageView arrow = helper.getView(R.id.arrow);
                    // Type "4" nodes never receive children in handleResponse, so they get no
                    // arrow. Other nodes show the bottom arrow while expanded and the up arrow
                    // while collapsed.
                    if ("4".equals(stype)) {
                        arrow.setVisibility(View.INVISIBLE);
                    } else {
                        helper.setImageResource(R.id.arrow, mGroupInfoClear.isExpanded() ? R.drawable.ic_bottom_arrow : R.drawable.ic_up_arrow);
                    }



                    break;
                case 2:
                    helper.setText(R.id.section_title,StringUtils.nullToEmpty(mGroupInfoClear.mGroupInfo.getName()));
                    break;
            }
        }
    }
}

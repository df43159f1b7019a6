/*
 * Shows a group's members and lets the user pick one or many of them, then hands the picks back to
 * the caller. The `select_type` argument chooses the member request, the cache key, the title and
 * the layout. The user ids in `selectedIds`, the member objects in `selectedList` and the
 * inherited related ids in `selectedMemberIds` are updated together by every click handler. The
 * list and grid adapters hold `selectedIds` by reference, so they draw the current choice on their
 * next bind. In single-select mode a row click returns that member at once. In multi-select mode
 * the confirm button returns the matched members as JSON, and an optional group card header adds
 * whole groups to the choice.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.HorizontalMemberAdapter;
import cn.soldalix.groups.ui.view.GroupCardHeaderView;
import cn.soldalix.groups.ui.view.HorizontalSelectGroupMemberView;
import cn.soldalix.groups.ui.view.holder.ContactViewHolder;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.CheckableItemViews;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择群组成员页面, 支持单选和多选。
 */
@FragmentName("SelectGroupMembersFragment")
public class SelectGroupMembersFragment extends GroupMembersFragment implements HorizontalMemberAdapter.ItemClickListener, GroupCardHeaderView.SelectItemClickListener {

    /**
     * Set from the `select_all` argument; when true, showMembers preselects every loaded member,
     * but only if nothing was preselected through `selected_ids_in`.
     */
    protected boolean autoSelectAll;
    protected View selectAllView;
    protected CheckBox selectAllCheckBox;
    protected TextView selectAllText;
    protected boolean showSelectAll = true; // 是否要显示 '全选'

    /**
     * User ids of the current choice. After onCreate this is never null, and it is shared by
     * reference with listAdapter and memberGridAdapter. Mutate it in place rather than replacing
     * it, or the adapters keep drawing the old list.
     */
    protected ArrayList<String> selectedIds;
    /**
     * User ids taken from the `filter_ids` argument; filterMembers drops those members from the
     * loaded list.
     */
    private ArrayList<String> filterIds;
    private boolean multiSelect;
    /**
     * Selects the request in loadMembers, the key in getMemberCacheKey, the title, the layout and
     * some confirm rules. Values with no branch, including the default 0, fall through to the
     * superclass.
     */
    private int selectType = 0;
    /**
     * The last list given to showMembers in multi-select mode, deduplicated in place. Its size is
     * the total used for the select-all state, and the select-all row fills the choice from it.
     */
    private List<GroupRelationInfo> sourceList;
    /**
     * When non-null, only members whose user type is in this list survive filterMembers.
     */
    private ArrayList<String> showUserTypes;

    /**
     * When non-empty, finishSelection collects the ids of the groups picked in the header. For
     * `1005` and `1264` it opens a relation-select screen instead of returning a result.
     */
    protected String messageType;

    /**
     * Upper bound on selectedIds, checked only when onMemberClick adds an id; removing is never
     * limited. The default Integer.MAX_VALUE means no limit.
     */
    private int maxCount = Integer.MAX_VALUE;
    /**
     * String resource formatted with maxCount and shown when the limit is hit; 0 means the click
     * is refused without a toast.
     */
    private int maxCountErrorRes;

    private String simpleMessage;
    /**
     * When true, confirming with nothing selected returns a result instead of showing a hint.
     */
    private boolean allowEmpty = false;
    private String selectTitle;
    private boolean selectPlaceReserve;
    /**
     * Makes showMembers request the header's group list only once per fragment instance, however
     * often the members are redrawn.
     */
    private boolean groupCardLoaded;
    private boolean showGroupInfo = false;
    private String categoryId;
    private GroupMemberGridAdapter memberGridAdapter;

    /**
     * Member objects shown in the horizontal strip of picks. Click handlers add and remove here
     * alongside selectedIds, and memberAdapter is built over this same list object.
     */
    public ArrayList<GroupRelationInfo> selectedList;
    /**
     * User ids toggled through the group card header: each click adds the id if absent and removes
     * it if present. Clearing select-all puts these ids back into the choice.
     */
    protected ArrayList<String> changedIds;
    public HorizontalMemberAdapter memberAdapter;
    /**
     * Header entries that are currently checked; created only when showGroupInfo is set.
     */
    protected ArrayList<GroupRelationInfo> checkedInfos;
    private GroupCardHeaderView groupCardHeader;
    private HorizontalSelectGroupMemberView horizontalView;
    private GroupMemberListAdapter listAdapter;
    /**
     * Result of the last toggleSelectAll call. A tap on the select-all row clears the choice when
     * this is true and fills it otherwise. It is also sent back as the `select_all` flag on
     * confirm.
     */
    private boolean selectAllChecked;
    /**
     * Members collected on each confirm, created on the first one. finishSelection removes header
     * groups from it before passing it to the relation-select screen.
     */
    private ArrayList<GroupRelationInfo> selectedGroupResults;


    /**
     * Row adapter that shows a checkbox per member and checks it when the member's user id is in
     * checkedIds.
     */
    public class GroupMemberListAdapter extends MemberListAdapter {

        /**
         * 构造函数
         *
         * @param context    初始化信息的context
         */
        public GroupMemberListAdapter(Context context) {
            super(context);
        }

        private List<String> checkedIds;

        @Override
        protected boolean isSelectableType(int position, int viewType) {
            // Only rows of view type 1 that carry a user id can be selected; every other view type
            // returns false.
            if (viewType == 1) {
                GroupRelationInfo memberInfo = (GroupRelationInfo) getItem(position);
                return memberInfo != null && memberInfo.getUserId() != null;
            }
            return false;
        }

        @Override
        protected void bindCheckbox(GroupRelationInfo memberInfo, ContactViewHolder holder){
            if(isSelectable()&& memberInfo != null && memberInfo.getUserId() != null){
                // checkedIds is the fragment's selectedIds list, so a rebind always reflects the
                // latest choice.
                holder.checkBox.setChecked(checkedIds != null&&checkedIds.contains(memberInfo.getUserId()));
                holder.checkBox.setVisibility(View.VISIBLE);
            }else {
                // Rows that cannot be selected, including every row in single-select mode, get no
                // checkbox at all.
                holder.checkBox.setVisibility(View.GONE);
            }

        }

        public void setSelectedIds(List<String> selectedIds) {
            this.checkedIds = selectedIds;
        }

    }

    /**
     * Hook for subclasses; while it returns 0, GroupMemberGridAdapter never stamps items with a
     * count.
     */
    public int getExtraItemCount() {
        return 0;
    }

    /**
     * Removes later entries whose user id equals an earlier one, in place, and returns the same
     * list; the first occurrence wins and order is kept. Null or empty input comes back unchanged.
     * Entries without a user id are never treated as duplicates.
     */
    public ArrayList<GroupRelationInfo> removeDuplicateGroups(ArrayList<GroupRelationInfo> lists) {
        if(lists == null || lists.isEmpty()) {
            return lists;
        }
        // For each index i, scans from the end back to i+1 and removes matches. Going backwards
        // keeps the indices still to visit valid after a removal. Example: ids [a,b,a,c,b] become
        // [a,b,c,b] at i=0, then [a,b,c] at i=1.
        for (int i = 0; i < lists.size() - 1; i++) {
            for (int j = lists.size() - 1; j > i; j--) {
                if (lists.get(i).getUserId() != null && lists.get(i).getUserId().equals(lists.get(j).getUserId())) {
                    lists.remove(j);
                }
            }
        }
        return lists;
    }

    /**
     * 过滤掉 filter_ids 中的成员以及不在 show_user_types 中的成员类型。
     */
    @Override
    protected List<GroupRelationInfo> filterMembers(List<GroupRelationInfo> list) {
        // Runs the superclass filter first, then removes entries in place through the iterator. An
        // entry stays only if it is non-null, its id is not in filterIds, and its type is in
        // showUserTypes when that list is given. With a non-empty filterIds and a non-null but
        // empty showUserTypes, every member is removed. When neither list has content, the pass is
        // skipped and null entries are kept.
        List<GroupRelationInfo> result = super.filterMembers(list);
        if (result != null && !result.isEmpty() && (filterIds != null && !filterIds.isEmpty() || showUserTypes != null && !showUserTypes.isEmpty())) {
            Iterator<GroupRelationInfo> iterator = result.iterator();
            while (iterator.hasNext()) {
                GroupRelationInfo info = iterator.next();
                if (info != null && (filterIds == null || !filterIds.contains(info.getUserId())) && (showUserTypes == null || showUserTypes.contains(info.getUserType()))) {
                    continue;
                }
                iterator.remove();
            }
        }
        return result;
    }

    /**
     * Adds the header's chosen group entries to the caller's list itself, not a copy, so
     * collectSelectedGroups can match them against selectedIds like members. It does nothing
     * without a header.
     */
    private void appendSelectedGroups(List<GroupRelationInfo> temp) {
        if (showGroupInfo && null != groupCardHeader) {
            ArrayList<GroupRelationInfo> selectGroups = groupCardHeader.getSelectGroups();
            if(null != selectGroups && selectGroups.size() > 0) {
                temp.addAll(selectGroups);
            }

        }
    }

    protected void updateSelectAllState() {
        // toggleSelectAll receives the row views, the choice and the total from sourceList, and
        // returns whether all are selected. This needs horizontalView and sourceList to be set.
        // That happens only in multi-select mode once onViewCreated and a first showMembers have
        // run, with defaultShow not 1.
        selectAllChecked = horizontalView.toggleSelectAll(selectAllView, selectAllText, selectAllCheckBox, selectedIds, groupId, sourceList.size(), listAdapter);
        if (memberGridAdapter != null) {
            memberGridAdapter.setSelectedIds(selectedIds);
            MemberGridExtGridView gridView = getGridView();
            // Only a visible grid is refreshed; a hidden one picks up the shared ids from its
            // adapter on its next bind.
            if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
                gridView.refresh();
            }
        }
    }

    /**
     * 刷新成员列表选择的结果。
     */
    public void refreshMemberGrid() {
        // Passes the strip's contents and the section indexer to the horizontal view after any
        // change to selectedList.
        horizontalView.updateVisibility(selectedList, sectionIndexerView);
    }

    /**
     *
     * 创建成员列表的Adapter。
     */
    protected GroupMemberListAdapter createMemberListAdapter() {
        // Kept in a field so the click handlers can update its checked ids later; checkboxes
        // appear only in multi-select mode.
        listAdapter = new GroupMemberListAdapter(getActivity());
        listAdapter.setSelectable(multiSelect);
        if(multiSelect) {
            listAdapter.setSelectedIds(selectedIds);
        }
        return listAdapter;
    }

    /**
     * The flag is ignored; this overload only returns the matching members and never finishes the
     * screen.
     */
    public List<GroupRelationInfo> filterSelectedGroups(List<GroupRelationInfo> tempList, boolean userIdIsString) {
        return collectSelectedGroups(tempList);
    }
    /**
     * 列表中的成员被点击: 多选时切换该成员的选中状态, 单选时直接返回该成员。
     *
     * @param position 位置
     * @param memberInfo 被点击的成员
     * @param view 被点击的条目
     */
    @SuppressWarnings("unchecked")
    @Override
    protected synchronized void onMemberClick(int position, GroupRelationInfo memberInfo, View view) {
        if (memberInfo == null) {
            return;
        }
        // The related id is toggled before the user-id check, so a member with no user id still
        // changes selectedMemberIds and then returns.
        Long relatedId = memberInfo.getRelatedId();
        if(selectedMemberIds == null){
            selectedMemberIds = new ArrayList<> ();
        }
        if (selectedMemberIds.contains(relatedId)) {
            selectedMemberIds.remove(relatedId);
        } else {
            selectedMemberIds.add(relatedId);
        }
        String userId = memberInfo.getUserId();
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        // In single-select mode the earlier pick is dropped, so the clicked member is always added
        // below.
        if (!multiSelect&&selectedIds!=null) {
            selectedIds.clear();
        }

        boolean checked;
        if (selectedIds != null && selectedIds.contains(userId)) {
            selectedIds.remove(userId);
            selectedList.remove(memberInfo);
            checked = false;
        } else {
            if(selectedIds == null){
                selectedIds = new ArrayList<>();
            }
            // The limit applies only when adding. With maxCount 3 and three ids chosen, a fourth
            // click shows the optional toast and changes neither selectedIds nor selectedList.
            if(selectedIds.size()>=maxCount){
                if(maxCountErrorRes!=0){
                    showShortToast(getString(maxCountErrorRes, maxCount));
                }
                return;
            }
            selectedIds.add(userId);
            selectedList.add(memberInfo);
            checked = true;
        }

        if(memberGridAdapter!=null){
            memberGridAdapter.setSelectedIds(selectedIds);
            MemberGridExtGridView gridView = getGridView();
            if(gridView!=null&&gridView.getVisibility() == View.VISIBLE){
                gridView.refresh();
            }
        }

        if(listAdapter != null&&multiSelect) {
            listAdapter.setSelectedIds(selectedIds);
            ListView listView = getListView();
            if(listView != null && listView.getVisibility() == View.VISIBLE) {
                // When the clicked row holds a ContactViewHolder, its checkbox is set directly to
                // avoid rebinding every row. Any other tag falls back to a full
                // notifyDataSetChanged.
                Object holder2 = view.getTag();
                boolean handled = false;
                if(holder2 instanceof ContactViewHolder) {
                    ContactViewHolder holder = (ContactViewHolder) holder2;
                    holder.checkBox.setChecked(checked);
                    handled = true;
                }
                if (!handled) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }

        // Single-select result: `text` holds the member's JSON and `group_number` the group
        // number, then the screen finishes. Multi-select only refreshes the select-all state and
        // the strip.
        if (!multiSelect) {
            Intent data = new Intent();
            data.putExtra("text", memberInfo.toJsonString());
            data.putExtra("group_number", groupNumber);
            setResultAndFinish(data);
        } else {
            updateSelectAllState();
            refreshMemberGrid();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadMembers(long timestamp) {
        String userId = getUserId();
        // Each selectType maps to one request. Its tag string ("work", "account", "chat" and so
        // on) is the same word getMemberCacheKey uses for that type, except for types 4, 13 and
        // 14.
        if (selectType == 1) {
            getService().getMembers(userId, groupType, groupNumber, "group_members", true,
                    timestamp, new WeakRefResponseListener(this));
        } else if (selectType == 2) {
            getService().getGroupWorks(userId, groupNumber, timestamp, "work", true, new WeakRefResponseListener(this));
        } else if (selectType == 6 || selectType == 7 || selectType == 9) {
            getService().getGroupAccountList(userId, groupNumber, timestamp, "account", true, new WeakRefResponseListener(this));
        } else if (selectType == 3) {
            getService().getChatGroupAccountList(userId, groupNumber, "chat", true, new WeakRefResponseListener(this));
        } else if (selectType == 4) {
            // Type 4 sends the class-member query when isNormalType returns true and requests the
            // child list otherwise. getMemberCacheKey branches on the same check.
            boolean isManager = ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId);
            if (isManager) {
                new SchoolClassLogic(getActivity().getApplicationContext())
                        .queryClassMembersByType(groupNumber, "4"
                                , messageType, timestamp, getUserId(), new WeakRefResponseListener(this));
            } else {
                getService().getChildList(userId, groupNumber, "group_child", true, timestamp, new WeakRefResponseListener(this));
            }
        } else if(selectType == 5){
            getService().getActivityMembersList(userId, groupNumber, "activity_members", true, new WeakRefResponseListener(this));
        } else if (selectType == 8) {
            getService().getGroupManagers(userId, groupNumber, "managers", true, timestamp, new WeakRefResponseListener(this));
        }else if(selectType == 11){
            getService().getIncludingPeopleList(groupNumber,categoryId,new WeakRefResponseListener(this));
        }else if(selectType == 13){ //管理平台查看表扬的人
            new SchoolClassLogic(getActivity().getApplicationContext())
                    .queryClassMembersByType(groupNumber, "4"
                            , messageType, timestamp, getUserId(), new WeakRefResponseListener(this));
        }else if(selectType == 14){
            getService().getUserListByType(groupNumber, Integer.valueOf("2"), getUserId(), new WeakRefResponseListener(this));
        }else if(selectType == 18) {
            getService().getCommendStudent(groupNumber, getUserId(), "1048",new WeakRefResponseListener(this));
        }else if( selectType == 19) {
            // Type 19 needs the group's local row for its parent id; when no row is found, no
            // request is sent.
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId());
            if (group != null) {
                getService().getSchoolStudentList(userId, "school_student_list", group.getPId(), true, new WeakRefResponseListener(this));
            }
        } else {
            // Any type without a branch above uses the superclass request.
            super.loadMembers(timestamp);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped, since the code below
        // needs the activity.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // These request ids all go to the shared error handler.
            case 264:
            case 267:
            case 277:
            case 282:
            case 283:
            case 289:
            case 306:
            case 312:
            case 319:
            case 337:
            case 2054:
                handleErrorResponse(response);
                break;
            case 2060:
                GroupResp resp = (GroupResp) response.getData();
                // A code of 1 lets the header reload its members with the current selectedIds; any
                // other code shows the response error instead.
                if (resp != null && resp.getCode() == 1) {
                    if (showGroupInfo && null != groupCardHeader) {
                        groupCardHeader.loadMembers(this, getUserId(), groupId, selectedIds);
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);

                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    protected synchronized void initHorizontalView(View v){
        // With defaultShow 1 no strip is set up and horizontalView stays null. The select-all and
        // strip refreshes below dereference horizontalView.
        if(defaultShow == 1){
            return;
        }
        horizontalView = (HorizontalSelectGroupMemberView) v.findViewById(R.id.recyler_root_view);
        // The adapter is created once and wraps selectedList itself, so later changes to that list
        // show after refreshMemberGrid.
        if (memberAdapter == null) {
            memberAdapter= new HorizontalMemberAdapter(selectedList,getActivity());
            memberAdapter.setMemberView(horizontalView);
        }
        horizontalView.setAdapter(memberAdapter);
        memberAdapter.setItemClickListener(this);
    }


    /**
     * 设置标题
     *
     * @param v 副标题文字
     */
    @Override
    protected void showTitle(String v) {
        // Types 3, 8, 10, 11, 12, 13 and 14 set their own titles; the rest use the superclass
        // title.
        if (selectType == 3) {
            UIAction.setFragmentTitleRes(this, R.string.select_group_to_view_members_title);
            UIAction.setSubTitleText(this, StringUtils.nullToEmpty(v));
        } else if (selectType == 8) {
            if (selectPlaceReserve) {
                UIAction.setFragmentTitleRes(this, R.string.select_reserve_person);
            } else {
                UIAction.setFragmentTitleRes(this, R.string.crm_contract_to);
            }

            UIAction.setSubTitleText(this, StringUtils.nullToEmpty(v));
        } else if (selectType == 10) {
            View view = getView();
            // Before the view exists, type 10 falls back to the superclass title. Once it exists,
            // the subtitle is hidden and the title is centered in its parent.
            if (view == null) {
                super.showTitle(v);
            } else {
                TextView titleTv = (TextView) view.findViewById(R.id.title_text);
                UIAction.setFragmentTitleRes(this, R.string.select_message_at_member_title);
                TextView subTitleTv = (TextView) view.findViewById(R.id.sub_title_text);
                subTitleTv.setVisibility(View.GONE);
                RelativeLayout.LayoutParams mRParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mRParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                titleTv.setLayoutParams(mRParams);
            }
        } else if (selectType == 11) {
            UIAction.setFragmentTitleRes(this, R.string.publish_hand_over_including_people);
        } else if (selectType == 12) {
            UIAction.setFragmentTitleRes(this, R.string.publish_hand_over_inheritor_people);
        } else if(selectType == 13){
            if(!StringUtils.isEmpty(selectTitle)) {
                UIAction.setFragmentTitle(this, selectTitle);
            } else {
                UIAction.setFragmentTitleRes(this, R.string.encourage_title);
            }
            UIAction.setSubTitleText(this, groupName);
        } else if(selectType == 14){
            UIAction.setFragmentTitleRes(this, R.string.publish_approval_person);
            UIAction.setSubTitleText(this, groupName);
        } else {
            super.showTitle(v);
        }
    }

    /**
     * 结束选择的处理
     *
     * @param v        最终的结果集
     * @param selectAll 是否全选
     */
    /**
     * Called on confirm with the picked members; by default returns them (finishSelection).
     * Subclasses that build their own result override it.
     */
    protected void filterSelectedGroups(ArrayList<GroupRelationInfo> result, boolean selectAll) {
        finishSelection(result, selectAll);
    }

    @SuppressWarnings("unchecked")
    protected void finishSelection(ArrayList<GroupRelationInfo> v, boolean selectAll) {
        // The result always carries `select_all`; `text` is the JSON array of members, or an empty
        // string when v is null.
        Intent data = new Intent();
        if (v != null) {
            for (GroupRelationInfo item : v) {
                // These fields are nulled on the items themselves before serializing, which
                // shrinks the JSON placed in the Intent.
                item.setMetaDatas(null);
                item.setUserRelations(null);
                item.setCommonJson(null);
                item.setStatus(null);
                item.setIsAudit(null);
                item.setExtension(null);
                item.setPinyin(null);
                item.setCreateTime(null);
                item.setModifyTime(null);
            }
            data.putExtra("text", GsonUtil.getGson().toJson(v));
            // The caller's list is emptied after serializing, so it cannot be reused once this
            // returns.
            v.clear();
        } else {
            data.putExtra("text", "");
        }
        data.putExtra("select_all", selectAll);

        if (!StringUtils.isEmpty(messageType)) {
            ArrayList<String> list = new ArrayList<>();
            // With a header present, the ids of its chosen groups are gathered. Those groups are
            // taken out of selectedGroupResults so that only members travel in that list.
            if (null != groupCardHeader) {
                ArrayList<GroupRelationInfo> selectGroups = groupCardHeader.getSelectGroups();
                if(null != selectGroups && !selectGroups.isEmpty()) {
                    for (GroupRelationInfo i : selectGroups) {
                        list.add(i.getGroupId());
                        if (selectedGroupResults.contains(i)) {
                            selectedGroupResults.remove(i);
                        }
                    }
                }

                // For these two message types the relation-select screen is started and the method
                // returns without setting a result or finishing.
                if ("1005".equals(messageType) || "1264".equals(messageType)) {
                    startActivity(NormalActivity.buildGroupRelationSelectIntent(getActivity(), groupId, groupName, groupNumber, messageType, selectedGroupResults, list));
                    return;
                }
            }

        }
        setResultAndFinish(data);
    }


    @Override
    protected String getMemberCacheKey() {
        // The key is built from userId, the type's word and groupNumber. A type with no key uses
        // the superclass key.
        String key = null;
        String userId = getUserId();
        if (selectType == 1) {
            key = "group_members";
        } else if (selectType == 2) {
            key = "work";
        } else if (selectType == 6 || selectType == 7 || selectType == 9) {
            key = "account";
        } else if (selectType == 3) {
            key = "chat";
        } else if (selectType == 4) {
            boolean isManager = ContentQueries.GroupMember.isNormalType(getActivity(), groupNumber, userId, userId);
            if (isManager) {
                key = "account";
            } else {
                key = "group_child";
                // A type-4 group whose local row has type "22" gets a key built without
                // groupNumber, so all such groups share one key for this user.
                ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, userId);
                if (group != null) {
                    final String s = "22";
                    String groupTag = group.getType();
                    if (s.equals(groupTag)) {
                        return GroupManager.buildFileGroupKey(userId, key, null,
                                null);
                    }
                }

            }
        } else if(selectType == 5){
            key = "activity_members";
        } else if (selectType == 8) {
            key = "managers";
        } else if(selectType == 11){
            key = "including_people";
        } else if(selectType == 13){ //管理平台查看表扬的人
            // Type 13 uses the class-logic key with user, group and the same "4" passed to its
            // query.
            return SchoolClassLogic.hyphenKey(getUserId(), groupNumber, "4");
        } else if(selectType == 14) {
            key = "2";
        } else if (selectType == 18) {
            key = "1048";
        } else if(selectType == 19) {
            key = "school_student_list";
        }

        if (!StringUtils.isEmpty(key)) {
            return GroupManager.buildFileGroupKey(userId, key, groupNumber,
                    null);
        }
        return super.getMemberCacheKey();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void showMembers(List<GroupRelationInfo> list) {
        // The superclass renders first; the bookkeeping below runs only in multi-select mode.
        super.showMembers(list);
        if (multiSelect) {
            sourceList = list;
            // The cast assumes an ArrayList. Deduplicating in place also changes the very list the
            // superclass just received.
            removeDuplicateGroups((ArrayList<GroupRelationInfo>) sourceList);
            if (autoSelectAll && sourceList != null && !sourceList.isEmpty()) {
                if (selectedIds == null) {
                    selectedIds = new ArrayList<>();
                    selectedIds.clear();
                }

                // Auto-select runs only when nothing was preselected. After deduplication, only
                // repeated null user ids can reach the else branch, which removes the null again.
                if (selectedIds.isEmpty()) {
                    for (GroupRelationInfo m : sourceList) {
                        String selectedId = m.getUserId();
                        if (!selectedIds.contains(selectedId)) {
                            selectedIds.add(selectedId);
                        } else {
                            selectedIds.remove(selectedId);
                        }
                    }
                }

                if (memberGridAdapter != null) {
                    memberGridAdapter.setSelectedIds(selectedIds);
                }
            }
            // The header's group list is requested once behind a progress dialog; groupCardLoaded
            // is set as soon as the request is sent.
            if (showGroupInfo && !groupCardLoaded) {
                showProgressDialog();

                new SchoolClassLogic(getActivity().getApplicationContext())
                        .getClassGroupList(getUserId(), groupNumber, groupId, new WeakRefResponseListener(this));
                groupCardLoaded = true;
            }
            // Without a header, the strip is rebuilt from the loaded members that match
            // selectedIds, so ids passed in as `selected_ids_in` appear as picks.
            if (!showGroupInfo && multiSelect) {
                List<GroupRelationInfo> tempList = (ArrayList) collectSelectedGroups(getMembers());
                selectedList.clear();
                if (tempList != null) {
                    selectedList.addAll(tempList);
                    refreshMemberGrid();
                }
            }
            updateSelectAllState();
        }
    }


    protected void initGridView() {
        // Reached when confirm is pressed with nothing chosen; it only shows the "please select"
        // toast built from the title argument.
        if (!StringUtils.isEmpty(selectTitle)) {
            showShortToast(getString(R.string.please_select_fmt_toast, selectTitle));
        }
    }

    public List<GroupRelationInfo> collectSelectedGroups(List<GroupRelationInfo> tempList) {
        List<GroupRelationInfo> result;
        if (tempList == null) {
            result = null;
        } else {
            // This appends the header's groups into tempList, which is usually the live list from
            // getMembers.
            appendSelectedGroups(tempList);
            List<GroupRelationInfo> tempList2 = new ArrayList<>();
            tempList2.addAll(tempList);
            ArrayList<GroupRelationInfo> tempList3 = new ArrayList<>();
            if (selectedIds != null) {
                // The output follows the order of selectedIds, not the member order. With
                // selectedIds [u2,u1] and members [u1,u2,u3], the result is [u2,u1]. The work
                // grows as selected count times member count.
                for (String id : selectedIds) {
                    for (GroupRelationInfo v : (ArrayList<GroupRelationInfo>) tempList2) {
                        if (id.equals(v.getUserId())) {
                            tempList3.add(v);
                        }
                    }
                }
            }
            tempList = removeDuplicateGroups(tempList3);
            tempList2.clear();
            // An empty match is turned into null, so callers test for null rather than for
            // emptiness.
            if (tempList == null || tempList.isEmpty()) {
                tempList = null;
            }
            result = tempList;
        }
        return result;
    }

    private void setupGroupCardHeader() {
        // The header is inflated against listView and added as a non-selectable header view, so
        // its clicks go to the header's own listener, not to onMemberClick.
        groupCardHeader = (GroupCardHeaderView) LayoutInflater.from(getActivity()).inflate(R.layout.group_card_header_view,
                listView, false).findViewById(R.id.group_card_view);
        listView.addHeaderView(groupCardHeader, null, false);

        groupCardHeader.setOnLoadFinish(new GroupCardHeaderView.LoadFinishListener() {
            @Override
            public void onLoadFinish() {
                // When the header finishes loading, the strip is rebuilt from the choice. If
                // nothing matches, the strip is left as it was.
                List<GroupRelationInfo> temp = getMembers();
                ArrayList<GroupRelationInfo> tempList = (ArrayList) collectSelectedGroups(temp);
                if (tempList == null || tempList.isEmpty()) {
                    return;
                }
                selectedList.clear();
                selectedList.addAll(tempList);
                refreshMemberGrid();
            }
        });

        groupCardHeader.setOnSelectItemClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addHeaderAndFooterItems() {
        // The group card header is added before the select-all row, so it sits above it.
        if (showGroupInfo) {
            setupGroupCardHeader();
        }
        if (!showSelectAll) {
            return;
        }
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.select_all_view, getListView(), false);
        // Only message types `1005` and `1264` show the divider under the select-all row.
        if (!StringUtils.isEmpty(messageType) && ("1005".equals(messageType) || "1264".equals(messageType))) {
            v.findViewById(R.id.devider).setVisibility(View.VISIBLE);
        }
        selectAllView = v.findViewById(R.id.group);
        // Taps on the row reach onClick under the id R.id.group. The row starts hidden;
        // toggleSelectAll, which receives it from updateSelectAllState, is the only later caller
        // in this class that gets it.
        selectAllView.setOnClickListener(this);
        selectAllCheckBox = (CheckBox) v.findViewById(R.id.checkbox);
        selectAllText = (TextView) v.findViewById(R.id.text);
        selectAllText.setText(R.string.select_all);
        selectAllView.setVisibility(View.GONE);

        getListView().addHeaderView(v, null, false);
        if (!isListMode()) {
            UIAction.setBackgroundKeepPadding(selectAllView, R.drawable.bg_notify_list_item);
        } else {
            UIAction.setBackgroundKeepPadding(selectAllView, R.drawable.bg_input_line_divider_none);
        }
    }

    @Override
    protected int getLayoutId() {
        // Type 3 swaps in its own layout; every other type keeps the superclass layout.
        if (3 == selectType) {
            return R.layout.sub_group_members;
        }
        return super.getLayoutId();
    }

    /**
     * Left empty, so this class adds no default-show step of its own.
     */
    @Override
    protected void applyDefaultShow() {
    }

    /**
     * 点击回调
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // filterSelectedGroups may return null when nothing selected is in the loaded list, in
            // which case the size check below is skipped.
            if (selectedIds != null && !selectedIds.isEmpty()) {
                // Confirming needs loaded members; with none, the tap does nothing even though ids
                // are selected.
                List<GroupRelationInfo> temp = getMembers();
                if (temp == null || temp.isEmpty()) {
                    return;
                }
                temp = filterSelectedGroups(temp, true);
                // Types 11 and 12 refuse more than seven matched members with a toast.
                if ((selectType == 12 || selectType == 11) && temp != null && temp.size() > 7) {
                    showShortToast(getString(R.string.publish_hand_over_most_people));
                    return;
                }
                ArrayList<GroupRelationInfo> tempList = (ArrayList<GroupRelationInfo>) temp;
                if (tempList != null) {
                    if (selectedGroupResults == null) {
                        selectedGroupResults = new ArrayList<>();
                    }
                    selectedGroupResults.addAll(tempList);
                }
                // tempList is an ArrayList, so this call binds to the ArrayList overload, which
                // finishes the selection. The call above passes a List and binds to the overload
                // that only collects.
                filterSelectedGroups(tempList, selectAllChecked);
            } else if (allowEmpty) {
                // With an empty choice, types 1 and 2 return `text` as an empty string with
                // `select_all` false; other types return an Intent with no extras.
                if (2 == selectType || 1 == selectType) {
                    finishSelection(null, false);
                } else {
                    setResultAndFinish(new Intent());
                }
            } else if(selectType == 13) {
                showLongToastRes(R.string.please_select_encourage_person_tip);
            } else {
                initGridView();
            }
        } else if (id == R.id.group) {
            // When everything is already selected, the tap clears all three selections. With a
            // header, the ids in changedIds and the entries in checkedInfos are put back, so
            // header group picks survive the clear.
            if (selectAllChecked) {
                if (selectedIds != null) {
                    selectedIds.clear();
                }
                if (selectedMemberIds != null) {
                    selectedMemberIds.clear();
                }
                if(selectedList != null) {
                    selectedList.clear();
                }
                if (showGroupInfo) {
                    if (!changedIds.isEmpty()) {
                        for (String userId : changedIds) {
                            selectedIds.add(userId);
                        }

                        if (checkedInfos != null && !checkedInfos.isEmpty()) {
                            selectedList.addAll(checkedInfos);
                        }
                    }
                }
            } else {
                if (selectedIds == null) {
                    selectedIds = new ArrayList<>();
                }
                if (selectedMemberIds == null) {
                    selectedMemberIds = new ArrayList<>();
                }
                // Otherwise every member of sourceList is added. A member with no related id adds
                // only its user id. A member joins the strip only when its related id is new, in
                // multi-select mode with defaultShow not 1.
                if (sourceList != null && !sourceList.isEmpty()) {
                    for (GroupRelationInfo m : sourceList) {
                        String selectedId = m.getUserId();
                        if (!selectedIds.contains(selectedId)) {
                            selectedIds.add(selectedId);
                        }
                        if(null != m.getRelatedId()) {
                            long relatedId = m.getRelatedId();
                            if (!selectedMemberIds.contains(relatedId)) {
                                selectedMemberIds.add(relatedId);
                                if (multiSelect && defaultShow != 1 && !selectedList.contains(m)) {
                                    selectedList.add(m);
                                }
                            }
                        }
                    }
                }

            }
            updateSelectAllState();
            refreshMemberGrid();
            notifyAdapters();
        } else if (id == R.id.title_right_btn) {
            // For type 3 this opens the group chat. Outside dual-panel mode it also finishes with
            // an empty result.
            if (selectType == 3) {
                if (groupNumber != null) {
                    if (!isInDualPanel()) {
                        Intent i = Chat.newIntent(getActivity(), groupNumber, "2", groupName);
                        Chat.putFromList(i, true);
                        startActivity(i);
                        setResultAndFinish(new Intent());
                    } else {
                        Intent i = Chat.newIntent(getActivity(), groupNumber, "2", groupName);
                        Chat.putFromList(i, true);
                        startActivity(i);
                    }
                }
            } else {
                super.onClick(v);
            }
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before any view exists, so every later view-building step sees
        // the final mode and type.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("show_group_info")) {
                showGroupInfo = bundle.getBoolean("show_group_info");
            }
            if (bundle.containsKey("selected_ids_in")) {
                selectedIds = bundle.getStringArrayList("selected_ids_in");
            }
            if (bundle.containsKey("filter_ids")) {
                filterIds = bundle.getStringArrayList("filter_ids");
            }
            multiSelect = bundle.getBoolean("multi_select", false);
            selectType = bundle.getInt("select_type", 0);
            autoSelectAll = bundle.getBoolean("select_all", false);
            showUserTypes = bundle.getStringArrayList("show_user_types");
            showSelectAll = bundle.getBoolean("show_select_all", true);
            maxCount = bundle.getInt("max_count",Integer.MAX_VALUE);
            maxCountErrorRes = bundle.getInt("max_count_error_msg",0);
            allowEmpty = bundle.getBoolean("allowEmpty", false);
            selectTitle = bundle.getString("title");
            selectPlaceReserve = bundle.getBoolean("select_place_reserve", false);
            simpleMessage = bundle.getString("simple_message");

            if (bundle.containsKey("message_type")) {
                messageType = bundle.getString("message_type");
            }
            categoryId = bundle.getString("category_id");
        }

        // The lists are made non-null so the click handlers can add without null checks;
        // checkedInfos exists only when the header is shown.
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        if (changedIds == null) {
            changedIds = new ArrayList<>();
        }
        if (showGroupInfo && checkedInfos == null) {
            checkedInfos = new ArrayList<>();
        }
        if(selectedList == null) {
            selectedList = new ArrayList<>();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared in place rather than nulled, so adapters that still hold these lists see them
        // empty.
        if (selectedIds != null) {
            selectedIds.clear();
        }
        if (filterIds != null) {
            filterIds.clear();
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Type 13 hides the search bar.
        if(selectType == 13) {
            if(searchBarLayout != null){
                searchBarLayout.setVisibility(View.GONE);
            }
        }
        // Type 3 shows a group chat button only when the local group row is a chat group. Like
        // single-select mode, it hides the confirm image button.
        if (selectType == 3) {
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId());
            if (group != null && 1 == group.getIsChat()) {
                UIAction.setRightButton(getView(), R.string.group_chat, this);
            }
            v.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        } else if(multiSelect){
            UIAction.setRightImageButton(getView(), R.drawable.ic_ok, this);
            initHorizontalView(v);
        } else {
            v.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        }
    }



    /**
     * 成员列表选择列表的条目点击回调
     * @param view view
     * @param position 位置
     */
    @Override
    public void onItemClick6(View view, int position) {
        // position indexes selectedList, the list behind the strip. The member is removed from
        // selectedIds, changedIds, selectedList and checkedInfos.
        GroupRelationInfo removedMember = selectedList.get(position);
        if (removedMember == null) {
            return;
        }
        String removedId = removedMember.getUserId();
        if (StringUtils.isEmpty(removedId)) {
            return;
        }
        if (selectedIds.contains(removedId)) {
            selectedIds.remove(removedId);
        }
        if (changedIds.contains(removedId)) {
            changedIds.remove(removedId);
        }
        selectedList.remove(position);
        if (null != checkedInfos && checkedInfos.contains(removedMember)) {
            checkedInfos.remove(removedMember);
        }
        refreshMemberGrid();
        if(listAdapter!=null){
            listAdapter.setSelectedIds(selectedIds);
            listAdapter.notifyDataSetChanged();
        }
        updateSelectAllState();
        // The header card reloads with the reduced selectedIds so its checkboxes match the strip.
        refreshGroupCard();
    }

    /**
     * 刷新头部分组卡片的选择状态
     */
    private void refreshGroupCard() {
        if (null != groupCardHeader && showGroupInfo) {
            groupCardHeader.loadMembers(this, getUserId(), groupId, selectedIds);
        }
    }

    /**
     * 头部分组卡片中条目的点击回调
     * @param view view
     * @param position 位置
     * @param memberInfo 条目详情
     */
    @Override
    public void onItemClick5(View view, int position, GroupRelationInfo memberInfo) {
        if (memberInfo == null) {
            return;
        }
        String id = memberInfo.getUserId();
        if (StringUtils.isEmpty(id)) {
            return;
        }
        // The row's view tag must be its CheckBox; the cast fails on any other tag.
        CheckBox cb = (CheckBox) view.getTag();
        view.setTag(cb);
        if (selectedIds.contains(id)) {
            cb.setChecked(false);
            selectedIds.remove(id);
            // Header picks are mirrored into the header's own group list, selectedList and
            // checkedInfos. This keeps collectSelectedGroups and finishSelection consistent with
            // the checkboxes.
            groupCardHeader.getSelectGroups().remove(memberInfo);
            if(null != selectedList) {
                selectedList.remove(memberInfo);
            }

            if (null != checkedInfos) {
                checkedInfos.remove(memberInfo);
            }
        } else {
            cb.setChecked(true);
            selectedIds.add(id);
            groupCardHeader.getSelectGroups().add(memberInfo);

            if(null != selectedList) {
                selectedList.add(memberInfo);
            }

            if(null != checkedInfos) {
                checkedInfos.add(memberInfo);
            }
        }

        // changedIds records the toggle: an id is present after an odd number of clicks and absent
        // after an even number.
        if (changedIds.contains(id)) {
            changedIds.remove(id);
        } else {
            changedIds.add(id);
        }

        refreshMemberGrid();
    }

    @Override
    protected void showSectionIndexer(){
        if (sectionIndexerView != null) {
            // The section indexer is hidden only for type 14.
            sectionIndexerView.setVisibility(selectType != 14 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected MemberGridAdapter createGridAdapter() {
        // Kept in a field so the click handlers can pass it new ids and refresh the grid.
        memberGridAdapter = new GroupMemberGridAdapter(getActivity(), getUserId(),multiSelect);
        memberGridAdapter.setSelectedIds(selectedIds);
        return memberGridAdapter;
    }

    @Override
    protected MemberListAdapter createListAdapter() {
        return createMemberListAdapter();
    }

    /**
     * Hook for subclasses; this class adds no extra grid items.
     */
    protected List<GridItemInfo> getExtraItems() {
        return null;
    }

    /**
     * Empty hook for subclasses.
     */
    protected void updateExtraViews(){

    }
    /**
     * Grid adapter whose cells show avatar, name and a checkbox checked when the member's user id
     * is in the shared selectedIds.
     */
    class GroupMemberGridAdapter extends MemberGridAdapter {

        public GroupMemberGridAdapter(Context context, String userId, boolean selectable) {
            super(context, userId);
            this.multiSelect = selectable;
        }

        public void setSelectedIds(ArrayList<String> selectedIds) {
            this.selectedIds = selectedIds;
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            GridViewHolder holder = null;
            View v;
            if (convertView == null) {
                v = getInflater().inflate(R.layout.grid_item_select, parent, false);
                holder = new GridViewHolder();
                v.setTag(holder);
                holder.icon = (ImageView) v.findViewById(R.id.icon);
                holder.name = (TextView) v.findViewById(R.id.name);
                holder.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
                ((CheckableItemViews.CheckableLayout) v).setCheckableChild(holder.checkBox);
                // The checkbox does not take clicks itself; the CheckableLayout parent drives it,
                // so taps reach the grid's item handling.
                holder.checkBox.setClickable(false);
            } else {
                v = convertView;
                holder = (GridViewHolder) v.getTag();
            }
            GroupRelationInfo info = (GroupRelationInfo) getItem(position);
            if (info != null) {
                holder.name.setText(StringUtils.nullToEmpty(info.getName()));
                // When getExtraItemCount is non-zero and the item's load-more field is empty, the
                // avatar is shown and the field is stamped with the count. Later binds of that
                // item then skip displayAvatar because the field is no longer empty. With the
                // default count 0, an avatar loads only while the field is empty.
                int count = SelectGroupMembersFragment.this.getExtraItemCount();
                String text = info.getIsNeedLoadMore();
                if (count != 0&&StringUtils.isEmpty(text)) {
                    ImageDisplayUtils.displayAvatar(holder.icon, info.getAvatarUrl());
                    info.setIsNeedLoadMore(String.valueOf(count));
                } else {
                    if (StringUtils.isEmpty(text)) {
                        ImageDisplayUtils.displayAvatar(holder.icon, info.getAvatarUrl());
                    }
                }

                if(selectedIds != null && selectedIds.contains(info.getUserId())){
                    holder.checkBox.setChecked(true);
                }else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                // A null item resets name, avatar and checkbox so a recycled cell does not show
                // the previous member.
                holder.name.setText("");
                ImageDisplayUtils.cancelDisplay(holder.icon);
                holder.icon.setImageResource(R.drawable.ic_avatar_def_2);
                holder.checkBox.setChecked(false);
            }
            return v;
        }

        /**
         * The fragment's selectedIds list itself, set through setSelectedIds.
         */
        private ArrayList<String> selectedIds;
        private boolean multiSelect;

        public class GridViewHolder extends MemberGridAdapter.GridViewHolder{
            public CheckBox checkBox;

        }
    }

}

/*
 * Lets a teacher view and edit two ordered lists of group members, approvers (type "to") and
 * executors, shown in a RecyclerView as sections that each have a header, member rows and a footer
 * row with an add icon. Data arrives either from a cached and then fetched server response
 * (categoryType 0) or from a JSON string passed in the launch arguments (categoryType 1 or 2).
 * Tapping a footer opens the member picker for that section, and onActivityResult swaps the picked
 * members into both the matching list and the shared items list. Dragging reorders rows within one
 * section, keeping items and toList or executorList in step. The OK button either submits both
 * lists to the server or returns one list as JSON to the caller.
 */
package cn.soldalix.architecture.approval2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.SectionIconInfo;
import cn.soldalix.groups.logic.transport.data.SectionInfo;
import cn.soldalix.groups.logic.transport.data.TeacherLeaveResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.GroupMemberAdapter2;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ItemTouchCallback2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@FragmentName("TeacherLeaveApproveListFragment")
public class TeacherLeaveApproveListFragment extends BaseResponseFragment
        implements View.OnClickListener,
        GroupMemberAdapter2.OnItemClickListener {
    private String title;

    private String groupId;

    private String groupNumber;

    private String groupName;
    private String jsonString;

    private RecyclerView recyclerView;
    private GroupMemberAdapter2 adapter;
    /**
     * Flat list backing the adapter, mixing SectionInfo headers, GroupRelationInfo rows and
     * SectionIconInfo footers; it is created in onViewCreated and must exist before refreshItems
     * or onActivityResult run.
     */
    private List<Object> items;

    /**
     * 0 shows both sections and submits to the server; 1 shows only approvers and 2 only
     * executors, and each of these two returns its list to the caller instead of submitting.
     */
    public int categoryType;

    /**
     * Working copies of the two sections' rows, rebuilt by refreshItems and kept in the same order
     * as the matching rows in items.
     */
    private List<GroupRelationInfo> executorList;
    private List<GroupRelationInfo> toList;

    /**
     * Type of the footer last tapped, read in onActivityResult to decide which section the picker
     * result replaces.
     */
    private String currentType;

    /**
     * Packs the launch values under the keys that loadArguments reads back, so both sides must
     * keep the same key strings.
     */
    @NonNull
    public static Intent createIntent(@NonNull String title, @NonNull String groupName, @NonNull String groupNumber,
                                      @NonNull String groupId, int categoryType, String jsonString, Context context) {
        Intent intent = NormalActivity.createFragmentIntent(context, TeacherLeaveApproveListFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("category_type", categoryType);
        intent.putExtra("json_string", jsonString);
        return intent;
    }

    /**
     * @param context     上下文
     * @param title       标题
     * @param groupName   班群名称
     * @param groupNumber 班群号
     * @param groupId     班群Id
     */
    public static void start(@NonNull Context context, @NonNull String title,
                             @NonNull String groupName, @NonNull String groupNumber,
                             @NonNull String groupId, int categoryType) {
        // Passes an empty JSON string, so with categoryType 1 or 2 the screen starts with no
        // preloaded members.
        context.startActivity(createIntent(title, groupName, groupNumber, groupId, categoryType,"",context));
    }

    /**
     * Runs from onCreate, so every field it sets is ready before onViewCreated uses categoryType,
     * title and jsonString.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        title = args.getString("title");
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        categoryType = args.getInt("category_type");
        jsonString = args.getString("json_string");
    }

    /**
     * Issues request 9732 for the current user and group; the reply is handled in handleResponse,
     * which rebuilds the lists.
     */
    private void loadApproveList() {
        initHandler();

        TeacherRequests req = new TeacherRequests(getActivity().getApplicationContext());
        req.loadLeaveApproveList(getUserId2(),groupNumber, new WeakRefResponseListener(this));
    }

    private void submitApproval() {
        // Refuses to submit only when both lists are empty; a single non-empty list is enough.
        if (!Utility.isNotEmpty(toList) && !Utility.isNotEmpty(executorList)) {
            showLongToastRes(R.string.approval_item_toast);
        } else {
            // Approvers are added before executors, so the server receives one combined list in
            // that order.
            TeacherLeaveResp resp = new TeacherLeaveResp();
            List<GroupRelationInfo> tmpList = new ArrayList<>();
            if (Utility.isNotEmpty(toList)) {
                tmpList.addAll(toList);
            }
            if (Utility.isNotEmpty(executorList)) {
                tmpList.addAll(executorList);
            }
            resp.setTeacherLeavePersons(tmpList);

            // Request 9733 is answered in handleResponse, which dismisses this progress dialog and
            // closes the screen on success.
            initHandler();
            showProgress(R.string.submitting_data, false);
            TeacherRequests req = new TeacherRequests(getActivity().getApplicationContext());
            req.addLeaveApprovePersons(resp, new WeakRefResponseListener(this));
        }
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teacher_leave_approve_list, container, false);
    }

    @Override
    public void onItemClick(int position) {
        // Only footer rows are expected to reach this cast; the footer's type ("to" or "executor")
        // picks the section to edit.
        SectionIconInfo sectionItem = (SectionIconInfo) adapter.items.get(position);
        currentType = sectionItem.type;

        ArrayList<String> data = new ArrayList<>();
        // User ids of the section's current members are passed to the picker as the preselected
        // entries.
        collectIds(data, currentType);
        Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName,
                true, data, null);

        GroupMembers.putSelectType(intent, 1);
        GroupMembers.putSelectAll(intent, false);
        GroupMembers.putShowSelectAll(intent, false);
        // Both sections cap the pick at 5 members and differ only in the tip shown when the limit
        // is hit.
        GroupMembers.putMaxCount(intent, 5,
                currentType.equals("to") ? R.string.publish_approval_executor_limit_tip : R.string.publish_approval_person_limit_tip);
        GroupMembers.putAllowEmpty(intent, true);
        // Request code 4097 is matched in onActivityResult to apply the picked members.
        startActivityForResult(intent, 4097);
    }

    @Override
    protected void handleResponse(Response response) {
        // Skips late replies that arrive after the fragment has been detached, since the handlers
        // use getActivity() and resources.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // Load reply: a code of 1 with data rebuilds the sections; anything else shows the
                // response error.
                case 9732: {
                    TeacherLeaveResp r = (TeacherLeaveResp) response.getData();
                    if (r != null && r.getCode() == 1) {
                        List<GroupRelationInfo> data = r.getTeacherLeavePersons();
                        refreshItems(data);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }

                // Submit reply: a code of 1 closes the screen with an empty OK result.
                case 9733: {
                    dismissProgress();
                    TeacherLeaveResp r = (TeacherLeaveResp) response.getData();
                    if (r != null && r.getCode() == 1) {
                        setResultAndFinish(new Intent());
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                }

                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    /**
     * Appends one section as header, then its member rows, then the footer, so each footer is
     * always the last entry of its section.
     */
    private void addSectionItems(SectionInfo sectionInfo, SectionIconInfo sectionIconInfo,
                                 List<GroupRelationInfo> data) {
        items.add(sectionInfo);
        if (Utility.isNotEmpty(data)) {
            items.addAll(data);
        }
        items.add(sectionIconInfo);
    }

    /**
     * Removes only member rows of the given type; headers and footers stay in place.
     */
    private void removeItemsByType(String type) {
        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof GroupRelationInfo) {
                GroupRelationInfo relationInfo = (GroupRelationInfo) item;
                if (relationInfo.getType2().equals(type)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Collects user ids in display order, which after dragging matches the order in toList or
     * executorList.
     */
    private void collectIds(ArrayList<String> data, String type) {
        for (Object o : items) {
            if (o instanceof GroupRelationInfo) {
                GroupRelationInfo info = (GroupRelationInfo) o;
                if (info.getType2().equals(type)) {
                    data.add(info.getUserId());
                }
            }
        }
    }

    /**
     * A null list leaves the screen unchanged, while an empty list still rebuilds the empty
     * sections with their headers and footers.
     */
    private void refreshItems(List<GroupRelationInfo> data) {
        if (data != null) {
            items.clear();
            // Notified right after clearing so the adapter never holds positions beyond the
            // emptied list while the sections are rebuilt.
            adapter.notifyDataSetChanged();

            SectionInfo sectionInfo1 = new SectionInfo();
            sectionInfo1.section = getString(R.string.evaluation_approve_title);
            SectionInfo sectionInfo2 = new SectionInfo();
            sectionInfo2.section = getString(R.string.approval_item_execute);

            SectionIconInfo sectionIconInfo1 = new SectionIconInfo();
            sectionIconInfo1.type = "to";
            sectionIconInfo1.section = getString(R.string.edit_update);
            sectionIconInfo1.iconRes = R.drawable.ic_group_members_list_add;
            SectionIconInfo sectionIconInfo2 = new SectionIconInfo();
            sectionIconInfo2.type = "executor";
            sectionIconInfo2.section = getString(R.string.edit_update);
            sectionIconInfo2.iconRes = R.drawable.ic_group_members_list_add;

            // Any member whose type is not "to" is sorted into executors, so unknown types are
            // shown in the executor section.
            toList = new LinkedList<>();
            executorList = new LinkedList<>();
            if (Utility.isNotEmpty(data)) {
                for (GroupRelationInfo info : data) {
                    if (info.getType2().equals("to")) {
                        toList.add(info);
                    } else
                        executorList.add(info);
                }
            }

            // With categoryType 0 both sections are added, approvers first, which the footer
            // search in onActivityResult relies on.
            boolean isShowAll = categoryType == 0 ? true : false;
            if (categoryType == 1 || isShowAll) {//审批人
                addSectionItems(sectionInfo1, sectionIconInfo1, toList);
            }
            if (categoryType == 2 || isShowAll) {//执行人
                addSectionItems(sectionInfo2, sectionIconInfo2, executorList);
            }

            adapter.notifyDataSetChanged();
        }
    }

    private void setType(List<GroupRelationInfo> dataList, String type) {
        for (GroupRelationInfo info : dataList) {
            info.setType(type);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 4097: {
                    // A missing or empty "text" extra is treated as "[]", so an empty pick clears
                    // the section instead of being ignored.
                    String responseJson = data.getStringExtra("text");
                    if (StringUtils.isEmpty(responseJson)) {
                        responseJson = "[]";
                    }
                    List<GroupRelationInfo> dataList = Utility.parseJsonList(responseJson, GroupRelationInfo.class);
                    if (dataList != null) {
                        // Replaces rather than merges: the old rows are dropped from both the
                        // working list and items before the picked members are added.
                        if ("to".equals(currentType)) {
                            toList.clear();
                            removeItemsByType("to");
                            toList.addAll(dataList);
                            setType(dataList, "to");
                        } else {
                            executorList.clear();
                            removeItemsByType("executor");
                            executorList.addAll(dataList);
                            setType(dataList, "executor");
                        }
                        // Finds the index of the first footer in items. After the old rows are
                        // removed, for example items [S1, Icon1, S2, c, Icon2], i becomes 1.
                        int idx;
                        int i = 0;
                        boolean found = false;
                        for (Object o : items) {
                            if (o instanceof SectionIconInfo) {
                                found = true;
                                break;
                            } else {
                                i++;
                            }
                        }
                        // without a section footer, insert at the top
                        if (!found) {
                            i = 0;
                        }

                        // Approvers go just before the first footer. Executors go before the last
                        // entry, which is the executor footer, so with [S1, Icon1, S2, c, Icon2]
                        // (size 5) new executors land at index 4, after c.
                        idx = "to".equals(currentType) ? i : items.size() - 1;
                        items.addAll(idx, dataList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;

            case R.id.title_right_img_btn:
                // With categoryType 1 or 2, OK returns that section as JSON in the "text" extra
                // and does nothing while the section is empty.
                if (categoryType == 1) {
                    if (Utility.isNotEmpty(toList)) {
                        Intent result = new Intent();
                        result.putExtra("text", GroupRelationInfo.listToJson(toList));
                        setResultAndFinish(result);
                    }
                } else if (categoryType == 2) {
                    if (Utility.isNotEmpty(executorList)) {
                        Intent result = new Intent();
                        result.putExtra("text", GroupRelationInfo.listToJson(executorList));
                        setResultAndFinish(result);
                    }
                } else {
                    // With categoryType 0, OK sends both lists to the server through
                    // submitApproval.
                    submitApproval();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setFragmentTitle(this, title);
        UIAction.setSubTitleText(this, groupName);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GroupMemberAdapter2(getActivity());
        recyclerView.setAdapter(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(new MoveCallback());
        helper.attachToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(this);

        // The same list object is handed to the adapter, so later edits to items are what the
        // adapter shows once notified.
        items = new LinkedList<>();
        adapter.setItems(items);

        // The cached copy of the last load reply is shown first and then replaced by the fresh
        // server reply.
        if (categoryType == 0) {//修改审批/执行人
            String key = TeacherRequests.teacherFileKey(9732);
            TeacherLeaveResp resp = Utility.loadCacheJson(getActivity(), getUserId2(), key, TeacherLeaveResp.class);
            if (resp != null) {
                List<GroupRelationInfo> cachedList = resp.getTeacherLeavePersons();
                refreshItems(cachedList);
            }
            loadApproveList();
        } else {
            // With no JSON passed in, refreshItems is never called, so no sections are built and
            // toList and executorList stay null.
            if (!StringUtils.isEmpty(jsonString)) {
                List<GroupRelationInfo> list = GroupRelationInfo.parseInfoList(jsonString);
                refreshItems(list);
            }
        }
    }

    /**
     * Drag handling that keeps every move inside a single section and mirrors each swap into the
     * working lists.
     */
    private class MoveCallback extends ItemTouchCallback2 {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            BaseRVHolderWrapper holder = (BaseRVHolderWrapper) viewHolder;
            // section header and footer rows cannot be dragged
            if (holder.viewType == 1
                    || holder.viewType == 2) {
                return 0;
            }
            // Allows vertical dragging only and passes 0 for swipe directions, so rows cannot be
            // swiped away.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            BaseRVHolderWrapper holderSource = (BaseRVHolderWrapper) source;
            BaseRVHolderWrapper holderTarget = (BaseRVHolderWrapper) target;
            if (holderSource.viewType != 2 &&
                    holderSource.viewType != 1 &&
                    holderTarget.viewType != 2 &&
                    holderTarget.viewType != 1) {
                // Both holders are member rows at this point, so the entries at their positions
                // can be cast to GroupRelationInfo.
                GroupRelationInfo o1 = (GroupRelationInfo) items.get(source.getAdapterPosition());
                GroupRelationInfo o2 = (GroupRelationInfo) items.get(target.getAdapterPosition());

                // Members of different types are never swapped, which stops a row from being
                // dragged across the other section's header or footer.
                if (o1.getType2().equals(o2.getType2())) {
                    Collections.swap(adapter.items, source.getAdapterPosition(), target.getAdapterPosition());
                    adapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());

                    // The same two members are swapped in the matching working list by object
                    // identity, so the order submitted or returned follows the order on screen.
                    int fromPos = 0;
                    int toPos = 0;
                    List<GroupRelationInfo> list = null;

                    if ("to".equals(o1.getType2())) {
                        fromPos = toList.indexOf(o1);
                        toPos = toList.indexOf(o2);
                        list = toList;
                    } else if ("executor".equals(o1.getType2())) {
                        fromPos = executorList.indexOf(o1);
                        toPos = executorList.indexOf(o2);
                        list = executorList;
                    }

                    Collections.swap(list, fromPos, toPos);
                }
            }

            return false;
        }
    }
}

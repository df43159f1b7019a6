/*
 * Fills a checkable list of class members through showClassMembers, from cached data in
 * onContentReady and from request 36869, which is started in onActivityCreated. Taps toggle user
 * ids in selectedIds, and bindItem reads that set to draw each check box. The submit button turns
 * the checked rows into new relations carrying this room, school and category, and posts them as
 * request 36868. Only a successful 36868 closes the screen; failures and other ids go to the base
 * class.
 */
package cn.soldalix.architecture.dormitory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormitoryManager;
import cn.soldalix.groups.logic.transport.data.DormitoryList;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.http.base.HttpErrorCode;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 添加宿舍成员: the class's members not yet in the room; the checked ones are added to the room.
 */
@FragmentName(value = "AddPerToDormitoryFragment")
public class AddPerToDormitoryFragment extends SimpleListFragment<DormitoryList.DormitoryRelation> {

    /** User ids already in the room; they are left out of the list. Null when the room is empty. */
    @SimpleAutowire(value = "filter_ids")
    ArrayList<String> filterIds;

    /**
     * schoolId, cid and dormitoryId are only copied into each relation that submitSelected builds
     * (as schoolId, cId and placeId); none of them filters the list.
     */
    @SimpleAutowire(value = "school_id")
    Integer schoolId;

    @SimpleAutowire(value = "appCategoryId")
    Integer cid;

    @SimpleAutowire(value = "placeId")
    Integer dormitoryId;

    /**
     * Null until onActivityCreated, which runs before any request.
     */
    private DormitoryManager dataService;
    /** User ids of the checked rows. */
    private final Set<String> selectedIds = new HashSet<>();

    /**
     * Arguments in the order of AddPerToDormitoryFragment$Autowire's keys.
     */
    public static Intent newIntent(Context context, ArrayList<String> filterIds, Integer schoolId, Integer categoryId, Integer dormitoryId) {
        Intent i = createActivityIntent(context, AddPerToDormitoryFragment.class);
        // The values are passed in parameter order, so reordering either the parameters or the
        // keys shifts values onto the wrong fields.
        return IntentAutowire.injectIntent(i, AddPerToDormitoryFragment.class, filterIds, schoolId, categoryId, dormitoryId);
    }

    @Override
    protected void handleResponse(Response response) {
        Response r = response;
        switch (r.getRequestInfo().getRequestId()) {
            case 36869://班级成员
                dismissProgress();
                // A success with no body is treated like a failure and left for the base class to
                // report.
                if (r.getCode() == HttpErrorCode.SUCCESS && r.getData() != null) {
                    showClassMembers((DormitoryList) r.getData());
                } else {
                    super.handleResponse(response);
                }
                break;
            case 36868://添加宿舍成员
                dismissProgress();
                // Only the response code is checked here; the body is not read.
                if (r.getCode() == HttpErrorCode.SUCCESS) {
                    // The result intent is empty, so the caller learns only that the members were
                    // added.
                    setResultAndFinish(new Intent());
                } else {
                    super.handleResponse(response);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    /**
     * Collects the class's members from the reply (the top-level relations and those under each
     * place), once per user id, leaving out the ones already in the room.
     */
    private void showClassMembers(DormitoryList list) {
        // Top-level relations come first, then each place's relations in list order, so for a
        // repeated user id the first one met is kept.
        List<DormitoryList.DormitoryRelation> all = new ArrayList<>();
        if (Utility.isNotEmpty(list.dormitoryUserRelations)) {
            all.addAll(list.dormitoryUserRelations);
        }
        if (Utility.isNotEmpty(list.dormitoryPlaceList)) {
            for (DormitoryList.DormitoryPlace place : list.dormitoryPlaceList) {
                if (Utility.isNotEmpty(place.relations)) {
                    all.addAll(place.relations);
                }
            }
        }
        Set<String> seen = new HashSet<>();
        // Seeding seen with the filter ids does the de-duplication and the exclusion in one step;
        // for example, filter [u1] with relations u1, u2, u2 leaves a single u2.
        if (filterIds != null) {
            seen.addAll(filterIds);
        }
        List<DormitoryList.DormitoryRelation> members = new ArrayList<>();
        for (DormitoryList.DormitoryRelation relation : all) {
            // Relations without a user id are dropped, because selection is keyed by user id.
            if (relation.userId != null && seen.add(relation.userId)) {
                members.add(relation);
            }
        }
        // Keeps only the checks whose user is in this reply or among the filter ids, so when the
        // network list replaces the cached one, no hidden checks are left behind.
        selectedIds.retainAll(seen);
        adapter.setNewData(members);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, DormitoryList.DormitoryRelation item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.name);
        holder.setText(R.id.value, item.groupName);
        // The check state comes from selectedIds rather than from the row view, so it survives row
        // recycling.
        holder.setChecked(R.id.check, selectedIds.contains(item.userId));
        ImageLoader.loadAvatar(getActivity(), item.avatar, (ImageView) holder.getView(R.id.icon));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.dorm_member_check_item_h24;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        DormitoryList.DormitoryRelation item = (DormitoryList.DormitoryRelation) adapter.getItem(position);
        if (item != null) {
            // remove returns false when the row was unchecked, so it is checked instead; one call
            // toggles the row.
            if (!selectedIds.remove(item.userId)) {
                selectedIds.add(item.userId);
            }
            // The header count is added because the adapter's positions include header views,
            // while position here indexes the data.
            adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightButton(view, R.string.submit, this);
    }

    @Override
    protected void onRightButtonClick(View v, int id) {
        submitSelected();
    }

    /**
     * Posts the checked members as relations of this room, school and category.
     */
    private void submitSelected() {
        // New relations are built instead of sending the listed ones: only the user and group
        // fields are copied, and the room, school and category come from this screen's arguments.
        List<DormitoryList.DormitoryRelation> relations = new ArrayList<>();
        // The shown data is iterated rather than selectedIds, so the request lists the members in
        // list order.
        List<DormitoryList.DormitoryRelation> data = adapter.getData();
        for (DormitoryList.DormitoryRelation member : data) {
            if (selectedIds.contains(member.userId)) {
                DormitoryList.DormitoryRelation relation = new DormitoryList.DormitoryRelation();
                relation.userId = member.userId;
                relation.name = member.name;
                relation.avatar = member.avatar;
                relation.groupId = member.groupId;
                relation.groupName = member.groupName;
                relation.placeId = dormitoryId;
                relation.schoolId = schoolId;
                relation.cId = cid;
                relations.add(relation);
            }
        }
        // With nothing checked, a toast is shown and no request is sent.
        if (relations.isEmpty()) {
            showShortToast(getString(R.string.dorm_add_member_none_h24));
            return;
        }
        // The request body reuses DormitoryList with only dormitoryUserRelations set.
        DormitoryList body = new DormitoryList();
        body.dormitoryUserRelations = relations;
        showProgressCancelable(R.string.please_wait);
        dataService.addPersonToDormitory(body, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.dorm_add_member_title_h24);
        initHandler();
        dataService = DormitoryManager.create(getActivity());
        showProgressCancelable(R.string.please_wait);
        // The members are looked up for the current user and the group number held in
        // GroupSession.
        dataService.getUsersListInClass(getUserId2(), GroupSession.getGroupNumber(), new WeakRefResponseListener(this));
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // Cached class members (same cache key as DormitoryRoomListFragment) are shown until the
        // request returns.
        DormitoryList list = loadUtility(DormitoryList.class, String.valueOf(36869), GroupSession.getGroupNumber());
        // Null when nothing is cached; the list then stays empty until the reply arrives.
        if (list != null) {
            showClassMembers(list);
        }
    }
}

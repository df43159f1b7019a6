/*
 * Manages the members of one dormitory place. It lists the members, removes one when its close
 * icon is tapped, and opens AddPerToDormitoryFragment from a footer row. After a removal or a
 * return from the add screen it reloads the members and sets resultPending. With resultPending
 * set, back finishes with a result for the caller instead of the default back action. The members
 * come either from a stored list read in onContentReady or from loadMembers, and both go through
 * showMembers.
 */
package cn.soldalix.architecture.dormitory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormitoryManager;
import cn.soldalix.groups.logic.transport.data.DormitoryList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 宿舍成员管理
 */
@FragmentName(value = "PersonsInDormitoryFragment")
public class PersonsInDormitoryFragment extends SimpleListFragment<DormitoryList.DormitoryRelation> {

    /**
     * Filled from "appCategoryId". The footer opens the add screen only when this is non-null.
     */
    @SimpleAutowire(value = "appCategoryId")
    Integer cid;

    @SimpleAutowire(value = "school_id")
    Integer schooId;

    /**
     * Used to load members, as part of the stored-list key, and as an argument to the add screen.
     */
    @SimpleAutowire(value = "placeId")
    Integer dormitoryId;

    @SimpleAutowire(value = "place_name")
    String floorName;

    @SimpleAutowire(value = "area_name")
    String name;

    /**
     * Becomes true after a delete request or after the add screen returns, and it never resets.
     */
    private boolean resultPending;
    private DormitoryManager dataService;

    public static Intent newIntent(Context context, Integer categoryId, Integer schoolId, Integer dormitoryId, String floorName, String name) {
        Intent i = createActivityIntent(context, PersonsInDormitoryFragment.class);
        return IntentAutowire.injectIntent(i, PersonsInDormitoryFragment.class, categoryId, schoolId, dormitoryId, floorName, name);
    }

    @Override
    protected void handleResponse(Response response) {
        Response r = response;
        switch (r.getRequestInfo().getRequestId()) {
            case 36867://查询宿舍成员
                showMembers((DormitoryList) r.getData());
                break;
            // Once a deletion completes, the progress dialog is closed and the list is fetched
            // again, so the removed member disappears.
            case 36866://删除与宿舍相关的人
                dismissProgress();
                loadMembers();
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, DormitoryList.DormitoryRelation item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.name);
        holder.setText(R.id.value, item.groupName);
        ImageLoader.loadAvatar(getActivity(), item.avatar, (ImageView) holder.getView(cn.soldalix.ui.R.id.icon));
        // The arrow view works as a remove button. The row's relation is kept in its tag under
        // R.id.arrow so that onClick can recover it.
        ImageView view = (ImageView) holder.getView(R.id.arrow);
        view.setImageResource(R.drawable.item_close);
        view.setOnClickListener(this);
        view.setTag(R.id.arrow, item);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.praxis_rank_item;
    }

    private void showMembers(DormitoryList list) {
        List<DormitoryList.DormitoryRelation> relationList = list.dormitoryUserRelations;
        // The list of dormitory user relations replaces the adapter data.
        adapter.setNewData(relationList);
    }

    @Override
    protected void onBackClick(View v, int resId) {
        if (resultPending) {
            // The result Intent is empty; the caller only needs to learn that something changed.
            setResultAndFinish(new Intent());
        } else {
            super.onBackClick(v, resId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title formats the floor name and area name through dom_add_per_fmt.
        UIAction.setFragmentTitle(this, getString(R.string.dom_add_per_fmt, floorName, name));
        initHandler();
        dataService = DormitoryManager.create(getActivity());
        loadMembers();
        // The footer gets custom_id so that onClick can tell it apart from the per-row arrow.
        View view = addFooter(R.layout.pref_item);
        view.setId(R.id.custom_id);
        view.setOnClickListener(this);
        TextView infoView = (TextView) view.findViewById(R.id.key);
        infoView.setText(R.string.add_category_course_title);
        // Clearing the item listener leaves only the arrow and the footer clickable.
        adapter.setOnItemClickListener(null);
    }

    protected void loadMembers() {
        dataService.getUsersInDormitory(getUserId2(), dormitoryId, new WeakRefResponseListener(this));
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // The key parts are 36867 and the dormitory id, the same id that loadMembers requests.
        DormitoryList list = loadUtility(DormitoryList.class, String.valueOf(36867), String.valueOf(dormitoryId));
        if (list != null) {
            showMembers(list);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A missing tag is ignored. Otherwise resultPending is set before the request, so back
        // returns a result even if the deletion never completes.
        if (id == R.id.arrow) {//解绑定
            DormitoryList.DormitoryRelation item = (DormitoryList.DormitoryRelation) v.getTag(R.id.arrow);
            if (item != null) {
                resultPending = true;
                showProgressCancelable(R.string.please_wait);
                dataService.deleteRelativePer(item.id, new WeakRefResponseListener(this));
            }
        } else if (id == R.id.custom_id) {
            if (cid != null) {
                List<DormitoryList.DormitoryRelation> list = adapter.getData();
                // userIds stays null when there are no members, so the add screen receives null
                // instead of an empty list.
                ArrayList<String> userIds = null;
                if (Utility.isNotEmpty(list)) {
                    userIds = new ArrayList<>();
                    for (DormitoryList.DormitoryRelation relation : list) {
                        userIds.add(relation.userId);
                    }
                }
                // The current members' user ids, the school id, the category id and the dormitory
                // id are passed to the add screen under request code 11112.
                startActivityWithCallback(AddPerToDormitoryFragment.newIntent(getActivity(), userIds, schooId, cid, dormitoryId),
                        11112, new BaseResponseFragment.OnResultListener() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                // The result code and data are ignored; every return marks the
                                // result pending and reloads the members.
                                resultPending = true;
                                loadMembers();
                            }
                        });
            }
        } else {
            super.onClick(v);
        }
    }
}

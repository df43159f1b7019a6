/*
 * Shows one school's dormitory places grouped by floor and, when a place is tapped, opens either
 * the attendance screen or the member-management screen for it. The first list arrives as JSON in
 * the "text" argument written by newInstance and is grouped in onActivityCreated. After member
 * management returns, the school list is fetched again, and handleResponse shows the entry whose
 * cId equals this fragment's placeId argument. Header rows are synthetic places that have itemType
 * 1 and only their name set.
 */
package cn.soldalix.architecture.dormitory;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormitoryManager;
import cn.soldalix.groups.logic.transport.data.DormitoryList;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.base.SectionAndContentFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ListGrouper;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 宿舍详情页
 */
@FragmentName(value = "DormitoryDetailFragment")
public class DormitoryDetailFragment extends SectionAndContentFragment<DormitoryList.DormitoryPlace> {

    /**
     * Filled from the "text" argument; it holds a JSON array of places that is parsed in
     * onActivityCreated.
     */
    @SimpleAutowire(value = "text")
    String text;

    /**
     * Filled from "placeId" and compared with each place's cId when refreshed data arrives, so a
     * null value means a refresh never changes the rows.
     */
    @SimpleAutowire(value = "placeId")
    Integer cId;

    /**
     * A value of 1 opens attendance on item click; any other value opens member management.
     */
    @SimpleAutowire(value = "action_type")
    int type;

    /**
     * Created lazily, the first time the member-management callback runs.
     */
    private DormitoryManager dataService;

    public static DormitoryDetailFragment newInstance(String detail, int cid, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("text", detail);
        bundle.putInt("placeId", cid);
        bundle.putInt("action_type", type);
        DormitoryDetailFragment fragment = new DormitoryDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleResponse(Response response) {
        Response r = response;
        // Only the 36865 reply, which is requested from the member-management callback, is handled
        // here; every other id goes to the base class.
        switch (r.getRequestInfo().getRequestId()) {
            case 36865:
                // The progress dialog is dismissed before the empty and match checks, so it closes
                // even when no place matches.
                dismissProgress();
                DormitoryList dormitoryList = (DormitoryList) r.getData();
                List<DormitoryList.DormitoryPlace> list = dormitoryList.dormitoryPlaceList;
                if (Utility.isNotEmpty(list)) {
                    for (DormitoryList.DormitoryPlace d : list) {
                        // Only the first matching place is shown; if none matches, the current
                        // rows stay unchanged.
                        if (cId != null && cId.equals(d.cId)) {
                            showGroupedPlaces(d.placeList);
                            break;
                        }
                    }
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

    @Override
    public void onBindSection(BaseRVHolderWrapper holder, DormitoryList.DormitoryPlace item) {
        holder.setText(R.id.section_title, item.name);
    }

    @Override
    public void onBindContent(BaseRVHolderWrapper holder, DormitoryList.DormitoryPlace item) {
        // The key column formats name and floorNum through dom_fmt, and the value column shows
        // count as text.
        holder.setText(R.id.key, getString(R.string.dom_fmt, item.name, item.floorNum));
        holder.setText(R.id.value, String.valueOf(item.count));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If parsing yields null, showGroupedPlaces skips it and the adapter keeps its data.
        List<DormitoryList.DormitoryPlace> list = Utility.parseJsonList(text, DormitoryList.DormitoryPlace.class);
        showGroupedPlaces(list);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_a;
    }

    /**
     * Groups places by floorName and flattens the groups. For each group the handler appends a
     * header place (itemType 1, name set to the floor name) and then that group's places. For
     * example, places A and B on "F1" and C on "F2" become header F1, A, B, header F2, C, with the
     * groups in the order ListGrouper yields them. The result replaces the adapter data.
     */
    protected void showGroupedPlaces(List<DormitoryList.DormitoryPlace> placeList) {
        if (placeList != null) {
            List<DormitoryList.DormitoryPlace> dL = new ListGrouper<String, DormitoryList.DormitoryPlace>()
                    .setItems(placeList)
                    .setKeyFunction(new ListGrouper.GroupKeyFunction<String, DormitoryList.DormitoryPlace>() {
                        @Override
                        public String apply(DormitoryList.DormitoryPlace role) {
                            return role.floorName;
                        }
                    })
                    .setGroupHandler(new ListGrouper.GroupHandler<String, DormitoryList.DormitoryPlace>() {
                        @Override
                        public void handle(String classType,
                                            List<DormitoryList.DormitoryPlace> roles,
                                            List<DormitoryList.DormitoryPlace> allList) {
                            DormitoryList.DormitoryPlace r = new DormitoryList.DormitoryPlace();
                            r.itemType = 1;
                            r.name = classType;
                            allList.add(r);
                            allList.addAll(roles);
                        }
                    }).group();
            adapter.setNewData(dL);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utility.hideTitleBar(view, getActivity());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        DormitoryList.DormitoryPlace p = (DormitoryList.DormitoryPlace) adapter.getItem(position);
        // Headers built in showGroupedPlaces carry itemType 1, so only real place rows, whose
        // itemType is null, react to a click.
        if (p.itemType == null) {
            Integer pId = p.id;
            String floorName = p.floorName;
            String now = p.name;
            if (1 == type) {//签到
                startActivity(DormitoryAttendanceFragment.newIntent(getActivity(), p.cid, p.schoolId, pId, floorName, now));
            } else {//成员管理
                Intent i = PersonsInDormitoryFragment.newIntent(getActivity(), p.cid, p.schoolId, pId, floorName, now);
                // The callback body ignores requestCode, resultCode and data, and refetches every
                // time it runs.
                startActivityWithCallback(i, 1111, new BaseResponseFragment.OnResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (dataService == null) {
                            dataService = DormitoryManager.create(getActivity().getApplicationContext());
                        }
                        initHandler();
                        showProgress(R.string.please_wait, true);
                        // The request uses the parent id from GroupSession. Its reply comes back
                        // as 36865 and is handled in handleResponse, which picks this fragment's
                        // place by cId.
                        dataService.getSchoolList(getUserId2(), GroupSession.getParentId(), new WeakRefResponseListener(DormitoryDetailFragment.this));
                    }
                });
            }
        }
    }
}

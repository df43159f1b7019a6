/*
 * Lists dormitory members in sections, one section per floor and room combination. onContentReady
 * first shows whatever loadUtility returns for the key parts 36869 and the group number, if
 * anything. onActivityCreated then requests fresh data for the same group, and its 36869 reply
 * passes through the same showRooms path. showRooms flattens the relations of every place into one
 * list, groups it by floor and room, and puts a header relation before each group.
 */
package cn.soldalix.architecture.dormitory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormitoryManager;
import cn.soldalix.groups.logic.transport.data.DormitoryList;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SectionAndContentFragment;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ListGrouper;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 每间宿舍成员列表
 */
@FragmentName(value = "DormitoryRoomListFragment")
public class DormitoryRoomListFragment extends SectionAndContentFragment<DormitoryList.DormitoryRelation> {

    public static Intent newIntent(Context ctx) {
        return createActivityIntent(ctx, DormitoryRoomListFragment.class);
    }

    /**
     * A null or empty placeList leaves the adapter unchanged. A place with no relations adds
     * nothing to the combined list.
     */
    private void showRooms(DormitoryList list) {
        List<DormitoryList.DormitoryPlace> placeList = list.dormitoryPlaceList;
        if (Utility.isNotEmpty(placeList)) {
            List<DormitoryList.DormitoryRelation> allList = CollectionFactory.newArrayList();
            for (DormitoryList.DormitoryPlace place : placeList) {
                List<DormitoryList.DormitoryRelation> relationList = place.relations;
                if (Utility.isNotEmpty(relationList)) {
                    allList.addAll(relationList);
                }
            }
            List<DormitoryList.DormitoryRelation> dL = new ListGrouper<String, DormitoryList.DormitoryRelation>()
                    .setItems(allList)
                    .setKeyFunction(new ListGrouper.GroupKeyFunction<String, DormitoryList.DormitoryRelation>() {
                        @Override
                        public String apply(DormitoryList.DormitoryRelation role) {
                            // The key is the floor name followed directly by the place name; for
                            // example, "3F" and "302" give "3F302". The same string later becomes
                            // the section title.
                            return role.floorName + role.placeName;
                        }
                    })
                    .setGroupHandler(new ListGrouper.GroupHandler<String, DormitoryList.DormitoryRelation>() {
                        @Override
                        public void handle(String classType, List<DormitoryList.DormitoryRelation> roles, List<DormitoryList.DormitoryRelation> allList) {
                            DormitoryList.DormitoryRelation r = new DormitoryList.DormitoryRelation();
                            // The header keeps the combined key in floorName, because
                            // onBindSection displays floorName as the section title.
                            r.floorName = classType;
                            r.itemType = 1;
                            allList.add(r);
                            allList.addAll(roles);
                        }
                    }).group();
            // The flattened list of headers and members replaces the adapter data through setData.
            adapter.setData(dL);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        Response r = response;
        switch (r.getRequestInfo().getRequestId()) {
            case 36869:
                showRooms((DormitoryList) r.getData());
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onBindSection(BaseRVHolderWrapper holder, DormitoryList.DormitoryRelation item) {
        super.onBindSection(holder, item);
        holder.setText(R.id.section_title, item.floorName);
    }

    @Override
    public void onBindContent(BaseRVHolderWrapper holder, DormitoryList.DormitoryRelation item) {
        super.onBindContent(holder, item);
        holder.setText(R.id.key, item.name);
        // The shared praxis_rank_item layout includes an arrow view, and it is hidden on every
        // member row of this screen.
        View view = holder.getView(R.id.arrow);
        view.setVisibility(View.GONE);
        // The icon id comes from the cn.soldalix.ui R class rather than this module's R.
        ImageLoader.loadAvatar(getActivity(), item.avatar, (ImageView) holder.getView(cn.soldalix.ui.R.id.icon));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.praxis_rank_item;
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // The lookup key is the request id 36869 plus the group number, the same group number that
        // onActivityCreated requests. When nothing is found, the screen waits for the network
        // reply.
        DormitoryList list = loadUtility(DormitoryList.class, String.valueOf(36869), GroupSession.getGroupNumber());
        if (list != null) {
            showRooms(list);
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.dormitory_title);
        initHandler();
        DormitoryManager instance = DormitoryManager.create(getActivity());
        // The listener is wrapped in WeakRefResponseListener; the reply is routed to
        // handleResponse under id 36869.
        instance.getUsersListInClass(getUserId2(), GroupSession.getGroupNumber(), new WeakRefResponseListener(this));
    }
}

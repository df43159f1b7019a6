/*
 * Hosts three selection tabs, for classes, groups and places, each backed by its own child
 * selection fragment seeded with the ids passed in through the launching intent. The tab labels
 * are built in setupAdapter and the fragments in onActivityCreated, both in class, group, place
 * order. When the confirm button is handled, each child's current selection is turned into JSON
 * with the shared Gson and put in the result intent, one extra per tab, before the screen closes.
 */
package cn.soldalix.architecture.publish_to_vscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoData;
import cn.soldalix.groups.logic.transport.data.TemplateTabs;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.ui.fragment.SelectNoticeGroupFragment;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布到大屏页面
 */
@FragmentName(value = "SelectPublishToVscreenFragment")
public class SelectPublishToVscreenFragment extends AbstractMutilTabVpFragment {
    /**
     * 组名称id
     */
    @SimpleAutowire(value = "group_number")
    String mGroupNumber;
    /**
     * 消息类型
     */
    @SimpleAutowire(value = "message_type")
    String mMessageType;
    /**
     * 班级id组
     */
    @SimpleAutowire(value = "selected_ids_in")
    ArrayList<String> selectClassIds;
    /**
     * 群组id组
     */
    @SimpleAutowire(value = "selected_id_out")
    ArrayList<String> selectGroupIds;
    /**
     * 地点id组
     */
    @SimpleAutowire(value = "select_all")
    ArrayList<String> selectPlaceIds;
    private SelectPublishClassFragment classFragment;
    private SelectGroupFragment groupFragment;
    private SelectNoticeGroupFragment placeFragment;

    public static Intent createIntent(Context context, String groupNumber, String messageType, ArrayList<String> selectClassIds, ArrayList<String> selectGroupIds, ArrayList<String> selectPlaceIds) {
        return IntentAutowire.injectIntent(createActivityIntent(context, SelectPublishToVscreenFragment.class), SelectPublishToVscreenFragment.class, groupNumber, messageType, selectClassIds, selectGroupIds, selectPlaceIds);
    }

    /** The same screen with the picked classes, groups and places given as groups (by their ids). */
    public static Intent createIntent(Context context, String groupNumber, String messageType, List<GroupInfo> selectClasses,
                                      List<GroupInfo> selectGroups, List<GroupInfo> selectPlaces) {
        return createIntent(context, groupNumber, messageType, toIds(selectClasses), toIds(selectGroups), toIds(selectPlaces));
    }

    /**
     * A null list gives null rather than an empty list. Null entries and entries without an id are
     * dropped, so groups with ids 7, null and 9 give ["7", "9"].
     */
    private static ArrayList<String> toIds(List<GroupInfo> groups) {
        if (groups == null) {
            return null;
        }
        ArrayList<String> ids = new ArrayList<>(groups.size());
        for (GroupInfo g : groups) {
            if (g != null && g.getId() != null) {
                ids.add(String.valueOf(g.getId()));
            }
        }
        return ids;
    }

    /** The empty result intent that the picked classes, groups and places are put into. */
    private Intent newResultIntent() {
        return new Intent();
    }

    @Override
    protected void initViews() {
        UIAction.setFragmentTitleRes(this, R.string.publish_message_select_group_title);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view with id ll from the base layout is hidden on this screen, and the right title
        // button gets the confirm icon with this fragment as listener.
        view.findViewById(R.id.ll).setVisibility(View.GONE);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    protected void setupAdapter(BaseQuickAdapter adapter) {
        super.setupAdapter(adapter);
        // The class tab is the one marked selected at start; the order of these three labels is
        // the order of the fragments given to setFragments.
        List<TemplateTabs.TabGroup.Templet> templates = new ArrayList<>();
        TemplateTabs.TabGroup.Templet tClass = new TemplateTabs.TabGroup.Templet();
        tClass.name = getString(R.string.classroom);
        tClass.isSelect = true;
        templates.add(tClass);
        TemplateTabs.TabGroup.Templet tGroup = new TemplateTabs.TabGroup.Templet();
        tGroup.name = getString(R.string.search_in_group_base_info_group_title);
        templates.add(tGroup);
        TemplateTabs.TabGroup.Templet tPlace = new TemplateTabs.TabGroup.Templet();
        tPlace.name = getString(R.string.reservation_place);
        templates.add(tPlace);
        adapter.setNewData(templates);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<Fragment> fragments = CollectionFactory.newArrayList();
        // Each child is handed the preselected ids from the intent together with the message type
        // and group number.
        classFragment = SelectPublishClassFragment.newInstance(selectClassIds, mMessageType, mGroupNumber,false,false);
        groupFragment = SelectGroupFragment.newInstance(selectGroupIds, mMessageType, mGroupNumber,false,false);
        placeFragment = SelectNoticeGroupFragment.newInstance(selectPlaceIds, mGroupNumber, mMessageType, getString(R.string.publish_select_publish_rang)
                , getString(R.string.publish_select_publish_rang_tip),true,false);
        fragments.add(classFragment);
        fragments.add(groupFragment);
        fragments.add(placeFragment);
        setFragments(fragments);
    }

    @Override
    protected void onLeftButtonClick(View v, int index) {
        super.onLeftButtonClick(v, index);
        // Before onActivityCreated has built the children, the click does nothing beyond the base
        // handling.
        if(classFragment==null||groupFragment==null||placeFragment==null){
            return;
        }
        GroupInfoData classEntity= classFragment.buildResult();
        GroupInfoData groupEntity=groupFragment.buildResult();
        // Places come from getSelectedGroups, while classes and groups come from buildResult; all
        // three yield GroupInfoData.
        GroupInfoData placeEntity=placeFragment.getSelectedGroups();
        Gson gson= GsonUtil.getGson();
        Intent intent=newResultIntent();
        // Each tab's JSON goes under its own fixed key, and a reader of the result must use these
        // exact strings.
        putIfNotEmpty(classEntity,gson,intent,"class_is_open_anonymous");
        putIfNotEmpty(groupEntity,gson,intent,"end_class_initiative ");
        putIfNotEmpty(placeEntity,gson,intent,"in_class_select_stu_push ");
        setResultAndFinish(intent);
    }

    /**
     * A tab with no picked entries leaves no extra at all, so the caller sees a missing key rather
     * than an empty list.
     */
    private void putIfNotEmpty(GroupInfoData entity,Gson gson,Intent data,String key){
        if(Utility.isNotEmpty(entity.data)){
            data.putExtra(key,gson.toJson(entity));
        }
    }
}

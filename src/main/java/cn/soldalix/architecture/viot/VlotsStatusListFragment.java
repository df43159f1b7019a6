/*
 * Hosts two tabs for one place, device switches and styles, and loads their data from the server.
 * It opens either by place, with a parent id and place object, or by group, with only a group id
 * and name. loadStatus needs a parent id: without one it first asks for the place, and the reply
 * fills placeId and mParentId, then calls loadStatus again to fetch device status. The status
 * reply is split by dispatchData into categories for VIotSwitchFragment and styles for
 * VIotModelFragment. The children read the place id back through getPlaceId when they send their
 * own requests.
 */
package cn.soldalix.architecture.viot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VIotService;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.transport.data.PlacesResp;
import cn.soldalix.groups.logic.transport.data.VIotPlacesResp;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import cn.soldalix.groups.logic.transport.data.TemplateTabs;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.FragmentListPagerAdapter;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.NoScrollViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * Viot (设备状态) 联动管理 TAB list
 */
@FragmentName("VlotsStatusListFragment")
public class VlotsStatusListFragment extends AbstractMutilTabVpFragment {

    private VIotSwitchFragment switchFragment;
    private VIotModelFragment modelFragment;
    private VIotService logic;
    /**
     * These fields are filled from the intent extras of the same names, put by startForPlace and
     * startForGroup.
     */
    @SimpleAutowire("data")
    private VIotPlacesResp.VIotPlace mVIotPlace;

    @SimpleAutowire("parent_id")
    private String mParentId;

    @SimpleAutowire("group_id")
    private String mGroupId;

    @SimpleAutowire("name")
    private String mName;



    /**
     * With a parent id present, loadStatus goes straight to the device status request.
     */
    public static void startForPlace(Context context, String parentId, VIotPlacesResp.VIotPlace data) {
        Intent localIntent = createActivityIntent(context, VlotsStatusListFragment.class);
        localIntent.putExtra("parent_id", parentId);
        localIntent.putExtra("data", data);
        context.startActivity(localIntent);
    }

    /**
     * Opening by group leaves parent_id empty, so loadStatus first asks for the place id and
     * then loads status once the reply has filled mParentId.
     */
    public static void startForGroup(Context context, String groupId,String name) {
        Intent localIntent = createActivityIntent(context, VlotsStatusListFragment.class);
        localIntent.putExtra("group_id", groupId);
        localIntent.putExtra("name", name);
        context.startActivity(localIntent);
    }

    /**
     * 解析viots数据,同步开关，模式 子fragment
     *
     * @param respJson
     */
    private void dispatchData(VIotsResp respJson) {
        List<VIotsResp.VIotCategory> groups = respJson.getCategorys();
        List<VIotsResp.VIotStyle>  styles = respJson.getViotStyles();
        // The children store the data even if their adapters are not created yet, and apply it in
        // their own onActivityCreated.
        if (null != switchFragment) {
            switchFragment.setGroups(groups);
        }
        if (null != modelFragment){
            modelFragment.setStyles(styles);
        }
    }

    @Override
    protected List<Fragment> createTabFragments(NoScrollViewPager viewPager, FragmentListPagerAdapter adapter) {
       List<Fragment> list = new ArrayList<>();
        // Switch is index 0 and model index 1, matching the order of the tab items built in
        // onActivityCreated.
        switchFragment = VIotSwitchFragment.newInstance();
        list.add(switchFragment);
        modelFragment = VIotModelFragment.newInstance();
        list.add(modelFragment);
        return list;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        BaseResp data = (BaseResp) response.getData();
        switch (requestId) {
            case 17669: {
                dismissProgress();
                // The same handler covers the stored response dispatched in onContentReady and the
                // fresh one from getDeviceStatus.
                dispatchData((VIotsResp) data);
            }
            break;

            case 17676: {
                dismissProgress();
                PlacesResp place = (PlacesResp)data;
                // Without a place in the reply, mParentId stays empty and no status is requested.
                if (place.place!=null){
                    placeId = String.valueOf(place.place.id);
                    mParentId = String.valueOf(place.place.schoolId);
                    // mParentId is now non-empty, so this call takes the getDeviceStatus branch
                    // instead of asking for the place again.
                    loadStatus();
                }
            }
            break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * 设置tabItem
     *
     * @param list
     */
    @Override
    protected void setTabItems(List<TemplateTabs.TabGroup.Templet> list) {
        super.setTabItems(list);
        // -1 means no tab index was saved; otherwise the index saved by onItemClick is selected
        // without animation in place of the first tab.
        int tab = AppPreferences.getViotModelTab();
        if (tab != -1) {
            list.get(0).isSelect = false;
            list.get(tab).isSelect = true;
            viewPager.setCurrentItem(tab,false);
        }
    }


    /**
     * 标题加载
     */
    @Override
    protected void initViews() {
        // Group entry has no place object, so the title comes from the name extra; place entry
        // uses the place's name.
        if(StringUtils.isEmpty(mParentId)){
            setTitle2(StringUtils.nullToEmpty(mName));
        } else {
            setTitle2(StringUtils.nullToEmpty(mVIotPlace.getName()));
        }
    }

    /**
     * Shared between loadStatus, the place reply and getPlaceId; set from the place object or from
     * the place reply.
     */
    private String placeId;

    /**
     * 加载内容
     */
    public void loadStatus() {

        showProgressCancelable(R.string.loading_data);
        // An empty parent id means the fragment was opened by group, so the place must be fetched
        // before the status.
        if(StringUtils.isEmpty(mParentId)){
            logic.getPlaceId(mGroupId,new WeakRefResponseListener(this));
        }else {
            logic.getDeviceStatus(mParentId, placeId, new WeakRefResponseListener(this));
        }

    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        if(!StringUtils.isEmpty(mParentId)) {
            // Only with a parent id, which for group entry is empty at this point, is loadUtility
            // asked for a VIotsResp keyed by the status request id, parent id and place id; a
            // non-null result goes to the tabs.
            VIotsResp resp = loadUtility(VIotsResp.class, Integer.toString(17669),mParentId, String.valueOf(mVIotPlace.getId()));
            if (null != resp) {
                dispatchData(resp);
            }
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    public Long getPlaceId() {
        // Prefers the place from startForPlace; for group entry it parses the id filled in from
        // the place reply.
        return mVIotPlace != null ? mVIotPlace.getId() : Long.valueOf(placeId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        if(mVIotPlace != null) {
            // placeId must be set before loadStatus, because the status request sends it.
            placeId = String.valueOf(mVIotPlace.getId());
        }
        initHandler();

        // logic must exist before loadStatus, which sends the first request through it.
        logic = new VIotService(getAppContext());

        loadStatus();

        // Tab names follow the fragment order from createTabFragments: switch first, then model.
        List<TemplateTabs.TabGroup.Templet> data2 = new ArrayList<>();
        TemplateTabs.TabGroup.Templet tabItem2 = new TemplateTabs.TabGroup.Templet();
        tabItem2.name = AppResources.getString(R.string.viot_switch);
        data2.add(tabItem2);


        TemplateTabs.TabGroup.Templet tabItem3 = new TemplateTabs.TabGroup.Templet();
        tabItem3.name = AppResources.getString(R.string.viot_model);
        data2.add(tabItem3);
        setTabItems(data2);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The chosen tab index is saved so that setTabItems reopens it next time.
        AppPreferences.setViotModelTab(position);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view with id ll is hidden for this screen.
        findContentView(R.id.ll).setVisibility(View.GONE);
    }

}

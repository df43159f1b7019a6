/*
 * Shows one tab per dormitory place in the school list, and each tab hosts a
 * DormitoryDetailFragment built from that place's places. Data can arrive twice. onContentReady
 * loads a stored list keyed by the user id, 36865 and the parent id, and onActivityCreated
 * requests fresh data; both paths feed loadPlaces. loadPlaces builds the tab titles and the pages
 * in two separate Rx pipelines on the io scheduler and delivers each result on the main thread.
 * The type field is passed unchanged to every page, where it chooses between attendance and member
 * management.
 */
package cn.soldalix.architecture.dormitory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DormitoryManager;
import cn.soldalix.groups.logic.transport.data.DormitoryList;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.TemplateTabs;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 学校
 */
@FragmentName(value = "DormitorySchoolListFragment")
public class DormitorySchoolListFragment extends AbstractMutilTabVpFragment {
    private DormitoryManager dataService;
    /**
     * Set only in onContentReady, to GroupSession's parent id. onActivityCreated sends whatever
     * value this holds at the moment it runs.
     */
    private String requestToken;
    /**
     * 1 签到 其他 成员管理
     */
    @SimpleAutowire(value = "action_type")
    int type = 1;

    public static Intent newIntent(Context ctx, int type) {
        return IntentAutowire.injectIntent(AbstractMutilTabVpFragment.createActivityIntent(ctx, DormitorySchoolListFragment.class), DormitorySchoolListFragment.class, type);
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // This is the reply to getSchoolList; it goes through the same loadPlaces path as the
            // stored list.
            case 36865:
                DormitoryList dormitoryList = (DormitoryList) response.getData();
                loadPlaces(dormitoryList);
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected void initViews() {
        // The date shown in the pager's title area is hidden on this screen.
        titleDate.setVisibility(View.GONE);
        UIAction.setFragmentTitleRes(this, R.string.dormitory_title);
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        dataService = DormitoryManager.create(getActivity().getApplicationContext());
        // The reply arrives in handleResponse as 36865.
        dataService.getSchoolList(getUserId2(), requestToken, new WeakRefResponseListener(this));
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        String id = GroupSession.getParentId();
        requestToken = id;
        // The key parts are the user id, 36865 and the parent id. When nothing is stored, only the
        // network reply fills the tabs.
        DormitoryList list = loadUtility(DormitoryList.class, getUserId2(), String.valueOf(36865), requestToken);
        if (list != null) {
            loadPlaces(list);
        }
    }

    /**
     * A null or empty placeList leaves both the tabs and the pages untouched. Both pipelines walk
     * placeList in the same order, so the i-th tab title and the i-th page come from the same
     * place. They are separate subscriptions, though, so setTabItems and setFragments may run in
     * either order.
     */
    private void loadPlaces(DormitoryList dormitoryList) {
        List<DormitoryList.DormitoryPlace> placeList = dormitoryList.dormitoryPlaceList;
        if (Utility.isNotEmpty(placeList)) {
            addDisposable(Observable.fromIterable(placeList)
                    .collect(new Callable<List<TemplateTabs.TabGroup.Templet>>() {
                        @Override
                        public List<TemplateTabs.TabGroup.Templet> call() {
                            return new ArrayList<>();
                        }
                    }, new BiConsumer<List<TemplateTabs.TabGroup.Templet>, DormitoryList.DormitoryPlace>() {
                        @Override
                        public void accept(List<TemplateTabs.TabGroup.Templet> list, DormitoryList.DormitoryPlace dormitoryPlace) {
                            TemplateTabs.TabGroup.Templet templet = new TemplateTabs.TabGroup.Templet();
                            // Only the place name is copied into the tab entry.
                            templet.name = dormitoryPlace.name;
                            list.add(templet);
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<TemplateTabs.TabGroup.Templet>>() {
                        @Override
                        public void accept(List<TemplateTabs.TabGroup.Templet> templets) {
                            setTabItems(templets);
                        }
                    }));
            addDisposable(Observable.fromIterable(placeList)
                    .collect(new Callable<List<Fragment>>() {
                        @Override
                        public List<Fragment> call() {
                            return new ArrayList<>();
                        }
                    }, new BiConsumer<List<Fragment>, DormitoryList.DormitoryPlace>() {

                        @Override
                        public void accept(List<Fragment> list, DormitoryList.DormitoryPlace dormitoryPlace) {
                            // Each page receives the place's placeList serialised back to JSON,
                            // the place's cId as placeId, and this screen's type.
                            list.add(DormitoryDetailFragment.newInstance(GsonUtil.getGson().toJson(dormitoryPlace.placeList), dormitoryPlace.cId, type));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<Fragment>>() {
                        @Override
                        public void accept(List<Fragment> fragments) {
                            setFragments(fragments);
                        }
                    }));
        }
    }
}

/*
 * Shows a person's course tables for a week as tabs, one page per table. initDataLoader requests
 * the current user's tables, adding start and end dates only when they are set. Response 2564
 * turns the list into two parallel outputs: tab titles, collected on an io thread and delivered to
 * setTabItems on the main thread, and PersonCourseFragment pages, each built from one table
 * serialized to JSON. Choosing a period opens another screen of this same class for that period's
 * dates.
 */
package cn.soldalix.architecture.course;

import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.TemplateTabs;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.FragmentListPagerAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.NoScrollViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 周课表
 */
@FragmentName("PersonCourseContainerFragment")
public class PersonCourseContainerFragment extends CourseTableContainerFragment {

    /**
     * Intentionally empty: no extra adapter configuration.
     */
    @Override
    protected void setupAdapter(BaseQuickAdapter adapter) {
    }

    @Override
    protected void startPeriodActivity(CourseTablePeriodResp.Data item) {
        // Passes the chosen period's start time, end time and name to a new instance of this
        // class.
        startActivity(newIntent(getActivity(), mGroupNumer, item.startTime, item.endTime, item.name, PersonCourseContainerFragment.class));
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 2564: {
                TableResp2 tableResp = (TableResp2) response.getData();
                List<TableResp2.TableData> tableDatas = tableResp.tables;
                // A null or empty table list leaves the current tabs and pages untouched.
                if (!Utility.isEmpty(tableDatas)) {
                    // Folds the tables into Templet items that carry only a name taken from each
                    // table's title. The work is registered through addDisposable.
                    addDisposable(Observable.fromIterable(tableDatas).collect(new Callable<List<TemplateTabs.TabGroup.Templet>>() {
                        @Override
                        public List<TemplateTabs.TabGroup.Templet> call() {
                            return new ArrayList<>();
                        }
                    }, new BiConsumer<List<TemplateTabs.TabGroup.Templet>, TableResp2.TableData>() {
                        @Override
                        public void accept(List<TemplateTabs.TabGroup.Templet> templets, TableResp2.TableData tableData) {
                            TemplateTabs.TabGroup.Templet templet = new TemplateTabs.TabGroup.Templet();
                            templet.name = tableData.title;
                            templets.add(templet);
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<TemplateTabs.TabGroup.Templet>>() {
                        @Override
                        public void accept(List<TemplateTabs.TabGroup.Templet> templets) {
                            setTabItems(templets);
                        }
                    }));
                    // Pages are built synchronously, so setFragments may run before setTabItems.
                    // Both lists keep the response order, so tab i matches page i; for example,
                    // three tables give three tabs and three pages.
                    List<Fragment> fragments = new ArrayList<>();
                    for (int i = 0; i < tableDatas.size(); i++) {
                        TableResp2.TableData tableData = tableDatas.get(i);
                        fragments.add(PersonCourseFragment.newInstance(GsonUtil.getGson().toJson(tableData), false));
                    }
                    setFragments(fragments);
                }
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected void initDataLoader() {
        super.initDataLoader();
        // A capacity of 3 matches the most keys ever added: userId, startDate and endDate.
        Map<String, String> params = new HashMap<>(3);
        params.put("userId", getUserId());
        // A missing start or end date is left out of the request instead of being sent as null.
        if (mStartTime != null) {
            params.put("startDate", mStartTime);
        }
        if (mEndTime != null) {
            params.put("endDate", mEndTime);
        }
        dataLoader.loadPersonCourseTable(getUserId(), params, new WeakRefResponseListener(this));
    }

    @Override
    protected List<Fragment> createTabFragments(NoScrollViewPager viewPager, FragmentListPagerAdapter adapter) {
        // Returns no pages here; the pages are supplied later through setFragments once 2564
        // arrives.
        return null;
    }
}

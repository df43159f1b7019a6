/*
 * Loads the jump-rope report for one message and shows each report record as a tab with its own
 * page. onActivityCreated sends action 1329 with the msgId extra, and handleResponse catches the
 * reply by request id 10514. It converts the records into report items off the main thread, then
 * sets the tabs and child fragments on the main thread. msgId comes from the intent built by
 * newIntent and is also handed to each child page.
 */
package cn.soldalix.hardware.jumping_rope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ActionRequester;
import cn.soldalix.groups.logic.transport.data.JumpRopeReportData;
import cn.soldalix.groups.logic.transport.data.ReportDetailResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonHolder;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;

import com.soldalix.SimpleAutowire;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

@FragmentName("JumpinRopeReportsContainerFragment")
public class JumpinRopeReportsContainerFragment extends AbstractMutilTabVpFragment {

    @SimpleAutowire("msg_id")
    String msgId;

    @Override
    protected void handleResponse(Response response) {
        // Responses with any other request id are not passed to the base class and are dropped.
        if (response.getRequestInfo().getRequestId() == 10514) {
            ReportDetailResponse data = (ReportDetailResponse) response.getData();
            // collect starts from a fresh ArrayList and appends one item per record in record
            // order, so the tab order follows the order of the records in the reply.
            addDisposable(Observable.fromIterable(data.getRecords())
                    .collect(new Callable<List<JumpRopeReportData.ReportGroup.ReportItem>>() {
                        @Override
                        public List<JumpRopeReportData.ReportGroup.ReportItem> call() throws Exception {
                            return new ArrayList<>();
                        }
                    }, new BiConsumer<List<JumpRopeReportData.ReportGroup.ReportItem>, ReportDetailResponse.RopeReportRecord>() {

                        @Override
                        public void accept(List<JumpRopeReportData.ReportGroup.ReportItem> reportItems, ReportDetailResponse.RopeReportRecord ropeReportRecord) throws Exception {
                            JumpRopeReportData.ReportGroup.ReportItem reportItem = new JumpRopeReportData.ReportGroup.ReportItem();
                            reportItem.name = ropeReportRecord.getName();
                            reportItem.params = ropeReportRecord.getParams();
                            reportItems.add(reportItem);
                        }
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<JumpRopeReportData.ReportGroup.ReportItem>>() {
                        @Override
                        public void accept(List<JumpRopeReportData.ReportGroup.ReportItem> data) throws Exception {
                            // setTabs receives every item, while the pages below are built only
                            // for items whose params are non-null.
                            setTabs(data);
                            List replaceList = CollectionFactory.newArrayList(data.size());
                            for (JumpRopeReportData.ReportGroup.ReportItem item : data) {
                                ReportDetailResponse.RopeReportRecord.RopeReportParams params = item.params;
                                if (params != null) {
                                    // Each page gets its params serialized to JSON with Gson,
                                    // together with the message id.
                                    replaceList.add(JumpRopeReportFragment.newInstance(GsonHolder.getGson().toJson(params), msgId));
                                }
                            }
                            setFragments(replaceList);
                        }
                    }));
        }
    }

    @Override
    protected void configureViews() {
        switchList.setVisibility(View.GONE);
        setTitleRes(R.string.detail);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The request carries only msgId; an unset msgId is sent as a null map value.
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("msgId", msgId);
        ActionRequester requester = new ActionRequester(getActivity().getApplicationContext());
        requester.request(getUserId(), "1329", requestMap, getResponseListener());
    }

    /**
     * Puts msgId into the extras from which the msg_id autowired field is read.
     */
    public static Intent newIntent(Context context, String msgId) {
        Intent intent = IntentFactory.create(context, JumpinRopeReportsContainerFragment.class);
        IntentExtras.put(intent, JumpinRopeReportsContainerFragment.class, msgId);
        return intent;
    }
}

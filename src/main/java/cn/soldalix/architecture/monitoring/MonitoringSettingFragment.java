/*
 * Shows a paged list of time slots for a school, with each row showing a slot's title and start
 * time. initHeaderViews sends the list request for currentPage, and onLoadMoreRequested advances
 * currentPage and calls it again. handleResponse checks every response for a success code of 1
 * before dispatching. For id 65542 it wraps the slots, replaces the list on page 1 or appends
 * otherwise, updates the load-more footer and copies the server's page number into currentPage.
 */
package cn.soldalix.architecture.monitoring;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VisionManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.terminal.TerminalGroupListFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentName("MonitoringSettingFragment")
public class MonitoringSettingFragment extends TerminalGroupListFragment implements BaseQuickAdapter.RequestLoadMoreListener{

    public static Intent newIntent(Context context, ParameterEntity e){
        Intent intent = createActivityIntent(context, MonitoringSettingFragment.class);
        // The parameters are injected against TerminalGroupListFragment, the parent class, rather
        // than against this class.
        return IntentAutowire.injectIntent(intent, TerminalGroupListFragment.class, e);
    }

    /**
     * Starts at 1. It is updated from the response, so load-more asks for the page after the one
     * the server reported.
     */
    public int currentPage = 1;

    @Override
    protected void handleResponse(Response response) {

        // Responses that arrive after the fragment is detached are dropped before any view or
        // adapter is touched.
        if (!isAdded()){
            return;
        }
        Request request = response.getRequestInfo();
        BaseResp  resp = (BaseResp) response.getData();
        // A null body or any code other than 1 shows the error and leaves the list as it was,
        // whatever the request id.
        if (resp == null || resp.getCode() != 1){
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
        }else {
            ArrayList<SectionWrapper> r;
            switch (request.getRequestId()){
                case 65542:
                    VVisionResp vVisionResp = (VVisionResp) response.getData();
                    List<VVisionResp.TimeSlot> timeSlots = vVisionResp.datas;
                    r = new ArrayList<>();
                    // sections points at this page's rows only, not at the whole list the adapter
                    // holds.
                    sections = r;

                    if (Utility.isNotEmpty(timeSlots)){
                        for (VVisionResp.TimeSlot u : timeSlots){
                            // Null slots are skipped, so a page can yield fewer rows than it has
                            // slots.
                            if (u != null){
                                r.add(new SectionWrapper(u));
                            }
                        }
                    }
                    // Page 1 replaces the rows and later pages append, so after one load-more the
                    // adapter holds pages 1 and 2.
                    if (currentPage == 1) {
                        adapter.setNewData(r);
                    } else {
                        adapter.addData(r);
                    }
                    // loadMoreComplete leaves load-more active for the next page, while
                    // loadMoreEnd shows the end footer.
                    if (vVisionResp.isHasNextPage()){
                        adapter.loadMoreComplete();
                    }else {
                        adapter.loadMoreEnd();
                    }
                    currentPage = vVisionResp.currentPage;
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper timeSlotSectionWrapper) {
        // Every row is cast to a TimeSlot, since only TimeSlots are wrapped into the list.
        VVisionResp.TimeSlot u = (VVisionResp.TimeSlot) timeSlotSectionWrapper.t;

        holder.setText(R.id.key, u.title);
        holder.setText(R.id.value, u.startTime);
    }

    /**
     * This is the list request itself, not header setup; onLoadMoreRequested reuses it after
     * advancing currentPage to the next page.
     */
    @Override
    protected void initHeaderViews() {
        new VisionManager(getAppContext()).getMonitoringDateList(schoolId, currentPage, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getAdapter().setOnLoadMoreListener(this, getRecyclerView());

    }

    @Override
    public void onLoadMoreRequested() {
        // Advanced before the request, so a list showing page 1 asks for page 2.
        currentPage++;
        initHeaderViews();
    }
}

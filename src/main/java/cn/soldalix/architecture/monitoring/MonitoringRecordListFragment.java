/*
 * Lists recordings for a school, optionally narrowed by group name and device id. loadData shows a
 * progress dialog and requests the footage list. The response with id 65544 dismisses the dialog
 * and hands the recordings to setItems, which replaces the shown list. The title includes the
 * group name when it is not blank.
 */
package cn.soldalix.architecture.monitoring;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VisionManager;
import cn.soldalix.groups.logic.transport.data.VVisionResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 录像列表
 */
@FragmentName("MonitoringRecordListFragment")
public class MonitoringRecordListFragment extends BaseMonitoringListFragment {

    @SimpleAutowire("school_id")
    public String schoolId;
    /**
     * newIntent fills only school_id, so these stay null unless they are set on the instance, and
     * they are passed to the request as they are.
     */
    public String deviceId;
    public String groupName;

    public static final Intent newIntent(Context context, String schoolId) {
        Intent i = createActivityIntent(context, MonitoringRecordListFragment.class);
        i.putExtra("school_id", schoolId);
        return i;
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()){
            case 65544:
                dismissProgress();
                VVisionResp resp = (VVisionResp) response.getData();
                List<VVisionResp.Recording> records = resp.recordings;
                // The recordings are copied into a list of Item because a List of Recording cannot
                // be passed where a List of Item is expected.
                ArrayList<Item> result = new ArrayList<>();
                result.addAll(records);
                setItems(result);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void loadData() {
        showProgressCancelable(R.string.loading_data);
        new VisionManager(getAppContext()).getMonitoringFootageList(schoolId, groupName, deviceId, new WeakRefResponseListener(this));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For a group name of "Gate" the title reads "Gate " followed by the monitoring_video
        // string, and a blank name gives that string alone.
        setTitle2(StringUtils.isNotBlank(groupName) ? groupName + " " + getString(R.string.monitoring_video) : getString(R.string.monitoring_video));
    }
}

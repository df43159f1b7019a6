/*
 * Lists the time periods available for a report and opens the chosen period's report. On start it
 * first shows any cached page stored under the user, message type, group number and request id
 * 10512. If text is set, it then reads timeType from that text and requests the list from the
 * server, and a reply with code 1 replaces the rows. Picking a row opens
 * CommonReportsContainerFragment with that row's parameters, broadcasts action_to_next_comm_table
 * and closes this page.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryManager;
import cn.soldalix.groups.logic.transport.data.ReportPage;
import cn.soldalix.groups.logic.transport.data.ReportPage.ReportTable.ReportItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.JsonHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("SelecltTimesFragment")
public class SelecltTimesFragment extends BaseListFragment<ReportItem> {

    /**
     * Each field is filled from the intent extra named in its annotation; mText holds JSON that
     * must contain timeType.
     */
    @SimpleAutowire("text")
    String mText;

    @SimpleAutowire("message_type")
    String mMessageType;

    @SimpleAutowire("group_number")
    String mGroupNumber;

    @SimpleAutowire("app_name")
    String mAppName;

    @SimpleAutowire("group_type")
    String mGroupType;

    @SimpleAutowire("group_name")
    String mGroupName;

    @SimpleAutowire("group_id")
    String mGroupId;

    public static Intent newTimesIntent(Context context, String groupId, String groupName, String groupNumber, String groupType,
                            String messageType, String text, String appName, String title) {
        Class<SelecltTimesFragment> clazz = SelecltTimesFragment.class;
        Intent intent = createActivityIntent(context, clazz);
        return IntentAutowire.injectIntent(intent, clazz, groupId, groupName, groupNumber, groupType,
                messageType, appName, text, title);
    }

    @Override
    public void onResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 10512:
                ReportPage data = (ReportPage) response.getData();
                // A missing page or any code other than 1 is reported as an error and leaves the
                // current rows in place.
                if (data != null && data.getCode() == 1) {
                    // 展示数据
                    showReports(data);
                } else {
                    UIAction.showResponseError(this, getActivity(), response,0);
                }
                break;
            default:
                super.onResponse(response);
                break;
        }
    }

    private void showReports(ReportPage data) {
        if (data != null ) {
           ReportPage.ReportTable table =  data.getTable();
           if (table != null){
              List<ReportItem> item =  table.getItems();
              // A null page, a null table or an empty item list leaves the list as it is, so
              // cached rows are not cleared by an empty reply.
              if (!Utility.isEmpty(item)){
                  adapter.setNewData(item);
                  adapter.notifyDataSetChanged();
              }

           }
        }
    }

    @Override
    public void convert(BaseRVHolderWrapper holder, final ReportItem item) {
        super.convert(holder, item);
        // A missing fullName shows as an empty label.
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.fullName));
    }

    /** The title bar: back to the previous screen. */
    private void initTitleBar() {
        View view = getView();
        if (view != null) {
            UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        }
    }

    private void requestData() {
        // showReports accepts null, so if the cache lookup yields nothing, no rows are shown until
        // the server replies.
        ReportPage data = Utility.loadCacheByKeys(getActivity(), getCurrentUserId(), ReportPage.class, mMessageType, mGroupNumber, String.valueOf(10512));
        showReports(data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.table_time);
        initTitleBar();
        requestData();
        // Without text no request is sent, so only cached rows appear.
        if (!StringUtils.isEmpty(mText)) {
            // 解析
            String timeType = JsonHelper.getElement(JsonHelper.parse2(mText).getAsJsonObject(), "timeType").getAsString();
            // 请求接口
            SummaryManager summaryManager = new SummaryManager(getActivity().getApplicationContext());
            summaryManager.requestSelectTimes(getCurrentUserId(), mMessageType,mGroupNumber,timeType, new WeakRefResponseListener(this));


        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        ReportItem item = (ReportItem) adapter.getItem(position);
        if (null != item) {
            // The row's params are serialised to JSON text, which the report container receives as
            // its parameters.
            String params = GsonUtil.getGson().toJson(item.getParams());
                Intent intent = CommonReportsContainerFragment.buildIntent(getActivity(), mMessageType, mGroupNumber, params,
                        mAppName, mGroupType, mGroupName, mGroupId,item.fullName);
                startActivity(intent);
                Utility.sendLocalBroadcast(getActivity(), "action_to_next_comm_table");
                closePage();
        }
    }

}

/*
 * Shows the group relation entries for one clock message together with each entry's clock status,
 * and opens a detail screen for the entry the user taps. onActivityCreated builds the request
 * logic, fetches today's list and registers a broadcast receiver on "refrsh_remark" that fetches
 * it again; coming back from the detail screen also fetches again. Responses with request id 372
 * replace the adapter data, and all other ids go to the base class. The receiver is unregistered
 * in onDestroy.
 */
package cn.soldalix.architecture.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.Collection;
import java.util.Date;
import java.util.List;

@FragmentName("ChooseChildFragment")
public class ChooseChildFragment extends BaseListFragment<GroupRelationInfo> {
    /**
     * Filled from the "message_id" extra; it is sent with every query and passed on to the detail
     * screen.
     */
    @SimpleAutowire("message_id")
    String msgId;
    /**
     * Filled from the "messaeg_from_user_id" extra; onItemClick forwards it to the detail screen
     * under the same key, so both spellings must stay identical.
     */
    @SimpleAutowire("messaeg_from_user_id")
    String fromUid;
    private MGReceiver receiver;
    private ClockRequestLogic requestLogic;
    /**
     * Queries with the message id, today's date as formatted by DateUtils, and the sender id; the
     * answer comes back through getResponseListener into handleResponse. It needs requestLogic, so
     * it can only run once onActivityCreated has created it.
     */
    private void requestData(){
        requestLogic.queryChildClockList(msgId, DateUtils.formatDate(new Date()), fromUid, getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 372 is the list query handled here; any other response keeps the base
        // class behaviour.
        if (response.getRequestInfo().getRequestId() != 372) {
            super.handleResponse(response);
        }else {
            GroupResp groupResp = (GroupResp) response.getData();
            // A response without data shows the error for that response and leaves the list
            // unchanged.
            if (groupResp == null ) {
                UIAction.showResponseError(this, getActivity(), response, 0);
                return;
            }
             List<GroupRelationInfo> list = groupResp.getGroupRelations();
            // An empty or missing list returns without calling setNewData, so rows from an earlier
            // load stay on screen.
            if (Utility.isEmpty((Collection<?>) list)) {
                return;
            }
            listAdapter.setNewData(list);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleRes(R.string.select_child);
        requestLogic= new ClockRequestLogic(getAppContext());
        requestData();
        // The receiver is created after the first request; each broadcast it gets triggers a full
        // reload.
        receiver=new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int code) {
                requestData();
            }
        },"refrsh_remark");

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onActivityCreated never ran, so there is nothing to unregister.
        if (receiver!=null){
            receiver.unregister();
        }
    }
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupRelationInfo groupRelationInfo = listAdapter.getItem(position);
        // Guards against a position that no longer maps to an item.
        if (groupRelationInfo==null){
            return;
        }
        // The detail screen gets the message id, the sender id and the tapped entry as JSON; its
        // callback under request code 4108 reloads whatever the result code is.
        Intent intent = ChildDataFragment.newIntent(getActivity(), msgId);
        intent.putExtra("messaeg_from_user_id", fromUid);
        intent.putExtra("json",groupRelationInfo.toJson());
        startForResult(intent, 4108, new BaseFragment2.ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                requestData();
            }
        });
    }

    /**
     * Hands the values to IntentFactory in the order gId, uid, msgid, which is not the order of
     * this method's parameters.
     */
    public static Intent newIntent(final Context context,final String uid,final String msgid,final String gId){
        return IntentFactory.create(context,ChooseChildFragment.class,gId,uid,msgid);
    }

    @Override
    public void convert(BaseRVHolderWrapper holder, GroupRelationInfo item) {
        super.convert(holder, item);
        holder.setText(R.id.key,item.getName());
        holder.setText(R.id.value,"1".equals(item.getClockStatus())?R.string.already_clock:R.string.not_clock);

    }
}

/*
 * Lists auto-record entries for one message. onActivityCreated sets the title from the autowired
 * "title" extra and asks AutoRecordLogic to query records for the autowired "msg_id"; the reply
 * comes back through onResponse. A successful reply fills the adapter with PushStreamBody rows,
 * each showing a title and a count. Tapping a row opens SearchMessage scoped to that entry, with
 * the current client's user and group details and the row's message, sender and cmid values.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AutoRecordLogic;
import cn.soldalix.groups.logic.transport.data.AutoRecordResp;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

@FragmentName("AutoRecordGroupFragment")
public class AutoRecordGroupFragment extends BaseListFragment {


    /**
     * Filled by SimpleAutowire from the "msg_id" extra and used as the key for the record query.
     */
    @SimpleAutowire("msg_id")
    String mMsgId;

    @SimpleAutowire("title")
    String mTitle;


    public static Intent createIntent(Context context, String groupNumber, String userId, String groupName) {
        Intent intent = BaseFragment2.newIntent(context, AutoRecordGroupFragment.class);
        IntentExtras.put(intent, AutoRecordGroupFragment.class, groupNumber, userId, groupName);

        return intent;
    }


    @Override
    public void onResponse(Response response) {
        // Only request 77831 is handled here; every other response goes straight to
        // super.onResponse.
        if (response.getRequestInfo().getRequestId() == 77831) {
            AutoRecordResp payload = (AutoRecordResp) response.getData();
            // Only code 1 counts as success. A null payload or any other code shows the error and
            // returns without calling super.onResponse.
            if (payload != null && payload.getCode() == 1) {
                // setNewData replaces the list shown instead of appending to it.
                getAdapter().setNewData(payload.getBodyList());
            } else {
                showResponseError(response);
                return;
            }
        }
        super.onResponse(response);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(mTitle));

        // A new AutoRecordLogic is made for this one query; its reply reaches onResponse through
        // getResponseListener.
        new AutoRecordLogic(getActivity().getApplicationContext())
                .queryGroupRecords(mMsgId, getResponseListener());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        final Object obj = adapter.getItem(position);
        AutoRecordResp.PushStreamBody item = (AutoRecordResp.PushStreamBody) obj;

        // A null item ends the click without opening the search.
        if (item == null) {
            return;
        }

        // User, group and role come from the current client, not the row; the row adds only msgId,
        // sendId, cmid, name and its title as the subtitle.
        String userId = ClientInfo.getUserId();
        String groupUserId = ClientInfo.getGroupUserId();
        String groupName = ClientInfo.getGroupName();
        String role = ClientInfo.getRole();

        String msgId = item.getMsgId();
        String sendId = item.getSendId();
        String cmid = item.getCmid();
        String name = item.getName();

        BaseSearchFragment.SearchArguments arguments = new BaseSearchFragment.SearchArguments(userId, groupUserId, groupName, role);
        arguments.setSearchScope(24);//设置搜索范围
        arguments.setTitle(mTitle);
        arguments.setSubTitle(item.getTitle());
        arguments.setMsgId(msgId);
        arguments.setSendId(sendId);
        arguments.setCmid(cmid);
        arguments.setName(name);
        Intent intent = SearchMessage.createIntentWithOptions(getActivity(), arguments);
        // from_where is sent as the string "3", not as an int extra.
        intent.putExtra("from_where", String.valueOf(3));
        startActivity(intent);
    }


    @Override
    public void bindItem(BaseRVHolderWrapper holder, Object item) {
        super.bindItem(holder, item);
        AutoRecordResp.PushStreamBody pushStreamBody = (AutoRecordResp.PushStreamBody) item;
        holder.setText(R.id.key, StringUtils.nullToEmpty(pushStreamBody.getTitle()));
        // A null count is shown as "0"; otherwise the count's string form is used.
        holder.setText(R.id.value, String.valueOf(pushStreamBody.getCount() == null ? 0 : pushStreamBody.getCount()));
    }
}

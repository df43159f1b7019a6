/*
 * Shows, for one group, the default approval people of each category, with the "to" users and the
 * executor users on each row. When the activity is created, it first shows a cached response
 * stored under a key built from the user id and group number, then requests fresh data. A response
 * with request id 9730 refills the same adapter. A local broadcast receiver, registered once when
 * the view is created, is given a Handler that calls back into handleMessage, and handleMessage
 * re-requests the list on message 1. Tapping a row's "to" or executor part opens the category
 * screen for that row. A message type of "1039" hides the executor part and switches the request
 * to the work-order principal list.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalManager;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 审批默认人管理
 */
@FragmentName("ApprovalPersonManagerFragment")
public class ApprovalPersonManagerFragment extends PlainListFragment implements Handler.Callback {

    /**
     * The group fields are read from the arguments in onCreate and are passed on unchanged when a
     * row is tapped.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    /**
     * The value "1039" changes both the row layout in the adapter and which list requestPersons
     * fetches.
     */
    private String messageType;
    /**
     * Created only in onViewCreated while still null, and unregistered in onDestroyView.
     */
    private UIAction.CommonReceiver mReceiver;

    private class PersonAdapter extends GenericListAdapter<ApprovalResp.ApprovalPerson> {
        /**
         * This is the fragment itself. When it is null, the rows are built without click handling.
         */
        private View.OnClickListener mClickListener;

        /**
         * 构造列表适配器
         *
         * @param context 上下文对象
         */
        public PersonAdapter(Context context, View.OnClickListener clickListener) {
            super(context);
            mClickListener = clickListener;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // The visibility, background and label setup below runs only when a view is first
            // inflated. Recycled views keep the layout chosen for the messageType at that time.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = getInflater().inflate(R.layout.approval_person_item, parent, false);
                vh.titleView = (TextView) convertView.findViewById(R.id.section_title);
                vh.toKeyView = (TextView) convertView.findViewById(R.id.to_key);
                vh.toKeyView.setText(R.string.work_to_title);
                vh.toValueView = (TextView) convertView.findViewById(R.id.to_value);
                vh.toItemView = convertView.findViewById(R.id.to_item);

                // With the executor row hidden, the "to" row becomes the last visible row, so it
                // gets the background without a divider. executorKeyView stays null in this
                // branch.
                if ("1039".equals(messageType)) {
                    convertView.findViewById(R.id.executor_item).setVisibility(View.GONE);
                    vh.toItemView.setBackgroundResource(R.drawable.bg_pref_item_divider_none);
                } else {
                    vh.executorKeyView = (TextView) convertView.findViewById(R.id.executor_key);
                    vh.executorKeyView.setText(R.string.approval_executor_title);
                    vh.toItemView.setBackgroundResource(R.drawable.bg_pref_item_divider);
                }
                vh.executorValueView = (TextView) convertView.findViewById(R.id.executor_value);
                vh.executorItemView = convertView.findViewById(R.id.executor_item);

                // Both parts share one listener, and onClick tells them apart by view id.
                if (mClickListener != null) {
                    vh.toItemView.setOnClickListener(mClickListener);
                    vh.executorItemView.setOnClickListener(mClickListener);
                }

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            ApprovalResp.ApprovalPerson item = getItem(position);
            vh.titleView.setText(item.getName());

            List<ApprovalMetaData> toUsers = item.getToUsers();
            // An empty or null list clears the text, and one user shows that user's name. Two or
            // more show a count through the format string, so 3 users are formatted with the
            // number 3.
            if (toUsers == null || toUsers.isEmpty()) {
                vh.toValueView.setText("");
            } else {
                int size = toUsers.size();
                if (size == 1) {
                    vh.toValueView.setText(toUsers.get(0).getName());
                } else {
                    vh.toValueView.setText(getString(R.string.publish_notice_members_fmt, size));
                }
            }

            List<ApprovalMetaData> executorUsers = item.getExecutorUsers();
            if (executorUsers == null || executorUsers.isEmpty()) {
                vh.executorValueView.setText("");
            } else {
                int size = executorUsers.size();
                if (size == 1) {
                    vh.executorValueView.setText(executorUsers.get(0).getName());
                } else {
                    vh.executorValueView.setText(getString(R.string.publish_notice_members_fmt, size));
                }
            }

            // The tags are reset on every bind because recycled views would otherwise carry the
            // previous row's item into onClick.
            vh.toItemView.setTag(item);
            vh.executorItemView.setTag(item);

            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView toKeyView;
            TextView toValueView;
            TextView executorKeyView;
            TextView executorValueView;
            View toItemView;
            View executorItemView;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }


    @Override
    protected int getTitleResId() {
        return R.string.approval_default_person_title;
    }

    /**
     * Only what == 1 triggers a reload. The method returns false, so the message is not reported
     * as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                requestPersons();
                break;
        }
        return false;
    }


    /**
     * The cache is shown before the request is made, so the list can fill at once and is then
     * replaced when the response arrives.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        String key = ApprovalManager.buildApprovalPersonKey(userId, groupNumber, null, null);
        ApprovalResp resp = Utility.loadCacheJson(getActivity(), userId, key, ApprovalResp.class);
        // A cached response is used only when its code is 1.
        if (resp != null && resp.getCode() == 1) {
            showPersons(resp);
        }


        requestPersons();
    }

    /**
     * The tapped view's tag holds its row item. A "to" tap sends type "1" and an executor tap
     * sends "2", along with the category id as a string. Any other click goes to the superclass.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.to_item || id == R.id.executor_item) {
            ApprovalResp.ApprovalPerson p = (ApprovalResp.ApprovalPerson) v.getTag();
            if (p != null) {
                String t = id == R.id.to_item ? "1" : "2";
                startActivity(NormalActivity.createGroupCategoryIntent(getActivity(), groupId, groupNumber,
                        groupName, groupType, String.valueOf(p.getCategoryId()), p.getName(), t, messageType));
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * This requires arguments to be set. A null bundle would fail on the first getString.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupName = data.getString("group_name");
        groupType = data.getString("group_type");
        messageType = data.getString("message_type");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        }
    }

    /**
     * Responses arriving after the fragment is detached are dropped, because getActivity and the
     * UI are no longer usable then.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 9730: {
                ApprovalResp data = (ApprovalResp) response.getData();
                // A missing body or a code other than 1 shows an error instead of changing the
                // list.
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    showPersons(data);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, groupName);
        listView.setAdapter(getPersonAdapter());

        // The receiver is created and registered only if none exists yet.
        if (mReceiver == null) {
            IntentFilter f = new IntentFilter();
            f.addAction("cn.soldalix.yjl.ly.action.ADD_APPROVAL_PERSON");
            mReceiver = new UIAction.CommonReceiver(this, new Handler(this), 1, "cn.soldalix.yjl.ly.action.ADD_APPROVAL_PERSON");
            LocalBroadcastManager m = LocalBroadcastManager.getInstance(getActivity());
            m.registerReceiver(mReceiver, f);
        }
    }

    /**
     * This replaces all of the adapter's items with the response's default-person list and then
     * refreshes the view.
     */
    private void showPersons(ApprovalResp data) {
        PersonAdapter a = getPersonAdapter();
        a.setItems(data.getTreatDefaults());
        a.notifyDataSetChanged();
    }

    /**
     * Created lazily so that the cached data, the network response and the ListView all use one
     * instance.
     */
    private PersonAdapter adapter;

    private PersonAdapter getPersonAdapter() {
        if (adapter == null) {
            adapter = new PersonAdapter(getActivity(), this);
        }
        return adapter;
    }

    /**
     * The messageType check picks the endpoint, and both calls pass the same user id, group number
     * and listener, so either result comes back through handleResponse.
     */
    private void requestPersons() {

        initHandler();
        if ("1039".equals(messageType)) {
            ApprovalManager manager = new ApprovalManager(getActivity());
            manager.getWorkOrderPrincipalList(getUserId2(), null, groupNumber, null, true, new WeakRefResponseListener(this));
        } else {
            ApprovalManager manager = new ApprovalManager(getActivity());
            manager.getApprovalPerson(getUserId2(), null, groupNumber, null, true, new WeakRefResponseListener(this));
        }
    }
}

/*
 * Lists a group's subscribed practices and opens one when tapped. onCreate reads the group fields
 * from the arguments, and onViewCreated attaches the shared, lazily created adapter.
 * onActivityCreated shows any cached successful response first, then requests a fresh list. It
 * also registers a local broadcast receiver that posts message 1 to handler13, and handleMessage
 * answers that by reloading. Replies with id 8705 replace the adapter's items. A practice screen
 * that returns RESULT_OK for request code 2 makes this screen finish with an OK result as well.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PracticeManager;
import cn.soldalix.groups.logic.transport.data.PracticeResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.PracticeListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("MySubscriberExerciseFragment")
public class MySubscriberExerciseFragment extends PrefListFragment implements Handler.Callback {

    private String groupId;
    private String groupNumber;

    private PracticeListAdapter listAdapter;
    private UIAction.CommonReceiver receiver;
    /**
     * Built with this fragment as its callback, so its messages arrive in handleMessage.
     */
    private Handler handler13;
    private String messageType;

    private String groupName;
    private String groupType;
    /**
     * Set before the cache file name and the network request are built, so both use the same value
     * and refer to the same list.
     */
    private String queryType;//请求的订阅类型

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        handler13 = new Handler(this);
        String userId = getUserId2();
        queryType = "2";
        // The name is keyed by user, query type and group number; the remaining parts are null.
        String fileName = PracticeManager.buildPracticeFileName(userId,
                queryType, groupNumber, null, null, null, null);
        PracticeResp resp = Utility.loadCacheJson(getActivity(),
                userId, fileName, PracticeResp.class);
        // Only a cached response with code 1 is shown. The loadData reply that follows replaces
        // it.
        if (resp != null && resp.getCode() == 1) {
            // 更新列表
            showList(resp);
        }

        loadData();

        // Registered once per view. The receiver is unregistered in onDestroyView and set back to
        // null, so a later onActivityCreated registers it again.
        if (receiver == null) {
            // Given handler13, message code 1 and the same action the filter listens for.
            // handleMessage reloads on code 1.
            receiver = new UIAction.CommonReceiver(
                    this, handler13, 1, "cn.soldalix.yjl.ly.action.SUBSCRIBER_PRACTICE");
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.SUBSCRIBER_PRACTICE");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field lets the next onActivityCreated register a new receiver.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void loadData() {
        initHandler();
        // A new manager is created for each load, using the application context.
        PracticeManager manager = new PracticeManager(getActivity().getApplicationContext());
        manager.loadMySubscriberPracticeList(
                groupNumber, getUserId2(), queryType, true, new WeakRefResponseListener(this));
    }

    private void showList(PracticeResp resp) {
        List<PracticeResp.Practice> list = resp.getPractices();
        // The list from the response replaces the current items, and notifyDataSetChanged redraws
        // the list.
        PracticeListAdapter adapter = getPracticeListAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    private PracticeListAdapter getPracticeListAdapter() {
        // Lazy creation means the cache path, the network path and the ListView all use one
        // adapter, whichever runs first.
        if (listAdapter == null) {
            listAdapter = new PracticeListAdapter(getActivity());
        }
        return listAdapter;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 8705:
                    // 订阅发布获取多个练习
                    PracticeResp resp = (PracticeResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        showList(resp);
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.subscriber_exercise;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        messageType = bundle.getString("message_type");
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_add, this);
        listView.setAdapter(getPracticeListAdapter());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // ListView positions include header rows. With one header, position 0 gives pos -1 and
            // is ignored, and position 1 is the first practice. getItemAtPosition still takes the
            // raw position.
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            int pos = position - headerCount;
            if (pos < 0) {
                return;
            }
        }
        PracticeResp.Practice practice = (PracticeResp.Practice) parent.getItemAtPosition(position);
        if (practice != null) {
            // Practices without an id are ignored, because the id is needed to open the practice
            // screen.
            if (practice.getId() == null) {
                return;
            }
            Long pid = practice.getId();
            String practiceId = String.valueOf(pid);

            String name = practice.getName();
            Intent intent = NormalActivity.createPracticeGroupIntent(getActivity(),
                    groupId, groupNumber, groupName, groupType, practiceId, name, messageType);
            // Request code 2 is matched in onActivityResult.
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While detached, results are ignored completely, without calling super. Results that are
        // not OK still go to super.
        if (isAdded()) {
            if (resultCode != android.app.Activity.RESULT_OK) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            switch (requestCode) {
                case 2: {
                    // Finishes with an empty result Intent, so the caller only learns that the
                    // action succeeded.
                    setResultAndFinish(new Intent());
                }
                break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_img_btn) {
            // The add button opens the group info screen for this group.
            startActivity(NormalActivity.createGroupInfoIntent(getActivity(), groupId, groupNumber, groupName, groupType));
        } else {
            super.onClick(v);
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        if (isAdded()) {
            switch (msg.what) {
                case 1:
                    loadData();
                    break;

                default:
                    break;
            }
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing for
        // this plain Handler.
        return false;
    }

    /**
     * Forwards its action as message 1 to handler, but only while fragment is added. Both fields
     * must be set before a broadcast arrives, or onReceive throws.
     */
    public class SubscriberPracticeReceiver extends BroadcastReceiver {

        MySubscriberExerciseFragment fragment;
        private Handler handler;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragment.isAdded() && "cn.soldalix.yjl.ly.action.SUBSCRIBER_PRACTICE".equals(intent.getAction())) {
                handler.sendEmptyMessage(1);
            }
        }
    }
}

/*
 * Lists the practices the current group subscribes to, using an adapter set to subscriber-only
 * mode. onActivityCreated fixes the practice type, shows any cached list, requests a fresh one and
 * registers a local broadcast receiver for the subscribe action. That receiver feeds message 1 to
 * the handler, and handleMessage then repeats the request, so the list reloads after a
 * subscription changes. Tapping a row opens the version screen for that practice and passes the
 * item as JSON.
 */
package cn.soldalix.groups.ui.fragment;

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

@FragmentName("ExerciseListFragment")
public class ExerciseListFragment extends PlainListFragment implements Handler.Callback{

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    private UIAction.CommonReceiver receiver;
    /**
     * Set to "1" in onActivityCreated before both the cache name and requestPractices read it.
     */
    private String practiceType;
    /**
     * Uses this fragment as its callback, so messages the receiver posts reach handleMessage.
     */
    private Handler handler = new Handler(this);
    private PracticeListAdapter adapter;

    /**
     * Called for both the cached and the fresh response, so the server list overwrites the cached
     * one.
     */
    private void showPractices(PracticeResp resp) {
        PracticeListAdapter adapter = getAdapter();
        adapter.setItems(resp.getPractices());
        adapter.notifyDataSetChanged();
    }

    /**
     * Created lazily so that onViewCreated and showPractices use the same instance.
     */
    private PracticeListAdapter getAdapter() {
        if(adapter == null) {
            adapter = new PracticeListAdapter(getActivity());
            adapter.setSubscriberOnly(true);
        }
        return adapter;
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.add_subscriber_exercise;
    }

    /**
     * Depends on practiceType, so it must only run from onActivityCreated onward, as it does here
     * and in handleMessage.
     */
    private void requestPractices() {
        new PracticeManager(getActivity().getApplicationContext()).loadMySubscriberPracticeList(groupNumber,
                getUserId2(), practiceType, true, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 8705:
                PracticeResp resp = (PracticeResp) response.getData();
                // On failure the error is shown and the cached rows stay visible.
                if (resp != null && resp.getCode() == 1) {
                    showPractices(resp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive while the fragment is detached are dropped. It returns false in
        // every case.
        if (isAdded()) {
            switch (msg.what) {
                case 1:
                    requestPractices();
                    break;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId2();
        practiceType = "1";
        String fileName = PracticeManager.buildPracticeFileName(userId, practiceType,
                groupNumber, null, null, null, null);
        PracticeResp resp = Utility.loadCacheJson(getActivity(), userId, fileName, PracticeResp.class);
        if (resp != null && resp.getCode() == 1) {
            showPractices(resp);
        }

        initHandler();
        requestPractices();
        // The null check stops a second registration if onActivityCreated runs again.
        // onDestroyView unregisters and clears the receiver, so a new view registers a fresh one.
        if (receiver == null) {
            // Built with the handler and message code 1, which handleMessage answers by reloading.
            receiver = new UIAction.CommonReceiver(this, handler, 1, "cn.soldalix.yjl.ly.action.SUBSCRIBER_PRACTICE");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.soldalix.yjl.ly.action.SUBSCRIBER_PRACTICE");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            // Cleared so that the next onActivityCreated registers again.
            receiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ignore clicks on list header rows
        if (!(parent instanceof ListView) || (position - ((ListView) parent).getHeaderViewsCount() >= 0)) {
            PracticeResp.Practice item = (PracticeResp.Practice) parent.getItemAtPosition(position);
            // Both the version id and the practice id are needed for the intent. Rows missing
            // either one do nothing.
            if ((item != null) && (item.getVersionId() != null) && (item.getId() != null)) {
                startActivity(NormalActivity.createVersionPracticeIntent(getActivity(), String.valueOf(item.getVersionId()), item.getName(), groupNumber, String.valueOf(item.getId()), item.toJson()));
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(getAdapter());
    }
}

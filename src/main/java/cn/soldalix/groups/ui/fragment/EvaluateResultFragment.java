/*
 * Shows the current user's received evaluation results for one group as a list of per-user scores,
 * and passes summary pages to the owning tab fragment. When the activity is created, a cached
 * RankingResp is shown first. A fresh query is then sent, and handleResponse processes its reply
 * the same way. Both paths build a summary list with the optional page URLs added at each end,
 * then call showResults. showResults hands the summaries to the owner at once but fills the list
 * adapter only after a 500 ms delayed message. The type set through setOwner picks the cache key,
 * the query and the detail intent, so it must be set before the activity is created.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.EvaluateManager;
import cn.soldalix.groups.logic.transport.data.RankingResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SummaryAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ExtendLinearListView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收到的
 */
@FragmentName(value = "EvaluateResultFragment")
public class EvaluateResultFragment extends BaseResponseFragment implements Handler.Callback,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private ExtendLinearListView listView;

    private String groupId;

    private String groupNumber;

    private String groupName;

    private SummaryAdapter adapter;

    private EvaluateResultTabFragment owner;

    private String type;

    /**
     * Built with this fragment as its callback, so the delayed message from showResults arrives in
     * handleMessage on the thread that created the fragment.
     */
    private Handler handler = new Handler(this);

    /**
     * The score list is posted as message 1 and shown 500 ms later. The summaries go to the owner
     * straight away, but only when an owner is set and the type is not "group".
     */
    private void showResults(final List<RankingResp.UserIntegral> userIntegrals, List<RankingResp.RankUser> summaries) {
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = userIntegrals;
        handler.sendMessageDelayed(message, 500);
        if (owner != null && !"group".equals(type)) {
            owner.showSummaries(summaries);
        }
    }

    /**
     * Created once and reused, so onViewCreated and each later handleMessage bind the same
     * adapter, with this fragment as its item click listener.
     */
    private SummaryAdapter ensureAdapter() {
        if (adapter == null) {
            adapter = new SummaryAdapter(getActivity());
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evaluate_result_list, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(final Response response) {
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // Both request ids are parsed and shown the same way. Any other id falls through to
            // the base class.
            case 4608:
            case 4613:
                RankingResp t = (RankingResp) response.getData();
                if (t != null && t.getCode() == 1) {
                    List<RankingResp.RankUser> summaries = t.getUsers();
                    List<RankingResp.UserIntegral> userIntegrals = t.getUserIntegrals();
                    String iWin = t.getUrl();
                    String allWin = t.getReportUrl();
                    // A null user list is replaced with an empty one so the page entries below can
                    // still be inserted.
                    if (summaries == null) {
                        summaries = new ArrayList<RankingResp.RankUser>();
                    }

                    // The URL page always goes first and the report page last. For example, users
                    // [A, B] with both URLs set become [url page, A, B, report page]. Each page
                    // entry is a RankUser carrying only a URL.
                    if (!StringUtils.isEmpty(iWin)) {
                        RankingResp.RankUser u2 = new RankingResp.RankUser();
                        u2.setUrl(iWin);
                        summaries.add(0, u2);
                    }
                    if (!StringUtils.isEmpty(allWin)) {
                        RankingResp.RankUser u1 = new RankingResp.RankUser();
                        u1.setUrl(allWin);
                        summaries.add(u1);
                    }

                    showResults(userIntegrals, summaries);

                } else {
                    // Covers both a null body and a code other than 1.
                    UIAction.showResponseError(EvaluateResultFragment.this, getActivity(), response, 0);
                }

                break;
            default:
                super.handleResponse(response);
        }
    }

    /**
     * Must be called before onActivityCreated, because the type picks the cache key and the query
     * there. The tab fragment passes "person".
     */
    public void setOwner(EvaluateResultTabFragment owner, String what) {
        this.owner = owner;
        this.type = what;
    }

    protected void openDetail(String groupId, String gn, RankingResp.UserIntegral userIntegral) {

        // The user id is converted to a string for the intent. When the type is "group", group
        // type "18" is added to the intent.
        Intent intent = NormalActivity.createContactIntent(getActivity(), String.valueOf(userIntegral.getUserId())
        , userIntegral.getName(),gn);
        if ("group".equals(type)) {
            NormalActivity.putGroupType(intent, "18");
        }
        startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The message is delivered 500 ms after it is posted, so the fragment may already be
        // detached by then. In that case it is dropped.
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            case 1:
                List<RankingResp.UserIntegral> userIntegrals = (List<RankingResp.UserIntegral>) msg.obj;
                SummaryAdapter adapter = ensureAdapter();
                adapter.setItems(userIntegrals);
                adapter.notifyDataSetChanged();
                // The adapter is set again after its items change, so the custom list view
                // rebuilds its rows.
                listView.setAdapter(adapter);
                return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId2();
        String fileType = "encourage_summary";
        // The cache key and the fileType sent with the query both switch to the "g_" variant for
        // group type, so cache and network use the same file name.
        String key = EvaluateManager.buildFileName(userId, "encourage_summary", groupNumber, null);
        if ("group".equals(type)) {
            fileType = "g_encourage_summary";
            key = EvaluateManager.buildFileName(userId, "g_encourage_summary", groupNumber, null);
        }

        // Cached data is shown before the network reply arrives. A missing cache or a code other
        // than 1 shows nothing until the query returns.
        RankingResp t = Utility.loadCacheJson(getActivity(), getUserId2(), key, RankingResp.class);
        if (t != null && t.getCode() == 1) {
            List<RankingResp.RankUser> summaries = t.getUsers();
            List<RankingResp.UserIntegral> userIntegrals = t.getUserIntegrals();
            String iWin = t.getUrl();
            String allWin = t.getReportUrl();
            if (summaries == null) {
                summaries = new ArrayList<RankingResp.RankUser>();
            }
            if (!StringUtils.isEmpty(iWin)) {
                RankingResp.RankUser u2 = new RankingResp.RankUser();
                u2.setUrl(iWin);
                summaries.add(0, u2);
            }
            if (!StringUtils.isEmpty(allWin)) {
                RankingResp.RankUser u1 = new RankingResp.RankUser();
                u1.setUrl(allWin);
                summaries.add(u1);
            }

            showResults(userIntegrals, summaries);
        }

        initHandler();
        if ("group".equals(type)) {
            // The listener holds the fragment weakly. Replies come back through handleResponse.
            new EvaluateManager(getActivity()).queryGroupEncourageSummary(userId, groupNumber, fileType, true, new WeakRefResponseListener(this));
        } else {
            new EvaluateManager(getActivity()).queryEncourageSummary(userId, groupNumber, fileType, true, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item: {
                // Only views tagged with a UserIntegral open a detail page.
                RankingResp.UserIntegral userIntegral = (RankingResp.UserIntegral) v.getTag();
                if (userIntegral != null) {
                    openDetail(groupId, groupNumber, userIntegral);
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments without a null check, so the fragment must be created with an
        // arguments bundle.
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Taps on header rows give positions below the header count and are ignored.
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        RankingResp.UserIntegral t = (RankingResp.UserIntegral) parent.getItemAtPosition(position);
        if (t != null && t.getUserId() != null) {
            String isClick = t.getIsClick();
            // A detail page opens only for items with a user id whose isClick equals the string
            // form of the enabled flag.
            if (String.valueOf(Constants.EnableFlag.ENABLED).equals(isClick)) {
                openDetail(groupId, groupNumber, t);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ExtendLinearListView) view.findViewById(R.id.list);
        // The adapter is bound as soon as the view exists, so the list is ready before any data
        // arrives.
        listView.setAdapter(ensureAdapter());
    }
}

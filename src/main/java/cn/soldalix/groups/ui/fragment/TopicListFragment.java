/*
 * Shows the list of topics for one group as a pull-to-refresh list, fetching them page by page
 * from TopicManager and opening a message search for the tapped topic. onActivityCreated reads the
 * group from the arguments and, when a group number is present, starts the first-page request.
 * handleResponse merges each page into the shared topics list, and the adapter renders that list
 * through getText. The requestPage counter ties each response to the latest request, so only the
 * newest answer updates the list.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TopicManager;
import cn.soldalix.groups.logic.transport.data.TopicResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.TopicSpanHelper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@FragmentName("TopicListFragment")
public class TopicListFragment extends BaseResponseFragment
        implements View.OnClickListener
        , AdapterView.OnItemClickListener
        , KeyValueAdapter.TextProvider<TopicResp.Topic>
        , MGSwipeRefreshListView.OnRefreshListener {

    /**
     * Accumulates all loaded pages and is cleared when page 1 arrives again; the adapter is given
     * this same list.
     */
    private ArrayList<TopicResp.Topic> topics;
    /**
     * Built once, on the first empty first page, and reused for later empty refreshes.
     */
    private View emptyView;
    private MGSwipeRefreshListView listView;
    private TopicManager requestManager;
    private KeyValueAdapter<TopicResp.Topic> adapter;
    private String groupNumber;
    private String groupId;
    private String groupName;
    private String groupType;
    private Call<TopicResp> topicCall;
    /**
     * Page to ask for on load-more, set to one past the last page that returned items.
     */
    private int nextPage;
    /**
     * Incremented for every request sent, so it always holds the value of the most recent one.
     */
    private int requestPage;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_pull_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setFragmentTitleRes(this, R.string.main_right_menu_filter_topic);
        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (topicCall != null) {
            topicCall.cancel();
        }
        if (topics != null) {
            topics.clear();
        }
        adapter = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupType = args.getString("group_type");
            UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        }
        // Load-more stays off until a first page with items has arrived.
        listView.setCanLoadMore(false);
        // Without a group number nothing can be searched, so refresh is disabled and no request is
        // made.
        if (groupNumber != null) {
            listView.setCanRefresh(true);
            initHandler();
            // Shows the refresh indicator and sends the page-1 request directly.
            listView.startRefreshing();
            onRefresh(listView);
        } else {
            listView.setCanRefresh(false);
        }

    }

    private void loadTopics(String content, int pageIndex) {
        // The manager is created lazily from the application context, so it does not hold the
        // activity.
        if (requestManager == null) {
            requestManager = new TopicManager(getActivity().getApplicationContext());
        }
        // Only one topic request is kept in flight; a newer refresh or load-more cancels the older
        // one.
        if (topicCall != null) {
            topicCall.cancel();
        }
        // Example: the first refresh turns requestPage from 0 to 1 and asks for page 1; a
        // load-more sent next raises it to 2.
        topicCall = requestManager.searchTopic(content, groupNumber, ++requestPage, pageIndex, new WeakRefResponseListener(this));
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TopicResp.Topic topic = (TopicResp.Topic) parent.getItemAtPosition(position);
        // Topics with an empty text are ignored, because the search needs a topic string.
        if (topic != null) {
            String t = topic.getTopic();
            if (!StringUtils.isEmpty(t)) {
                SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                // Search type 1 is used together with the topic text to open the search screen for
                // this group.
                params.setSearchType(1);
                params.setTopic(t);
                startActivity(SearchMessage.createIntentWithOptions(getActivity(), params));
            }
        }
    }


    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        loadTopics(null, 1);
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        loadTopics(null, nextPage);
    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        // Responses that arrive after the fragment is detached are dropped before any view is
        // touched.
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        switch (r.getRequestId()) {
            case R.id.request_search_topic:
                TopicManager.TopicSearchParams params = (TopicManager.TopicSearchParams) r.getData();
                // Ignore responses of requests that were superseded by a newer one
                if (params.getPageIndex() != requestPage) {
                    return;
                }
                // The refresh indicator is stopped before the error check, so it also stops when
                // the request fails.
                listView.finishRefresh();
                TopicResp result = (TopicResp) response.getData();
                // Anything but a result code of 1 is shown as an error and leaves the current list
                // unchanged.
                if (result == null || result.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }

                List<TopicResp.Topic> taggings = result.getTaggings();
                // The page number of this response is read from getPageSize; the value 1 marks a
                // refresh.
                int pageIndex = params.getPageSize();

                if (pageIndex == 1 && topics != null) {
                    topics.clear();
                }

                // Example: page 1 with 20 items clears the list, adds the 20, sets nextPage to 2
                // and enables load-more.
                if (taggings != null && !taggings.isEmpty()) {
                    if (topics == null) {
                        topics = new ArrayList<>();
                    }
                    topics.addAll(taggings);
                    nextPage = pageIndex + 1;
                    listView.setCanLoadMore(true);
                } else {
                    // An empty first page shows the empty view; an empty later page keeps
                    // load-more on but marks the list as having no more items.
                    if (pageIndex == 1) {
                        if (emptyView == null) {
                            emptyView = UIAction.attachRefreshEmptyView(listView, getView());
                            ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.topic_list_empty_text);
                        }
                        listView.setCanLoadMore(false);
                    } else {
                        listView.setCanLoadMore(true);
                        listView.setNoMore(null);
                    }
                }
                // The adapter is created on the first response and later only gets the list again
                // and is told the data changed.
                if (adapter == null) {
                    adapter = new KeyValueAdapter<>(getActivity(), R.layout.pref_item_a);
                    adapter.setProvider(this);
                    adapter.setItems(topics);
                    listView.setAdapter(adapter);
                }else{
                    adapter.setItems(topics);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public CharSequence getText(TopicResp.Topic data) {
        String content = data.getTopic();
        // A null topic is shown as an empty string rather than passed to the formatter.
        if (content == null) {
            content = "";
        }

        // The false flag is passed to TopicSpanHelper when the topic text is turned into styled
        // text for the row.
        CharSequence ret = TopicSpanHelper.formatTopic(content, false);

        return ret;
    }
}

/*
 * Lets the user pick a discussion topic for the group named by the "group_number" argument, either
 * by tapping a row or by typing text and pressing the confirm button. Either way the text goes
 * back under the "text" extra. A first request with no keyword fills cachedTopics, which is shown
 * while the input is blank, and typed text starts a keyword search whose pages collect in topics.
 * Every request goes through requestTopics, which raises the page counter. handleResponse applies
 * a reply only when its page index equals that counter, so replies to superseded or cancelled
 * requests are dropped.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TopicManager;
import cn.soldalix.groups.logic.transport.data.TopicResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.AtMentionSpans;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.TopicSpanHelper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 选择一个话题
 */
@FragmentName("SelectTopicFragment")
public class SelectTopicFragment extends BaseResponseFragment implements View.OnClickListener,
        AbsListView.OnScrollListener ,AdapterView.OnItemClickListener,
        KeyValueAdapter.TextProvider<TopicResp.Topic>, MGSwipeRefreshListView.OnRefreshListener {

    /**
     * Serves as both the search source and the free-text result sent back by the confirm button.
     */
    private EditText inputText;
    private MGSwipeRefreshListView listView;
    private KeyValueAdapter<TopicResp.Topic> adapter;
    /**
     * First page of the request made with no keyword. It stays null until that reply arrives.
     */
    private List<TopicResp.Topic> cachedTopics;
    /**
     * Set only by requests that carry a keyword. While it is set, each new request cancels the
     * current call before replacing it.
     */
    private boolean loading;
    // 搜索时用的参数
    private int page;
    /**
     * Keyword of the last applied reply, which onLoadMore reuses.
     */
    private String keyword;
    /**
     * The latest request. It is cancelled by a new search, by showing the cache and by
     * onDestroyView.
     */
    private Call<TopicResp> call;
    private TopicManager service;
    /**
     * While this is null, requestTopics sends nothing.
     */
    private String groupNumber;
    /**
     * Collects the pages of the current search. A first-page reply clears it.
     */
    private ArrayList<TopicResp.Topic> topics;
    /**
     * Number sent by the next load-more request. It is 0 after a reset and one past the last
     * filled page otherwise.
     */
    private int offset = 0;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_topic, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();

        Bundle bundle = getArguments();
        if (bundle != null) {
            groupNumber = bundle.getString("group_number");
        }

        // Text that is only whitespace counts as blank and shows the cached topics instead of
        // searching.
        inputText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (text.trim().length() < 1) {
                    // 显示缓存的讨论话题
                    showCachedTopics();
                } else {
                    searchTopics(text);
                }
            }
        });
        // 请求讨论话题
        requestTopics(null, 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitleRes(this, R.string.select_topic_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        inputText = (EditText) view.findViewById(R.id.text);
        inputText.setHint(R.string.select_topic_hint);

        TextView selectTitle = (TextView) view.findViewById(R.id.section_title);
        selectTitle.setText(R.string.select_topic_list_title);

        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        // Load more stays off until a reply with data turns it on. Pull-to-refresh is never turned
        // on, and onRefresh is empty.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setOnScrollListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        adapter = new KeyValueAdapter<>(getActivity(), R.layout.pref_item);
        // The fragment is its own TextProvider, so each row's text comes from getText.
        adapter.setProvider(this);
        listView.setAdapter(adapter);
    }

    @Override
    public CharSequence getText(TopicResp.Topic item) {
        // A null topic is shown as empty text, after the same formatting and span conversion as
        // any other topic.
        String topic = item.getTopic();
        if (topic == null) {
            topic = "";
        }
        return AtMentionSpans.toDisplayText(TopicSpanHelper.formatTopic(topic, false));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            KeyboardUtils.hideSoftInput(getActivity(), inputText);
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            String text = inputText.getText().toString();
            if (StringUtils.isEmpty(text)) {
                showLongToastRes(R.string.select_topic_err_empty_topic);
            } else {
                KeyboardUtils.hideSoftInput(getActivity(), inputText);
                Intent intent = new Intent();
                intent.putExtra("text", text);
                setResultAndFinish(intent);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state other than idle hides the keyboard, so it closes as soon as the user
        // starts to scroll.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            KeyboardUtils.hideSoftInput(getActivity(), inputText);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        int reqType = r.getRequestId();
        switch (reqType) {
            case R.id.request_search_topic: {
                TopicManager.TopicSearchParams params = (TopicManager.TopicSearchParams) r.getData();
                // This runs before the page check, so a late reply to the first request with no
                // keyword still fills the cache even when it is no longer shown.
                if (params.getKeyword() == null) {
                    TopicResp cacheResp = (TopicResp) response.getData();
                    if (cacheResp != null && cacheResp.getCode() == 1 && params.getPageSize() == 1) {
                        cachedTopics = cacheResp.getTaggings();
                    }
                }
                // Drops stale replies. For example, the first request takes page 1, and if the
                // user types before it returns, the search takes page 2. The page 1 reply then
                // only updates the cache.
                if (params.getPageIndex() == page) {
                    listView.finishRefresh();
                    TopicResp searchResp = (TopicResp) response.getData();
                    if (searchResp != null && searchResp.getCode() == 1) {
                        List<TopicResp.Topic> data = searchResp.getTaggings();
                        keyword = params.getKeyword();
                        int pageSize = params.getPageSize();
                        // The value read as pageSize is the page number sent by requestTopics, so
                        // 1 starts a fresh list and drops earlier results.
                        if (pageSize == 1 && topics != null) {
                            topics.clear();
                        }
                        // An empty first page turns load more off. An empty later page keeps it on
                        // but marks that there is no more.
                        if (data == null || data.isEmpty()) {
                            if (pageSize == 1) {
                                listView.setCanLoadMore(false);
                            } else {
                                listView.setCanLoadMore(true);
                                listView.setNoMore(null);
                            }
                        } else {
                            if (topics == null) {
                                topics = new ArrayList<>();
                            }
                            topics.addAll(data);
                            // Example: a non-empty page 1 sets offset to 2, and the next load more
                            // requests 2, which sets offset to 3 if it has data.
                            offset = ++pageSize;
                            listView.setCanLoadMore(true);
                        }

                        adapter.setItems(topics);
                        adapter.notifyDataSetChanged();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView listView) {

    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView listView) {
        requestTopics(keyword, offset);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Positions inside the header views are not topics and are ignored.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }

        TopicResp.Topic t = (TopicResp.Topic) parent.getItemAtPosition(position);
        if (t != null) {
            Intent intent = new Intent();
            intent.putExtra("text", t.getTopic());
            setResultAndFinish(intent);
        }
    }

    /**
     * 显示缓存的数据
     */
    protected void showCachedTopics() {
        // Resets offset and cancels the call. Raising page makes any reply still in flight fail
        // the page check, so it cannot overwrite the cached list.
        offset = 0;
        if (call != null) {
            call.cancel();
        }
        ++page;

        listView.finishRefresh();
        listView.setCanLoadMore(false);

        adapter.setItems(cachedTopics);
        adapter.notifyDataSetChanged();
    }

    /**
     * 用 <code>keyword</code> 搜索讨论话题
     *
     * @param keyword 搜索关键字
     */
    protected void searchTopics(String keyword) {
        // A new search always starts again from page number 1.
        offset = 0;
        if (call != null) {
            call.cancel();
        }
        requestTopics(keyword, 1);
    }

    /**
     * The pageSize argument is 1 for a fresh list and offset for load more. handleResponse reads
     * it back through params.getPageSize().
     */
    private void requestTopics(String keyword, int pageSize) {
        String gn = groupNumber;
        if (gn == null) {
            return;
        }

        if (service == null) {
            service = new TopicManager(getActivity().getApplicationContext());
        }

        if (loading) {
            if (call != null) {
                call.cancel();
            }
        } else {
            if (keyword != null) {
                loading = true;
            }
        }

        // Raising page first gives each request a unique index, which handleResponse compares with
        // the current value.
        call = service.searchTopic(keyword, gn, ++page, pageSize, new WeakRefResponseListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops a reply from arriving after the views are gone, and both lists are then
        // emptied.
        if (call != null) {
            call.cancel();
        }
        if (topics != null) {
            topics.clear();
        }

        if (cachedTopics != null) {
            // Any exception from clearing the list held from the reply is ignored, so it cannot
            // interrupt teardown.
            try {
                cachedTopics.clear();
            } catch (Exception e) {
                //ignore
            }
        }
    }
}

/*
 * Runs a keyword search over a group's messages and shows the matches in a pull-to-refresh list.
 * The SearchArguments are parsed once from the "options" argument and cached; prepareSearch copies
 * the group fields out of them, and initContent sets up the list. When the screen is opened with a
 * keyword it runs that search at once. Answers to request 1085 are checked against requestSeq,
 * then either shown through SearchResultAdapter or reported as an error. All other answers go to
 * the title-bar base class. A tap on a message row opens the message's detail screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.TemplateListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the search screens: they are opened with their {@link SearchArguments} as JSON under the
 * "options" extra (the same form SearchMessage reads). The screen (layout base_search_list) has a
 * search bar (search_layout with search_input and progress_bar, shown by the subclass) above the
 * pull list of the messages found; a search of the group (request 1085) stores its messages at
 * {@link #getContentUri()} and the list shows them. Requests carry a sequence number
 * ({@link #requestSeq}); answers to an older search are dropped.
 */
public abstract class BaseSearchFragment extends TitleBarFragment implements AdapterView.OnItemClickListener {

    /**
     * Filled lazily by getSearchArguments and never null after the first call.
     */
    private SearchArguments searchArguments;

    /**
     * Set only by prepareSearch, so it stays null until then; getSearchType relies on this.
     */
    protected SearchMessageFragment.SearchOptions searchOptions;
    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    /** Whether the search bar stays hidden: the screen was opened with its keyword and searches at once. */
    protected boolean searchLayoutHidden;
    protected EditText searchInput;
    protected ProgressBar progressBar;
    protected MGSwipeRefreshListView refreshListView;
    protected SearchResultAdapter searchAdapter;
    protected MessageManager searchLogic;
    /**
     * Kept so that a subclass can reach the running call, for example to cancel it when a newer
     * search starts.
     */
    protected retrofit2.Call<?> searchCall;
    /** The sequence number of the latest search; answers carrying another are dropped. */
    protected int requestSeq;
    protected String currentKeyword;

    @Override
    protected int getLayoutRes() {
        return R.layout.base_search_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decided as early as onCreate from the keyword alone: with any non-empty keyword the bar
        // stays hidden and initContent searches right away.
        searchLayoutHidden = !StringUtils.isEmpty(getSearchArguments().getKeyword());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchInput = (EditText) view.findViewById(R.id.search_input);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        refreshListView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
    }

    /** Takes the group and the search options from the arguments and makes the search requester. */
    protected void prepareSearch() {
        // This is the same cached object that getSearchArguments returns, so later changes through
        // searchOptions also show up there.
        searchOptions = getSearchArguments();
        groupId = searchOptions.getGroupId();
        groupNumber = searchOptions.getGroupNumber();
        groupName = searchOptions.getGroupName();
        groupType = searchOptions.getGroupType();
        // MessageManager is a shared instance, and it is fetched only once per fragment.
        if (searchLogic == null) {
            searchLogic = MessageManager.getInstance(getAppContext());
        }
    }

    /**
     * Sets up the list (the subclass adds its headers in {@link #initListView()} before the
     * adapter is set) and, when the screen was opened with a keyword, searches for it.
     */
    protected void initContent() {
        // Must come before setAdapter so that headers added by the subclass are already in the
        // ListView when the adapter is attached.
        initListView();
        searchAdapter = new SearchResultAdapter();
        getListView().setAdapter(searchAdapter);
        getListView().setOnItemClickListener(this);
        // A pull from the top and a pull for more both call onRefreshData, so the subclass alone
        // decides what a refresh means.
        refreshListView.setOnRefreshListener(new MGSwipeRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(MGSwipeRefreshListView view) {
                onRefreshData();
            }

            @Override
            public void onLoadMore(MGSwipeRefreshListView view) {
                onRefreshData();
            }
        });
        // Uses the flag from onCreate, so prepareSearch and onViewCreated must already have run;
        // searchInput and currentKeyword are filled before onSearchRequested, which the subclass
        // can extend to send the request.
        if (searchLayoutHidden) {
            searchInput.setText(getSearchArguments().getKeyword());
            currentKeyword = getSearchArguments().getKeyword();
            onSearchRequested();
        }
    }

    /** Adds the subclass's own views to the list before its adapter is set. */
    protected void initListView() {
    }

    /** A pull on the list. */
    protected abstract void onRefreshData();

    /** A search is started: the keyboard goes away and the progress shows. */
    protected void onSearchRequested() {
        hideSoftInput();
        startLoading();
    }

    /** The text of the search bar changed; returns whether a search was started. */
    protected abstract boolean onSearchTextChanged();

    public ListView getListView() {
        return refreshListView.getRefreshableView();
    }

    /** Where the messages found are stored. */
    protected Uri getContentUri() {
        return ProviderUris.MessageCollect.collectSUri;
    }

    /** What is searched for (the type of the search options). */
    protected String getSearchType() {
        // Returns null when prepareSearch has not run yet.
        return searchOptions != null ? searchOptions.getType() : null;
    }

    /** Empties the list of messages found. */
    protected void resetList() {
        if (searchAdapter != null) {
            // Passing null clears the adapter's own list, because setData treats null as empty.
            searchAdapter.setData(null);
            searchAdapter.notifyDataSetChanged();
        }
    }

    /** Shows that a search runs. */
    protected void startLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Only the message-search request is handled here; every other request id falls through to
        // the base handling.
        if (response.getRequestInfo().getRequestId() != 1085) {
            super.handleResponse(response);
            return;
        }
        Object data = response.getRequestInfo().getData();
        // Drops stale answers. For example, if requestSeq is now 3 and an answer carries position
        // 2, it is discarded without touching the progress bar or the list. Requests whose data is
        // not a CommentRequest skip this check.
        if (data instanceof MessageManager.CommentRequest
                && ((MessageManager.CommentRequest) data).getPosition() != requestSeq) {
            return;
        }
        // The progress bar is hidden and the pull is ended before the result is checked, so both
        // end even when the search fails.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        refreshListView.onRefreshComplete();
        TemplateListResp resp = (TemplateListResp) response.getData();
        // A null body or any code other than 1 counts as failure, and the rows already shown stay
        // in place.
        if (resp == null || resp.getCode() != 1) {
            showResponseError(response);
            return;
        }
        // Replaces the results rather than appending to them; setData copies the messages into the
        // adapter's own list.
        searchAdapter.setData(resp.getMessages());
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition takes the ListView's header rows into account, and the type check
        // means taps on header rows open nothing.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Message) {
            startActivity(NormalActivity.openMessageDetail(getActivity(), (Message) item));
        }
    }

    /** The messages found: title (or sender) over content. */
    public class SearchResultAdapter extends BaseAdapter {
        /**
         * Final, so setData refills this one list instead of swapping in the caller's list.
         */
        private final List<Message> items = new ArrayList<Message>();

        public void setData(List<Message> data) {
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Message getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one; the row comes from the platform's
            // two-line layout, whose text1 and text2 are filled below.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            Message message = items.get(position);
            // An empty or null title falls back to the sender's user name.
            String title = message.getTitle();
            ((TextView) view.findViewById(android.R.id.text1)).setText(
                    StringUtils.isEmpty(title) ? message.getUserName() : title);
            ((TextView) view.findViewById(android.R.id.text2)).setText(message.getContent());
            return view;
        }
    }

    /** The arguments this screen was opened with; empty arguments when none were passed. */
    protected SearchArguments getSearchArguments() {
        // Parsed at most once, and the result is cached for all later callers.
        if (searchArguments == null) {
            Bundle args = getArguments();
            // A missing Bundle, a missing key and an empty string all end in default arguments.
            String json = args == null ? null : args.getString("options");
            if (!StringUtils.isEmpty(json)) {
                searchArguments = GsonUtil.getGson().fromJson(json, SearchArguments.class);
            }
            // Also covers JSON that Gson parses to null, such as the literal "null".
            if (searchArguments == null) {
                searchArguments = new SearchArguments();
            }
        }
        return searchArguments;
    }

    /** What to search: the search options of a group. */
    public static class SearchArguments extends SearchMessageFragment.SearchOptions {

        public SearchArguments() {
        }

        public SearchArguments(String groupId, String groupNumber, String groupType, String groupName) {
            setGroupId(groupId);
            setGroupNumber(groupNumber);
            setGroupType(groupType);
            setGroupName(groupName);
        }

        /** A search inside one column (category) of a group. */
        public SearchArguments(String groupId, String groupNumber, String groupType, String groupName,
                               String categoryName, String categoryId) {
            this(groupId, groupNumber, groupType, groupName);
            setCategoryName(categoryName);
            setCategoryId(categoryId);
        }

        public void setSource(int source) {
            // The number is stored through the String setter, so 2 becomes "2".
            setSource(String.valueOf(source));
        }

        /** Where to search: the search mode, as a number. */
        public void setSearchScope(int scope) {
            // Simply forwards the scope number as the search mode.
            setSearchMode(scope);
        }

        /** The sender of the messages searched. */
        private String sendId;
        /** The class message the search belongs to. */
        private String cmid;
        /** The name of the group or item searched in. */
        private String name;

        public void setSendId(String sendId) {
            this.sendId = sendId;
        }

        public void setCmid(String cmid) {
            this.cmid = cmid;
        }

        public void setName(String name) {
            this.name = name;
        }

        /** These arguments as the "options" extra. */
        public String serialize() {
            // Returns the options' JSON form, which is what getSearchArguments reads back from the
            // "options" argument.
            return toJson();
        }
    }
}

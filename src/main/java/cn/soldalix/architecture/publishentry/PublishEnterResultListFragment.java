/*
 * Shows the enrollment results for one message as a sectioned list and lets the user filter it by
 * name. loadData requests the list for the message id read in onCreate. The reply with request id
 * 1323 is flattened into a header per participant summary, each followed by its items, and shown
 * unless a search is active. Submitting a search builds a separate list of matching items under
 * one header, and clearing the search restores the full list. A broadcast reloads the data while
 * the fragment is attached, and tapping an item opens its url in a web page.
 */
package cn.soldalix.architecture.publishentry;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseRecyclerViewFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.entity.SectionEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布报名--查看结果
 */
@FragmentName("PublishEnterResultListFragment")
public class PublishEnterResultListFragment extends BaseRecyclerViewFragment implements SearchBar.SearchListener, SearchBar.SearchSubmitListener, BaseQuickAdapter.OnItemClickListener {

    private SearchBar searchBar;

    private MGReceiver receiver;
    Disposable disposable;

    /**
     * Full list of headers, each followed by its items; it is kept while a search result is on
     * screen so that clearing the search can restore it.
     */
    public List<ResultSection> sections;

    /**
     * Set on submit and cleared on clear; while it is true, freshly loaded data is stored in
     * sections but not displayed.
     */
    boolean searching;

    private String messageId;
    public List<ResultSection> searchSections;
    private ResultAdapter adapter;

    private void loadData() {
        showProgressCancelable(R.string.loading_data);
        new CategoryLogic(getAppContext()).requestActivityResultList(messageId, new WeakRefResponseListener(this));
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1323: {
                CategoryResp resp = (CategoryResp) response.getData();
                List<CategoryResp.ParticipantSummary> summaries = resp.enrollParticipantSummary;
                // An empty or missing summary list leaves sections and the displayed list
                // unchanged.
                if (Utility.isNotEmpty(summaries)) {
                    sections = new ArrayList<>();
                    Observable.fromIterable(summaries)
                            .flatMap(new Function<CategoryResp.ParticipantSummary, ObservableSource<CategoryResp.ParticipantSummary.SummaryItem>>() {
                                @Override
                                public ObservableSource<CategoryResp.ParticipantSummary.SummaryItem> apply(CategoryResp.ParticipantSummary participantSummary) throws Exception {
                                    // The header is added here, before the inner items are
                                    // emitted. Because every source is a synchronous iterable,
                                    // each summary's items land right after its header: summaries
                                    // A with two items and B with none give [A(count 2), a1, a2,
                                    // B(count 0)].
                                    ResultSection section = new ResultSection(true, participantSummary.name);
                                    // A missing item list becomes empty, so the summary still gets
                                    // a header with count 0.
                                    if (Utility.isEmpty(participantSummary.datas)) {
                                        participantSummary.datas = new ArrayList<>();
                                    }
                                    section.count = participantSummary.datas.size();
                                    sections.add(section);
                                    return Observable.fromIterable(participantSummary.datas);
                                }
                            })
                            .map(new Function<CategoryResp.ParticipantSummary.SummaryItem, ResultSection>() {
                                @Override
                                public ResultSection apply(CategoryResp.ParticipantSummary.SummaryItem summaryItem) throws Exception {
                                    return new ResultSection(summaryItem);
                                }
                            })
                            .subscribe(new Observer<ResultSection>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(ResultSection resultSection) {
                                    sections.add(resultSection);
                                }

                                @Override
                                public void onError(Throwable t) {

                                }

                                @Override
                                public void onComplete() {
                                    // During a search the new data stays in sections only, and
                                    // onSearchCleared shows it later.
                                    if (!searching) {
                                        adapter.setNewData(sections);
                                    }
                                }
                            });
                }

            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        // Puts back the full list and lets later loads reach the adapter again.
        adapter.setNewData(sections);
        searching = false;
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String keyWord) {

    }

    @Override
    public void onSearchSubmitted(SearchBar searchBar, final String keyWord) {
        showProgressCancelable(R.string.loading_data);
        searching = true;
        // A fresh list on every submit, starting with its own fixed header, so the search view is
        // itself one section.
        searchSections = new ArrayList<>();
        searchSections.add(new ResultSection(true, "搜索结果"));
        // Filters an empty list when nothing has loaded yet, which leaves only the header.
        Observable.fromIterable(sections != null ? sections : new ArrayList<ResultSection>())
                .filter(new Predicate<ResultSection>() {
                    @Override
                    public boolean test(ResultSection resultSection) throws Exception {
                        // Header entries have no item, so the null check drops them. Matching is a
                        // plain String.contains on the item name, so it is case-sensitive.
                        return resultSection.t != null && StringUtils.isNotBlank(resultSection.t.name)
                                && resultSection.t.name.contains(keyWord);
                    }
                })
                .subscribe(new Observer<ResultSection>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that onDestroy can dispose the subscription; with an iterable
                        // source and no scheduler, the stream finishes within subscribe.
                        disposable = d;
                    }

                    @Override
                    public void onNext(ResultSection resultSection) {
                        searchSections.add(resultSection);
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {
                        // Dismisses the progress shown at the start of this search.
                        dismissProgress();
                        adapter.setNewData(searchSections);
                    }
                });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.enter_result_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any "action_audit_state_change" broadcast reloads the list, but only while the fragment
        // is attached.
        receiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int resultCode) {
                if (isAdded()) {
                    loadData();
                }
            }
        }, "action_audit_state_change"
        );
        initHandler();
        loadData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageId = getArguments().getString("msg_id");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver so that broadcasts after destruction no longer call loadData.
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads from the fragment's own adapter field rather than the parameter. Header rows are
        // ignored, and item rows open the item's url.
        ResultSection bean = this.adapter.getItem(position);
        if (!bean.isHeader) {
            String url = bean.t.url;
            Intent intent = ViewWebPage.createIntent(getActivity(), null, url);
            ViewWebPage.takeToken(intent);
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created with no data; onViewCreated runs before onActivityCreated starts the first load,
        // so the adapter exists when handleResponse fills it.
        adapter = new ResultAdapter(R.layout.pref_item_a, R.layout.list_section_item, null);
        adapter.setOnItemClickListener(this);
        setupLayoutManager();
        getRecyclerView().setAdapter(adapter);
        searchBar = (SearchBar) findContentView(cn.soldalix.ui.R.id.search_bar);
        searchBar.setOnSearchListener(this);
        searchBar.setUserSearchListener(this);
        setTitleRes(R.string.publish_enter_action_check_result);

    }

    /**
     * List entry that is either a header carrying a title or a row wrapping one summary item in t.
     */
    public static class ResultSection extends SectionEntity<CategoryResp.ParticipantSummary.SummaryItem> {

        /**
         * Set only on header entries, to the number of items under that summary.
         */
        public int count;

        public ResultSection(CategoryResp.ParticipantSummary.SummaryItem summaryItem) {
            super(summaryItem);
        }

        public ResultSection(boolean isHeader, String header) {
            super(isHeader, header);
        }

    }

    public static class ResultAdapter extends BaseSectionQuickAdapter<ResultSection, BaseRVHolderWrapper> {


        public ResultAdapter(int layoutResId, int sectionHeadResId, List<ResultSection> data) {
            super(layoutResId, sectionHeadResId, data);
        }

        @Override
        protected void convertHead(BaseRVHolderWrapper helper, ResultSection item) {
            bindHeader(helper, item);
        }

        /**
         * Header titles are centred, and a null title shows as empty text.
         */
        protected void bindHeader(final BaseRVHolderWrapper holder, final ResultSection item) {
            TextView keyView = holder.getView(R.id.section_title);
            keyView.setGravity(Gravity.CENTER);
            keyView.setText(StringUtils.nullToEmpty(item.header));
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, ResultSection item) {
            bindItem(helper, item);
        }

        protected void bindItem(final BaseRVHolderWrapper holder, final ResultSection item) {
            // Only the item's name is shown; its url is used when the row is tapped.
            holder.setText(R.id.key, StringUtils.nullToEmpty(item.t.name));
        }

    }
}

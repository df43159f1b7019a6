/*
 * Shows the user's wrong-answer questions as a paged, pull-to-refresh list, optionally filtered by
 * category. onRefresh, load-more, the filter result and a return from the practice screen all go
 * through loadData, which asks PraxisManager for the page at pageOffset. handleResponse then
 * merges that page into mistakeItems: page zero replaces the list and later pages append to it. It
 * also sets the count header and the load-more state before showList picks between the list and
 * the empty view. Tapping a row opens that question's detail with wrong answers shown.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.adapter.PraxisAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

@FragmentName(value = "PraxisMistakeAnswerListFragment")
public class PraxisMistakeAnswerListFragment extends BaseResponseFragment implements View.OnClickListener,
        MGSwipeRefreshListView.OnRefreshListener, PraxisView.ItemActionListener {

    /**
     * Pull-to-refresh list; its inner ListView carries the count header and the adapter rows.
     */
    private MGSwipeRefreshListView refreshList;
    /**
     * Most recent list request, kept so loadData can cancel it before starting another.
     */
    private Call<QuestionPage> pendingCall;
    private String categoryId;
    /**
     * Next-page flag from the last page; null or EnableFlag.DISABLED turns load-more off.
     */
    private Integer noMoreFlag;

    private TextView sectionTitleView;
    private PraxisAdapter adapter;
    /**
     * Accumulated questions across loaded pages; it stays null until the first successful page
     * arrives.
     */
    private List<Question> mistakeItems;
    /**
     * Page sent with the next request; zero means the reply replaces mistakeItems instead of
     * appending to them.
     */
    private Integer pageOffset = 0;

    private View emptyView;
    private ProgressBar loadProgress;

    private View praxisParent;
    private Button praxisButton;
    private PraxisManager praxisService;
    /**
     * Set when the practice screen is opened, so onResume reloads the list on return.
     */
    private boolean pendingRefresh = false;

    private void initViews(View view) {
        UIAction.setFragmentTitleRes(this, R.string.user_mistake_answer);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.string.filter_site_title, this);

        emptyView = view.findViewById(R.id.empty_view);
        loadProgress = (ProgressBar) view.findViewById(R.id.load_progress);

        praxisParent = view.findViewById(R.id.praxis_parent);
        praxisButton = (Button) view.findViewById(R.id.praxis_btn);
        praxisButton.setOnClickListener(this);

        refreshList = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        refreshList.setOnRefreshListener(this);

        refreshList.setCallPullUpWhileScrollTo(0);
        // The adapter is created lazily and shared with showList, which later feeds it
        // mistakeItems.
        refreshList.setAdapter(getPraxisAdapter());
        addSectionHeader();
        // Stays visible until the first handleResponse call hides it, whether that reply succeeded
        // or not.
        ViewUtil.show(loadProgress);
    }

    private void showList(List<Question> items) {
        // A null list means no page has loaded yet, for example when the first reply failed. It is
        // treated like an empty one.
        if (items == null || items.isEmpty()) {
            ViewUtil.show(emptyView);
            ViewUtil.hide(refreshList);
            ViewUtil.hide(praxisParent);
        } else {
            ViewUtil.hide(emptyView);
            ViewUtil.show(refreshList);
            ViewUtil.show(praxisParent);

            refreshList.requestLayout();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    private void addSectionHeader() {
        ListView content = refreshList.getRefreshableView();
        View sectionView = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, content, false);
        sectionTitleView = (TextView) sectionView.findViewById(R.id.section_title);
        content.addHeaderView(sectionView);
    }

    private PraxisAdapter getPraxisAdapter() {
        if (adapter == null) {
            // Constructor flags and setters are the same ones the result screen uses, so both
            // lists render rows alike.
            adapter = new PraxisAdapter(getActivity(), false, true, false, this, null);
            adapter.setShowLineAuto(true);
            adapter.setDisplayUncorrect(true);
            adapter.setJoinFlag(true);
        }
        return adapter;
    }

    private PraxisManager ensureService() {
        if (praxisService == null) {
            // Holds the application context rather than the activity.
            praxisService = new PraxisManager(getActivity().getApplicationContext());
        }
        return praxisService;
    }

    private void loadData() {
        ViewUtil.hide(emptyView);
        initHandler();

        // Only one list request is live at a time, because the older call is cancelled before
        // pendingCall is overwritten.
        if (pendingCall != null) {
            pendingCall.cancel();
        }

        // Sends the current pageOffset and categoryId, where a null categoryId is passed through
        // unchanged.
        pendingCall = ensureService().fetchMistakeAnswerList(pageOffset, categoryId, new WeakRefResponseListener(this));
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.praxis_mistake_answer_list_view, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // getString and getActivity below need the fragment to be attached, so late replies are
        // dropped.
        if (!isAdded()) {
            return;
        }
        ViewUtil.hide(loadProgress);
        switch (response.getRequestInfo().getRequestId()) {
            // Branch that reads a QuestionPage. Every other request id falls through to the base
            // class.
            case 4372: {
                QuestionPage page = (QuestionPage) response.getData();
                if (page != null && page.getCode() == 1) {
                    List<Question> items = page.getQuestions();
                    if (mistakeItems == null) {
                        mistakeItems = new ArrayList<Question>();
                    }
                    // On a refresh, pageOffset is 0 and old rows are cleared. Example: after a
                    // refresh, a reply with two questions leaves exactly those two in the list.
                    if (pageOffset == null || pageOffset.intValue() <= 0) {
                        if (mistakeItems != null) {
                            mistakeItems.clear();
                        }
                    }
                    if (items != null) {
                        mistakeItems.addAll(items);
                    }
                    // The next load-more sends this value. If the server omits currentPage it
                    // becomes 0, so the next reply replaces the list instead of appending.
                    pageOffset = page.getCurrentPage() == null ? 0 : page.getCurrentPage();
                    noMoreFlag = page.getHasNextPage();
                    int count = page.getCount() == null ? 0 : page.getCount().intValue();
                    sectionTitleView.setText(getString(R.string.praxis_count_fmt, count));
                } else {
                    // On failure mistakeItems is left as it was, so the rows already shown stay on
                    // screen.
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                refreshList.finishRefresh();
                // onRefresh resets noMoreFlag to null. A failed refresh therefore also disables
                // load-more.
                if ((noMoreFlag != null && noMoreFlag.intValue() == Constants.EnableFlag.DISABLED.intValue()) || noMoreFlag == null) {
                    refreshList.setCanLoadMore(false);
                    refreshList.setNoMore(null);
                } else {
                    refreshList.setCanLoadMore(true);
                    refreshList.setLoadMore(null);
                }
                showList(mistakeItems);
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView refreshView) {
        // Resetting both fields makes the coming reply replace the list and recompute the
        // load-more state.
        pageOffset  = 0;
        noMoreFlag = null;
        loadData();
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView refreshView) {
        loadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshList.setCanRefresh(true);
        // Runs after onViewCreated, so refreshList already exists here, and it starts the first
        // load.
        onRefresh(refreshList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Category filter result: the new categoryId applies from page 0, so the list is
            // rebuilt. noMoreFlag is not reset here.
            case 16386: {
                pageOffset = 0;
                categoryId = data.getStringExtra("category_id");
                loadData();
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn: {
                startActivityForResult(NormalActivity.createCategoryFilterIntent(getActivity()),
                        16386);
            }
            break;
            case R.id.praxis_btn:
                pendingRefresh = true;
                startActivity(NormalActivity.createPraxisIntent(getActivity()));
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onItemClick(Question question, int position) {
        if (question != null) {
            // The question travels as JSON along with its list position, and the detail screen is
            // told to show wrong answers.
            String json = question.toJson();
            Intent intent = PraxisQuestionDetail.createIntent(getActivity(), json, position);
            PraxisQuestionDetail.setDispUncorrect(intent, true);
            startActivity(intent);
        }
    }

    @Override
    public void onItemDelete(Question question) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the reload, so a second resume does not refresh again.
        if (pendingRefresh) {
            pendingRefresh = false;
            onRefresh(refreshList);
        }
    }

}

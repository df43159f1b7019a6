/*
 * Lists a student's answered practice questions for one chapter, one page at a time. loadFirstPage
 * asks PraxisManager for the first page with direction down and an empty page id. onLoadMore asks
 * for the next page with direction up and the id of the last question held. Both answers arrive in
 * handleResponse as request 4360, where the refreshing flag decides whether praxisList is replaced
 * or extended, and a page shorter than 20 turns further loading off. Tapping a question opens its
 * detail screen.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.adapter.PraxisAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

@FragmentName("StudentPraxisAnswerListFragment")
public class PraxisAnswerListFragment extends BaseResponseFragment implements View.OnClickListener, MGSwipeRefreshListView.OnRefreshListener, PraxisView.ItemActionListener, PraxisView.SelectionListener {

    private PraxisManager dataManager;

    private String contactId;

    /**
     * Holds every page received so far; the adapter is given this same list after each response.
     */
    private List<Question> praxisList;

    /**
     * Starts true so the first successful response clears the list before adding to it; onRefresh
     * sets it again.
     */
    private boolean refreshing = true;

    private String chapterId;

    private String contactName;

    private String chapterName;

    private PraxisAdapter adapter;

    private MGSwipeRefreshListView refreshListView;

    private void loadAnswers(String pageId) {
        String userId = getUserId2();
        getDataManager().getStudentAnswerPraxisList(userId, contactId, chapterId, "up", pageId, new WeakRefResponseListener(this));

    }

    /**
     * Built once from the application context rather than from the activity.
     */
    private PraxisManager getDataManager() {
        if (dataManager == null) {
            dataManager = new PraxisManager(getActivity().getApplicationContext());
        }
        return dataManager;
    }

    private PraxisAdapter getPraxisAdapter() {
        if (adapter == null) {
            // Set to show answers and results; it is created lazily so that onActivityCreated and
            // handleResponse share the same adapter.
            adapter = new PraxisAdapter(getActivity(), false, true, false, this, null);
            adapter.setShowAnswer(true);
            adapter.setShowResult(true);
        }
        return adapter;
    }

    private void loadFirstPage() {
        // initHandler is called before the request is sent, on both the first load and a refresh.
        initHandler();
        String userId = getUserId2();
        getDataManager().getStudentAnswerPraxisList(userId, contactId, chapterId, "down", "", new WeakRefResponseListener(this));
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.student_answer_praxis_list, container, false);
    }

    @Override
    public void onSelectionChanged(ArrayList<String> names) {

    }

    @Override
    public void onItemClick(Question praxis, int position) {
        // Serializes the question with toJson41 and opens the detail screen at this position, with
        // setDispUncorrect set to true.
        if (praxis != null) {
            String json = praxis.toJson41();
            Intent intent = PraxisQuestionDetail.createIntent(getActivity(), json, position);
            PraxisQuestionDetail.setDispUncorrect(intent, true);
            startActivity(intent);
        }
    }

    @Override
    public void onItemDelete(Question praxis) {

    }

    @Override
    protected void handleResponse(Response response) {
        // Base handling runs first for every response; id 4360 is then handled here as well.
        super.handleResponse(response);
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 4360: {
                    QuestionPage q = (QuestionPage) response.getData();
                    // The refresh indicator is stopped before the code check, so it also stops
                    // when the request fails.
                    refreshListView.finishRefresh();
                    if (q != null && q.getCode() == 1) {
                        List<Question> items = q.getQuestions();
                        if (praxisList == null) {
                            praxisList = new ArrayList<>();
                        }
                        if (refreshing) {
                            praxisList.clear();
                            refreshing = false;
                        }
                        // a full page of 20 means more may follow
                        if (items == null || items.isEmpty() || items != null && items.size() < 20) {
                            // For example, 7 questions or none stop further loading and mark the
                            // end; exactly 20 leave it on, and an empty next page then turns it
                            // off.
                            refreshListView.setCanLoadMore(false);
                            refreshListView.setNoMore(null);
                        } else {
                            refreshListView.setCanLoadMore(true);
                        }
                        if (items != null && !items.isEmpty()) {
                            praxisList.addAll(items);
                        }
                        PraxisAdapter adapter = getPraxisAdapter();
                        adapter.setItems(praxisList);
                        adapter.notifyDataSetChanged();
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        // A failed page turns off load-more, so scrolling does not keep sending
                        // requests.
                        refreshListView.setCanLoadMore(false);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {
        // Marks the next response as a replacement for the whole list rather than an extra page.
        refreshing = true;
        loadFirstPage();
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        // The last question's id is the cursor for the next page; nothing is requested when the
        // list is empty or its last entry is null.
        if (praxisList != null && !praxisList.isEmpty()) {
            Question praxis = praxisList.get(praxisList.size() - 1);
            if (praxis != null) {
                loadAnswers(String.valueOf(praxis.getId()));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached before the first request, so the rows show as soon as the
        // response fills it.
        refreshListView.setAdapter(getPraxisAdapter());
        loadFirstPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        contactId = args.getString("contact_id");
        contactName = args.getString("contact_name");
        chapterId = args.getString("chapter_id");
        chapterName = args.getString("chapter_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The user's own answers get the plain title; another student's answers get the title
        // formatted with contactName.
        if(StringUtils.isSameIgnoreCase(getUserId2(),contactId)){
            UIAction.setFragmentTitleRes(this, R.string.my_praxis_title);
        }else {
            UIAction.setFragmentTitle(this, getString(R.string.my_praxis_title_fmt, contactName));
        }

        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(chapterName));
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        refreshListView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        // Pull-to-refresh and load-more both start off; handleResponse turns load-more on after a
        // full page.
        refreshListView.setCanRefresh(false);
        refreshListView.setCanLoadMore(false);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setCallPullUpWhileScrollTo(10);
        UIAction.setEmptyListViewDefault(refreshListView.getRefreshableView(),this.getActivity(),null);
    }
}

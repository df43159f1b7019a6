/*
 * Pages through the schools returned by CRMManager.getPesSchools, optionally filtered by a name
 * keyword, and hands the tapped school back to the caller. loadSchools records the requested page
 * and keyword before each request. handleResponse for request id 3874 replaces the list on page 1
 * and appends on other pages, then adopts the server's current page and either continues or ends
 * load-more. Submitting or clearing a search restarts at page 1, and a tap finishes with the
 * PesSchool in the "data" extra that OpenAnAccountExecuteFragment reads.
 */
package cn.soldalix.architecture.crm.open_an_account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.PreferenceListFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;

@FragmentName(value = "SelectPesSchoolsFragment")
public class SelectPesSchoolsFragment extends PreferenceListFragment implements SearchBar.SearchListener, SearchBar.SearchSubmitListener, BaseQuickAdapter.RequestLoadMoreListener {
    private CRMManager schoolRequest;
    private SearchBar searchBar;
    /**
     * Keyword of the latest request, kept so that load-more pages use the same filter.
     */
    public String keyword;
    /**
     * Page of the latest request. handleResponse uses it to choose between replacing and appending
     * rows.
     */
    public int page = 1;

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();

        switch (requestId) {
            case 3874:
                dismissProgress();
                GroupResp data = (GroupResp) response.getData();
                List<GroupResp.PesSchool> schools = data.schools;
                // Page 1 means a fresh load or a new search, so the old rows are dropped.
                if (this.page == 1) {
                    listAdapter.setNewData(schools);
                } else {
                    listAdapter.addData(schools);
                }
                // Example: a load-more request for page 3 stores 3. If the server reports current
                // page 3, the next scroll asks for page 4.
                this.page = data.getCurrentPage();
                // Any flag other than ENABLED ends paging, so no further load-more requests
                // follow.
                if (Constants.EnableFlag.ENABLED.equals(data.getHasNextPage())) {
                    listAdapter.loadMoreComplete();
                } else {
                    listAdapter.loadMoreEnd();
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        schoolRequest = new CRMManager(getAppContext());
        // The first load uses no keyword and page 1.
        loadSchools(null, page);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listAdapter.setEnableLoadMore(true);
        listAdapter.setOnLoadMoreListener(this, recyclerView);
        searchBar = (SearchBar) findContentView(cn.soldalix.ui.R.id.search_bar);
        searchBar.setOnSearchListener(this);
        searchBar.setUserSearchListener(this);
        UIAction.setFragmentTitleRes(this, R.string.relevance_school);
    }

    public static final Intent newIntent(Context context) {
        return createActivityIntent(context, SelectPesSchoolsFragment.class);
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        // Resetting the keyword makes later load-more requests unfiltered as well.
        keyword = null;
        loadSchools((String) null, 1);
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String search) {

    }

    @Override
    public void onSearchSubmitted(SearchBar searchBar, String search) {
        loadSchools(search, 1);
    }

    /**
     * @param keyword    学校名称
     * @param pageNumber 分页请求的页数
     */
    public void loadSchools(@Nullable String keyword, int pageNumber) {
        // The page is stored before the request so the response can tell whether to replace or
        // append. Only page 1 shows the progress dialog, which the response dismisses.
        this.page = pageNumber;
        if (pageNumber == 1) {
            showProgressCancelable(R.string.loading_data);
        }
        HashMap<String, String> pageMap = new HashMap<>();
        this.keyword = keyword;
        // A blank keyword sends no name parameter, so all schools are listed.
        if (StringUtils.isNotBlank(keyword)) {
            pageMap.put("name", keyword);
        }
        pageMap.put("currentPage", String.valueOf(pageNumber));
        schoolRequest.getPesSchools(pageMap, new WeakRefResponseListener(this));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.search_recycler_view;
    }

    /**
     * Asks for the page after the stored one. The stored page follows the server's returned
     * current page.
     */
    @Override
    public void onLoadMoreRequested() {
        loadSchools(keyword, page + 1);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupResp.PesSchool item = (GroupResp.PesSchool) listAdapter.getItem(position);
        Intent data = new Intent();
        // The school goes back as a parcelable extra under "data".
        data.putExtra("data", item);
        setResultAndFinish(data);
    }
}

/*
 * Pages through a list of groups for a school and type, filtered by the search text, and opens a
 * group's message list when a row is tapped. pageIndex is shared state: search changes and clears
 * reset it to 1, each reply that has more data sets it from the reply's page number, and load-more
 * requests reuse it with the current search text. groups collects rows across pages and starts
 * over when a reply belongs to page 1. A tapped row uses the locally stored group when one exists;
 * otherwise the group is fetched with request id 307 and the screen opens from the reply.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.logic.content.ProviderUris;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;

@FragmentName("PhaseMembersListFragment")
public class PhaseMembersListFragment extends BaseListFragment implements SearchBar.SearchListener, BaseQuickAdapter.RequestLoadMoreListener {

    @SimpleAutowire("school_id")
    String mSchoolId;

    @SimpleAutowire("type")
    String mType;

    @SimpleAutowire("title")
    String mTitle;

    @SimpleAutowire("sub_title")
    String mSubTitle;

    /**
     * Page sent with every request. It is set to 1 in onViewCreated before the first request.
     */
    private int pageIndex;
    private SearchBar searchBar;
    private ClockRequestLogic groupRequester;
    /**
     * Rows from every page loaded so far. A reply for page 1 starts a new list, and later pages
     * append to it.
     */
    private ArrayList<GroupInfo> groups;

    private void requestGroups(String key) {
        // The search key goes along with the school id, the type and the current pageIndex.
        getGroupRequester().requestGroups(getUserId(), mSchoolId, mType,
                key, pageIndex, getResponseListener());
    }

    private ClockRequestLogic getGroupRequester() {
        if (groupRequester == null) {
            groupRequester = ClockRequestLogic.getInstance(getActivity().getApplicationContext());
        }
        return groupRequester;
    }

    @Override
    protected void handleResponse(Response response) {
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            case 378: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ClockRequestLogic.GroupListRequest cr = (ClockRequestLogic.GroupListRequest) r.getData();
                    // The page number is taken from the request that produced this reply, not from
                    // pageIndex, so a page-1 reply always clears earlier rows.
                    if (cr.getPageNo() == 1) {
                        groups = new ArrayList<>();
                    }
                    if (resp.getGroups() != null) {
                        groups.addAll(resp.getGroups());
                    }
                    setListData(groups);

                    // A missing page number counts as 1 and a missing hasMore as 0. Example:
                    // pageNo 2 with hasMore 1 sets pageIndex to 2 and keeps load-more on, while
                    // hasMore 0 removes the load-more listener so scrolling stops asking for
                    // pages.
                    Integer i = resp.getPageNo();
                    int page = i == null ? 1 : i;
                    i = resp.getHasMore();
                    int pages = i == null ? 0 : i;
                    if (1 == pages) {
                        pageIndex = page;
                        getAdapter().setOnLoadMoreListener(this, getRecyclerView());
                    } else {
                        getAdapter().setOnLoadMoreListener(null, getRecyclerView());
                    }
                } else {
                    showResponseError(response);
                }
                break;
            }

            case 307: {
                hideProgress();
                GroupResp resp = (GroupResp) response.getData();
                // A missing body, a code other than 1 or a missing group shows the error and
                // returns before any intent is built.
                if (resp == null || resp.getCode() != 1 || resp.getGroup() == null) {
                    showResponseError(response);
                    return;
                }
                GroupInfo entity = resp.getGroup();
                // Builds the same extras as the local path in onItemClick, but from the server's
                // GroupInfo, and parent_id is sent as a string.
                Intent intent = NormalActivity.buildGroupMessageListIntent(getContext(),
                        String.valueOf(entity.getId()), entity.getGroupNumber(),
                        entity.getGroupType(), entity.getName());
                String groupPhoto = entity.getAvatar();
                if (!StringUtils.isEmpty(groupPhoto)) {
                    intent.putExtra("group_avatar", groupPhoto);
                }
                intent.putExtra("from_view_id", entity.getFromViewId());
                intent.putExtra("parent_id", String.valueOf(entity.getParentId()));
                intent.putExtra("grade_name", entity.getGradeName());
                intent.putExtra("group_online", true);
                getContext().startActivity(intent);
                break;
            }

            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        // This layout includes the R.id.search_bar view that onViewCreated looks up.
        return R.layout.recycler_view_sub_with_search;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.org_arch_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper adapterHelper, Object object) {
        super.bindItem(adapterHelper, object);
        GroupInfo item = (GroupInfo) object;
        // The group name goes into the R.id.mobile_num view and the remark into R.id.remark; null
        // values show as empty text.
        adapterHelper.setText(R.id.mobile_num, StringUtils.nullToEmpty(item.getName()));
        adapterHelper.setText(R.id.remark, StringUtils.nullToEmpty(item.remark));
        UIAction.loadGroupCover(getActivity(),
                (ImageView) adapterHelper.getView(R.id.icon_wrapper), item.getAvatar(), item.getGroupType());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests the first page with an empty key; pageIndex is already 1 from onViewCreated.
        requestGroups("");
    }

    @Override
    public void onItemClick(final BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupBaseInfo item = (GroupInfo) adapter.getItem(position);
        if (item == null) {
            return;
        }
        String groupNumber = item.getGroupNumber();
        // Looks up the group in the local content provider by number and user. A hit opens the
        // message list at once, with no network call.
        ChatContentStore.GroupEntity entity = ChatContentStore
                .GroupEntity.query(getContext(), ProviderUris.Group2.uri, groupNumber, getUserId());
        if (entity == null) {
            // With no local copy, the group is fetched with id 307, and the 307 case in
            // handleResponse opens the screen when the reply arrives.
            showProgress(R.string.please_wait);
            ClockRequestLogic logic = new ClockRequestLogic(getContext());
            logic.requestGroupInfo(getUserId(), groupNumber, 307, new WeakRefResponseListener(this));
        } else {
            Intent intent = NormalActivity.buildGroupMessageListIntent(getContext(), entity.getId(),
                    entity.getNumber(), entity.getType(), entity.getName());
            String groupPhoto = entity.getAvatar();
            if (!StringUtils.isEmpty(groupPhoto)) {
                intent.putExtra("group_avatar", groupPhoto);
            }
            intent.putExtra("parent_id", entity.getParentId());
            intent.putExtra("from_view_id", entity.getFromViewId());
            intent.putExtra("grade_name", entity.getGradeName());
            intent.putExtra("group_online", true);
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Uses the text currently in the search bar, so later pages stay filtered the same way as
        // page 1. This depends on searchBar being set in onViewCreated.
        requestGroups(searchBar.getEditText().getText().toString());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, mTitle);
        UIAction.setSubTitleText(this, mSubTitle);
        searchBar = (SearchBar) view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        // Reset before initLoadMore so that the first request and any load-more start from page 1.
        pageIndex = 1;
        initListView();
        initLoadMore();
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String searchStr) {
        // Every new search text restarts paging from page 1, and the reply to that page replaces
        // the rows.
        pageIndex = 1;
        requestGroups(searchStr);
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        pageIndex = 1;
        requestGroups("");
    }

    public static Intent newIntent(Context context, String schoolId, String type, String title, String subTitle) {
        Intent intent = BaseFragment2.newIntent(context, PhaseMembersListFragment.class);
        IntentExtras.put(intent, PhaseMembersListFragment.class, schoolId, type, title, subTitle);
        return intent;
    }
}

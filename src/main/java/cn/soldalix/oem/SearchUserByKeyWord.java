/*
 * Shows a paged list of group members matching a keyword, fetched through
 * ClockRequestLogic.searchGroupUsers. The first page is requested in onActivityCreated, later
 * pages by the adapter's load-more callback, and a fresh search by the right button after the
 * keyword box is read again. Each reply with request id 362 is appended to the adapter and sets
 * the page field that the next request sends. Tapping a row opens that member's contact profile.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClockRequestLogic;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseListFragment3;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 根据关键字搜索 某个用户同学
 */
@FragmentName("SearchUserByKeyWord")
public class SearchUserByKeyWord extends BaseListFragment3<GroupRelationInfo> implements BaseQuickAdapter.RequestLoadMoreListener {


    /**
     * Filled through SimpleAutowire under the given keys; keyword also seeds the search box and is
     * replaced whenever the right-button search runs.
     */
    @SimpleAutowire("group_number")
    String groupNumber;
    @SimpleAutowire("search_keyword")
    String keyword;
    /**
     * Created once in onActivityCreated, after initHandler; every request goes through it.
     */
    private ClockRequestLogic searchApi;
    /**
     * Page sent with the next request: 1 at start and on each new search, then the page the reply
     * reports, and back to 1 when the reply says there is no more.
     */
    private int page;
    private EditText keywordInput;

    public static Intent createIntent(Context context, String groupNumber,String keyword) {
        Intent intent = IntentFactory.create(context, SearchUserByKeyWord.class);
        IntentExtras.put(intent, SearchUserByKeyWord.class, groupNumber, keyword);
        return intent;
    }

    /**
     * Next pages use searchGroupUsers with groupNumber, like the first page.
     */
    @Override
    public void onLoadMoreRequested() {
        showProgress(R.string.please_wait);
        searchApi.searchGroupUsers(groupNumber, keyword, page, getResponseListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        page = 1;
        showProgress(R.string.please_wait);
        if (searchApi == null) {
            initHandler();
            searchApi = new ClockRequestLogic(getAppContext());
        }
        searchApi.searchGroupUsers(groupNumber, keyword, page, getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 362) {
            super.handleResponse(response);
            return;
        }
        hideProgress();
        GroupResp groupResp = (GroupResp) response.getData();
        Integer hasMoreMsg = groupResp.getHasMore();
        List<GroupRelationInfo> temp = groupResp.getRelations();
        // An empty or missing relations list changes nothing, leaving the adapter's load-more
        // state and page as they were.
        if (Utility.isNotEmpty((Collection<?>) temp)) {
            listAdapter.addData(temp);
            // hasMore 0 ends load-more; any other value lets the adapter ask again, which calls
            // onLoadMoreRequested.
            if (NumberUtils.unboxInteger(hasMoreMsg) == 0) {
                listAdapter.loadMoreEnd(true);
            } else {
                listAdapter.loadMoreComplete();
            }
            // Example: a reply with page 2 and hasMore 1 sets page to 2; one with hasMore 0 resets
            // it to 1.
            page = NumberUtils.toInt(groupResp.getPage());
            if (NumberUtils.unboxInteger(groupResp.getHasMore()) == 0) {
                page = 1;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_rv_with_search_title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.string.search, this);
        View searchBar = view.findViewById(R.id.search_bar);
        searchBar.setBackgroundResource(R.color.white);
        keywordInput = (EditText) view.findViewById(com.huawei.hms.R.id.text);
        keywordInput.setText(keyword);
        // Puts the cursor after the prefilled keyword; keyword must not be null here or length()
        // throws.
        keywordInput.setSelection(keyword.length());
        keywordInput.setHint(getFormattedString(R.string.search_message_hint, R.string.crm_dynamic_contact));
        // An empty list is set before the load-more listener is attached, so replies append to a
        // fresh list.
        listAdapter.setNewData(new ArrayList<GroupRelationInfo>());
        listAdapter.setOnLoadMoreListener(this,recyclerView);
    }

    @Override
    protected void onRightButtonClick(View v, int position) {
        super.onRightButtonClick(v, position);
        // keyword is overwritten from the box, so later load-more calls also use the new keyword.
        keyword = keywordInput.getText().toString().trim();
        if (StringUtils.isEmpty(keyword)) {
            showShortToastRes(R.string.content_must_not_null);
            return;
        }
        // A new search always starts from page 1.
        page = 1;
        showProgress(R.string.please_wait);
        if (StringUtils.isNotEmpty(keyword)) {
            // Old rows are dropped so the page 1 reply appends to an empty list.
            listAdapter.getData().clear();
        }
        searchApi.searchGroupUsers(groupNumber, keyword, page, getResponseListener());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Items are taken from the adapter as GroupRelationInfo and open the contact profile by
        // user id, relation type and name.
        GroupRelationInfo relationInfo = (GroupRelationInfo) adapter.getItem(position);
        startActivity(NormalActivity.buildContactProfileIntent(getActivity(), relationInfo.getUserId(), relationInfo.getRelationType()
        , relationInfo.getName(), false));
    }

    @Override
    public void convertItem(BaseRVHolderWrapper helper, GroupRelationInfo item) {
        // The second line shows groupName rather than a mobile number, null values show as empty
        // text, and the checkbox and head-teacher marks are hidden.
        helper.setText(R.id.name, StringUtils.nullToEmpty(item.name));
        helper.setText(R.id.mobile_num, StringUtils.nullToEmpty(item.groupName));
        helper.setGone(R.id.checkbox, false);
        helper.setGone(R.id.head_teacher, false);
        ImageLoader.loadAvatar(getActivity(), item.getAvatar(), (ImageView) helper.getView(com.huawei.hms.R.id.icon));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.group_member_list_item;
    }
}

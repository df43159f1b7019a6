/*
 * Runs a combined keyword search and shows its results as a list whose header is a RecyclerView of
 * contacts, matched apps and section rows, with an optional footer leading to more message
 * results. Edits in the search box drive onSearchTextChanged, which issues searchAll. The reply
 * with request id 1085 rebuilds the header list through showRelations, then addMatchedApps, then
 * appends a message-record section and shows or drops the footer. The loading flag is shared
 * state: onSearchRequested sets it and onSearchTextChanged clears it, and while it is set the
 * header list is left as is. Apps are loaded once in onActivityCreated and filtered locally on
 * each reply.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.architecture.comm.SessionController;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.data.TemplateListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.fragment.BaseSearchFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.ContentRepository;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 全部搜索结果入口
 */
@FragmentName("SearchAllRelationInfoFragment")
public class SearchAllRelationInfoFragment extends BaseSearchFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Apps read once in onActivityCreated; addMatchedApps filters these by the current keyword and
     * sets itemType to 3 on the entries it picks, so the cached objects themselves are changed.
     */
    private List<ChatContentStore.SearchResultItem> items;
    /**
     * Holds GroupRelationInfo and SearchResultItem rows side by side; it is emptied and refilled
     * on each 1085 reply unless loading is set.
     */
    private AppAndContactAdapter appAndContactAdapter;
    private RecyclerView recyclerView;

    /**
     * True from onSearchRequested until the next onSearchTextChanged; while true, showRelations
     * and addMatchedApps return at once and the 1085 branch skips the message section and footer.
     */
    private boolean loading;
    /**
     * Footer under the base list view for more message results; it is null whenever it is not
     * attached, and that null check decides whether to inflate it or remove it.
     */
    private View moreFooterView;


    /**
     * The search arguments travel as JSON under the extra key "options".
     */
    public static Intent createIntent(Context context, SearchArguments searchArguments) {
        Intent intent = IntentFactory.create(context, SearchAllRelationInfoFragment.class);
        intent.putExtra("options", searchArguments.toJson());
        return intent;
    }

    /**
     * Replaces the header list with the contact relations of a reply: the adapter is emptied
     * first, then, when relations exist, a section row is put in front and a type 2 more-contacts
     * row is appended if hasMoreUser is above zero. These inserts change the reply's own relations
     * list in place. With three relations and hasMoreUser 1 the adapter gets five rows: section,
     * the three relations, more entry.
     */
    private void showRelations(TemplateListResp templateListResp) {
        if (loading) {
            return;
        }
        List<GroupRelationInfo> temp = templateListResp.relations;
        // Emptied even when the reply has no relations, so an empty reply leaves no stale contacts
        // behind.
        appAndContactAdapter.getData().clear();
        appAndContactAdapter.notifyDataSetChanged();
        if (Utility.isNotEmpty((Collection<?>) temp)) {
            GroupRelationInfo groupRelationInfo1 = new GroupRelationInfo();
            groupRelationInfo1.itemType =1;
            groupRelationInfo1.groupName = getString(R.string.main_right_menu_act_add_members);
            temp.add(0, groupRelationInfo1);

            if (NumberUtils.unboxInteger(templateListResp.hasMoreUser) > 0) {
                GroupRelationInfo moreInfo = new GroupRelationInfo();
                moreInfo.itemType =2;
                moreInfo.groupName = getString(R.string.more_contact_fmt);
                temp.add(moreInfo);
            }
            appAndContactAdapter.addData(temp);
        }
    }

    /**
     * 将匹配的应用显示出来
     */
    private void addMatchedApps() {
        // Appends to whatever showRelations left in the adapter, so it has to run after
        // showRelations, which would otherwise wipe these rows.
        if (loading) {
            return;
        }
        if (Utility.isNotEmpty((Collection<?>) items)) {
            List<ChatContentStore.SearchResultItem> temp = new ArrayList<>();
            for (ChatContentStore.SearchResultItem item : items) {
                if (StringUtils.isNotEmpty(item.getAppName())) {
                    // Matching is a case-sensitive substring test against currentKeyword, while
                    // the keyword-change check in onSearchTextChanged ignores case.
                    if (item.getAppName().contains(currentKeyword)) {
                        temp.add(item);
                        item.itemType =3;
                        // The size check follows the add, so at most four apps are kept: the
                        // fourth match brings the size to 4 and ends the loop.
                        if (temp.size() > 3) {
                            break;
                        }
                    }
                }
            }
            // A type 1 section row titled with the apps string goes in front only when at least
            // one app matched.
            if (Utility.isNotEmpty((Collection<?>) temp)) {
                ChatContentStore.SearchResultItem searchResultItem = new ChatContentStore.SearchResultItem();
                searchResultItem.itemType =1;
                searchResultItem.setSectionTitle(getString(R.string.apps));
                temp.add(0, searchResultItem);
                appAndContactAdapter.addData(temp);
            }
        }
    }


    /**
     * Sets loading before searching and sends a freshly incremented sequence number, so the
     * resulting 1085 reply goes to the base class without rebuilding the header list.
     */
    @Override
    protected void onSearchRequested() {
        super.onSearchRequested();
        prepareSearch();
        loading=true;
        String keyword = searchInput.getText().toString().trim();
        searchCall = searchLogic.searchAll(keyword, groupNumber, getUserId(), ++requestSeq, getSearchType(), getContentUri(), getResponseListener());
    }

    /**
     * Called after every edit of the search box. An empty keyword clears both adapters, drops the
     * footer and returns false. A keyword that differs from currentKeyword, ignoring case, first
     * bumps requestSeq, cancels the running call and wipes the old rows and the stored results. A
     * search is then issued whether or not the keyword changed, and loading is cleared at the end.
     */
    @Override
    protected boolean onSearchTextChanged() {
        String keyword = searchInput.getText().toString().trim();
        if (keyword.length() < 1) {
            if (this.searchAdapter != null) {
                this.searchAdapter.setData(null);
                this.searchAdapter.notifyDataSetChanged();
                if (moreFooterView != null) {
                    getListView().removeFooterView(moreFooterView);
                    moreFooterView = null;
                }
            }
            if (appAndContactAdapter != null) {
                appAndContactAdapter.setNewData(null);
                appAndContactAdapter.notifyDataSetChanged();
            }
            showShortToastRes(R.string.input_key_word);
            return false;
        }
        if (!keyword.equalsIgnoreCase(currentKeyword)) {
            requestSeq++;
            if (searchCall != null) {
                searchCall.cancel();
            }
            if (searchAdapter != null) {
                searchAdapter.setData(null);
                searchAdapter.notifyDataSetChanged();
            }
            resetList();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // 清空数据
            getActivity().getContentResolver().delete(getContentUri(), null, null);
        }
        currentKeyword = keyword;
        // When the keyword is unchanged requestSeq is not incremented, so this call carries the
        // same sequence number as the previous one.
        searchCall = searchLogic.searchAll(currentKeyword, groupNumber, getUserId(), requestSeq, getSearchType(), getContentUri(), getResponseListener());
        startLoading();
        loading=false;
        return true;
    }

    /**
     * Dispatches replies by request id; ids other than 309, 10506 and 1085 go straight to the base
     * class.
     */
    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Records whether the reply lists any app; if the store update throws
            // AndroidRuntimeException it is printed and the reply is otherwise finished.
            case 309:
                hideProgress();
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp == null || groupResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                List<AppInfo> appInfoList = groupResp.getApps();
                boolean hasApp = appInfoList != null && !appInfoList.isEmpty();
                try {
                    ContentRepository.getInstance(getAppContext()).updateHasApps(groupType, groupId, groupNumber, groupName, hasApp);
                } catch (AndroidRuntimeException e) {
                    e.printStackTrace();
                }
                break;

            case 10506:
                hideProgress();
                SubscriberResp subscriberResp = (SubscriberResp) response.getData();
                if (subscriberResp == null || subscriberResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                List<GroupRelationInfo> relationInfoList = subscriberResp.getUsers();
                if (relationInfoList == null || relationInfoList.isEmpty()) {
                    return;
                }
                // Only the first user of the reply is used: it opens a message list of type 2 with
                // source "history" and message type "1005", carrying that user's id and name.
                GroupRelationInfo relationInfo = relationInfoList.get(0);
                if (relationInfo == null) {
                    return;
                }
                SearchArguments arguments = new SearchArguments(groupId, groupNumber, groupType, groupName);
                arguments.setType(2);
                arguments.setSource("history");
                arguments.setMessageType("1005");
                arguments.setUserId(relationInfo.getUserId());
                arguments.setUserName(relationInfo.getName());
                startActivity(NormalActivity.createMessageListIntent(getActivity(),arguments));
                break;

            case 1085: {
                TemplateListResp templateListResp = (TemplateListResp) response.getData();
                if (templateListResp != null && (templateListResp.getCode() == 1)) {
                    showRelations(templateListResp);
                    addMatchedApps();
                    // When loading is set, showRelations and addMatchedApps did nothing, so the
                    // reply goes to the base class with load-more turned off and neither the
                    // section row nor the footer is touched.
                    if (loading){
                        super.handleResponse(response);
                        refreshListView.setLoadMoreVisible(false);
                        refreshListView.setCanLoadMore(false);
                        return;
                    }
                    // The message-record section title goes straight into the backing list after
                    // the contact and app rows added just before it.
                    GroupRelationInfo relationInfoToSection = new GroupRelationInfo();
                    relationInfoToSection.itemType =1;
                    relationInfoToSection.groupName = getString(R.string.msg_record_fmt);
                    appAndContactAdapter.getData().add(relationInfoToSection);
                    if (NumberUtils.unboxInteger(templateListResp.hasMoreMsg) > 0) {
                        // The footer is inflated once and kept; its id custom_id routes its clicks
                        // to the SearchMessage branch of onClick.
                        if (ViewUtil.isNull(moreFooterView)) {
                            moreFooterView = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.pref_item_add_with_img, getListView(), false);
                            moreFooterView.setId(R.id.custom_id);
                            UIAction.setKeyTextRes(moreFooterView, R.string.more_msg_recored_fmt);
                            ImageView imageView = (ImageView) moreFooterView.findViewById(R.id.add);
                            imageView.setImageResource(R.drawable.ico_search_normal);
                            moreFooterView.setOnClickListener(this);
                            getListView().addFooterView(moreFooterView);
                        }
                    } else {
                        // No more messages: an attached footer is removed and the field reset, so
                        // a later reply can inflate a new one.
                        if (ViewUtil.isNotNull(moreFooterView)) {
                            getListView().removeFooterView(moreFooterView);
                            moreFooterView = null;
                        }
                    }
                }
                // Runs for every 1085 reply, including one with a failing code, and paging on the
                // base list is turned off afterwards.
                super.handleResponse(response);
                refreshListView.setLoadMoreVisible(false);
                refreshListView.setCanLoadMore(false);
                break;
            }
            default:
                super.handleResponse(response);
        }
    }

    /**
     * Builds the combined layout: a vertical LinearLayout wrapping a WRAP_CONTENT RecyclerView is
     * added as a header of the base list view, so the mixed rows sit above the base list's own
     * rows and footer.
     */
    @Override
    protected void initListView() {
        LinearLayout headerView = new LinearLayout(getActivity());
        headerView.setOrientation(LinearLayout.VERTICAL);
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        appAndContactAdapter = new AppAndContactAdapter(new ArrayList<MultiItemEntity>());
        appAndContactAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(appAndContactAdapter);
        headerView.addView(recyclerView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        getListView().addHeaderView(headerView);
    }

    @Override
    protected void onRefreshData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepareSearch();
        initContent();
        // Apps are read once here with the current searchOptions; later keyword changes filter
        // this same list instead of reloading it.
        items = ContentRepository.getInstance(getAppContext()).loadApps(getActivity(), groupNumber, getUserId(), groupName, searchOptions);
    }

    /**
     * Clicks on the more-messages footer open SearchMessage with type 0 and the current keyword;
     * every other view goes to the base handler.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.custom_id) {
            super.onClick(v);
        } else {
            SearchArguments searchArguments = new SearchArguments(groupId, groupNumber, groupType, groupName);
            searchArguments.setType(0);
            searchArguments.setKeyword(currentKeyword);
            Intent intent = SearchMessage.createIntentWithOptions(getActivity(), searchArguments);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SessionController is turned off for as long as this fragment exists and turned back on
        // in onDestroy, so the two calls must stay paired.
        SessionController.getInstance().setEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SessionController.getInstance().setEnabled(true);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Types: 3 app, 2 "more contacts", 1 section header, 0 contact. Headers fall to default
        // and are ignored because only type 0 GroupRelationInfo items open a contact profile.
        int itemViewType= adapter.getItemViewType(position);
        Object obj=adapter.getItem(position);
        switch (itemViewType){
            case 3:
                // App rows hold SearchResultItem objects and are opened through ContentRepository,
                // with this fragment passed as the last argument.
                ChatContentStore.SearchResultItem searchResultItem=(ChatContentStore.SearchResultItem)obj;
                ContentRepository.getInstance(getAppContext())
                        .openApp(getActivity(), searchResultItem, groupNumber, groupType, groupId, groupName
                                ,getUserId(), false, null, null, this);
                break;
            case 2:
                // Opens the paged member search with the group number and the current keyword.
                startActivity(SearchUserByKeyWord.createIntent(getActivity(), groupNumber, currentKeyword));
                break;
            default:
                if(itemViewType == 0 && obj instanceof GroupRelationInfo){
                    GroupRelationInfo relationInfo=(GroupRelationInfo)obj;
                    startActivity(
                            NormalActivity.buildContactProfileIntent(getActivity(), relationInfo.getUserId(),
                                    relationInfo.getRelationType()
                                    , relationInfo.getName(), false));
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When searchLayoutHidden is set no watcher is added, so typing does not trigger searches.
        // Otherwise each edit ends in afterTextChanged, which searches even when the trimmed
        // keyword did not change.
        if (searchLayoutHidden) {
            return;
        }
        View search_layout = view.findViewById(R.id.search_layout);
        search_layout.setVisibility(View.VISIBLE);
        searchInput.setHint(R.string.publish_model_essay_key_word_hint);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onSearchTextChanged();
            }
        });

        // Refresh and load-more on the base list start off; the 1085 branch keeps load-more off
        // after each reply.
        refreshListView.setCanLoadMore(false);
        refreshListView.setCanRefresh(false);
    }

    /**
     * Maps each itemType to a layout: 1 section, 0 member row, 3 app row, 2 icon-and-key row. Type
     * 1 rows can be either data class, so convert checks the class before reading the title.
     */
    public class AppAndContactAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity,BaseViewHolder>{

        public AppAndContactAdapter(List<MultiItemEntity> data) {
            super(data);
            addItemType(1, R.layout.list_section_item);
            addItemType(0, R.layout.group_member_list_item);
            addItemType(3, R.layout.pref_item_group_chat);
            addItemType(2, R.layout.pref_item_img_key_a);
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            switch (helper.getItemViewType()){
                case 1:
                    if(item instanceof GroupRelationInfo){
                        GroupRelationInfo info=(GroupRelationInfo)item;
                        helper.setText(R.id.section_title, info.groupName);
                    }else {
                        ChatContentStore.SearchResultItem searchResultItem=(ChatContentStore.SearchResultItem)item;
                        helper.setText(R.id.section_title, searchResultItem.getSectionTitle());
                    }
                    break;
                case 3:
                    ChatContentStore.SearchResultItem searchResultItem=(ChatContentStore.SearchResultItem)item;
                    helper.setText(R.id.key, searchResultItem.getAppName());
                    String iconUrl = searchResultItem.getIconUrl();
                    // The app icon is loaded from the URL carried by the search item.
                    ImageLoader.loadAppIcon(getActivity(), iconUrl, (ImageView) helper.getView(com.huawei.hms.R.id.icon));
                    break;
                case 2:
                    // The more-contacts row shows the label stored in groupName next to a fixed
                    // search icon.
                    GroupRelationInfo info=(GroupRelationInfo) item;
                    helper.setText(R.id.key, info.groupName);
                    helper.setImageResource(com.huawei.hms.R.id.icon, R.drawable.ico_search_normal);
                    break;
                default:
                    // Contact rows show name and mobile with the selection checkbox hidden.
                    GroupRelationInfo groupRelationInfo=(GroupRelationInfo) item;
                    helper.setText(R.id.name, groupRelationInfo.name);
                    helper.setText(R.id.mobile_num, groupRelationInfo.mobile);
                    helper.setGone(R.id.checkbox, false);
                    ImageLoader.loadAvatar(getActivity(), groupRelationInfo.getAvatar()
                            , (ImageView) helper.getView(com.huawei.hms.R.id.icon));
                    break;
            }
        }
    }

}

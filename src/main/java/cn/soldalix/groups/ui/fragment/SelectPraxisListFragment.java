/*
 * Shows one chapter's questions as a paged list and lets the user toggle which questions are
 * selected, then returns the chosen ids to the caller. onCreate reads the chapter, group, origin
 * flags and any preselected ids from the arguments. onActivityCreated restores the cached type and
 * difficulty filter and the resource type, applies them (which requests the first page) and asks
 * for the filter categories. Replies come back through handleResponse. Category replies fill the
 * two option lists used by the filter popup, and question-page replies either replace or extend
 * praxisItems depending on needReload. selectedIds is shared by list clicks, the detail screen's
 * result, the adapter and the select-count button, while filter and resource choices are written
 * back to UserSettings so a later visit starts with them.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries.GroupMember;
import cn.soldalix.groups.logic.loader.QuestionLoader;
import cn.soldalix.groups.logic.transport.data.CategoryGroupResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.PraxisAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.ui.view.ScrollDirectionListener;
import cn.soldalix.groups.utils.AnimationEndAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is handed to views, dialogs, the adapter and the request listeners, so each
 * callback below dispatches on a view id, on which dialog fired, or on the request id of a
 * response.
 */
@FragmentName("SelectPraxisListFragment")
/** 题目列表
 */
public class SelectPraxisListFragment extends BaseResponseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener,
        AdapterView.OnItemClickListener, MGSwipeRefreshListView.OnRefreshListener, PraxisView.ItemActionListener,
        ScrollDirectionListener.DirectionChangeListener, OptionsDialog.OnItemSelectListener, View.OnTouchListener,
        PraxisView.SelectionListener{
    /**
     * True when the next successful question-page reply must replace the list instead of appending
     * to it. Reload paths set it, handleResponse clears it after clearing praxisItems, and it is
     * also passed to getPraxisList.
     */
    private boolean needReload = true;

    /** 章节Id */
    private String chapterId;

    /** 章节名称 */
    private String chapterName;
    /**
     * Read from the "IS_MY_SELF" argument. When true, the cached filter is read and written under
     * the current user id; otherwise it uses an empty id.
     */
    private boolean isMySelf = false;

    /** 列表 */
    private MGSwipeRefreshListView pullListView;

    /** 选择数目 */
    private Button selectCountButton;

    /** 习题列表加载器 */
    private QuestionLoader praxisLoader;
    private PraxisManager praxisRequest;
    private PraxisAdapter praxisAdapter;
    /**
     * Holds question ids in their String.valueOf form, so they match what the click handlers
     * compare. It is never null after onCreate, and it is returned under "selected_ids_out".
     */
    private ArrayList<String> selectedIds;
    /**
     * When set, "1073" is appended to the group number in the filter cache key and "_1073" to the
     * category type string.
     */
    private boolean fromVc;
    private boolean praxisFold;

    /**
     * Accumulated rows given to the adapter. A reload reply clears the list, each later page adds
     * to it, and a loader result replaces it outright.
     */
    private ArrayList<Question> praxisItems;

    /**
     * Sent with each next-page request. It is filled from the reply's current page, or 0 when that
     * is absent, while a reload sends null.
     */
    private Integer totalCount;
    /**
     * The reply's next-page flag. Null or Constants.EnableFlag.DISABLED turns load-more off.
     */
    private Integer moreFlag;

    private OptionsDialog categoryPopup;

    /** 搜索栏 */
    private View searchView;
    private TextView searchTypeLabel;
    private TextView searchEasyLabel;

    private com.nineoldandroids.animation.ObjectAnimator fadeInAnimator;
    private com.nineoldandroids.animation.ObjectAnimator fadeOutAnimator;

    /**
     * Comma-joined category values sent as the type filter. Null means applyFilterData found no
     * filter groups.
     */
    private String praxisTypeCode;
    private String praxisEasyCode;

    /**
     * After a resource popup choice it is one of "8", "1", "2" or "3". A value of "3" adds the
     * user id to requests and shows the add button when nothing is selected. The "type" argument
     * is overwritten from UserSettings in onViewCreated and onActivityCreated.
     */
    private String resourceType;
    private OptionsDialog resourcePopup;
    private TextView resourceLibValueText;
    private String groupNumber;
    /**
     * Current filter groups. applyCategory edits this object and persists it, and applyFilterData
     * replaces it.
     */
    private CategoryGroupResp filterData;

    private ImageButton addButton;

    /**
     * Categories of type "42", listed by the "41" popup. easyCategories holds type "44" for the
     * "43" popup. Both stay null until a non-empty category list has been split.
     */
    private ArrayList<CategoryResp.Category> typeCategories;
    private ArrayList<CategoryResp.Category> easyCategories;

    private TextView praxisTypeValueText;
    private TextView praxisEasyValueText;
    /**
     * Several ids can map to one action so that a row, its value text and its arrow all open the
     * same popup.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.select_praxis || id == R.id.title_right_btn) {
            // With nothing selected, the tap does nothing, so the caller never gets an empty
            // selection from here.
            if (selectedIds != null && !selectedIds.isEmpty()) {
                Intent i = new Intent();
                i.putExtra("selected_ids_out", selectedIds);
                setResultAndFinish(i);
            }
        } else if (id == R.id.search_item) {
            // The filter screen answers under 40963 with filter JSON in the "text" extra, which
            // onActivityResult parses and applies.
            Intent i = NormalActivity.buildSelfIntent(getActivity(), groupNumber, isMySelf);
            startActivityForResult(i, 40963);
        } else if (id == R.id.title_right_img_btn) {
            startActivity(NormalActivity.createSelectIntent(getActivity(), chapterId, chapterName));
        } else if (id == R.id.praxis_type_view || id == R.id.praxis_type_value || id == R.id.praxis_type_arrow) {
            showCategoryPopup("41");
        } else if (id == R.id.praxis_easy_view || id == R.id.praxis_easy_value || id == R.id.praxis_easy_arrow) {
            showCategoryPopup("43");
        } else if (id == R.id.resource_lib_view || id == R.id.resource_lib_value || id == R.id.resource_lib_arrow) {
            showResourcePopup();
        }

    }

    /**
     * Builds the title bar, search bar and list. selectCountButton and addButton must exist before
     * updateSelectCount runs. The resource-library views found here are used by
     * updateResourceType, which onActivityCreated calls after this method.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        // Read before updateSelectCount because that method picks between the add button and the
        // count button by resourceType.
        resourceType = UserSettings.getResourceLibValue(getActivity(), getUserId2(), groupNumber, "1047");
        UIAction.setFragmentTitleRes(this, R.string.praxis_tab_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(chapterName));

        selectCountButton = UIAction.setRightButton(view, R.string.select_count_title, this);

        addButton = UIAction.setRightImageButton(view, R.drawable.ic_add, this);
        addButton.setVisibility(View.GONE);

        searchView = view.findViewById(R.id.search_view);
        searchTypeLabel = (TextView) searchView.findViewById(R.id.praxis_type);
        searchEasyLabel = (TextView) searchView.findViewById(R.id.praxis_easy);
        searchTypeLabel.setText(getString(R.string.praxis_un_limit));
        searchView.findViewById(R.id.search_item).setOnClickListener(this);

        pullListView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        // 没有下拉。不能自动触发刷新页
        pullListView.setCanRefresh(false);
        // Load-more stays off until a page reply reports a next page.
        pullListView.setCanLoadMore(false);

        pullListView.setOnRefreshListener(this);
        pullListView.setCallPullUpWhileScrollTo(10);
        pullListView.setEmptyHeaderLayout(true);
        UIAction.setEmptyListViewDefault(pullListView.getRefreshableView(), getActivity(), null);
        // Creating the adapter here seeds it with the selectedIds read in onCreate.
        pullListView.setAdapter(getPraxisAdapter());


        view.findViewById(R.id.praxis_type_view).setOnClickListener(this);
        view.findViewById(R.id.praxis_easy_view).setOnClickListener(this);
        view.findViewById(R.id.praxis_type_arrow).setOnClickListener(this);
        praxisTypeValueText = (TextView) view.findViewById(R.id.praxis_type_value);
        praxisTypeValueText.setOnClickListener(this);
        praxisEasyValueText = (TextView) view.findViewById(R.id.praxis_easy_value);
        praxisEasyValueText.setOnClickListener(this);
        view.findViewById(R.id.praxis_easy_arrow).setOnClickListener(this);
        updateSelectCount();

        resourceLibView = view.findViewById(R.id.resource_lib_view);
        resourceLibView.setOnClickListener(this);
        resourceLibValueText = (TextView) view.findViewById(R.id.resource_lib_value);
        resourceLibValueText.setOnClickListener(this);
        resourceLibArrow = view.findViewById(R.id.resource_lib_arrow);
        resourceLibArrow.setOnClickListener(this);
        // The row is hidden, but updateResourceType still keeps its label current.
        resourceLibView.setVisibility(View.GONE);

    }

    private View resourceLibView;
    private View resourceLibArrow;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_praxis_list, container, false);
    }

    /**
     * Scrolling down fades the search bar out and scrolling up brings it back.
     */
    @Override
    public void onDirectionChanged(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, boolean scrollDown) {
        animateSearchBar(!scrollDown);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Opens the detail screen for one question, passing whether it is currently selected, its
     * position and its JSON form under "text". The screen answers under 40962 with a
     * "question_id", which is toggled in onActivityResult.
     */
    @Override
    public void onItemClick8(Question item, int position) {
        if (item == null || item.getId() == null) {
            return;
        }
        // Converted to a string so it matches the form stored in selectedIds.
        String questionId = String.valueOf(item.getId());
        if (!StringUtils.isEmpty(questionId)) {
            boolean hasLiked = selectedIds != null && selectedIds.contains(questionId);
            Intent i = NormalActivity.buildQuestionIntent(getActivity(), questionId, hasLiked, position);
            i.putExtra("text", item.toJson41());
            startActivityForResult(i, 40962);
        }
    }

    /**
     * Turns filter groups into request codes and label texts, then reloads the list in every case.
     * For example, a group of type "41" holding (value "a", name "A") and (empty value, name "B")
     * builds "a," then "a", and "A、B、" then "A、B", so praxisTypeCode becomes "a" and the label
     * shows "A、B". A null object or empty groups clear both codes but leave the labels untouched.
     * A group type that is absent from a non-empty list keeps its previous code.
     */
    protected void applyFilterData(CategoryGroupResp filterData) {
        this.filterData = filterData;
        if (filterData == null) {
            praxisTypeCode = null;
            praxisEasyCode = null;
        } else {
            List<CategoryGroupResp.CategoryGroup> filterInfos = filterData.getInfos();
            if (filterInfos == null || filterInfos.isEmpty()) {
                praxisTypeCode = null;
                praxisEasyCode = null;
            } else {
                StringBuilder sb;
                StringBuilder nameSb;
                for (CategoryGroupResp.CategoryGroup g : filterInfos) {
                    String type = g.getType();
                    List<CategoryResp.Category> c = g.getCategories();
                    // Groups without categories are skipped, so they neither clear nor change the
                    // code for their type.
                    if (c == null || c.isEmpty()) {
                        continue;
                    }
                    sb = new StringBuilder();
                    nameSb = new StringBuilder();
                    for (CategoryResp.Category ci : c) {
                        if (!StringUtils.isEmpty(ci.getValue())) {
                            sb.append(ci.getValue()).append(",");
                            nameSb.append(ci.getName());
                        }else{
                            nameSb.append(ci.getName());
                        }
                        nameSb.append("、");
                    }
                    // Removes the trailing separator. If every category lacks a value, the code
                    // becomes an empty string rather than null.
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }if (nameSb.length() > 0) {
                        nameSb.deleteCharAt(nameSb.length() - 1);
                    }
                    if ("41".equals(type)) {
                        praxisTypeCode = sb.toString();
                        praxisTypeValueText.setText(nameSb.toString());
                    } else if ("43".equals(type)) {
                        praxisEasyCode = sb.toString();
                        praxisEasyValueText.setText(nameSb.toString());
                    }
                }
            }
        }

        // Forces the reply to replace the current rows instead of appending to them.
        needReload = true;
        reloadPraxisList();
    }

    /**
     * Dispatches on the request id. Replies arriving after the fragment is detached are dropped
     * before touching any view.
     */
    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        if (!isAdded()) {
            return;
        }
        Object o = response.getData();
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // A category reply counts as valid only with code 1; its categories are then split
            // into the two filter lists.
            case 1280:

                CategoryResp categoryResp = (CategoryResp) o;
                if (categoryResp == null || categoryResp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    List<CategoryResp.Category> category = categoryResp.getCategorys();
                    splitCategories(category);
                }
                break;
            // onRefreshComplete runs before the success check so the list's loading state ends on
            // failure too.
            case 4352:
                QuestionPage resp = (QuestionPage) o;
                pullListView.onRefreshComplete();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    pullListView.setCanLoadMore(false);
                } else {
                    List<Question> temList = resp.getQuestions();

                    if (praxisItems == null) {
                        praxisItems = new ArrayList<>();
                    }
                    // Only the first reply after a reload clears the rows; needReload is then
                    // false, so later pages append.
                    if (needReload) {
                        praxisItems.clear();
                        needReload = false;
                    }

                    // A page shorter than 20 items ends load-more; for example, 12 items turns it
                    // off here. The next-page flag check below runs afterwards, so its
                    // setCanLoadMore call is the one that stands.
                    if (temList == null || temList.isEmpty() || temList.size() < 20) {
                        pullListView.setCanLoadMore(false);
                        pullListView.setNoMore(null);
                    } else {
                        pullListView.setCanLoadMore(true);
                    }

                    if (temList != null && !temList.isEmpty()) {
                        praxisItems.addAll(temList);
                    }
                    // Stored so the next loadPraxisPage can send it back.
                    Integer currentPage = resp.getCurrentPage();
                    if (currentPage == null) {
                        totalCount = 0;
                    } else {
                        totalCount = currentPage.intValue();
                    }
                    moreFlag = resp.getHasNextPage();
                    if (moreFlag == null || moreFlag.equals(Constants.EnableFlag.DISABLED)) {
                        pullListView.setCanLoadMore(false);
                        pullListView.setNoMore(null);
                    } else {
                        pullListView.setCanLoadMore(true);
                    }

                    // The adapter gets the whole list and the current selection, and the button
                    // text is refreshed in case the selection changed.
                    PraxisAdapter parxisAdapter = getPraxisAdapter();
                    parxisAdapter.setItems(praxisItems);
                    parxisAdapter.setSelectedIds(selectedIds);
                    parxisAdapter.notifyDataSetChanged();
                    updateSelectCount();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces both lists only for a non-empty input; null or empty input keeps whatever was split
     * before. Types other than "42" and "44" are dropped.
     */
    private void splitCategories(List<CategoryResp.Category> category) {
        if (category!=null && !category.isEmpty()) {
            typeCategories = new ArrayList<>();
            easyCategories = new ArrayList<>();

            String type;
            for (CategoryResp.Category c : category) {
                type = c.getType();
                if ("42".equals(type)) {
                    typeCategories.add(c);
                } else if ("44".equals(type)) {
                    easyCategories.add(c);
                }
            }
        }
    }

    /**
     * Both animators are built once and reused. The fade-in starts from alpha 0 after
     * showSearchBar has made the view visible.
     */
    private void animateSearchBar(final boolean show) {

        if (show) {
            // Stopping a running fade-out first keeps it from hiding the bar after it has been
            // shown again.
            if (fadeOutAnimator != null) {
                fadeOutAnimator.cancel();
            }
            if (searchView.getVisibility() != View.VISIBLE) {
                showSearchBar();
                if (fadeInAnimator == null) {
                    fadeInAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(searchView, "alpha", 0f, 1f).setDuration(300);
                }
                fadeInAnimator.start();
            }
        } else {
            // Hides only a bar that is still showing and has no fade-out in progress, so repeated
            // scroll-down events do not restart the fade.
            if (searchView.getVisibility() != View.GONE && (fadeOutAnimator == null || !fadeOutAnimator.isRunning())) {
                if (fadeOutAnimator == null) {
                    fadeOutAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(searchView, "alpha", 1f, 0f).setDuration(300);
                    fadeOutAnimator.addListener(new AnimationEndAdapter() {
                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            hideSearchBar();
                        }
                    });
                }
                fadeOutAnimator.start();
            }
        }
    }

    /**
     * Reloads from the first page. Pull-to-refresh is disabled in onViewCreated, but the listener
     * stays wired.
     */
    @Override
    public void onRefresh(MGSwipeRefreshListView refreshView) {
        reloadPraxisList();
    }

    /**
     * Dialogs are told apart by reference. In the category popup, id 100 is the cancel item added
     * by showCategoryPopup. In the resource popup, ids 0 to 3 map to "8", "1", "2" and "3",
     * matching the data given in showResourcePopup. Cancel id 5 has no case and does nothing.
     */
    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem optionItem) {
        if (dialog == categoryPopup) {
            switch (optionItem.getId()) {
                case 100:
                    break;
                default:
                    Object data = optionItem.getData();
                    if (data instanceof CategoryResp.Category) {
                        CategoryResp.Category category = (CategoryResp.Category) data;
                        if (category == null) {
                            return;
                        }
                        applyCategory(category);
                    }
                    break;
            }
        } else if (resourcePopup == dialog) {
            switch (optionItem.getId()) {
                case 0:
                    //全部
                    resourceType = "8";
                    // Updates the label and persists the choice before reloading, so the request
                    // and the stored value agree. The add button updates when the reply reaches
                    // updateSelectCount.
                    updateResourceType();
                    reloadPraxisList();
                    break;
                case 1:
                    //公共资源库
                    resourceType = "1";
                    updateResourceType();
                    reloadPraxisList();
                    break;
                case 2:
                    //学校资源库
                    resourceType = "2";
                    updateResourceType();
                    reloadPraxisList();
                    break;
                case 3:
                    //我的资源库
                    resourceType = "3";
                    updateResourceType();
                    reloadPraxisList();
                    break;
            }
        }
    }

    @Override
    public void onItemDelete(Question item) {
    }

    /**
     * Takes the selection list reported by a row view and pushes it back to the adapter so every
     * row agrees.
     */
    @Override
    public void onSelectionChanged(ArrayList<String> ids) {
        selectedIds = ids;
        getPraxisAdapter().setSelectedIds(selectedIds);
        updateSelectCount();
    }

    /**
     * Uses the last loaded question's id as the paging cursor. For example, with the last id 57 it
     * calls loadPraxisPage("57"). An empty list requests nothing.
     */
    @Override
    public void onLoadMore(MGSwipeRefreshListView refreshView) {
        if (praxisItems != null && !praxisItems.isEmpty()) {
            Question item = praxisItems.get(praxisItems.size() - 1);
            if (item != null) {
                loadPraxisPage(String.valueOf(item.getId()));
            }
        }
    }

    /**
     * Next-page request in the "up" direction. Besides the cursor it carries totalCount and
     * needReload, which is normally false by now. The current user id is sent only when
     * resourceType is "3".
     */
    protected void loadPraxisPage(String id) {
        initHandler();
        PraxisManager request = getPraxisRequest();
        String currentUserId = "3".equals(resourceType) ? getUserId2() : "";
        request.getPraxisList(fromVc, praxisFold, totalCount, getUserId2()
                , chapterId, chapterName, id, "up", currentUserId, praxisTypeCode, praxisEasyCode, resourceType, needReload
                , new WeakRefResponseListener(this));
    }

    /**
     * 重新加载第一页
     */
    protected void reloadPraxisList() {
        needReload = true;
        initHandler();
        PraxisManager request = getPraxisRequest();
        String currentUserId = "3".equals(resourceType) ? getUserId2() : "";
        request.getPraxisList(fromVc, praxisFold, null, getUserId2()
                , chapterId, chapterName, null, "down", currentUserId, praxisTypeCode, praxisEasyCode, resourceType, needReload
                , new WeakRefResponseListener(this));
    }

    /**
     * Only loader id 1 is supported. An existing loader is reused and told its content changed;
     * any other id gets null.
     */
    @Override
    public Loader<ArrayList<Question>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1: {
                if (praxisLoader == null) {
                    praxisLoader = new QuestionLoader(getActivity(), getUserId2(), chapterId);
                } else {
                    praxisLoader.onContentChanged();
                }
                return praxisLoader;
            }
        }
        return null;
    }

    /**
     * Replaces the rows and praxisItems with the loader's list for id 1 and ignores other ids.
     */
    public void deliverLoadResult(Loader<ArrayList<Question>> loader, ArrayList<Question> result) {
        switch (loader.getId()) {
            case 1: {
                PraxisAdapter adapter = getPraxisAdapter();
                adapter.setItems(result);
                adapter.notifyDataSetChanged();
                praxisItems = result;
                break;
            }
        }
    }

    /**
     * Re-reads the resource type and writes it back through updateResourceType, then restores the
     * filter. applyFilterData sends the first page request. Finally it asks for categories, using
     * the cached timestamp when one applies.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resourceType = UserSettings.getResourceLibValue(getActivity(), getUserId2(), groupNumber, "1047");
        updateResourceType();

        String userId = getUserId2();

        // This key and the user-id rule below must match the ones applyCategory uses to save, or
        // the saved filter is not found.
        String earlyFilterKey = fromVc ? groupNumber + "1073" : groupNumber;

        CategoryGroupResp obj;
        if (this.isMySelf) {
            obj = UserSettings.getCachedPraxisCategory(getActivity(), userId, earlyFilterKey, getUserId2());
        } else {
            obj = UserSettings.getCachedPraxisCategory(getActivity(), userId, earlyFilterKey, "");
        }

        applyFilterData(obj);

        long ts = 0;
        StringBuilder typeSb = new StringBuilder();
        typeSb.append("42_44");

        if (fromVc) {
            typeSb.append("_").append("1073");
        }

        // The cache file name depends on the type string, so "42_44" and "42_44_1073" are cached
        // separately.
        String fileName = CategoryLogic.buildCategoryFileName(getUserId2(), null, null
                , typeSb.toString(), null, null, null, null);
        CategoryResp categoryResp = Utility.loadCacheJson(getActivity(), getUserId2(), fileName, CategoryResp.class);
        if (categoryResp != null && categoryResp.getCode() == 1) {
            if (categoryResp.getTs() != null) {
                ts = categoryResp.getTs().longValue();
            }
            List<CategoryResp.Category> category = categoryResp.getCategorys();
            splitCategories(category);
        }
        // A cached timestamp is reused only when both lists are filled. For example, a cache
        // holding only "42" categories leaves easyCategories empty, so 0 is sent.
        if (typeCategories == null || typeCategories.isEmpty() || easyCategories == null || easyCategories.isEmpty()) {
            ts = 0;
        }

        initHandler();

        CategoryLogic request = new CategoryLogic(getActivity().getApplicationContext());
        request.requestPraxisCategoryDefault(fromVc, getUserId2(), ts, typeSb.toString(), new WeakRefResponseListener(this));
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * The result is cast unchecked; loader id 1 produces an ArrayList of questions.
     */
    @Override
    public void onLoadFinished(Loader loader, Object result) {
        deliverLoadResult(loader, (ArrayList<Question>) result);
    }

    /**
     * Expects arguments to be set; without them getArguments returns null and the first getString
     * call throws.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        chapterId = bundle.getString("chapter_id");
        chapterName = bundle.getString("chapter_name");
        if (bundle.containsKey("selected_ids_in")) {
            selectedIds = bundle.getStringArrayList("selected_ids_in");
        }

        if (bundle.containsKey("from_vc")) {
            fromVc = bundle.getBoolean("from_vc",false);
        }
        isMySelf = bundle.getBoolean("IS_MY_SELF");
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }

        // Provisional; onViewCreated replaces it with the stored value.
        resourceType = bundle.getString("type");

        groupNumber = bundle.getString("group_number");

        if (bundle.containsKey("praxis_fold")) {
            praxisFold = bundle.getBoolean("praxis_fold", false);
        }

    }


    /**
     * Toggles the tapped question in selectedIds. Header rows are skipped: with one header,
     * position 0 is ignored and position 1 is the first question.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int headerCount = listView.getHeaderViewsCount();
            if (position - headerCount < 0) {
                return;
            }
        }
        Question item = (Question) parent.getItemAtPosition(position);
        if (item != null) {
            if (selectedIds == null) {
                selectedIds = new ArrayList<String>();
            }
            String questionId = String.valueOf(item.getId());
            if (selectedIds.contains(questionId)) {
                selectedIds.remove(questionId);
            } else {
                selectedIds.add(questionId);
            }
            getPraxisAdapter().setSelectedIds(selectedIds);
            updateSelectCount();
        }
    }

    /**
     * Destroys loader 1 and closes both dialogs. Clearing the fields makes the next view build
     * fresh dialogs with the current activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoaderManager lm = getLoaderManager();
        lm.destroyLoader(1);

        if (resourcePopup != null) {
            if (resourcePopup.isShowing()) {
                resourcePopup.hide();
            }
            resourcePopup = null;
        }

        if (categoryPopup != null) {
            if (categoryPopup.isShowing()) {
                categoryPopup.hide();
            }
            categoryPopup = null;
        }
    }

    /**
     * Results other than RESULT_OK go to the superclass. Results from the detail screen (40962)
     * toggle the returned id and redraw the list. Results from the filter screen (40963) parse the
     * JSON and apply it, which reloads; an empty string is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            if (Activity.RESULT_OK != resultCode) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                switch (requestCode) {
                    case 40962: {
                        if (data != null) {
                            String qId = data.getStringExtra("question_id");
                            if (selectedIds == null) {
                                selectedIds = new ArrayList<String>();
                            }
                            if (selectedIds.contains(qId)) {
                                selectedIds.remove(qId);
                            } else {
                                selectedIds.add(qId);
                            }
                            PraxisAdapter adapter = getPraxisAdapter();
                            adapter.setSelectedIds(selectedIds);
                            adapter.notifyDataSetChanged();
                            updateSelectCount();
                        }
                        break;
                    }
                    case 40963: {
                        if (data != null) {
                            String filterJson = data.getStringExtra("text");
                            if (!StringUtils.isEmpty(filterJson)) {
                                applyFilterData(CategoryGroupResp.parse(filterJson));
                            }
                        }
                        break;
                    }
                }
            }
        }
    }


    /**
     * Alpha is reset to 1 because a finished fade-out leaves the view fully transparent.
     */
    protected void showSearchBar() {
        if (searchView != null) {
            com.nineoldandroids.view.ViewHelper.setAlpha(searchView, 1f);
            searchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs at the end of the fade-out and clears any view animation before hiding.
     */
    protected void hideSearchBar() {
        if (searchView != null) {
            searchView.clearAnimation();
            searchView.setVisibility(View.GONE);
        }
    }

    /**
     * Created lazily with the application context and reused for every page request.
     */
    private PraxisManager getPraxisRequest() {
        if (praxisRequest == null) {
            praxisRequest = new PraxisManager(getActivity().getApplicationContext());
        }
        return praxisRequest;
    }

    /**
     * Created once with this fragment as its item-action and selection listener. The teacher flag
     * is set only when a group number exists and the member query returns "2".
     */
    private PraxisAdapter getPraxisAdapter() {
        if (praxisAdapter == null) {

            praxisAdapter = new PraxisAdapter(getActivity(), true, true,false, this,this);
            praxisAdapter.setSelectedIds(selectedIds);

            if (!StringUtils.isEmpty(groupNumber)) {
                String userType = GroupMember.queryUserType(getActivity(), groupNumber, getUserId2(), getUserId2());
                praxisAdapter.setTeacher("2".equals(userType));

            }
        }
        return praxisAdapter;
    }

    /**
     * Has three outcomes. With nothing selected and resourceType "3", the add button shows and the
     * count button hides. With nothing selected otherwise, the count button shows the plain title.
     * With, for example, 3 selected, the count button shows the formatted title with 3.
     */
    private void updateSelectCount() {
        if (selectedIds == null || selectedIds.isEmpty()) {
            if ("3".equals(resourceType)) {
                addButton.setVisibility(View.VISIBLE);
                selectCountButton.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.GONE);
                selectCountButton.setVisibility(View.VISIBLE);
                selectCountButton.setText(getString(R.string.select_count_title));
            }

        } else {
            addButton.setVisibility(View.GONE);
            selectCountButton.setVisibility(View.VISIBLE);
            selectCountButton.setText(getString(R.string.select_count_title_fmt, selectedIds.size()));
        }
    }

    /**
     * 习题分类列表
     */
    private void showCategoryPopup(String filterName) {
        // Recorded before the early return so that applyCategory knows which filter the chosen
        // item belongs to.
        this.selectedFilter = filterName;
        if (categoryPopup == null) {
            categoryPopup = new OptionsDialog(getActivity());
            categoryPopup.setItemListener(this);
        } else {
            categoryPopup.clear();
        }

        int id = 0;
        if ("41".equals(selectedFilter)) {

            if (typeCategories == null || typeCategories.isEmpty()) {
                return;
            }

            for (CategoryResp.Category category : typeCategories) {
                categoryPopup.addItemWithData(id++, category.getName(), category);
            }

        }

        if ("43".equals(selectedFilter)) {

            if (easyCategories == null || easyCategories.isEmpty()) {
                return;
            }

            for (CategoryResp.Category category : easyCategories) {
                categoryPopup.addItemWithData(id++, category.getName(), category);
            }

        }


        categoryPopup.addResItem(100, R.string.cancel);
        if (!categoryPopup.isShowing()) {
            categoryPopup.show();
        }
    }

    /**
     * Set by showCategoryPopup and read by applyCategory. Values other than "41" and "43" change
     * nothing there.
     */
    private String selectedFilter;

    /**
     * Applies one chosen category to the filter named by selectedFilter. It replaces that group's
     * category list with just this category, persists filterData and reloads. For example, picking
     * value "x" under "43" sets praxisEasyCode to "x". If no group has type "43", a new group is
     * appended; if several match, the last one is used.
     */
    private void applyCategory(CategoryResp.Category category) {
        if (StringUtils.isEmpty(selectedFilter)) {
            return;
        }

        if ("41".equals(selectedFilter)) {
            praxisTypeCode = category.getValue();
            praxisTypeValueText.setText(StringUtils.nullToEmpty(category.getName()));
        } else if ("43".equals(selectedFilter)) {
            praxisEasyCode = category.getValue();
            praxisEasyValueText.setText(StringUtils.nullToEmpty(category.getName()));
        }


        if (filterData == null) {
            filterData = new CategoryGroupResp();
        }
        List<CategoryGroupResp.CategoryGroup> groups = filterData.getInfos();
        CategoryGroupResp.CategoryGroup selected = null;
        if (groups == null || groups.isEmpty()) {
            groups = new ArrayList<>();
        } else {
            for (CategoryGroupResp.CategoryGroup g : groups) {
                if (StringUtils.isSameIgnoreCase(g.getType(), selectedFilter)) {
                    selected = g;
                }
            }
        }
        if (selected == null) {
            selected = new CategoryGroupResp.CategoryGroup();
            selected.setType(selectedFilter);
            groups.add(selected);
            filterData.setInfos(groups);
        }

        List<CategoryResp.Category> categories = new ArrayList<>();
        categories.add(category);
        selected.setCategories(categories);



        // This is the same key and user-id rule that onActivityCreated reads with, so the next
        // visit restores this choice.
        String groupId = fromVc ? groupNumber + "1073" : groupNumber;

        String currentUserId = "";
        if (isMySelf) {
            currentUserId = getUserId2();
        }
        UserSettings.setCachedPraxisCategory(getActivity(), getUserId2(), groupId, currentUserId, filterData);

        needReload = true;
        reloadPraxisList();
    }

    /**
     * Shows the label for a known resource value and leaves it unchanged for any other. It stores
     * the value under "1047" in every case.
     */
    private void updateResourceType() {

        if ("8".equals(resourceType)) {
            resourceLibValueText.setText(R.string.all_praxis_resource_title);
        } else if ("1".equals(resourceType)) {
            resourceLibValueText.setText(R.string.common_praxis_resource_title);
        } else if ("2".equals(resourceType)) {
            resourceLibValueText.setText(R.string.school_praxis_resource_title);
        } else if ("3".equals(resourceType)) {
            resourceLibValueText.setText(R.string.my_praxis_resource_title);
        }
        UserSettings.setResourceLibValue(getActivity(), getUserId2(), groupNumber, "1047", resourceType);

    }

    /**
     * Builds the dialog once, with items 0 to 3 carrying the resource values and a cancel item
     * with id 5. It opens the dialog only when it is not already showing.
     */
    private void showResourcePopup() {
        if (resourcePopup == null || !resourcePopup.isShowing()) {
            if (resourcePopup == null) {
                resourcePopup = new OptionsDialog(getActivity());
                resourcePopup.setItemListener(this);

                resourcePopup.addItemWithData(0, getString(R.string.all_praxis_resource_title), "8");
                resourcePopup.addItemWithData(1, getString(R.string.common_praxis_resource_title), "1");
                resourcePopup.addItemWithData(2, getString(R.string.school_praxis_resource_title), "2");
                resourcePopup.addItemWithData(3, getString(R.string.my_praxis_resource_title), "3");

                resourcePopup.addItem(5, getString(R.string.cancel));
            }
            resourcePopup.show();
        }
    }

}

/*
 * Lets the user pick one category or course entry and returns it as JSON in the "text" extra of
 * the result. The behavior depends on the "category_type" argument. For "m_teach_course", rows are
 * parsed from the "text" argument. For "1" and "142", a flat list is shown from cache and then
 * refreshed from the network. For "120", a subject evaluation tree is flattened into a sectioned
 * list. onCreate reads the arguments and onActivityCreated picks the data source. handleResponse
 * routes each reply by request id to the adapter for that mode, and onItemClick serializes the
 * tapped row.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;
import cn.soldalix.groups.ui.adapter.PreferenceAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 科目选择器
 */
@FragmentName("SelectSujectFragment")
public class SelectSubjectFragment extends PlainListFragment implements KeyValueAdapter.TextProvider<MetaData>, PreferenceAdapter.ViewTypeProvider,
        PreferenceAdapter.TitleProvider /* 供应取到展示的标题项 */ {

    /**
     * Mode switch read from "category_type" in onCreate. It picks the layout, title, list mode,
     * data source and click handling. A value outside the four known ones loads nothing in
     * onActivityCreated.
     */
    private String categoryType;

    /**
     * From "group_number". It is part of the cache key and the request, except in "142" mode,
     * where the group id comes from the content lookups instead.
     */
    private String groupNumber;

    /**要评测的科目id*/
    private String subjectId;

    /**
     * Shown as the subtitle only in "120" mode.
     */
    private String subjectName;

    /**
     * Flat adapter used in "1" and "142" modes. Its rows show the category name through
     * CategoryNameFormatter.
     */
    private KeyValueAdapter<CategoryResp.Category> categoryAdapter;

    /**
     * Sectioned adapter for "120" mode, filled by buildCategoryTree. Use getCategoryListAdapter so
     * it exists before use.
     */
    private PreferenceAdapter categoryListAdapter;

    /**
     * Flattened header-plus-child list from the last successful buildCategoryTree.
     */
    private ArrayList<CategoryResp.Category> categories;

    private CategoryLogic categoryService;

    /**
     * Adapter for "m_teach_course" rows and for the GroupResp metadata of request 9988.
     */
    private KeyValueAdapter<MetaData> metaDataAdapter;

    /**
     * JSON array of MetaData from the "text" argument, parsed only in "m_teach_course" mode.
     */
    private String text;

    /**
     * Flattens a two-level tree into one list. Each parent that has children adds a header row
     * with id 0, followed by copies of its children. For example, [A{a1,a2}, B{}, C{c1}] becomes
     * [A(0), a1, a2, C(0), c1], and B is dropped because it has no children.
     */
    private void buildCategoryTree(CategoryResp response) {
        // A failed or missing response leaves the previous list and adapter untouched.
        if (response == null || response.getCode() != 1) {
            return;
        }
        // The list is replaced before the empty check, so an empty response clears categories but
        // the adapter keeps showing its old rows.
        categories = new ArrayList<>();

        ArrayList<CategoryResp.Category> clist = response.getCategorys();

        if (clist == null || clist.isEmpty()) {
            return;
        }

        for (CategoryResp.Category mainCategory : clist) {

            if (mainCategory == null) {
                continue;
            }

            List<CategoryResp.Category> subCategorys = mainCategory.getChilds();
            if (subCategorys == null || subCategorys.isEmpty()) {
                continue;
            }

            // Id 0 marks this as a section header: getViewType returns 0 for it and "120" clicks
            // on it are ignored.
            CategoryResp.Category pad = new CategoryResp.Category();
            pad.setName(mainCategory.getName());
            pad.setId(0l);
            categories.add(pad);

            for (CategoryResp.Category category : subCategorys) {
                // Only the name and id are copied, so other fields of the child are not carried
                // into the list or into the JSON returned on click.
                final CategoryResp.Category c = new CategoryResp.Category();
                c.setName(category.getName());
                c.setId(category.getId());
                categories.add(c);
            }
        }

        // categoryListAdapter is created here through getCategoryListAdapter when needed, since
        // only the "120" path creates it beforehand.
        getCategoryListAdapter().setItems(categories);
        categoryListAdapter.notifyDataSetChanged();
    }


    /**
     * 懒加载分类列表适配器
     */
    private PreferenceAdapter getCategoryListAdapter() {

        // Created on first use. This fragment supplies the titles and view types, and subtitles
        // are turned off.
        if (categoryListAdapter==null){
            categoryListAdapter = new PreferenceAdapter(getActivity());
            categoryListAdapter.setTitleProvider(this);
            categoryListAdapter.setShowSubtitle(false);
            categoryListAdapter.setViewTypeProvider(this);
        }

        return categoryListAdapter;
    }

    /**
     * 得到列表接口
     */
    private CategoryLogic getCategoryService() {
        // Created once on first use and reused for every later request.
        if (categoryService == null) {
            categoryService = new CategoryLogic(getActivity().getApplicationContext());
        }
        return categoryService;
    }

    @Override
    protected int getLayoutId() {
        // "120" uses the sub-list layout that holds the sectioned list; every other mode uses the
        // parent's layout.
        if (categoryType.equals("120")){
            return R.layout.pref_sub_list_view;
        }
        return super.getLayoutId();
    }

    @Override
    public CharSequence getText(MetaData data) {
        // Row text for "m_teach_course" metadata is the object's getObj value.
        return data.getObj();
    }

    @Override
    public String getTitle(int position) {
        String title = "";

        // Titles come from the flattened list; a null name shows as an empty title.
        CategoryResp.Category data = (CategoryResp.Category) categoryListAdapter.getItem(position);
        title = StringUtils.nullToEmpty(data.getName());
        return title;
    }

    @Override
    protected int getListMode() {
        // Returns a string resource id for "142" and "120"; other modes defer to the parent.
        if (categoryType.equals("142")){
            return R.string.commend_toast;
        }else if (categoryType.equals("120")){
            return R.string.subject_mearsure_knowledge_map_hint;
        }
        return super.getListMode();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, since the adapters and
        // getActivity need an attached fragment.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // A successful but empty metadata list keeps the current rows; only a failed code
                // shows an error.
                case 9988:
                    GroupResp data = (GroupResp) response.getData();
                    if (data != null && data.getCode() == 1) {
                        List<MetaData> items = data.getMetaDatas();
                        if (items != null && !items.isEmpty()) {
                            metaDataAdapter.setItems(items);
                            metaDataAdapter.notifyDataSetChanged();
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0); //自己获取错误信息
                    }
                    break;
                // Handled only in "1" and "142" modes; in other modes a successful reply is
                // ignored.
                case 1280: {
                    CategoryResp categoryResp = (CategoryResp) response.getData();
                    if (categoryResp != null && categoryResp.getCode() == 1) {
                        if (categoryType.equals("1")){
                            List<CategoryResp.Category> categorys = categoryResp.getCategorys();
                            if (categorys != null && !categorys.isEmpty()) {
                                // categoryAdapter is only created for type "1" when usable cached
                                // data existed, so it is created here when there was no cache.
                                if (categoryAdapter == null) {
                                    categoryAdapter = new KeyValueAdapter<>(getActivity(), R.layout.pref_item, false);
                                    categoryAdapter.setProvider(new CategoryNameFormatter());
                                    listView.setAdapter(categoryAdapter);
                                }
                                categoryAdapter.setItems(categorys);
                                categoryAdapter.notifyDataSetChanged();
                            }
                        }else if (categoryType.equals("142")){
                            // In "142" mode the adapter already exists, because onActivityCreated
                            // creates it unconditionally.
                            ArrayList<CategoryResp.Category> categorys = categoryResp.getCategorys();
                            categoryAdapter.setItems(categorys);
                            categoryAdapter.notifyDataSetChanged();
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0); //自己获取错误信息
                    }
                    break;
                }
                // No error is shown on this path: buildCategoryTree returns silently on a failed
                // code.
                case 1324: {
                    CategoryResp categoryResp = (CategoryResp) response.getData();
                    buildCategoryTree(categoryResp);

                    break;
                }
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @NonNull
    private String buildRequestUrl(String userId) {
        String url;
        // The result doubles as the cache key for loadCacheJson. "142" leaves out group and
        // subject, so its cache is shared per user and type.
        if (categoryType.equals("142")){
            url = CategoryLogic.buildCategoryFileName(userId, null,null, categoryType, null, null, null, null);
        }else {
            url = CategoryLogic.buildCategoryFileName(userId, groupNumber,null, categoryType, subjectId, null, null, null);
        }
        return url;
    }

    @Override
    protected int getPreferredTitleRes() {
        // "120" and "142" have their own titles; every other mode, including "m_teach_course",
        // uses the course title.
        if (categoryType.equals("120")){
            return R.string.subject_mearsure_knowledge_map;
        }else if (categoryType.equals("142")){
            return R.string.select_text_temple_title;
        }
        return R.string.select_course_title;
    }

    @Override
    public int getViewType(int position) {
        PreferenceAdapter adapter = getCategoryListAdapter();
        CategoryResp.Category data = (CategoryResp.Category) adapter.getItem(position);
        // Header rows (id 0) get view type 0 and entries get 1. A null id becomes "null" and is
        // treated as an entry.
        return String.valueOf(data.getId()).equals("0") ? 0 : 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();

        // The response handler must be set up before any request below is sent.
        initHandler();

        // No network is used in this mode. A blank or unparsable text leaves the adapter
        // unattached, so the list stays empty.
        if (categoryType.equals("m_teach_course")){

            metaDataAdapter = new KeyValueAdapter<>(getActivity(), R.layout.pref_item, false);

            if (StringUtils.isNotBlank(text)) {
                List<MetaData> courseMetaData = Utility.parseJsonList(text, MetaData.class);
                if(Utility.isNotEmpty(courseMetaData)) {
                    metaDataAdapter.setProvider(this);
                    listView.setAdapter(metaDataAdapter);
                    metaDataAdapter.setItems(courseMetaData);
                    metaDataAdapter.notifyDataSetChanged();
                }
            }
        }else {
            String url = buildRequestUrl(userId);
            CategoryResp cachedData = Utility.loadCacheJson(getActivity(), userId, url, CategoryResp.class);

            // Stays 0 unless the cache has a timestamp and at least one row; the value is passed
            // to the request.
            long ts = 0l;

            // Cached rows are shown right away, and the reply to the request then replaces them
            // through the 1280 branch.
            if (categoryType.equals("1")) {
                if (cachedData != null) {
                    List<CategoryResp.Category> childs = cachedData.getCategorys();
                    if (cachedData.getTs() != null && childs != null && !childs.isEmpty()) {
                        ts = cachedData.getTs();
                        categoryAdapter = new KeyValueAdapter<>(getActivity(), R.layout.pref_item, false);
                            categoryAdapter.setProvider(new CategoryNameFormatter());
                        listView.setAdapter(categoryAdapter);
                        categoryAdapter.setItems(childs);
                        categoryAdapter.notifyDataSetChanged();
                    }
                }
                getCategoryService().requestCategoryListByGroup(userId, ts,
                        categoryType, groupNumber, true, new WeakRefResponseListener(this));
            }else if (categoryType.equals("120")){

                // The adapter is created here, but it is attached and loaded only when a subject
                // id was passed; without one the list stays empty.
                categoryListAdapter = getCategoryListAdapter();
                if (subjectId!=null){
                    listView.setAdapter(categoryListAdapter);
                    getCategoryService().requestSubjectEvaluationList(groupNumber, subjectId,getResponseListener());
                }
            } else if (categoryType.equals("142")) {

                categoryAdapter = new KeyValueAdapter<>(getActivity(), R.layout.pref_item, false);
                categoryAdapter.setProvider(new CategoryNameFormatter());
                listView.setAdapter(categoryAdapter);

                // 获取分类列表ts
                long ts1 = 0l;

                // Cached rows are shown even without a timestamp, but ts1 and the tree rebuild
                // need one.
                if (cachedData != null) {
                    ArrayList<CategoryResp.Category> childs = cachedData.getCategorys();
                    categoryAdapter.setItems(childs);
                    categoryAdapter.notifyDataSetChanged();

                    Long day = cachedData.getTs();
                    if (day != null) {
                        ts1 = day;
                        buildCategoryTree(cachedData);
                    }
                }

                // Two chained lookups. The first, keyed by groupNumber and the user, yields a PId.
                // The second uses that PId, the user and "5" to find the group whose number is
                // sent as groupId. If it finds nothing, no request is made.
                ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId());
                String feace = null;
                if (groupInfo2 != null) {
                    feace = groupInfo2.getPId();
                }
                ContentQueries.GroupInfo2 outInfo = ContentQueries.GroupInfo2.updateContent(getActivity(), ProviderUris.Group2.uri, feace, getUserId(), "5");

                if (outInfo != null) {
                    String groupId = outInfo.getNumber();
                    // LinkedHashMap keeps the parameter order groupId, ts, type.
                    Map<String, String> params = new LinkedHashMap<>();
                    params.put("groupId", groupId);
                    params.put("ts", String.valueOf(ts1));
                    params.put("type", "142");

                    getCategoryService().requestNewCategoryListByMap(params, getUserId(), ts1,
                            categoryType, true, new WeakRefResponseListener(this));
                }
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If there are no arguments, every field stays null.
            groupNumber = bundle.getString("group_number");
            categoryType = bundle.getString("category_type");
            subjectId = bundle.getString("subject_id");
            subjectName = bundle.getString("subject_name");
            text = bundle.getString("text");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on list header views are ignored; for example, with one header, position 0 returns
        // early.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int count = listView.getHeaderViewsCount();
            if (position - count < 0) {
                return;
            }
        }

        // Each mode serializes its own row type: MetaData uses toJsonString and categories use
        // toJson.
        String text = null;
        if (categoryType.equals("m_teach_course")){
            MetaData item = (MetaData) parent.getItemAtPosition(position);
            text = item.toJsonString();
        }else if (categoryType.equals("1")){
            CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
            text = item.toJson();
        }else if (categoryType.equals("120")){
            CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
            // Section headers in "120" are not selectable.
            if (String.valueOf(item.getId()).equals("0")){
                return;
            }
            text = item.toJson();
        }else {
            CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
            text = item.toJson();
        }

        // The chosen row goes back as the "text" extra and the screen closes.
        if (text != null) {
            Intent intent = new Intent();
            intent.putExtra("text", text);
            setResultAndFinish(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (categoryType.equals("120")) {
            UIAction.setSubTitleText(this, subjectName);
        }
    }

    /**
     * Supplies the category name as the row text for categoryAdapter.
     */
    private class CategoryNameFormatter implements KeyValueAdapter.TextProvider<CategoryResp.Category> {
        @Override
        public CharSequence getText(CategoryResp.Category data) {
            return data.getName();
        }
    }
}

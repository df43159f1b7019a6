/*
 * Lets the user choose a rating category and returns its id and name to the caller. When
 * select_type equals defaultSelectType, the list comes from a cached rating record and keeps only
 * items that carry a rating. Otherwise the categories are requested from the server, and
 * buildCategoryList inserts parent names as section headers between them. The adapter tells
 * headers from rows by type: Strings are headers and Category objects are rows. A click on a
 * Category finishes with category_id_long and category_name as the result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupEvaluateRequester;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.RatingRecordResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.ui.view.holder.TextPairHolder;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 选取评价的类别
 */
@FragmentName(value = "ClassRatingSelectCategoryFragment")
public class ClassRatingSelectCategoryFragment extends PlainListFragment {
    private CategorySelectAdapter adapter;
    private String parentGroupNumber;
    private int selectType;
    private String subTitle;
    /**
     * Public and static, so every instance shares it. select_type defaults to 0 when absent, which
     * takes the server path while this stays 1.
     */
    public static int defaultSelectType = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * The raw List may mix String headers and Category rows. The adapter is built and attached on
     * the first call; later calls swap its items and refresh it.
     */
    private void showCategories(List list) {
        if (adapter == null) {
            adapter = new CategorySelectAdapter(getActivity());
            adapter.setItems(list);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks the categories in order and inserts the matching parent's name before the first
     * category of each new parent run. With parents 1 "Art" and 2 "Sport" and categories a(1),
     * b(1), c(2), the list becomes ["Art", a, b, "Sport", c]. A parent id not found among the
     * parents adds no header. If either list is null or empty, the categories are shown plainly
     * without headers.
     */
    protected void buildCategoryList(CategoryResp resp) {
        List<CategoryResp.Category> parents = resp.getParents();
        List<CategoryResp.Category> categorys = resp.getCategorys();
        List allCategories = null;
        if (categorys != null && !categorys.isEmpty() && parents != null && !parents.isEmpty()) {
            allCategories = new ArrayList();
            String previousParent = null;
            for (CategoryResp.Category cs : categorys) {
                if (cs != null) {
                    String parent = cs.getParentId();
                    // insert the parent's name as a section header whenever the parent changes
                    if (parent != null && !parent.equals(previousParent)) {
                        for (CategoryResp.Category p : parents) {
                            if (p != null) {
                                // Parent ids are strings while Category ids are Longs, so the id
                                // is turned into text before comparing.
                                if (parent.equals(String.valueOf(p.getId()))) {
                                    allCategories.add(StringUtils.nullToEmpty(p.getName()));
                                    break;
                                }
                            }
                        }
                    }
                    previousParent = parent;
                }
                // This is outside the null check, so a null category still takes a row; the
                // adapter gives it type 1 and returns its view without setting text.
                allCategories.add(cs);
            }
        }
        showCategories(allCategories == null ? categorys : allCategories);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Only code 1 replies with a non-empty category list change the screen. A null or non-1
        // reply shows the response error, and an empty list leaves the current items in place.
        switch (requestId) {
            case 4868: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ArrayList<CategoryResp.Category> categories = resp.getCategorys();
                    if (categories != null && !categories.isEmpty()) {
                        buildCategoryList(resp);

                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.class_rating_select_category_title;
    }

    /**
     * The cache is looked up for this user by parentGroupNumber together with the key "4871".
     * Items whose rating is null are left out, and each kept item becomes a Category with only id
     * and name, so this path shows no headers. The list is shown once the record has items, even
     * if every item was filtered out. Nothing is shown when the cache, the record or its items are
     * missing.
     */
    protected void loadCategories() {
        if (selectType == defaultSelectType) {
            RatingRecordResp ratingRecordResp = Utility.loadCacheByKeys(getActivity(), getUserId2(), RatingRecordResp.class, parentGroupNumber, String.valueOf(4871));
            if (ratingRecordResp != null) {
                RatingRecordResp.RatingRecord record = ratingRecordResp.ratingRecord;
                if (record != null) {
                    List list = CollectionFactory.newArrayList();
                    List<RatingRecordResp.RatingItem> ratingItems = record.ratingItems;
                    if (Utility.isNotEmpty(ratingItems)) {
                        for (RatingRecordResp.RatingItem r : ratingItems) {
                            if (r.rating != null) {
                                CategoryResp.Category c = new CategoryResp.Category();
                                c.setId(Long.valueOf(r.id));
                                c.setName(r.name);
                                list.add(c);
                            }
                        }
                        showCategories(list);
                    }
                }
            }
        } else {
            // On the server path the reply comes back to this fragment through the listener and is
            // handled in handleResponse.
            GroupEvaluateRequester requester = new GroupEvaluateRequester(getActivity().getApplicationContext());
            requester.getRatingCategoryList(getUserId2(), parentGroupNumber, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        loadCategories();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Without arguments, parentGroupNumber and subTitle stay null and selectType stays 0, so
        // the server path is taken.
        if (bundle != null) {
            parentGroupNumber = bundle.getString("parent_group_number");
            subTitle = bundle.getString("sub_title");
            selectType = bundle.getInt("select_type", 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }
        Object item = parent.getItemAtPosition(position);
        // Section headers are Strings, so this check makes taps on headers do nothing.
        if (!(item instanceof CategoryResp.Category)) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) item;
        if (category != null) {
            Long cateId = category.getId();
            // A category without an id cannot be returned and is ignored.
            if (cateId != null) {
                Intent intent = new Intent();
                intent.putExtra("category_id_long", cateId);
                intent.putExtra("category_name", category.getName());
                setResultAndFinish(intent);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(subTitle));
    }

    class CategorySelectAdapter extends SectionedListAdapter {

        /** 列表条目填充器 */
        private LayoutInflater inflater;

        /**
         * 构造函数
         *
         * @param context 上下文
         */
        public CategorySelectAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected int getDividerRes(int viewPosition, boolean lastPartition) {
            // The last row drops its divider.
            if (viewPosition == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return super.getDividerRes(viewPosition, lastPartition);
        }

        @Override
        public View createItemView(int position, View convertView,
                                   ViewGroup parent, int viewType) {
            Object item = getItem(position);
            // Case 0 is a String header from buildCategoryList. Any other type is a Category row
            // drawn with pref_item_key_a, with its arrow hidden.
            switch (viewType) {
                case 0: {
                    SectionHeaderHolder h = null;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        convertView.setTag(h = new SectionHeaderHolder());
                        h.bindViews(convertView);
                    } else {
                        h = (SectionHeaderHolder) convertView.getTag();
                    }
                    h.sectionTitleText.setText((String) item);
                    break;
                }
                default: {
                    TextPairHolder h = null;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_key_a, parent, false);
                        convertView.setTag(h = new TextPairHolder());
                        h.titleText = (TextView) convertView.findViewById(R.id.key);
                        convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
                    } else {
                        h = (TextPairHolder) convertView.getTag();
                    }
                    CategoryResp.Category u = (CategoryResp.Category) item;
                    if (u == null) {
                        return convertView;
                    }
                    h.titleText.setText(StringUtils.nullToEmpty(u.getName()));
                    break;
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // The only Strings in the list are the parent names that buildCategoryList inserts, so
            // only those become headers.
            Object item = getItem(position);
            return item instanceof String
                    ? 0 : 1;
        }
    }
}

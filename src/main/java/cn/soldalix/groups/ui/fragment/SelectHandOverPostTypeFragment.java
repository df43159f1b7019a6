/*
 * Shows categories for a hand-over post, grouped under campus headers, and returns the tapped
 * category to the caller. onViewCreated stores the activity as context and hides the inherited
 * confirm button. onActivityCreated derives a grade from local group info and fills the list from
 * a cached response. When a grade exists it then requests fresh data, and the reply comes back
 * through handleResponse. Both sources go through bindCategories, which flattens campuses and
 * their categories into one list for the sectioned adapter.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择移交岗子分类
 */
@FragmentName("SelectHandOverPostTypeFragment")
public class SelectHandOverPostTypeFragment extends SelectCommendGroupFragment {

    /**
     * Set in onViewCreated and read in onActivityCreated, so it depends on that lifecycle order.
     */
    private Context context;
    private CategoryAdapter adapter8;

    @Override
    protected int getTitleResId() {
        return R.string.publish_hand_over_post;
    }

    @Override
    public int getLoadMode() {
        return 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CategoryLogic logic = new CategoryLogic(getActivity().getApplicationContext());

        // The returned group info, when non-null, supplies the grade through getPId. Grade then
        // keys both the cache lookup and the request.
        ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(this.context, ProviderUris.Group2.uri, groupNumber, getUserId2());
        String tags = getUserId2();

        // These filters stay null and are only passed into the cache file name.
        String city = null;
        String province = null;
        String groupType = null;
        String parentId = null;
        String grade = null;
        String subject = null;
        if (groupInfo != null) {
            grade = groupInfo.getPId();
        }

        // The adapter must exist before bindCategories runs, because that method writes straight
        // into adapter8.
        adapter8 = new CategoryAdapter(this.context);
        listView.setAdapter(adapter8);

        String cacheFileName = CategoryLogic.buildCategoryFileName(tags, groupNumber, grade,
                parentId, province, city, groupType, subject);
        // A cached response is shown at once when its code is 1; a later successful reply replaces
        // those items.
        CategoryResp tmp = Utility.loadCacheJson(this.context, tags, cacheFileName, CategoryResp.class);
        if (tmp != null && tmp.getCode() == 1) {
            bindCategories(tmp);
        }

        // Without a grade no request is sent, and the list keeps whatever the cache supplied,
        // possibly nothing.
        if (grade != null) {
            initHandler();
            logic.requestHandOverPostType(grade, tags, groupNumber, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.context = getActivity();
        // The confirm button is not needed, because tapping a category returns it at once.
        confirmButton.setVisibility(View.GONE);
    }

    @Override
    protected void handleResponse(Response response) {
        BaseResp resp = (BaseResp) response.getData();
        // A null data object or a code other than 1 is reported as an error. Among successful
        // replies only request id 1296 is handled here, and other ids go to the base class.
        if (resp != null && resp.getCode() == 1) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 1296: {
                    CategoryResp categoryResp = (CategoryResp) response.getData();
                    bindCategories(categoryResp);
                }
                break;
                default:
                    super.handleResponse(response);
                    break;
            }
        } else {
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Taps on list header views give a negative index and are ignored. For example, with
            // one header, position 0 gives -1.
            int index = position - ((ListView) parent).getHeaderViewsCount();
            if (index < 0) {
                return;
            }
        }

        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Rows whose id is null do nothing; only a row with an id is returned as JSON under
        // "text".
        if (category != null && category.getId() != null) {
            Intent intent = new Intent();
            intent.putExtra("text", category.toJson());
            setResultAndFinish(intent);
        }
    }

    /**
     * Flattens the response so each campus entry is followed by its categories. For example,
     * campuses A{x, y} and B{} become [A, x, y, B]. A null or empty campus list leaves the
     * adapter's current items as they are.
     */
    private void bindCategories(CategoryResp response) {
        List<CategoryResp.CampusInfo> campusList = response.getCampus();
        if (campusList != null && !campusList.isEmpty()) {

            List<CategoryResp.Category> all = new ArrayList<>();
            for (CategoryResp.CampusInfo campus : campusList) {//园区
                String name2 = campus.getName();
                // The campus entry gets only a name, so it carries no groupId and getItemViewType
                // renders it as a header.
                CategoryResp.Category campusCategory = new CategoryResp.Category();
                campusCategory.setName(name2);
                all.add(campusCategory);
                //板块
                ArrayList<CategoryResp.Category> categories = campus.getCategorys();
                if (categories != null && !categories.isEmpty()) {
                    for (CategoryResp.Category category : categories) {
                        all.add(category);
                    }
                }
            }

            adapter8.setItems(all);
            adapter8.notifyDataSetChanged();
        }
    }

    private class CategoryAdapter extends SectionedListAdapter {
        private LayoutInflater inflater;
        private Context context;

        public CategoryAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            setShowLastDivider(false);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int type) {
            CategoryResp.Category category = (CategoryResp.Category) getItem(position);
            switch (type) {
                case 0: {
                    SectionHeaderHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionHeaderHolder();
                        holder.bindViews(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (SectionHeaderHolder) convertView.getTag();
                    }
                    holder.sectionTitleText.setText(StringUtils.nullToEmpty(category.getName()));
                }
                break;

                case 1: {
                    ItemViewHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                        holder = new ItemViewHolder();
                        holder.itemView = convertView.findViewById(R.id.item);
                        holder.keyText = (TextView) convertView.findViewById(R.id.key);
                        holder.valueText = (TextView) convertView.findViewById(R.id.value);
                        holder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow);
                        convertView.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) convertView.getTag();
                    }
                    holder.arrowIcon.setVisibility(View.GONE);
                    holder.keyText.setText(StringUtils.nullToEmpty(category.getName()));
                }
                break;

            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            CategoryResp.Category category = (CategoryResp.Category) getItem(position);
            // An empty groupId marks a section header (type 0); any other entry is a selectable
            // row (type 1).
            return StringUtils.isEmpty(category.getGroupId()) ? 0 : 1;
        }
    }
}

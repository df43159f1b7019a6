/*
 * Shows a list of evaluation categories, grouped under their parent names, from a JSON text passed
 * in the "text" argument. onCreate reads the text and closes the screen if it is empty.
 * onActivityCreated parses it, and showGroupedList flattens the groups into one list, putting a
 * header category in front of each group's members. The adapter uses two row layouts: a section
 * title for headers, and a value tile for the items, coloured by sign.
 */
package cn.soldalix.architecture.encourage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.fragment.PrefListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 多人评价列表
 */
@FragmentName("ShowMultipleEncourageFragment")
public class EncourageListFragment extends PrefListFragment {

    private String encourageText;

    public static Intent newIntent(Context context, String text) {
        Intent intent = NormalActivity.createFragmentIntent(context, EncourageListFragment.class);
        // Extras of this intent are read back in onCreate as fragment arguments under the same
        // "text" key.
        intent.putExtra("text", text);
        return intent;
    }

    @Override
    protected int getTitleRes() {
        return R.string.evaluate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View windowView = getView().findViewById(R.id.window);
        windowView.setBackgroundColor(getResources().getColor(R.color.white));
        // The JSON has already passed the empty check in onCreate; nothing is shown when it parses
        // to no categories.
        CategoryResp child = CategoryResp.fromJson(encourageText);
        List<CategoryResp.Category> subCategories = child.getDatas();
        if (Utility.isNotEmpty(subCategories)) {
            showGroupedList(subCategories);
        }
    }

    private void showGroupedList(List<CategoryResp.Category> categories) {
        // A LinkedHashMap keeps the groups in the order their parent name first appears.
        // Categories with an empty parent name are dropped.
        Map<String, List<CategoryResp.Category>> groupMap = new LinkedHashMap<>();
        for (CategoryResp.Category category : categories) {
            String groupId = category.getParentName();
            if (!StringUtils.isEmpty(groupId)) {
                List<CategoryResp.Category> sub = groupMap.get(groupId);
                if (sub == null) {
                    sub = new ArrayList<>();
                }
                sub.add(category);
                // The list is put only when it is new. Later categories of the same group are
                // appended to the list already in the map.
                if (!groupMap.containsKey(groupId)) {
                    groupMap.put(groupId, sub);
                }
            }
        }

        if (!Utility.isMapEmpty(groupMap)) {
            Set<Map.Entry<String, List<CategoryResp.Category>>> set = groupMap.entrySet();
            List<CategoryResp.Category> groupList = new ArrayList<>();
            for (Map.Entry<String, List<CategoryResp.Category>> entry : set) {
                final String key = entry.getKey();
                // Header rows are bare categories with only the parent name set; getItemViewType
                // tells them apart because their name is empty.
                CategoryResp.Category category = new CategoryResp.Category();
                category.setParentName(key);
                groupList.add(category);
                // For example, input X/a, Y/b, X/c flattens to [X header, a, c, Y header, b].
                groupList.addAll(entry.getValue());
            }
            EncourageAdapter adapter = new EncourageAdapter(getActivity());
            listView.setAdapter(adapter);
            adapter.setItems(groupList);
            // The members were already copied into groupList, so clearing the map does not change
            // what the adapter shows.
            groupMap.clear();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        encourageText = args.getString("text");
        if (StringUtils.isEmpty(encourageText)) {
            closeSelf();
        }
    }

    private class EncourageAdapter extends GenericListAdapter<CategoryResp.Category> {

        public EncourageAdapter(Context context) {
            super(context);
        }

        @Override
        public int getViewTypeCount() {
            // Only types 1 and 2 are returned. Each type must stay below this count, or the list
            // rejects it.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            int type;
            CategoryResp.Category child = (CategoryResp.Category) item;
            // Header means a parent name with no name. A data category whose name is empty would
            // also be drawn as a section title.
            if (!StringUtils.isEmpty(child.getParentName()) && StringUtils.isEmpty(child.getName())) {
                type = 1;
            } else {
                type = 2;
            }
            return type;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            CategoryResp.Category child = getItem(position);

            int type = getItemViewType(position);
            switch (type) {
                case 1: {//section
                    // Converted views are only reused within their own type, so a view here was
                    // inflated by the same branch and carries an EncourageViewHolder tag.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, parent, false);
                        convertView.setTag(new EncourageViewHolder(convertView));
                    }
                    EncourageViewHolder holder = (EncourageViewHolder) convertView.getTag();
                    holder.setText(R.id.section_title, StringUtils.nullToEmpty(child.getParentName()));
                    break;
                }
                default: {//item
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.encourage_item_margin, parent, false);
                        convertView.setTag(new EncourageViewHolder(convertView));
                    }
                    EncourageViewHolder holder = (EncourageViewHolder) convertView.getTag();
                    View bgView = holder.getView(R.id.bg);
                    holder.setText(R.id.name, StringUtils.nullToEmpty(child.getName()));
                    holder.setText(R.id.value, StringUtils.nullToEmpty(child.getValue()));
                    String img = child.getLogo();
                    ImageView iconImage = (ImageView) holder.getView(R.id.icon_encourage);
                    ImageLoader.loadEvaluationImage(getActivity(), img, iconImage);

                    TextView valueView = (TextView) holder.getView(R.id.value);
                    Resources resources = getResources();
                    // Values of up to six characters get the larger size: "+12" uses ts_28, while
                    // "1234567" or an empty value uses ts_26.
                    if (!StringUtils.isEmpty(child.getValue()) && child.getValue().length() <= 6) {
                        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.ts_28));
                    } else {
                        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.ts_26));
                    }

                    // Only a value starting with "-" counts as negative and gets the red
                    // background and warning colour. All others get the normal background and a
                    // link colour.
                    if (!StringUtils.isEmpty(child.getValue()) && child.getValue().startsWith("-")) {
                        bgView.setBackgroundResource(R.drawable.bg_red_radius);
                        valueView.setTextColor(getResources().getColor(R.color.text_warn));
                    } else {
                        bgView.setBackgroundResource(R.drawable.bg_radius);
                        int textLinkColor = getContext().getResources().getColor(R.color.link_text);
                        UserInfo userInfo = UserInfo.getInstance();
                        // The user's theme link colour is used only when a UserInfo exists with a
                        // non-empty theme colour; otherwise the resource link colour is used.
                        int linkTextColor = (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) ? userInfo.getLinkTextColor(getContext()) : textLinkColor;
                        valueView.setTextColor(linkTextColor);
                    }
                    break;
                }
            }
            return convertView;
        }
    }

    /**
     * Exists only to give the rows the view lookups and setText of the base wrapper.
     */
    private class EncourageViewHolder extends BaseRVHolderWrapper {
        public EncourageViewHolder(View view) {
            super(view);
        }
    }
}

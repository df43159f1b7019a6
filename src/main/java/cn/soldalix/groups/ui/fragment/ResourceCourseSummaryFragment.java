/*
 * Lists the course categories of one group for one message type and opens the course screen for a
 * tapped item. onCreate reads the group and message type from the arguments, onViewCreated sets
 * the title and search button and attaches the shared adapter, and onActivityCreated shows cached
 * categories before always requesting the outline. Responses with request id 1289 replace the list
 * contents through the same adapter. The search button opens message search for this group and
 * message type.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("ResourceCourseSummaryFragment")
public class ResourceCourseSummaryFragment extends PlainListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * All five values come from the fragment arguments in onCreate and are passed on unchanged to
     * search and course screens.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    private String messageType;
    /**
     * Created on first use; cached data, fresh responses and the ListView all use this one
     * instance.
     */
    private CourseSummaryAdapter adapter;

    /**
     * Replaces the adapter's items and refreshes the list.
     */
    private void showCategories(List<CategoryResp.Category> list) {
        CourseSummaryAdapter data = getCourseSummaryAdapter();
        data.setItems(list);
        data.notifyDataSetChanged();
    }

    private CourseSummaryAdapter getCourseSummaryAdapter() {
        if (adapter == null) {
            adapter = new CourseSummaryAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * An app record stored for this user and message type supplies the name first; without one,
     * "1047" and "1072" get fixed titles, and any other type gets an empty title.
     */
    private String resolveTitle() {
        ContentQueries.AppRecord record = ContentQueries.AppRecord.findByUserAndType(getActivity(), getUserId2(), messageType);
        if (record != null) {
            return record.getName();
        }
        if ("1047".equals(messageType)) {
            return getString(R.string.praxis_collect_title);
        } else if ("1072".equals(messageType)) {
            return getString(R.string.resource_collect_title);
        }
        return "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 1289:
                    CategoryResp resp = (CategoryResp) response.getData();
                    // Only a result with code 1 replaces the list; on failure an error is shown
                    // and the earlier items stay.
                    if (resp != null && resp.getCode() == 1) {
                        showCategories(resp.getCategorys());
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId2();
        String number = groupNumber;
        // The cache key combines the user, group number and message type; a cached copy is shown
        // only when its code is 1, and the network request is made either way.
        String publicResourceKey = CategoryLogic.buildCategoryFileName(userId, number, null, null, null, null, null, messageType);
        CategoryResp c = Utility.loadCacheJson(getActivity(), userId, publicResourceKey, CategoryResp.class);
        if (c != null && c.getCode() == 1) {
            showCategories(c.getCategorys());
        }

        initHandler();
        new CategoryLogic(getActivity().getApplicationContext())
                .requestCategoryQueryOutline(userId, number, messageType, "", true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_right_btn) {
            // The search mode for this group and message type is set to false before search type 2
            // is opened.
            UserSettings.setSearchModel(getActivity(), getUserId2(), groupNumber, messageType, false);

            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            options.setSearchType(2);
            options.setMessageType(messageType);
            startActivity(SearchMessage.createIntentWithOptions(getActivity(), options));

        } else {
            super.onClick(v);
        }
    }

    /**
     * getArguments() must not return null here, or reading the first key throws.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argument = getArguments();
        groupId = argument.getString("group_id");
        groupNumber = argument.getString("group_number");
        groupName = argument.getString("group_name");
        groupType = argument.getString("group_type");
        messageType = argument.getString("message_type");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps on header rows (negative index after subtracting the header count) and on items
        // without an id are ignored.
        if ((adapterView instanceof ListView) && (i - ((ListView) adapterView).getHeaderViewsCount()) < 0) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) adapterView.getItemAtPosition(i);
        if (category == null || category.getId() == null) {
            return;
        }
        // Category type "28" opens the course with resource model "1"; any other type, including
        // null, gives "2"; the category id is passed as a string.
        String resourceModel = "28".equals(category.getType()) ? "1" : "2";
        startActivity(NormalActivity.buildCourseIntent(getActivity(), groupId, groupNumber, groupName,
                groupType, messageType, resourceModel, String.valueOf(category.getId()), category.getName()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setFragmentTitle(this, resolveTitle());
        UIAction.setRightButton(view, R.string.search_message_detail, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));

        listView.setAdapter(getCourseSummaryAdapter());
    }

    public class CourseSummaryAdapter extends GenericListAdapter<CategoryResp.Category> {

        public CourseSummaryAdapter(Context context) {
            super(context);
        }

        /**
         * Reuses the recycled row and its ViewHolder tag when one is given; a null count shows an
         * empty cell, while 0 shows "0".
         */
        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.course_list_item, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon_wrapper);
                holder.item = convertView.findViewById(R.id.item);
                holder.nameView = (TextView) convertView.findViewById(R.id.key);
                holder.countView = (TextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CategoryResp.Category item = getItem(position);
            holder.nameView.setText(StringUtils.nullToEmpty(item.getName()));
            if (item.getCount() != null) {
                holder.countView.setText(String.valueOf(item.getCount()));
            } else {
                holder.countView.setText("");
            }
            ImageDisplayUtils.displayExerciseCover(holder.icon, item.getLogo());
            return convertView;
        }

        /**
         * Holds the row's child views, found once when the row is inflated.
         */
        class ViewHolder {
            View item;
            ImageView icon;
            TextView nameView;
            TextView countView;
        }
    }
}

/*
 * Shows the score entries of one category as a sectioned list. The cached copy of the last
 * response is shown first. Its timestamp is then passed to a fresh request, and answer id 3074
 * replaces the list when it carries entries. Arguments are read in onCreate and the adapter is
 * attached in onViewCreated, before onActivityCreated fills it. Entries of type "2" become section
 * headers and all others become key/value rows.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseCollegeManager;
import cn.soldalix.groups.logic.transport.data.AttributeResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("CollegeCourseScoreFragment")
public class CollegeCourseScoreFragment extends PlainListFragment {
    private ScoreAdapter adapter;
    private CourseCollegeManager requestService;
    private String categoryId;
    private String title;
    /**
     * Read from the "extra_url" argument and passed unchanged to the score request.
     */
    private String extraUrl;

    private ScoreAdapter getScoreAdapter() {
        if (adapter == null) {
            adapter = new ScoreAdapter(getActivity());
        }
        return adapter;
    }

    private CourseCollegeManager getRequestService() {
        if (requestService == null) {
            requestService = new CourseCollegeManager(getActivity().getApplicationContext());
        }
        return requestService;
    }


    /**
     * An answer without a success code, or with no entries, leaves the current rows, such as the
     * cached ones, on screen.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 3074:
                AttributeResp infoResp = (AttributeResp) response.getData();
                if (infoResp != null && infoResp.getCode() == 1) {
                    List<AttributeResp.Attribute2> items = infoResp.getDatas();
                    if (items != null && !items.isEmpty()) {
                        showScores(items);
                    }
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }
    /**
     * Replaces all rows with the given list and redraws; it is called with both cached and fresh
     * data.
     */
    public void showScores(List<AttributeResp.Attribute2> attributes) {
        ScoreAdapter adapter = getScoreAdapter();
        adapter.setItems(attributes);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId2();
        // 先显示缓存的成绩
        String type = CourseCollegeManager.joinKey(userId, categoryId, "college_score");
        AttributeResp infoResp = Utility.loadCacheJson(getActivity(), userId, type, AttributeResp.class);
        // Stays 0 when there is no usable cache or the cache has no timestamp; otherwise the
        // request carries the cached timestamp.
        long lastTime = 0;
        if (infoResp != null && infoResp.getCode() == 1) {
            if (infoResp.getTs() != null) {
                lastTime = infoResp.getTs();
            }
            List<AttributeResp.Attribute2> list = infoResp.getDatas();
            showScores(list);
        }

        initHandler();
        getRequestService().getCourseCollegeScoreList(userId, categoryId, extraUrl, "college_score", lastTime, true, new WeakRefResponseListener(this));
    }

    /**
     * An empty "category_id" finishes the host activity; title and extra_url are optional and may
     * stay null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getArguments();
        categoryId = bd.getString("category_id");
        if (StringUtils.isEmpty(categoryId)) {
            getActivity().finish();
        }
        title = bd.getString("title");
        extraUrl = bd.getString("extra_url");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitle(this, StringUtils.nullToEmpty(title));

        listView.setAdapter(getScoreAdapter());
    }

    public class ScoreAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;

        public ScoreAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            //最后一条不要分割线
            setShowLastDivider(false);
        }

        /**
         * The section argument selects the layout: 0 inflates a section header showing only the
         * name, and 1 inflates a key/value row with the value aligned right.
         */
        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int section) {
            AttributeResp.Attribute2 item = (AttributeResp.Attribute2) getItem(position);
            switch (section) {
                case 0:
                    SectionHeaderHolder headerHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        headerHolder = new SectionHeaderHolder();
                        headerHolder.sectionTitleText = (TextView) convertView.findViewById(R.id.section_title);
                        convertView.setTag(headerHolder);
                    } else {
                        headerHolder = (SectionHeaderHolder) convertView.getTag();
                    }
                    headerHolder.sectionTitleText.setText(StringUtils.nullToEmpty(item.getName()));
                    break;
                case 1:
                    ItemViewHolder holder;
                    if (convertView == null) {
                        holder = new ItemViewHolder();
                        convertView = inflater.inflate(R.layout.pref_item, parent, false);
                        holder.itemView = convertView.findViewById(R.id.item);
                        holder.keyText = (TextView) convertView.findViewById(R.id.key);
                        holder.valueText = (TextView) convertView.findViewById(R.id.value);
                        holder.valueText.setGravity(Gravity.RIGHT);
                        convertView.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) convertView.getTag();
                    }
                    holder.keyText.setText(StringUtils.nullToEmpty(item.getName()));
                    holder.valueText.setText(StringUtils.nullToEmpty(item.getValue()));
                    break;
            }
            return convertView;
        }

        /**
         * Type "2" maps to 0 (section header) and every other type maps to 1 (key/value row),
         * matching the branches of createItemView.
         */
        @Override
        public int getItemViewType(int position) {
            AttributeResp.Attribute2 item = (AttributeResp.Attribute2) getItem(position);
            return "2".equals(item.getType()) ? 0 : 1;
        }
    }
}

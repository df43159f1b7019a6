/*
 * Lets the user pick one class of a parent group and returns it to the caller. loadClasses
 * requests the school classes of parentGroupNumber, and handleResponse passes a successful reply
 * to showGroups. showGroups groups the classes by campus and inserts a header entry before each
 * campus. A click on a class finishes with its group id and name as the result; header rows have
 * no group id and do nothing.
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
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FragmentName(value = "ClassRatingSelectClassFragment")
public class ClassRatingSelectClassFragment extends PlainListFragment {

    private ClassSelectAdapter adapter;
    private String parentGroupNumber;
    private String subTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * Classes with an empty campus are dropped, and campuses keep first-seen order, so A (X), B
     * (Y), C (X) becomes [header X, A, C, header Y, B]. A null or empty group list, or one in
     * which no class has a campus, leaves the list as it was.
     */
    private void showGroups(GroupResp resp) {
        List<GroupInfo> groups = resp.getGroups();
        if (groups == null || groups.isEmpty()) {
            return;
        }

        LinkedHashMap<String, List<GroupInfo>> maps = new LinkedHashMap<String, List<GroupInfo>>();
        for (GroupInfo group : groups) {
            String categoryName = group.getCampus();
            if (!StringUtils.isEmpty(categoryName)) {
                if (!maps.containsKey(categoryName)) {
                    maps.put(categoryName, new ArrayList<GroupInfo>());
                }

                maps.get(categoryName).add(group);
            }
        }

        if (maps.isEmpty()) {
            return;
        }

        // each campus becomes a section header followed by its classes
        List<GroupInfo> infos = new ArrayList<GroupInfo>();
        Set<Map.Entry<String, List<GroupInfo>>> entryList = maps.entrySet();
        for (Map.Entry<String, List<GroupInfo>> entry : entryList) {
            String key = entry.getKey();
            // The header is a GroupInfo with only the name set; its empty group id marks it as a
            // header for both the adapter and onItemClick.
            GroupInfo g = new GroupInfo();
            infos.add(g);
            g.setName(key);
            infos.addAll(entry.getValue());
        }

        if (!infos.isEmpty()) {
            maps.clear();
            showClasses(infos);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Request 270 carries a GroupResp. A reply with another code or no data shows the response
        // error instead, and other ids go to the parent class.
        switch (requestId) {
            case 270:
                GroupResp classResp = (GroupResp) response.getData();
                if (classResp != null && classResp.getCode() == 1) {
                    showGroups(classResp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Creates and attaches the adapter for the first list; later lists replace its items and
     * refresh the view.
     */
    protected void showClasses(List newInputNumber) {
        if (adapter == null) {
            adapter = new ClassSelectAdapter(getActivity());
            adapter.setItems(newInputNumber);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(newInputNumber);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.class_rating_select_class_title;
    }

    /**
     * Requests the school_class groups under parentGroupNumber for the current user; the reply
     * reaches handleResponse through the listener built on this fragment.
     */
    protected void loadClasses() {
        GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
        groupManager.getSchoolClassByGroupId(parentGroupNumber, getUserId2(), true, 0L, "school_class", false, new WeakRefResponseListener(this));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        loadClasses();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Without arguments, parentGroupNumber stays null and the subtitle shows empty text.
        if (bundle != null) {
            parentGroupNumber = bundle.getString("parent_group_number");
            subTitle = bundle.getString("sub_title");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions before the list's header views carry no item.
        if (parent instanceof ListView) {
            if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
                return;
            }
        }

        GroupInfo info = (GroupInfo) parent.getItemAtPosition(position);
        if (info != null) {
            // The class's group id is returned under the "group_number" key; headers have no id
            // and are skipped.
            String groupNumber = info.getGroupId();
            if (!StringUtils.isEmpty(groupNumber)) {
                Intent intent = new Intent();
                intent.putExtra("group_number", groupNumber);
                intent.putExtra("group_name", info.getName());
                setResultAndFinish(intent);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(subTitle));
    }

    /**
     * Headers use list_section_item, and classes use pref_item showing only the name. Each view
     * type reuses its own tag holder, so a recycled view is cast back to the holder it was built
     * with.
     */
    public class ClassSelectAdapter extends SectionedListAdapter {

        /** 列表条目填充器 */
        private LayoutInflater inflater;

        /**
         * 构造函数
         *
         * @param context 上下文
         */
        public ClassSelectAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setShowLastDivider(false);
        }

        @Override
        protected int getDividerRes(int viewPosition, boolean lastPartition) {
            // The last row gets the no-divider background, in addition to
            // setShowLastDivider(false).
            if (viewPosition == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            }
            return super.getDividerRes(viewPosition, lastPartition);
        }

        @Override
        public View createItemView(int position, View convertView,
                                   ViewGroup parent, int viewType) {
            GroupInfo u = (GroupInfo) getItem(position);
            switch (viewType) {
                case 0: // Heading
                    SectionHeaderHolder h;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        h = new SectionHeaderHolder();
                        h.bindViews(convertView);
                        convertView.setTag(h);
                    } else {
                        h = (SectionHeaderHolder) convertView.getTag();
                    }
                    h.sectionTitleText.setText(StringUtils.nullToEmpty(u.getName()));
                    break;

                case 1:
                    ItemViewHolder itemHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.pref_item, parent, false);
                        itemHolder = new ItemViewHolder();
                        itemHolder.keyText = (TextView) convertView.findViewById(R.id.key);
                        convertView.setTag(itemHolder);
                    } else {
                        itemHolder = (ItemViewHolder) convertView.getTag();
                    }
                    itemHolder.keyText.setText(StringUtils.nullToEmpty(u.getName()));
                    break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 goes to rows with an empty group id, which are the campus headers built in
            // showGroups.
            GroupInfo u = (GroupInfo) getItem(position);
            return StringUtils.isEmpty(u.getGroupId()) ? 0 : 1;
        }
    }
}

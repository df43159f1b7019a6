package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UnreadCountManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.loader.DataBundleLoader;
import cn.soldalix.groups.logic.transport.data.GroupList2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 毕业群聊列表
 */
@FragmentName("GraduateListFragment")
public class GraduateListFragment extends PlainListFragment implements LoaderManager.LoaderCallbacks {

    private String parentId;
    private GraduateAdapter adapter;
    private UnreadCountManager.UnreadResult loadResult;
    private DataBundleLoader loader;

    /**
     * 显示群列表，分类名作为分组标题
     */
    private void bindList(GroupList2 list) {
        List<GroupList2.GroupItem> adapterItems = new ArrayList<GroupList2.GroupItem>();
        List<GroupList2.GroupCategory> categories = list.getGroups();
        GraduateAdapter adapter = getGraduateAdapter();
        if (categories == null || categories.isEmpty()) {
            adapter.setItems(adapterItems);
            adapter.notifyDataSetChanged();
            return;
        }
        for (GroupList2.GroupCategory category : categories) {
            String name = category.getName();
            if (!StringUtils.isEmpty(name)) {
                GroupList2.GroupItem groupItem = new GroupList2.GroupItem();
                groupItem.setGroupId(null);
                groupItem.setName(name);
                adapterItems.add(groupItem);
            }
            List<GroupList2.GroupItem> items = category.getGroups();
            if (items != null && !items.isEmpty()) {
                adapterItems.addAll(items);
            }
        }
        adapter.setItems(adapterItems);
        adapter.notifyDataSetChanged();
    }

    private GraduateAdapter getGraduateAdapter() {
        if (adapter == null) {
            adapter = new GraduateAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 297:
                    GroupList2 list = (GroupList2) response.getData();
                    if (list != null && list.getCode() == 1) {
                        bindList(list);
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
    protected int getPreferredTitleRes() {
        return R.string.graduation_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        String filePath = GroupManager.buildFileGroupKey(userId, "graduate_list", null, parentId);
        GroupList2 item = Utility.loadCacheJson(getActivity(), userId, filePath, GroupList2.class);
        if (item != null && item.getCode() == 1) {
            bindList(item);
        }
        initHandler();
        new GroupManager(getActivity().getApplicationContext())
                .getGraduateList(userId, parentId, "graduate_list", true, new WeakRefResponseListener(this));
        getLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("parent_id")) {
            parentId = args.getString("parent_id");
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1: {
                if (loader == null) {
                    loader = new DataBundleLoader(getActivity(), getUserId2());
                    loader.setGroupIds(null);
                    loader.setTypeIds(null);
                } else {
                    loader.setGroupIds(null);
                    loader.setTypeIds(null);
                    loader.onContentChanged();
                }
                return loader;
            }
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int adapterPosition = position - listView.getHeaderViewsCount();
            if (adapterPosition < 0) {
                return;
            }
        }
        GroupList2.GroupItem item = (GroupList2.GroupItem) parent.getItemAtPosition(position);
        if (item == null || item.getGroupId() == null) {
            return;
        }

        ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(),
                ProviderUris.Group2.uri, String.valueOf(item.getGroupId()), getUserId2());
        if (groupInfo2 != null) {
            Intent intent = NormalActivity.createGroupIntent(getActivity(), groupInfo2.getGId(), groupInfo2.getNumber(),
                    groupInfo2.getName(), groupInfo2.getType());
            startActivity(intent);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 1: {
                loadResult = (UnreadCountManager.UnreadResult) data;
                HashMap<String, Integer> totalCounts = loadResult != null ? loadResult.getTotalCounts() : null;
                getGraduateAdapter().setUnreadCounts(totalCounts);
                getGraduateAdapter().notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = this.listView;
        listView.setAdapter(getGraduateAdapter());
    }

    public class GraduateAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;
        private HashMap<String, Integer> unreadCounts;

        /**
         * Constructor
         *
         * @param context The current context.
         */

        public GraduateAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setShowLastDivider(false);
        }

        @Override
        protected int getDividerRes(int position, boolean isLastItemInSection) {
            if (isLastItemInSection) {
                return R.drawable.bg_group_list_item;
            }
            return R.drawable.bg_pref_item_divider_none;
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int type) {
            switch (type) {
                case 0: {
                    SectionHeaderHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder = new SectionHeaderHolder();
                        holder.sectionTitleText = (TextView) convertView.findViewById(R.id.section_title);
                        convertView.setTag(holder);
                    } else {
                        holder = (SectionHeaderHolder) convertView.getTag();
                    }

                    Object thisItem = getItem(position);
                    GroupList2.GroupItem item = (GroupList2.GroupItem) thisItem;
                    String sectionName = item.getName();
                    holder.sectionTitleText.setText(StringUtils.nullToEmpty(sectionName));
                    break;
                }
                case 1: {
                    ItemHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.group_list_item_unread_count, parent, false);
                        holder = new ItemHolder();
                        convertView.setTag(holder);
                        holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                        //隐藏头像
                        holder.icon.setVisibility(View.GONE);
                        holder.name = (TextView) convertView.findViewById(R.id.name);
                        holder.notifyNum = (NotifyNumberView) convertView.findViewById(R.id.notify_num);
                    } else {
                        holder = (ItemHolder) convertView.getTag();
                    }

                    Object o = getItem(position);
                    GroupList2.GroupItem contactItem = (GroupList2.GroupItem) o;
                    holder.name.setText(StringUtils.nullToEmpty(contactItem.getName()));
                    String groupId = contactItem.getGroupId();
                    Integer unNum = null;
                    if (groupId != null && unreadCounts != null) {
                        unNum = unreadCounts.get(groupId);
                    }
                    holder.notifyNum.setNumber(unNum != null ? unNum : 0);
                    break;
                }
                default:
                    break;
            }
            return convertView;
        }

        public void setUnreadCounts(HashMap<String, Integer> unreadCounts) {
            HashMap<String, Integer> orig = this.unreadCounts;
            this.unreadCounts = unreadCounts;
            if (orig != null && unreadCounts != orig) {
                orig.clear();
            }
        }

        @Override
        public int getItemViewType(int position) {
            int type = 1;
            GroupList2.GroupItem item = (GroupList2.GroupItem) getItem(position);
            if (item == null) {
                return type;
            }
            // 没有群 ID 的条目是分组标题
            type = item.getGroupId() == null ? 0 : 1;
            return type;
        }

        class ItemHolder {
            ImageView icon;
            TextView name;
            NotifyNumberView notifyNum;
        }
    }
}

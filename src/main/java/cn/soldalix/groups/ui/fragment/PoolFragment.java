/*
 * Shows a list of pools for a group or contact, with uncategorised pools first and categorised
 * ones after a blank header row. onActivityCreated first fills the list from a cached response,
 * then requests a fresh list. The reply comes back through handleResponse and replaces the rows by
 * the same loadPools path. One lazily created PoolListAdapter is shared by the list view and by
 * every load. Tapping a row that carries an app type opens a message search for that type,
 * narrowed to its category when it has one.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.VShowManager;
import cn.soldalix.groups.logic.transport.data.RankingResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.adapter.SectionedListAdapter;
import cn.soldalix.groups.ui.view.holder.SectionHeaderHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 池列表，有分类的条目分组显示
 */
@FragmentName("VPoolFragment")
public class PoolFragment extends PlainListFragment {

    /**
     * Group and contact identifiers read from the arguments in onCreate; they are reused for the
     * cache key, the list request, the title-button intent and the search options.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String contactId;
    private String title;
    private String listType;
    private PoolListAdapter adapter;

    /**
     * Splits the pools by category id, where null and 0 both count as "no category"; relative
     * order is kept within each half. Example: [A(cat 0), B(cat 5), C(null)] becomes [A, C, blank,
     * B].
     */
    private void loadPools(RankingResp2 resp2) {
        PoolListAdapter adapter = getPoolAdapter();
        List<RankingResp2.PoolItem> pools = resp2.getPools();
        if (pools != null && !pools.isEmpty()) {
            List<RankingResp2.PoolItem> all = new ArrayList<RankingResp2.PoolItem>();
            List<RankingResp2.PoolItem> cats = new ArrayList<RankingResp2.PoolItem>();
            for (RankingResp2.PoolItem item : pools) {
                // equals(0L) compares against a Long, so a boxed zero category id matches here.
                if (item.getCategoryId() == null || item.getCategoryId().equals(0L)) {
                    all.add(item);
                } else {
                    cats.add(item);
                }
            }
            // 有分类的条目放在一个空的分隔项之后
            if (!cats.isEmpty()) {
                // getItemViewType returns 0 for an item whose app type and parent app type are
                // both empty, which is how this blank item is drawn as a section header.
                all.add(new RankingResp2.PoolItem());
                all.addAll(cats);
            }

            adapter.setItems(all);
        } else {
            // A null or empty list is handed to the adapter unchanged, so an empty reply clears
            // the rows shown from the cache.
            adapter.setItems(pools);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Lazily creates the single adapter; loadPools may run from the cache before the network
     * reply, and both must update the same instance that is attached to the list view.
     */
    private PoolListAdapter getPoolAdapter() {
        if (adapter == null) {
            adapter = new PoolListAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment has been detached, when getActivity-based work
        // would fail, so they are dropped.
        if (!isAdded()) {
            return;
        }
        Object o = response.getData();
        switch (response.getRequestInfo().getRequestId()) {

            // Reply to the pool list request; only code 1 updates the list, and any other result
            // leaves the current rows in place.
            case 9218:
                RankingResp2 resp = (RankingResp2) o;
                if (resp != null && resp.getCode() == 1) {
                    loadPools(resp);
                }
                break;


            default:
                super.handleResponse(response);
                break;

        }
    }

    @Override
    protected int getPreferredTitleRes() {
        return R.string.v_show_pool;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached before the cache is loaded, so the cached rows show at once.
        listView.setAdapter(getPoolAdapter());
        final String userId = getUserId2();
        // listType is part of the cache key and is also sent with the request; the key must match
        // the one the cached JSON was stored under.
        listType = "pools_list";
        String key = VShowManager.buildVShowFileKey(groupNumber, contactId, userId, null, null, null, listType);
        final RankingResp2 resp = Utility.loadCacheJson(getActivity(), getUserId2(), key, RankingResp2.class);
        if (resp != null && resp.getCode() == 1) {
            loadPools(resp);
        }
        initHandler();
        // The fresh list is fetched even when the cache hit; the WeakRefResponseListener delivers
        // the result to handleResponse.
        new VShowManager(getActivity().getApplicationContext()).getVPoolsList(groupNumber, getUserId2(), contactId,
                listType, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_right_btn) {
            startActivity(NormalActivity.createVPoolIntent(getActivity(), groupId, groupNumber, groupName, groupType, contactId, title));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // group_id and contact_id are read only when present; at least one of them is required,
        // otherwise the page closes below.
        if (b.containsKey("group_id")) {
            groupId = b.getString("group_id");
        }
        if (b.containsKey("contact_id")) {
            contactId = b.getString("contact_id");
        }
        groupNumber = b.getString("group_number");
        groupType = b.getString("group_type");
        groupName = b.getString("group_name");
        title = b.getString("title");
        if (StringUtils.isEmpty(groupId) && StringUtils.isEmpty(contactId)) {
            // No return follows closeSelf, so onCreate finishes; the remaining fields are read
            // from the same arguments bundle earlier in the method.
            closeSelf();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Positions before the list's own header views map to no pool, so those clicks are
            // ignored.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        RankingResp2.PoolItem item = (RankingResp2.PoolItem) parent.getItemAtPosition(position);
        // Rows with neither app type nor parent app type are section headers and do nothing when
        // tapped.
        if (item == null || (StringUtils.isEmpty(item.getAppType()) && StringUtils.isEmpty(item.getParentAppType()))) {
            return;
        }
        Long categoryId = item.getCategoryId();
        SearchMessageFragment.SearchOptions params =
                new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
        params.setSearchType(12);
        params.setAppTypeName(item.getAppTypeName());
        // The item's own app type wins; the parent app type is used only when the item has none.
        String type = !StringUtils.isEmpty(item.getAppType()) ? item.getAppType() : item.getParentAppType();
        if (StringUtils.isEmpty(type)) {
            return;
        }
        params.setAppType(type);
        // The category filter is added only for a real category id; null or 0 searches the whole
        // app type.
        if (!(categoryId == null || categoryId == 0L)) {
            params.setCategoryId(String.valueOf(categoryId));
        }
        params.setContactId(contactId);
        params.setTitle(title);
        startActivity(SearchMessage.createIntentWithOptions(getActivity(), params));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(title));
    }

    /**
     * Row adapter with two view types: 0 for header rows (no app type and no parent app type) and
     * 1 for pool rows.
     */
    private class PoolListAdapter extends SectionedListAdapter {

        private LayoutInflater inflater;

        public PoolListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public class PoolItemHolder {

            private ImageView iconView;

            private TextView titleView;

            private TextView contentView;
            private LinearLayout medalLayout;
        }

        /**
         * Adds one medal icon; every icon except the last gets right padding, which spaces the
         * icons without a trailing gap.
         */
        private void addIconView(LinearLayout parent, String icon, boolean isLast) {
            ImageView imageView = new ImageView(getActivity());
            ImageDisplayUtils.displayPlain(imageView, icon);
            if(!isLast){
                imageView.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.map_view_rounded), 0);
            }
            parent.addView(imageView);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int itemType) {
            final RankingResp2.PoolItem item = (RankingResp2.PoolItem) getItem(position);
            // The view type is recomputed from the item here rather than taken from itemType, so
            // the branch always matches getItemViewType.
            switch (getItemViewType(position)) {

                case 0: {
                    SectionHeaderHolder holder;
                    if (convertView == null) {
                        holder = new SectionHeaderHolder();
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        holder.bindViews(convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (SectionHeaderHolder) convertView.getTag();
                    }

                    // The header text is the item's app type name, shown as empty when null.
                    holder.sectionTitleText.setText(StringUtils.nullToEmpty(item.getAppTypeName()));
                    break;
                }

                case 1: {
                    PoolItemHolder holder;
                    if (convertView == null) {
                        holder = new PoolItemHolder();
                        convertView = inflater.inflate(R.layout.pool_list_item, parent, false);
                        holder.titleView = (TextView) convertView.findViewById(R.id.title);
                        holder.contentView = (TextView) convertView.findViewById(R.id.content);
                        holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                        holder.medalLayout = (LinearLayout) convertView.findViewById(R.id.medal_item);
                        convertView.setTag(holder);
                    } else {
                        holder = (PoolItemHolder) convertView.getTag();
                    }
                    bindItem(holder, item);
                    break;
                }

            }
            return convertView;
        }

        /**
         * Fills a pool row: icon from the avatar, app type name as title, ranking as content, then
         * the medal strip.
         */
        public void bindItem(PoolItemHolder holder, RankingResp2.PoolItem item) {
            ImageDisplayUtils.displayPlain(holder.iconView, item.getAvatar());
            holder.titleView.setText(StringUtils.nullToEmpty(item.getAppTypeName()));
            String s = StringUtils.nullToEmpty(item.getRanking());
            holder.contentView.setText(s);
            // Recycled rows still hold the previous item's medal icons, so these are cleared
            // before new ones are added.
            holder.medalLayout.removeAllViews();
            List<String> medals = item.getMedals();
            if (medals != null && !medals.isEmpty()) {
                // i counts from 1, so the last medal is the one where i equals the list size. With
                // 3 medals, icons 1 and 2 get padding and icon 3 does not.
                int i = 1;
                for (String medal : medals) {
                    addIconView(holder.medalLayout, medal, i == medals.size());
                    i++;
                }
                holder.medalLayout.setVisibility(View.VISIBLE);
            } else {
                // With no medals the strip is hidden entirely rather than left as empty space.
                holder.medalLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            RankingResp2.PoolItem pool = (RankingResp2.PoolItem) getItem(position);
            if (pool == null || (StringUtils.isEmpty(pool.getAppType()) && StringUtils.isEmpty(pool.getParentAppType()))) {
                return 0;
            }
            return 1;
        }
    }

}

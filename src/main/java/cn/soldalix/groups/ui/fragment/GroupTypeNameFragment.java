/*
 * Lists per-user season counts for one group, each row showing an avatar, a name and a formatted
 * count. After the activity is created it first shows the cached reply for this user and group
 * number, then queries CruxManager; a code-1 reply replaces the adapter's items. Tapping a row
 * opens that member's group contact page with request code 1. An OK result carrying data from that
 * page is passed back to the caller as this fragment's own result. The group id, number, name and
 * type come from the arguments and are forwarded to that page.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CruxManager;
import cn.soldalix.groups.logic.transport.data.SeasonCountResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

/**
 * 显示课堂关系的统计
 */
@FragmentName("CruxRelationFragment")
public class GroupTypeNameFragment extends PlainListFragment {

    /** 群组ID */
    private String groupId;
    /** 群组Number */
    private String groupNumber;
    private String groupName;

    private String groupType;

    /**
     * Shared by the cache load, the server reply and the list view; getRelationAdapter creates it
     * lazily.
     */
    private CruxRelationAdapter relationAdapter;

    private CruxRelationAdapter getRelationAdapter() {
        if (relationAdapter == null) {
            relationAdapter = new CruxRelationAdapter(getActivity());
        }
        return relationAdapter;
    }

    /**
     * Replies arriving after the fragment is detached are dropped. A non-success reply keeps the
     * current rows and shows the error.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 11264: {
                SeasonCountResp resp = (SeasonCountResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    CruxRelationAdapter adapter = getRelationAdapter();
                    adapter.setItems(resp.getDatas());
                    adapter.notifyDataSetChanged();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, -1);
                }
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    /**
     * Cached data are shown only when their code is 1; the fresh query runs either way, with this
     * fragment as its listener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String cacheKey = CruxManager.buildRelationFileKey(getUserId2(), groupNumber);
        SeasonCountResp localCache = Utility.loadCacheJson(getActivity(), getUserId2(), cacheKey, SeasonCountResp.class);
        if (localCache != null && localCache.getCode() == 1) {
            CruxRelationAdapter adapter = getRelationAdapter();
            adapter.setItems(localCache.getDatas());
            adapter.notifyDataSetChanged();
        }
        initHandler();
        CruxManager manager = new CruxManager(getActivity().getApplicationContext());
        manager.queryRelationFile(getUserId2(), groupNumber, this);
    }

    /**
     * Non-OK results go straight to the base class. A request-code-1 result with data is passed on
     * through setResultAndFinish and returns early, so the base class never sees it; anything else
     * falls through to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1: {
                if (data != null) {
                    setResultAndFinish(data);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Without arguments the fragment closes itself and returns, leaving every group field null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data == null) {
            closeSelf();
            return;
        }
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
        groupType = data.getString("group_type");
        groupName = data.getString("group_name");
    }

    /**
     * Ignores taps on header rows: with one header, position 0 gives 0 - 1 = -1 and is dropped.
     * Rows with no item or no user id are ignored too, and a missing name or season is passed on
     * as an empty string.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView && position - ((ListView) parent).getHeaderViewsCount() < 0) {
            return;
        }
        SeasonCountResp.UserSeasonCount relation = (SeasonCountResp.UserSeasonCount) parent.getItemAtPosition(position);
        if (relation == null || relation.getUserId() == null) {
            return;
        }
        Intent intent = NormalActivity.createGroupContactIntent(getActivity(), groupId, groupNumber, groupName, groupType,
                String.valueOf(relation.getUserId()), StringUtils.nullToEmpty(relation.getUserName()), StringUtils.nullToEmpty(relation.getSeason()));
        startActivityForResult(intent, 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter may already hold cached rows; the title is set here too.
        listView.setAdapter(getRelationAdapter());
        UIAction.setFragmentTitleRes(this, R.string.crux_summary_title);
    }

    private class CruxRelationAdapter extends GenericListAdapter<SeasonCountResp.UserSeasonCount> {

        /**
         * 构造函数。
         *
         * @param context 执行此功能的 {@link android.content.Context}。
         */
        public CruxRelationAdapter(Context context) {
            super(context);
        }

        /**
         * Reuses the row's ViewHolder through the view tag and inflates a new row only when no
         * view is recycled. Each row shows the avatar, the user name (empty if null) and the count
         * through a format string, where a null count shows as 0.
         */
        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.praxis_rank_item, parent, false);
                holder.itemView = convertView.findViewById(R.id.item);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.keyText = (TextView) convertView.findViewById(R.id.key);
                holder.valueText = (TextView) convertView.findViewById(R.id.value);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SeasonCountResp.UserSeasonCount item = getItem(position);
            ImageDisplayUtils.displayAvatar(holder.iconView, item.getAvatar());
            holder.keyText.setText(StringUtils.nullToEmpty(item.getUserName()));
            int count = (item.getCount() == null ? 0 : item.getCount());
            holder.valueText.setText(GroupTypeNameFragment.this.getString(R.string.crux_summary_fmt, count));
            return convertView;
        }

        /**
         * Declares only the avatar view; the key, value, item and arrow fields it uses are
         * inherited from ItemViewHolder.
         */
        class ViewHolder extends ItemViewHolder {
            ImageView iconView;
        }

    }
}

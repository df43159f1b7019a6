/*
 * Shows the members of one group as a tappable list. Tapping a member opens a message screen for
 * that member in the group. When the activity is created, cached group data for the current user
 * and group number is shown first. A query to SchoolClassLogic then follows, and its reply arrives
 * through handleResponse. Both paths go through showGroups, which fills the single MemberAdapter.
 * The nested MemberAdapter reports taps to this fragment by tagging each row view with its
 * GroupRelationInfo.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.ExtendLinearListView;
import cn.soldalix.groups.ui.view.holder.ItemViewHolder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;

/**
 * 我收到的点评
 */
@FragmentName(value = "EvaluateResultUserFragment")
public class EvaluateResultUserFragment extends BaseResponseFragment implements View.OnClickListener {

    private ExtendLinearListView listView;

    private String groupId;

    private String groupNumber;

    private MemberAdapter adapter;

    /**
     * 显示成员列表
     */
    private void showGroups(GroupResp resp) {
        // Replaces the adapter items with the response relations, then sets the adapter again so
        // the custom list view redraws.
        MemberAdapter adapter = ensureAdapter();
        adapter.setItems(resp.getRelations());
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
    }

    /**
     * Created once with this fragment as its row click listener, and reused by onViewCreated and
     * every showGroups call.
     */
    private MemberAdapter ensureAdapter() {
        if (adapter == null) {
            adapter = new MemberAdapter(getActivity());
            adapter.setItemClickListener(this);
        }
        return adapter;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evaluate_result_list, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(final Response response) {
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            // Only this request id is handled here. A reply with a code other than 1 is ignored
            // and shows no error. Other ids go to the base class.
            case 2063:
                GroupResp t = (GroupResp) response.getData();
                if (t != null && t.getCode() == 1) {
                    showGroups(t);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getUserId2();
        // The cache key is built from the same user id and group number as the query, so cached
        // and fresh data describe the same group.
        String key = SchoolClassLogic.userTeacherClassGroupKey(userId, groupNumber);
        GroupResp t = Utility.loadCacheJson(getActivity(), userId, key, GroupResp.class);
        if (t != null && t.getCode() == 1) {
            showGroups(t);
        }

        initHandler();
        // The application context is passed to the logic object. The weakly held listener sends
        // the reply to handleResponse.
        new SchoolClassLogic(getActivity().getApplicationContext()).getUserTeacherClassGroup(
                userId, groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item: {
                // Each row's tag is set by MemberAdapter, so a tap opens a message screen for that
                // member in this group.
                GroupRelationInfo t = (GroupRelationInfo) v.getTag();
                if (t != null) {
                    startActivity(NormalActivity.createMessageIntent(getActivity(), groupNumber, t.getUserId(), t.getName()));
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments without a null check, so an arguments bundle is required.
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ExtendLinearListView) view.findViewById(R.id.list);
        listView.setAdapter(ensureAdapter());
    }

    /**
     * 成员列表adapter
     */
    public class MemberAdapter extends GenericListAdapter<GroupRelationInfo> {

        public MemberAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                holder = new ItemViewHolder();
                View view = getInflater().inflate(R.layout.pref_item_a, parent, false);
                holder.bindViews(view);
                convertView = view;
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            GroupRelationInfo t = getItem(position);
            // The click listener and the item tag are set only when a listener is present. The tag
            // is what onClick reads to find the member.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(itemClickListener);
                holder.itemView.setTag(t);
            }
            holder.keyText.setText(StringUtils.nullToEmpty(StringUtils.nullToEmpty(t.getName())));
            // The background is picked from the row position, keeping the view's padding.
            UIAction.setBackgroundKeepPadding(holder.itemView, getDividerRes(position));
            return convertView;
        }

        public void setItemClickListener(View.OnClickListener l) {
            itemClickListener = l;
        }

        /**
         * Set through setItemClickListener before rows are created. Rows built while it is null
         * get no listener.
         */
        public View.OnClickListener itemClickListener;
    }
}

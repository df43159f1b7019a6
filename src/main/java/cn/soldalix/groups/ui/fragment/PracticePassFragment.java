/*
 * Lists the members who passed a practice message, grouped under section headers. onCreate reads
 * msg_id. onActivityCreated shows a cached MemberGroupListResp and then requests a fresh one from
 * PracticeManager, whose reply (id 8710) reaches handleResponse. showList flattens the groups into
 * one list of Member objects, in which each header is a Member carrying only the group name.
 * PassAdapter tells headers from people by whether the userId is empty.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PracticeManager;
import cn.soldalix.groups.logic.transport.data.MemberGroupListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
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
 * 练习通过情况，按分组列出成员；分组名作为分节标题。
 */
@FragmentName("PracticePassFragment")
public class PracticePassFragment extends PlainListFragment {

    /**
     * Identifies the practice message; it is part of both the cache key and the request.
     */
    private String msgId;

    private PassAdapter adapter;

    /**
     * Example: group A with members u1 and u2, then group B with none, become [header A, u1, u2,
     * header B]. A group with no members still gets its header, and a null or empty group list
     * leaves the adapter with an empty list.
     */
    private void showList(MemberGroupListResp resp) {
        List<MemberGroupListResp.MemberGroup> memberGroups = resp.getDatas();
        List<MemberGroupListResp.Member> node = new ArrayList<>();

        if (memberGroups != null && !memberGroups.isEmpty()) {
            for (MemberGroupListResp.MemberGroup memberGroup : memberGroups) {
                List<MemberGroupListResp.Member> memberList = memberGroup.getDatas();
                // The header node has no userId, which is what makes getItemViewType return 0 for
                // it.
                MemberGroupListResp.Member headerNode = new MemberGroupListResp.Member();
                headerNode.setName(memberGroup.getName());
                node.add(headerNode);
                if (memberList != null && !memberList.isEmpty()) {
                    node.addAll(memberList);
                }
            }
        }
        PassAdapter adapter = getPassAdapter();
        adapter.setItems(node);
        adapter.notifyDataSetChanged();
    }

    /**
     * Created once and shared by onViewCreated and showList, whichever runs first.
     */
    private PassAdapter getPassAdapter() {
        if (adapter == null) {
            adapter = new PassAdapter(getActivity());
        }
        return adapter;
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                // A null or failed reply shows an error and leaves the current rows unchanged.
                case 8710:
                    MemberGroupListResp resp = (MemberGroupListResp) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        showList(resp);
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
        return R.string.practice_pass_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        String action = "practice_pass";

        // For a given user, only the action and msgId vary the key; the other slots are null.
        String key = PracticeManager.buildPracticeFileName(userId, action, null, null, null, null, msgId);
        MemberGroupListResp resp = Utility.loadCacheJson(getActivity(), userId, key,
                MemberGroupListResp.class);

        // A cached list with code 1 is shown at once, and the network reply later replaces it
        // through showList.
        if (resp != null && resp.getCode() == 1) {
            showList(resp);
        }

        initHandler();
        new PracticeManager(getActivity().getApplicationContext()).
                loadPracticePassList(userId, msgId, action, true, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present, because they are read without a null check.
        Bundle args = getArguments();
        msgId = args.getString("msg_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(getPassAdapter());
    }

    /**
     * Two row kinds share this adapter: view type 0 inflates a section header, and type 1 inflates
     * a member row with an avatar and a name. The cast of convertView.getTag() in each branch
     * assumes that a recycled view came from a row of the same type.
     */
    private class PassAdapter extends SectionedListAdapter {

        private Context context;
        private LayoutInflater inflater;

        public PassAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent, int viewType) {
            MemberGroupListResp.Member t = (MemberGroupListResp.Member) getItem(position);
            switch (viewType) {
                case 0:
                    SectionHeaderHolder sectionHeaderHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                        sectionHeaderHolder = new SectionHeaderHolder();
                        sectionHeaderHolder.bindViews(convertView);
                        convertView.setTag(sectionHeaderHolder);
                    } else {
                        sectionHeaderHolder = (SectionHeaderHolder) convertView.getTag();
                    }
                    sectionHeaderHolder.sectionTitleText.setText(StringUtils.nullToEmpty(t.getName()));
                    break;
                case 1:
                    PassItemHolder itemHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.praxis_rank_item, parent, false);
                        itemHolder = new PassItemHolder();
                        itemHolder.root = convertView.findViewById(R.id.item);
                        itemHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                        itemHolder.key = (TextView) convertView.findViewById(R.id.key);
                        itemHolder.value = (TextView) convertView.findViewById(R.id.value);
                        itemHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow);

                        // The arrow is hidden once, when the row is inflated, and recycled rows
                        // keep that state.
                        itemHolder.arrow.setVisibility(View.GONE);

                        convertView.setTag(itemHolder);
                    } else {
                        itemHolder = (PassItemHolder) convertView.getTag();
                    }

                    ImageDisplayUtils.displayAvatar(itemHolder.icon, t.getAvatar());
                    itemHolder.key.setText(StringUtils.nullToEmpty(t.getName()));

                    break;
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            MemberGroupListResp.Member t = (MemberGroupListResp.Member) getItem(position);
            return StringUtils.isEmpty(t.getUserId()) ? 0 : 1;
        }

        class PassItemHolder {
            View root;
            ImageView icon;
            TextView key;
            TextView value;
            ImageView arrow;
        }
    }
}

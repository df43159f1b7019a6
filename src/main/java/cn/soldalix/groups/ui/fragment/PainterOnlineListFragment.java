/*
 * Shows which members of a group are online for one whiteboard message, and lets the user pick one
 * of them to answer. Two inputs meet in updateMemberList. One is the group's member list, loaded
 * from a cache and then from the server under request 282. The other is the list of online user
 * ids, which arrives as a broadcast, goes through the handler and is parsed in handleMessage.
 * Their intersection fills the grid with the current user first, and the title counts online
 * members against all members. Choosing a member sends the answer through
 * PainterManager.submitTask and, on success, finishes with that member as the result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.WhiteboardMessage;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.holder.IconTitleHolder;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PainterOnlineListFragment")
public class PainterOnlineListFragment extends BaseResponseFragment
        implements Handler.Callback,
        View.OnClickListener,
        MemberGrid.OnGridItemClickListener, OptionsDialog.OnItemSelectListener {

    /** 消息id */
    private String msgId;
    /** 角色 */
    private String role;
    /** 群组号 */
    private String groupNumber;
    /** 群成员 */
    private List<GroupRelationInfo> members;
    /** 在线人id集合 */
    private List<String> pendingMembers;
    /** 在线成员适配器 */
    private PainterOnlineAdapter adapter;
    private MembersGridView grid;
    private OnlinePersonReceiver receiver;
    /**
     * Handler whose callback is this fragment; the receiver posts the online-id text to it, so
     * parsing and grid updates run in handleMessage.
     */
    private Handler handler = new Handler(this);

    private OptionsDialog answerDialog;
    /**
     * Comes from the "allow_answer" argument. When false, the grid gets no click listener, so the
     * answer dialog never opens.
     */
    private boolean allowAnswer = false;
    /**
     * The member tapped last; the answer task reads it when it runs.
     */
    private GroupRelationInfo selectedMember;

    /**
     * 显示回答对话框
     *
     * @param info 在线成员
     */
    private void showAnswerDialog(GroupRelationInfo info) {
        // Ignores null items, the current user's own entry, and taps while the dialog is already
        // showing.
        if (info == null || StringUtils.isSameIgnoreCase(info.getUserId(), getUserId2()) || (answerDialog != null && answerDialog.isShowing())) {
            return;
        }

        selectedMember = info;
        // The dialog is created once and refilled on every show; recycleItems drops the previous
        // options before the two are added again.
        if (answerDialog == null) {
            answerDialog = new OptionsDialog(getActivity());
            answerDialog.setItemListener(this);
        }
        answerDialog.recycleItems();
        // Option ids 1 (answer) and 2 (cancel) are the values onItemSelected switches on.
        answerDialog.addResItem(1, R.string.vc_answer_painter);
        answerDialog.addResItem(2, R.string.cancel);
        answerDialog.show();
    }

    private void registerReceiver() {
        // The null check makes registration idempotent. unregisterReceiver nulls the field, so the
        // next view registers again.
        if (receiver == null) {
            receiver = new OnlinePersonReceiver(handler);

            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.yjl.ly.action.VC_ONLINE_PERSON");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Intersects members with pendingMembers by case-insensitive user id, synchronized on the
     * fragment. If either list is missing or empty, only the title is reset and the grid is left
     * as it was. Each matched id is removed during the scan, so it can match at most one member,
     * and is appended back afterwards. The online ids therefore survive the call, but their order
     * changes. Example with current user M: members [A, M, C] and pending [C, X, M] give ret [M,
     * C], pending [X, M, C] and the title 2 of 3.
     */
    private synchronized void updateMemberList() {
        if (members == null || members.isEmpty()
                || pendingMembers == null || pendingMembers.isEmpty()) {
            UIAction.setFragmentTitleRes(this, R.string.online_person_title);
            return;
        }
        List<GroupRelationInfo> ret = new ArrayList<GroupRelationInfo>();
        List<String> temp = null;
        for (GroupRelationInfo info : members) {
            for (String id : pendingMembers ) {
                if (StringUtils.isSameIgnoreCase(info.getUserId(), id)) {
                    if (StringUtils.isSameIgnoreCase(id, getUserId2())) {
                        // 让自己在第一个位置
                        ret.add(0, info);
                    } else {
                        ret.add(info);
                    }
                    if (temp == null) {
                        temp = new ArrayList<>();
                    }
                    if (!temp.contains(id)) {
                        temp.add(id);
                    }
                    // The removal is followed at once by break, so the inner iterator never
                    // advances after the list has changed.
                    pendingMembers.remove(id);
                    break;
                }
            }
        }

        if (temp != null && !temp.isEmpty()) {
            pendingMembers.addAll(temp);
        }

        // The grid is redrawn only once onViewCreated has built the adapter; otherwise only the
        // title changes.
        if (adapter != null) {
            adapter.setMembers(ret);
            grid.refreshMembers();
        }

        if (ret.isEmpty()) {
            UIAction.setFragmentTitleRes(this, R.string.online_person_title);
        } else {
            UIAction.setFragmentTitle(this, getString(R.string.online_person_fmt_title, ret.size(), members.size()));
        }
    }


    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_member_grid, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            case 282: {
                GroupResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    List<GroupRelationInfo> ret = data.getRelations();
                    // An empty or failed answer keeps the members already loaded from the cache
                    // instead of clearing them.
                    if (ret != null && !ret.isEmpty()) {
                        members = ret;
                        updateMemberList();
                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }


    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (!isAdded()) {
            return;
        }
        // Only option 1 of the answer dialog does anything; option 2 (cancel) ends here without
        // work.
        if (dialog == answerDialog) {
            switch (item.getId()) {
                case 1: {
                    if (selectedMember != null) {
                        // Sending is handed to submitTask. The result intent carries the chosen
                        // member as JSON under "text" and is set only when sendGroupAnswer reports
                        // success.
                        final PainterManager manager = PainterManager.getInstance(getActivity().getApplicationContext());
                        manager.submitTask(new Runnable() {
                            @Override
                            public void run() {
                                if (manager.sendGroupAnswer(msgId, role, selectedMember)) {
                                    Intent intent = new Intent();
                                    intent.putExtra("text", selectedMember.toJsonString());
                                    setResultAndFinish(intent);
                                }
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onGridItemClick(MemberGrid gird, int type, int index, View view, Object object) {
        if (object instanceof GroupRelationInfo) {
            showAnswerDialog((GroupRelationInfo) object);
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 1: {
                // Message code 1 carries the raw broadcast text. Text that fails to parse, or an
                // empty id list, keeps the previous online set.
                WhiteboardMessage wm = WhiteboardMessage.parse((String) msg.obj);
                if (wm != null) {
                    List<String> ret = wm.getUserIds();
                    if (ret != null && !ret.isEmpty()) {
                        // The parsed list replaces pendingMembers outright; from here on
                        // updateMemberList removes and re-appends its entries.
                        pendingMembers = ret;
                        updateMemberList();
                    }
                }
            }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cached group list gives members at once, and its ts goes with the server request.
        // With no cache, or a cached code other than 1, ts stays 0.
        String uId = getUserId2();
        String key = GroupManager.buildFileGroupKey(uId,
                "account", groupNumber, (String) null);
        GroupResp resp = Utility.loadCacheJson(getActivity(), uId, key, GroupResp.class);
        long ts = 0;
        if (resp != null && resp.getCode() == 1) {
            ts = resp.getTs();
            // Cached members are stored without redrawing; they appear once online ids arrive and
            // updateMemberList runs.
            members = resp.getRelations();
        }

        initHandler();
        new GroupManager(getActivity().getApplicationContext()).getGroupAccountList(uId,
                groupNumber, ts, "account", true, new WeakRefResponseListener(this));
        // The online-person request is sent on a separate thread, not inside this lifecycle
        // callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PainterManager.getInstance(getActivity().getApplicationContext())
                        .sendCode7(msgId, role); // 请求在线人列表
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // msg_id and role are passed to both PainterManager calls: the online-list request and the
        // answer.
        msgId = bundle.getString("msg_id");
        role = bundle.getString("role");
        groupNumber = bundle.getString("group_number");
        allowAnswer = bundle.getBoolean("allow_answer", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver();
        // The dialog is cleared only if it is still showing. The reference is dropped, so the next
        // view builds a new dialog on its own activity.
        if (answerDialog != null) {
            if (answerDialog.isShowing()) {
                answerDialog.clear();
            }
            answerDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        // The title starts generic and switches to the counted form once updateMemberList finds
        // matches.
        UIAction.setFragmentTitleRes(this, R.string.online_person_title);

        grid = (MembersGridView) view.findViewById(R.id.grid);
        // The adapter is created once per instance and attached to each new grid.
        if (adapter == null) {
            adapter = new PainterOnlineAdapter(getActivity());
        }
        grid.setMembers(adapter);

        if (allowAnswer) {
            grid.setOnGridItemClickListener(this);
        }

        // Registered last, once the grid and adapter exist for the online list to fill.
        registerReceiver();
    }

    /**
     * Grid adapter over the matched online members; setMembers replaces the list as a whole and
     * the grid's refreshMembers redraws it.
     */
    public class PainterOnlineAdapter extends MemberItemBase {
        private List<GroupRelationInfo> members;
        private View.OnClickListener clickListener;
        private LayoutInflater inflater;

        public PainterOnlineAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            IconTitleHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.members_grid_item_del, parent, false);
                holder = new IconTitleHolder();
                convertView.setTag(holder);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.delete);
                if (holder.iconView != null) {
                    holder.iconView.setVisibility(View.GONE);
                }
            } else {
                holder = (IconTitleHolder) convertView.getTag();
            }

            GroupRelationInfo relationInfo = (GroupRelationInfo) getItem(position);

            if (relationInfo != null) {
                holder.nameText.setText(StringUtils.nullToEmpty(relationInfo.getName()));
                ImageDisplayUtils.displayAvatar(holder.avatarView, relationInfo.getAvatarUrl());
                if (holder.iconView != null && clickListener != null) {
                    holder.iconView.setTag(relationInfo);
                }
            } else {
                holder.nameText.setText("");
                ImageDisplayUtils.cancelDisplay(holder.avatarView);
                holder.avatarView.setImageResource(R.drawable.ic_avatar_def_2);
                if (holder.iconView != null) {
                    holder.iconView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public Object getItem(int i) {
            // With no list set, items are null instead of throwing, and getCount returns 0.
            return members == null ? null : members.get(i);
        }

        @Override
        public int getCount() {
            return members != null ? members.size() : 0;
        }

        public void setMembers(List<GroupRelationInfo> members) {
            this.members = members;
        }
    }

    private class OnlinePersonReceiver extends BroadcastReceiver {

        public Handler handler;

        public OnlinePersonReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after detachment are dropped.
            if (!isAdded()) {
                return;
            }
            if ("cn.soldalix.yjl.ly.action.VC_ONLINE_PERSON".equals(intent.getAction())) {
                String text = intent.getStringExtra("text");
                // Non-empty text is forwarded as message 1 to the fragment's handler, which parses
                // it in handleMessage.
                if (!StringUtils.isEmpty(text)) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = text;
                    handler.sendMessage(msg);
                }
            }
        }
    }

}

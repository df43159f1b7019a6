/*
 * Shows the members recorded against one message for a given relation type in a grid. The user can
 * add members picked from the group member list or delete one member at a time, and each change is
 * sent as a message update. Arguments read in onCreate feed two later steps: onViewCreated binds
 * the grid to a lazily built adapter, and onActivityCreated sets the grid flags and loads the
 * members from content queries. Picked members come back as JSON through onActivityResult and go
 * to submitMembers, while a tap on a delete icon builds a one-item update in onClick. Both
 * requests go through MessageManager, and handleResponse reloads the grid when request 1027
 * succeeds.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.holder.IconTitleHolder;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberItemBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑成员
 * <p/>
 * 使用前一定要先设置Message的Id
 */
@FragmentName("EditMemberFragment")
public class EditMemberFragment extends BaseResponseFragment implements View.OnClickListener,
        MemberGrid.OnGridItemClickListener {

    private String groupNumber;//组标号
    private String title;//标题
    private MembersGridView memberGrid;//表格视图
    private String groupId;
    private String msgId;
    private String groupName;
    private String type;
    /**
     * Set once an update succeeds; after that the back button finishes with a result instead of
     * plain back navigation.
     */
    private boolean submitted;
    private String groupType;
    /**
     * List from the last reloadMembers call, shared with the adapter; null until onActivityCreated
     * first loads it.
     */
    private List<ContentQueries.MsgMemberRecord> loadedMembers;

    /**
     * From the "submit_enable" argument; when false, onActivityCreated sets no flags and no item
     * factory on the grid.
     */
    private boolean submitEnabled = false;

    private MemberGridAdapter memberAdapter;

    /**
     * Builds one message of type "1079" for msgId with one Praise of status "1" per picked member.
     * msgId and each member's user id must parse as longs, or Long.parseLong throws
     * NumberFormatException.
     */
    private void submitMembers(List<GroupRelationInfo> members) {

        Message message = new Message();
        message.setId(Long.valueOf(Long.parseLong(msgId)));
        Utility.fillMessageSender(message);
        message.setType("1079");
        message.setGroupNumber(groupNumber);
        message.setUuid(MessageManager.newUuid());

        List<Praise> praises = new ArrayList<Praise>();
        for (GroupRelationInfo info : members) {
            Praise jurisdictionsInfo = new Praise();
            jurisdictionsInfo.setMsgId(Long.valueOf(Long.parseLong(msgId)));//设置父id,也就唯一标识消息的字段.
            jurisdictionsInfo.setType(type);
            jurisdictionsInfo.setRelationId(info.getId());
            jurisdictionsInfo.setName(info.getName());
            jurisdictionsInfo.setAvatar(info.getAvatar());
            jurisdictionsInfo.setStatus("1");
            jurisdictionsInfo.setUserId(Long.valueOf(Long.parseLong(info.getUserId())));
            praises.add(jurisdictionsInfo);
            // For type "to", each record in loadedMembers is added as a Praise carrying only its
            // id, msgId and status "d".
            if ("to".equals(type)) {
                if (loadedMembers != null && !loadedMembers.isEmpty()) {
                    for (ContentQueries.MsgMemberRecord s : loadedMembers) {
                        Praise del = new Praise();
                        del.setId(Long.valueOf(s.getId()));
                        del.setMsgId(Long.valueOf(Long.parseLong(msgId)));
                        del.setStatus("d");
                        praises.add(del);
                    }
                }
            }
        }

        // The request is sent only when there is at least one Praise. The weak listener routes the
        // reply to handleResponse, which treats request id 1027 as the update result.
        if (!praises.isEmpty()) {
            message.setPraises(praises);
            initHandler();
            showProgress(R.string.submitting_data, false);
            MessageManager.getInstance(getActivity().getApplicationContext()).
                    updateMessage(message, getUserId2(), 1, new WeakRefResponseListener(this),
                            MessageManager.getMessagesUri(groupNumber));
        }
    }

    /**
     * Creates the adapter lazily so reloadMembers and onViewCreated share one instance. Its second
     * argument is the user id, although the constructor names it groupType.
     */
    private MemberGridAdapter getMemberAdapter() {
        if (memberAdapter == null) {
            memberAdapter = new MemberGridAdapter(getActivity(), getUserId2());
            // The fragment itself is the delete listener, so a tap on a delete icon reaches
            // onClick with the member record as the view tag.
            memberAdapter.setOnDeleteClickListener(this);
        }
        return memberAdapter;
    }

    /**
     * Queries the records for msgId, the current user and type from the group's member uri, then
     * replaces the adapter items and refreshes the grid.
     */
    private void reloadMembers() {
        ArrayList<ContentQueries.MsgMemberRecord> list = ContentQueries.MsgMemberRecord.queryByMsgAndType(MessageManager.getMemberUri(groupNumber), getActivity(), msgId, getUserId2(), type);
        getMemberAdapter().setItems(list);
        // memberGrid must already be assigned, which onViewCreated does before onActivityCreated
        // first calls this.
        memberGrid.refreshMembers();
        // loadedMembers points at the same list the adapter shows, so the picker preselection and
        // the deletions for type "to" match the grid.
        loadedMembers=list;

    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_member_grid, container, false);
    }


    @Override
    protected void handleResponse(Response response) {
        // The isAdded check drops replies that arrive after the fragment is detached, when
        // getActivity would be null.
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 1027:
                    dismissProgress();
                    MessageListResp data = (MessageListResp) response.getData();
                    // Success requires a non-null body with code 1. Any other body shows the
                    // server error, and the grid keeps its old items.
                    if (data != null && data.getCode() == 1) {
                        submitted = true;
                        reloadMembers();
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

    /**
     * flags picks the action: 0 opens the member picker, 1 turns on delete mode, and 2 opens the
     * tapped member's profile. Every branch returns false.
     */
    @Override
    public boolean onGridItemClick(MemberGrid grid, int index, int flags, View view, Object item) {
        if (flags == 0) {
            //此时要弹出好友列表
            ArrayList<String> selfContacts = null;
            // The user ids of the loaded members go to the picker as selfContacts; when nothing is
            // loaded, null is passed instead of an empty list.
            if (loadedMembers != null && !loadedMembers.isEmpty()) {
                selfContacts = new ArrayList<String>();
                for (ContentQueries.MsgMemberRecord member : loadedMembers) {
                    selfContacts.add(member.getUserId());
                }
            }
            Intent intent = GroupMembers.createIntent(getActivity(),
                    groupId, groupNumber, groupName, true, null, selfContacts, groupType);
            if ("2".equals(groupType)) {
                GroupMembers.putSelectType(intent, 7);
            }
            // Request code 0 is the only case onActivityResult handles.
            startActivityForResult(intent, 0);
        } else if (flags == 1) {
            // 进入删除状态
            int newFlags = memberGrid.getFlags() | 4;
            memberGrid.setFlags(newFlags);
        } else if (flags == 2) {
            // For flags 2 the item is taken to be a MsgMemberRecord; a null item does nothing.
            ContentQueries.MsgMemberRecord msgMember = (ContentQueries.MsgMemberRecord) item;
            if (msgMember != null) {
                startActivity(NormalActivity.buildContactProfileIntent(getActivity(),
                        msgMember.getUserId(), groupNumber, msgMember.getName(), false));
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Type "to" gets flags 1 and any other type gets 3. Neither includes bit 4, so delete
        // icons start hidden.
        if (submitEnabled) {
            memberGrid.setOtherItemViewFactory(new GroupMembersFragment.GridItemFactory());
            if ("to".equals(type)) {
                memberGrid.setFlags(1);
            } else {
                memberGrid.setFlags(3);
            }
        }

        reloadMembers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results go to the base class untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 0:
                if (!StringUtils.isEmpty(data.getStringExtra("text"))) {
                    String jsonStr = data.getStringExtra("text");
                    if (StringUtils.isEmpty(jsonStr)) {
                        return;
                    }

                    ArrayList<GroupRelationInfo> groupRelationInfos = null;
                    // A JSON parse failure is swallowed and leaves the list null, so the return
                    // below runs and nothing is submitted or shown.
                    try {
                        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                        }.getType();
                        groupRelationInfos = GsonUtil.getGson().fromJson(jsonStr, type);
                    } catch (Exception e) {

                    }

                    if (groupRelationInfos == null || groupRelationInfos.isEmpty()) {
                        return;
                    }

                    submitMembers(groupRelationInfos);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Before any successful update, back behaves normally. After one, an empty result intent
        // tells the caller that something changed.
        if (id == R.id.title_left_img_btn) {
            if (!submitted) {
                getActivity().onBackPressed();
            } else {
                setResultAndFinish(new Intent());
            }
        } else if (id == R.id.delete) {
            // getView stores the record as the delete icon's tag.
            ContentQueries.MsgMemberRecord member = (ContentQueries.MsgMemberRecord) v.getTag();
            if (member != null) {
                // A single-item update with the same type "1079" and msgId as submitMembers,
                // holding one Praise with the record id and status "d". Its reply is handled by
                // the same 1027 case as additions.
                Message message = new Message();
                message.setId(Long.valueOf(Long.parseLong(msgId)));
                Utility.fillMessageSender(message);
                message.setType("1079");
                message.setGroupNumber(groupNumber);
                message.setUuid(MessageManager.newUuid());

                List<Praise> praises = new ArrayList<Praise>();
                Praise del = new Praise();
                del.setId(Long.valueOf(member.getId()));
                del.setMsgId(Long.valueOf(Long.parseLong(msgId)));
                del.setStatus("d");
                praises.add(del);
                message.setPraises(praises);

                initHandler();
                showProgress(R.string.submitting_data, false);
                MessageManager.getInstance(getActivity().getApplicationContext()).
                        updateMessage(message, getUserId2(), 1, new WeakRefResponseListener(this),
                                MessageManager.getMessagesUri(groupNumber));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        msgId = bundle.getString("msg_id");
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        type = bundle.getString("type");
        title = bundle.getString("title");
        submitEnabled = bundle.getBoolean("submit_enable");
        // Without a group number the fragment closes itself. The other arguments are not checked
        // here, although msgId must later parse as a long.
        if (StringUtils.isEmpty(groupNumber)) {
            closeSelf();
            return;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        memberGrid = (MembersGridView) view.findViewById(R.id.grid);
        UIAction.setFragmentTitle(this, title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        memberGrid.setOnGridItemClickListener(this);
        // The grid is bound to the shared adapter here, before onActivityCreated gives it items.
        memberGrid.setMembers(getMemberAdapter());
    }

    /**
     * Grid adapter over MsgMemberRecord items in which each cell shows a name, an avatar and a
     * delete icon.
     */
    public static class MemberGridAdapter extends MemberItemBase {
        private View.OnClickListener deleteListener;
        private LayoutInflater inflater;
        private String groupType;

        private List<ContentQueries.MsgMemberRecord> items;

        /**
         * Instantiates a new list adapter.
         *
         * @param context The current context.
         */
        public MemberGridAdapter(Context context, String groupType) {
            inflater = LayoutInflater.from(context);
            this.groupType = groupType;
        }

        @Override
        public Object getItem(int pos) {
            return getItemAt(pos);
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            View view = convertView;
            IconTitleHolder holder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.grid_item_del, parent, false);
                holder = new IconTitleHolder();
                view.setTag(holder);

                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.title = (TextView) view.findViewById(R.id.name);

                holder.actionIcon = (ImageView) view.findViewById(R.id.delete);
            } else {
                holder = (IconTitleHolder) view.getTag();
            }
            ContentQueries.MsgMemberRecord member = getItemAt(position);
            holder.title.setText(StringUtils.nullToEmpty(member.getName()));
            ImageDisplayUtils.displayAvatar(holder.icon, member.getAvatar());

            // The icon is absent if the layout lacks R.id.delete, and its tag and listener are set
            // only when a delete listener exists.
            if (holder.actionIcon != null) {
                holder.actionIcon.setImageResource(R.drawable.ic_grid_item_delete);
                if (deleteListener != null) {
                    holder.actionIcon.setOnClickListener(deleteListener);
                    holder.actionIcon.setTag(member);
                }
                // Bit 4 of the grid flags controls whether delete icons show.
                if ((getFlag() & 4) != 0) {
                    holder.actionIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.actionIcon.setVisibility(View.GONE);
                }
            }
            return view;
        }

        /**
         * 设置删除点击回调.
         */
        public void setOnDeleteClickListener(View.OnClickListener listener) {
            this.deleteListener = listener;
        }

        public void setItems(List<ContentQueries.MsgMemberRecord> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null item list counts as empty, so getItemAt is not reached before setItems.
            return items != null ? items.size() : 0;
        }


        /**
         * Gets item at the specified position.
         *
         * @param pos The position of the item.
         * @return Returns the member at the specified position.
         */
        public ContentQueries.MsgMemberRecord getItemAt(int pos) {
            return items.get(pos);
        }
    }
}

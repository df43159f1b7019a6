/*
 * Adapts the group-member picker to choose who may see a message. When a "msg_id" argument is
 * present, the title switches to a fixed, centred title with no subtitle. After the base class
 * sets up its view, the members stored for that message are read from the content provider, turned
 * into relation records and shown. Without a message id, the title and member list are left to the
 * base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择消息仅对谁可见
 */
@FragmentName(value = "SelectMessagePrivateMembersFragment")
public class SelectMessagePrivateMembersFragment extends SelectGroupMembersFragment {

    private String messageId;

    @Override
    protected boolean isListMode() {
        return false;
    }

    @Override
    protected void showTitle(String subTitle) {
        // The base title is kept until the view exists and a message id is set.
        View v = getView();
        if (v == null || StringUtils.isEmpty(messageId)) {
            super.showTitle(subTitle);
            return;
        }
        TextView titleText = (TextView) v.findViewById(R.id.title_text);
        UIAction.setFragmentTitleRes(this, R.string.select_message_at_member_title);

        TextView subTitleText = (TextView) v.findViewById(R.id.sub_title_text);
        subTitleText.setVisibility(View.GONE);
        // Replacing the title's layout params centres it in its parent. These params only apply
        // when that parent is a RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setLayoutParams(lp);
    }

    /** The subtitle showTitle is given: the group name, none for a message's members. */
    protected String getSubTitleText() {
        return StringUtils.isEmpty(messageId) ? groupName : "";
    }

    /**
     * A null or empty record list yields null, not an empty list. Each record's muId fills both
     * the user id and, parsed as a long, the numeric id; a non-numeric muId throws
     * NumberFormatException.
     */
    protected List<GroupRelationInfo> appendSelectedGroups(List<ContentQueries.MsgMemberRecord> users) {
        List<GroupRelationInfo> groupRelationInfos = null;
        if (users != null && !users.isEmpty()) {
            groupRelationInfos = new ArrayList<GroupRelationInfo>();
            for (ContentQueries.MsgMemberRecord user : users) {
                GroupRelationInfo info = new GroupRelationInfo();
                info.setUserId(user.getMuId());
                info.setName(user.getName());
                info.setAvatar(user.getAvatar());
                info.setId(Long.parseLong(user.getMuId()));
                groupRelationInfos.add(info);
            }
        }
        return groupRelationInfos;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after super.onActivityCreated, so the message's members are what ends up
        // shown. When the message has no stored members, null is passed to showMembers.
        if (!StringUtils.isEmpty(messageId)) {
            List<ContentQueries.MsgMemberRecord> msgMemberRecords = ContentQueries.MsgMemberRecord.queryMembers(
                    ProviderUris.MemberMessage.uri, getActivity(), messageId, getUserId2());
            List<GroupRelationInfo> allMembers = appendSelectedGroups(msgMemberRecords);
            showMembers(allMembers);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are required here; a missing "msg_id" leaves messageId null, and the
        // fragment then behaves like the base picker.
        Bundle b = getArguments();
        messageId = b.getString("msg_id");
    }
}

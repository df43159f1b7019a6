/*
 * Shows one contact's profile within a school group. The screen has a header with avatar and name,
 * a list of the contact's group relations, and, for anyone other than the current user, a footer
 * that opens a chat. The header is first filled from the avatar and name in the arguments.
 * onActivityCreated then requests the contact's info, and handleResponse overwrites the name and
 * avatar and fills the list from the first user returned. The header views are kept in fields so
 * the reply can update them, and the chat footer uses whatever name and avatar are current.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupUserList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

@FragmentName("SchoolPersonInfoFragment")
public class SchoolPersonInfoFragment extends BaseContactListFragment<GroupUserList.GroupRelation> {

    private String groupNumber;

    private String groupId;

    // 联系人id
    private String contactId;

    /**
     * Avatar from the arguments; it is replaced by the server's value once the reply arrives, and
     * the chat footer sends whichever value is current.
     */
    private String contactAvatar;

    private String contactName;

    /**
     * Set in addHeader; handleResponse writes to it, so the header must exist before a reply can
     * arrive.
     */
    private ImageView avatarView;

    private TextView nickNameView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        groupNumber = b.getString("group_number");
        groupId = b.getString("group_id");
        contactId = b.getString("contact_id");
        contactAvatar = b.getString("contact_avatar");
        contactName = b.getString("contact_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is added before any request is made, so avatarView and nickNameView exist
        // when the reply lands.
        addHeader();
        // The chat footer is left out when the contact is the current user.
        if (!StringUtils.isSameOrEqual(getUserId2(), contactId)) {
            addFooter();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        GroupManager groupManager = new GroupManager(getActivity());
        // Asks for this contact's info within the group; the reply is handled as request 287.
        groupManager.getSchoolPersonInfo(getUserId2(), groupNumber, contactId, new WeakRefResponseListener(this));
    }

    @Override
    protected int getItemLayoutId() {
        // Relation rows are inflated from pref_item.
        return R.layout.pref_item;
    }

    @Override
    protected int getTitleResId() {
        return R.string.crm_client_contact_info_title;
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // Request 287 carries a GroupUserList, and only its first user is used.
                case 287: {
                    GroupUserList resp = (GroupUserList) response.getData();
                    if (resp != null && resp.getCode() == 1) {
                        List<GroupUserList.GroupUser> users = resp.getUsers();
                        // A null or empty user list leaves the header and list as they were, and
                        // shows no error.
                        if (users != null && !users.isEmpty()) {
                            GroupUserList.GroupUser user = users.get(0);
                            if (user != null) {
                                // The server's name and avatar overwrite the argument values, so
                                // both the header and a later chat use them.
                                contactName = user.getName();
                                contactAvatar = user.getAvatar();
                                ImageDisplayUtils.displayAvatar(avatarView, contactAvatar);
                                nickNameView.setText(StringUtils.nullToEmpty(contactName));
                                List<GroupUserList.GroupRelation> relations = user.getRelations();
                                KeyValueAdapter2<GroupUserList.GroupRelation> adapter = getOrCreateAdapter();
                                adapter.setItems(relations);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                    break;
                } default: {super.handleResponse(response);}
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.chat_item) {
            final Activity activity = getActivity();
            // The chat is opened with the name and avatar current at the moment of the tap, tied
            // to this group number.
            Intent intent = Chat.newDetailIntent(activity, contactId, "1", contactName, contactAvatar, groupNumber, null, false);
            // Remarks are turned off for chats opened from this screen.
            Chat.putEnableRemark(intent, false);
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected String getTitle(GroupUserList.GroupRelation item) {
        return item.getGroupName();
    }

    @Override
    protected String getSubtitle(GroupUserList.GroupRelation item) {
        return item.getName();
    }

    private void addFooter() {
        final Activity activity = getActivity();
        View footerView = LayoutInflater.from(activity).inflate(R.layout.school_person_info_footer, listView, false);
        footerView.findViewById(R.id.chat_item).setOnClickListener(this);
        // The footer is added as not selectable, so taps reach only its chat row, through the
        // click listener.
        listView.addFooterView(footerView, listView, false);
    }

    private void addHeader() {
        final Activity activity = getActivity();
        // Inflated with the list as parent but not attached, so its layout params fit the ListView
        // while addHeaderView does the attaching.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.school_person_info_header, listView, false);

        avatarView = (ImageView) headerView.findViewById(R.id.avatar);
        nickNameView = (TextView) headerView.findViewById(R.id.nick_name);

        ImageDisplayUtils.displayAvatar(avatarView, contactAvatar);
        nickNameView.setText(StringUtils.nullToEmpty(contactName));

        TextView sectionView = (TextView) headerView.findViewById(R.id.section_title);
        // The section title labels the relation rows that follow the header.
        sectionView.setText(getString(R.string.person_memo_info_relations));

        // Added as a non-selectable header, so the relation rows start after it.
        listView.addHeaderView(headerView, listView, false);
    }
}

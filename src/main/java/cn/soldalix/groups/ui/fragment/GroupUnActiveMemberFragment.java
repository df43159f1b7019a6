/*
 * Shows the members fetched by getUnActiveMember for one group, lets the user tick some or all of
 * them, and sends the ticked members an invitation by SMS, WeChat or QQ. onCreate reads the group
 * arguments, and onViewCreated builds the select-all header, the adapter and empty selection
 * collections. onActivityCreated then shows any cached member list and requests a fresh one;
 * handleResponse passes it to setMembers. Row and header clicks update selectedNumbers and
 * selectedInfos together, and refreshSelectAll pushes the result to the header and adapter. The
 * title button opens the action sheet, whose picks return through onItemSelected.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.ShareLoginManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.holder.ContactViewHolder;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementing OptionsDialog.OnItemSelectListener lets the action sheet report each pick back to
 * onItemSelected on this fragment.
 */
@FragmentName(value = "GroupUnActiveMemberFragment")
public class GroupUnActiveMemberFragment extends PlainListFragment implements OptionsDialog.OnItemSelectListener {
    // 班级ID
    private String groupNumber;
    private String groupName;
    /**
     * Only the value "1" matters: it switches both the SMS and the share text to their group
     * variants.
     */
    private String groupType;
    /**
     * Sender name put into SMS texts; it is set in onCreate and stays null if no record is found
     * there.
     */
    private String ownerName;
    private MemberAdapter memberAdapter;
    /**
     * User ids of ticked members; the adapter is handed this same list object and reads it to set
     * each row's checkbox.
     */
    private ArrayList<String> selectedNumbers;
    /**
     * Ticked members keyed by user id, kept in step with selectedNumbers; its size against
     * members.size() decides the select-all state.
     */
    private HashMap<String, GroupRelationInfo> selectedInfos;
    private Button batchButton;
    private OptionsDialog actionSheet;
    private ShareLoginManager messageSender;
    /**
     * Rebuilt on every showActionSheet from the non-empty mobiles of the ticked members; the SMS
     * confirm button reads it when pressed.
     */
    private ArrayList<String> phoneNumbers;
    private View selectAllView;
    private CheckBox selectAllCheckBox;
    private TextView selectAllText;
    /**
     * Mirrors the select-all checkbox as last set by refreshSelectAll; a header click clears the
     * selection when true and fills it when false.
     */
    private boolean allSelected = false;
    private boolean initialized = false;
    /**
     * Built once on first use and reused by every later SMS pick.
     */
    private CustomDialog smsDialog;
    private List<GroupRelationInfo> members;

    /**
     * Creates the share helper on first use and returns the same instance afterwards.
     */
    private ShareLoginManager getShareLoginManager() {
        if (null == messageSender) {
            messageSender = new ShareLoginManager(getActivity());
        }
        return messageSender;
    }

    /**
     * Reuses one dialog, dropping its old items first, so entries never pile up across openings.
     * The SMS entry (id 0) is added only when at least one ticked member has a mobile; ids 1 to 3
     * are always added.
     */
    private void showActionSheet() {
        if (actionSheet == null) {
            actionSheet = new OptionsDialog(getActivity());
            actionSheet.setItemListener(this);
        } else {
            actionSheet.recycleItems();
        }

        if (phoneNumbers == null) {
            phoneNumbers = new ArrayList<>();
        }

        // Cleared so that numbers from an earlier selection do not carry into this one.
        phoneNumbers.clear();
        for (Map.Entry<String, GroupRelationInfo> entry : selectedInfos.entrySet()) {
            GroupRelationInfo groupRelationInfo = entry.getValue();
            String mobile = groupRelationInfo.getMobile();
            if (!StringUtils.isEmpty(mobile)) {
                phoneNumbers.add(mobile);
            }
        }
        if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
            actionSheet.addResItem(0, R.string.sms_message_active_title);
        }
        actionSheet.addResItem(1, R.string.wei_xin_message_active_title);
        actionSheet.addResItem(2, R.string.qq_message_active_title);
        actionSheet.addResItem(3, R.string.cancel);

        actionSheet.show();
    }

    /**
     * Member rows with avatar, name, mobile and subject, plus a checkbox whose state comes from
     * the shared selection list.
     */
    public class MemberAdapter extends GenericListAdapter<GroupRelationInfo> {

        /**
         * This field hides the fragment field of the same name; after setSelectedNumbers both
         * refer to the same list.
         */
        private ArrayList<String> selectedNumbers;

        private boolean selectable;

        public MemberAdapter(Context context) {
            super(context);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View createItemView(int position, View view, ViewGroup parent) {
            ContactViewHolder holder;
            if (view == null) {
                view = getInflater().inflate(R.layout.group_member_list_item, parent, false);
                holder = new ContactViewHolder();
                view.setTag(holder);
                holder.bindViews(view);
            } else {
                holder = (ContactViewHolder) view.getTag();
            }
            GroupRelationInfo info = getItem(position);
            if (info != null) {
                ImageDisplayUtils.displayAvatar(holder.iconView, info.getAvatarUrl());
                holder.nameText.setText(StringUtils.nullToEmpty(info.getName()));
                holder.mobileText.setText(StringUtils.nullToEmpty(info.getMobile()));
                holder.subjectsText.setText(StringUtils.nullToEmpty(info.getSubject()));
            } else {
                ImageDisplayUtils.cancelDisplay(holder.iconView);
                holder.iconView.setImageResource(R.drawable.ic_avatar_def_2);
                holder.nameText.setText("");
                holder.subjectsText.setText("");
                holder.mobileText.setText("");
            }
            // The checkbox shows only when the adapter is selectable and the row has a user id;
            // rows without an id can never be ticked.
            if (selectable && info != null && !StringUtils.isEmpty(info.getUserId())) {
                holder.checkBox.setChecked(selectedNumbers != null && selectedNumbers.contains(info.getUserId()));
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * When a different list replaces the held one, the old list is emptied first. Passing the
         * list already held, as the fragment does, just reassigns it and keeps its contents.
         */
        public void setSelectedNumbers(ArrayList<String> selectedNumbers) {
            if (this.selectedNumbers != null && this.selectedNumbers != selectedNumbers) {
                this.selectedNumbers.clear();
            }
            this.selectedNumbers = selectedNumbers;
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }
    }

    /**
     * Creates the adapter on first use and makes it selectable. refreshSelectAll uses the
     * memberAdapter field directly, so this must run first; onViewCreated does that.
     */
    private MemberAdapter getMemberAdapter() {
        if (memberAdapter == null) {
            memberAdapter = new MemberAdapter(getActivity());
            memberAdapter.setSelectable(true);
        }
        return memberAdapter;
    }

    /**
     * 处理响应

     */
    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached; without this check getActivity and
        // the views could be null.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Request id 276 is handled here; a body code of 1 counts as success, and anything
            // else, or no body, shows an error.
            case 276:
                GroupResp members = (GroupResp) response.getData();
                if (members != null && members.getCode() == 1) {
                    setMembers(members.getRelations());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Picks from any other OptionsDialog are ignored.
        if (dialog == actionSheet) {
            int id = item.getId();
            switch (id) {
                case 0: // send short message
                    // The SMS item exists only with numbers, but this check also covers a list
                    // emptied since the sheet was shown.
                    if (phoneNumbers == null || phoneNumbers.isEmpty()) {
                        break;
                    }
                    showSmsDialog();
                    break;
                case 1: // send to wechat
                case 2: //send to qq
                    if (selectedInfos == null || selectedInfos.isEmpty()) {
                        break;
                    }
                    // Joins the ticked members' names with "、", skipping empty names. For names A
                    // and B the builder holds "A、B、", and deleteCharAt trims it to "A、B"; if no
                    // name is present nothing is shared.
                    Iterator<Map.Entry<String, GroupRelationInfo>> it = selectedInfos.entrySet()
                            .iterator();
                    StringBuilder sb = new StringBuilder();
                    while (it.hasNext()) {
                        Map.Entry<String, GroupRelationInfo> en = it.next();
                        GroupRelationInfo info = en.getValue();
                        if (!StringUtils.isEmpty(info.getName())) {
                            sb.append(info.getName());
                            sb.append("、");
                        }
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                        // groupType "1" picks the group wording; when AppConfig.VERSION is
                        // Versions.DEFAULT, a third text replaces either choice.
                        String content = "1".equals(groupType) ? getString(R.string.sns_message_group_content, sb.toString())
                                : getString(R.string.sns_message_content, sb.toString());
                        if (Versions.DEFAULT == AppConfig.VERSION) {
                            content = getString(R.string.sns_message_content_vqi, sb.toString());
                        }
                        // Id 2 shares to QQ; the only other id reaching here is 1, which shares to
                        // WeChat.
                        String platform = id == 2 ? "QQ" : "Wechat";
                        ShareLoginManager.ShareParams share = new ShareLoginManager.ShareParams();
                        share.setText(content);
                        getShareLoginManager().share(getActivity(), share, platform);
                    }
                    break;
            }
        }
    }

    /**
     * 显示指定班级的成员列表

     */
    public void setMembers(List<GroupRelationInfo> members) {
        // Kept so that select-all and refreshSelectAll can read the full list later.
        this.members = members;
        MemberAdapter adapter = getMemberAdapter();
        adapter.setItems(members);
        adapter.notifyDataSetChanged();
        // With nothing ticked, the simulated header click selects every member, since allSelected
        // is still false then. A second call, such as network data after cached data, keeps the
        // existing selection. It needs selectAllView from onViewCreated.
        if (selectedNumbers == null || selectedNumbers.isEmpty()) {
            selectAllView.performClick();
        }
        refreshSelectAll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutId() {
        return R.layout.pref_sub_list_view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTitleResId() {
        return R.string.batch_message_title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId2();
        // The cache key uses the same "group_un_activie" tag passed to getUnActiveMember, so
        // cached members appear first and the later response replaces them.
        String text = GroupManager.buildFileGroupKey(userId, "group_un_activie", groupNumber, (String) null);
        GroupResp groupResp = Utility.loadCacheJson(getActivity(), userId, text, GroupResp.class);
        if (groupResp != null) {
            setMembers(groupResp.getRelations());
        }
        initHandler();
        GroupManager manager = new GroupManager(getActivity().getApplicationContext());
        // The listener holds the fragment by weak reference, so the request does not keep a closed
        // fragment alive; results return through handleResponse.
        manager.getUnActiveMember(userId, groupNumber, "group_un_activie", true,
                new WeakRefResponseListener(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The batch button does nothing until at least one member is ticked.
        if (id == R.id.title_right_btn) {// show batch action items
            if (selectedInfos == null || selectedInfos.isEmpty()) {
                return;
            }
            showActionSheet();
        } else if (id == R.id.group) {
            if (allSelected) {
                if (selectedNumbers != null) {
                    selectedNumbers.clear();
                }
                if (selectedInfos != null) {
                    selectedInfos.clear();
                }
            } else {
                if (selectedNumbers == null) {
                    selectedNumbers = new ArrayList<>();
                }
                if (selectedInfos == null) {
                    selectedInfos = new HashMap<>();
                }
                // Adds only missing members, so ids are never duplicated. With 3 members and 1
                // already ticked, 2 are added, the map size becomes 3, and refreshSelectAll marks
                // the header as all selected.
                if (members != null && !members.isEmpty()) {
                    for (GroupRelationInfo info : members) {
                        String userId = info.getUserId();
                        if (!selectedNumbers.contains(userId)) {
                            selectedNumbers.add(userId);
                        }
                        if (!selectedInfos.containsKey(userId)) {
                            selectedInfos.put(userId, info);
                        }
                    }
                }
            }
            refreshSelectAll();
        } else {
            super.onClick(v);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        // Finishing the activity does not stop this method; the owner lookup below still runs.
        if (StringUtils.isEmpty(groupNumber)) {
            // 没有班级ID
            getActivity().finish();
        }
        ContentQueries.ChatInfo admin = ContentQueries.ChatInfo.queryByUserId(getActivity(), getUserId2());
        if (admin != null) {
            // The sender name placed in SMS texts comes from this record's getName; it stays null
            // when no record exists.
            ownerName = admin.getName();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionSheet != null) {
            // Dropped with the view so that the next showActionSheet builds a dialog for the new
            // view.
            actionSheet.clear();
            actionSheet = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            int headerCount = ((ListView) parent).getHeaderViewsCount();
            // Positions below the header count belong to the select-all header, which is handled
            // by its own click listener.
            if (position - headerCount < 0) {
                return;
            }
        }

        // getItemAtPosition on the ListView already accounts for the header, so no offset is
        // subtracted here.
        GroupRelationInfo info = (GroupRelationInfo) parent.getItemAtPosition(position);
        if (info == null || StringUtils.isEmpty(info.getUserId())) {
            return;
        }

        String userId = info.getUserId();
        // Tapping a ticked member unticks it, and the reverse, in both collections. This relies on
        // the collections that onViewCreated creates.
        if (selectedNumbers.contains(userId)) {
            selectedNumbers.remove(userId);
            selectedInfos.remove(userId);
        } else {
            selectedNumbers.add(userId);
            selectedInfos.put(userId, info);
        }
        MemberAdapter adapter = getMemberAdapter();
        // The fragment's own list is passed, so the adapter does not clear it.
        adapter.setSelectedNumbers(selectedNumbers);
        adapter.notifyDataSetChanged();

        refreshSelectAll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        batchButton = UIAction.setRightButton(view, R.string.batch_message_title, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.select_all_view, listView, false);
        selectAllView = headerView.findViewById(R.id.group);
        selectAllView.setOnClickListener(this);
        selectAllCheckBox = (CheckBox) headerView.findViewById(R.id.checkbox);
        selectAllText = (TextView) headerView.findViewById(R.id.text);
        selectAllText.setText(R.string.select_all);
        // Hidden until refreshSelectAll finds at least one member.
        selectAllView.setVisibility(View.GONE);
        UIAction.setBackgroundKeepPadding(selectAllView, R.drawable.bg_notify_list_item);
        // Passing false keeps the header out of selection; its clicks go to selectAllView's
        // listener.
        listView.addHeaderView(headerView, null, false);

        listView.setAdapter(getMemberAdapter());
        // Each new view starts with an empty selection, so a recreated view loses earlier ticks.
        this.selectedNumbers = new ArrayList<>();
        this.selectedInfos = new HashMap<>();
    }

    /**
     * Only counts are compared. With 5 members and 5 ticked, the header shows the unselect text,
     * is checked, and sets allSelected; with 0 to 4 ticked, it shows the select-all text with the
     * total of 5. No members hides the header and leaves allSelected unchanged.
     */
    private void refreshSelectAll() {
        if (members == null || members.isEmpty()) {
            selectAllView.setVisibility(View.GONE);
            return;
        } else {
            int total = members.size();
            selectAllView.setVisibility(View.VISIBLE);
            if (selectedInfos == null || selectedInfos.isEmpty()) {
                selectAllText.setText(getString(R.string.select_all_fmt, total));
                selectAllCheckBox.setChecked(false);
                allSelected = false;
            } else {
                if (selectedInfos.size() == members.size()) {
                    selectAllText.setText(R.string.un_select_all);
                    selectAllCheckBox.setChecked(true);
                    allSelected = true;
                } else {
                    selectAllText.setText(getString(R.string.select_all_fmt, total));
                    selectAllCheckBox.setChecked(false);
                    allSelected = false;
                }
            }
            memberAdapter.setSelectedNumbers(selectedNumbers);
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The dialog is built only once, but the OK listener reads phoneNumbers, groupName and
     * ownerName when pressed, so it always sends to the latest selection.
     */
    private void showSmsDialog() {
        if (smsDialog == null) {
            smsDialog = UIAction.createMgDialog(getActivity());
            smsDialog.setMessage(getString(R.string.send_sms_remind));
            smsDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The same choice as for shares: the group variant for type "1",
                            // replaced by the third text when the version is Versions.DEFAULT; the
                            // group name and owner name fill the text.
                            String content = "1".equals(groupType) ? getString(R.string.sms_message_group_content, groupName, ownerName)
                                    : getString(R.string.sms_message_content, groupName, ownerName);
                            if (Versions.DEFAULT == AppConfig.VERSION) {
                                content = getString(R.string.sms_message_content_vqi, groupName, ownerName);
                            }
                            IntentUtils.sendSmsToAll(getActivity(), phoneNumbers.toArray(new String[phoneNumbers.size()]), content);
                        }
                    });
            smsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing
                        }
                    });
            smsDialog.setMessageRes(-1);
        }
        smsDialog.show();
    }

}

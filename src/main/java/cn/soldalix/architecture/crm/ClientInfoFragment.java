/*
 * Shows and edits one CRM client record, identified by the group id, group number and parent group
 * number passed in the arguments. The screen first draws from the locally stored record and from
 * cached JSON. The client-info and summary requests then refresh it through handleResponse, which
 * dispatches on request id. Row clicks open editor or picker screens with fixed request codes, and
 * onActivityResult applies their results to the views; for relations, sales stage and the wx group
 * it also sends updates to the server. Whether rows are editable depends on the user's role, which
 * refreshActionVisibility reads and a content observer rechecks when group records change;
 * receivers, observer, dialogs and the image picker are released in onDestroyView.
 */
package cn.soldalix.architecture.crm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.Address;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Contact;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.RelationList;
import cn.soldalix.groups.logic.transport.data.SummaryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.CRMEditClientInfoField;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.BaseSelectFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PrefItemView;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.ImagePicker;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The name string in this annotation is also the log tag used in onUploadFinished when groupId
 * cannot be parsed.
 */
@FragmentName("ViewCRMClientInfoV1P1Fragment")
public class ClientInfoFragment extends BaseResponseFragment implements View.OnClickListener, OptionsDialog.OnItemSelectListener, ImagePicker.PathListener, ImagePicker.UploadListener {
    /**
     * Filled from the fragment arguments in onCreate; groupId goes with most server requests,
     * groupNumber keys local queries, cache keys and broadcast filtering, and parentGroupNumber
     * picks the group whose local record feeds the member pickers and message searches.
     */
    private String groupNumber;
    private String groupId;
    private String parentGroupNumber;
    private PrefItemView avatarItem;
    private ImageView avatarView;
    private PrefItemView nameItem;
    private TextView nameView;
    private PrefItemView typeItem;
    private TextView typeView;
    private PrefItemView addressItem;
    private TextView addressView;
    private PrefItemView classCountItem;
    private PrefItemView membersCountItem;
    private TextView classCountView;
    private TextView membersCountView;
    private PrefItemView powerItem;
    private TextView powerView;
    private PrefItemView remarkItem;
    private TextView remarkView;
    private TextView managersView;
    private TextView relatedView;
    private PrefItemView channelItem;
    private TextView agentView;
    private View exitView;
    private LinearLayout summaryLayout;
    private LinearLayout contactList;
    /**
     * Contacts in display order; each contact row's tag is its index into this list, so any change
     * to the list must be followed by showContacts to keep tags and positions in step.
     */
    private List<Contact> contacts;
    private List<Contact> deletedContacts;
    /**
     * Index of the contact whose editor is open, or -1 when the editor was opened from the
     * add-contact row; the request 8 result replaces or removes at this index and resets it to -1
     * after a removal.
     */
    private int selectedIndex = -1;
    /**
     * Created once in onActivityCreated and reused for the client-info and summary requests.
     */
    private CRMManager requester;
    private OptionsDialog exitDialog;
    /**
     * Last client-info reply; fillClientInfo reads its meta data and relations, so it must be
     * assigned before loadClientInfo runs.
     */
    private GroupClientsResp clientResp;
    private OptionsDialog wxGroupDialog;
    private ProgressDialog loadingDialog;
    /**
     * Observer and handler are created together in loadClientInfo the first time a local record is
     * found, and the observer is unregistered in onDestroyView.
     */
    private ClientContentObserver clientObserver;
    private Handler handler;
    /**
     * Local record of this client; null means nothing is stored yet, which makes most row clicks
     * do nothing and decides whether an empty or failed client-info reply closes the screen.
     */
    private ContentQueries.GroupInfo2 clientRecord;
    private GroupManagersReceiver managersReceiver;
    private GroupInfo groupInfo;
    /**
     * Ids of the chosen categories, passed to the type picker as its starting selection; rebuilt
     * from the reply's meta data or from the picker result, with no duplicates.
     */
    private ArrayList<String> categoryIds;
    /**
     * Reset to null on every fillClientInfo and set nowhere else here, so the power picker opens
     * with no preselection.
     */
    private String selectedPower;
    private ImagePicker avatarHelper;
    /**
     * File id of an uploaded avatar waiting for the sync reply; cleared once that reply succeeds
     * so a later reply cannot apply it again.
     */
    private String uploadedFileId;
    private TextView operationView;
    private TextView schoolView;
    private View productManagerItem;
    private TextView productManagerView;
    /**
     * Id of the option last picked in the wx group dialog, 1 or 0 as added when the dialog is
     * built.
     */
    private Integer wxGroupType;

    private PrefItemView projectItem;
    private PrefItemView contractItem;
    private TextView projectCountView;
    private TextView contractCountView;
    /**
     * Its visibility doubles as the editing-rights flag: contact editors are opened with
     * submitting enabled only while this row is visible.
     */
    private View addContactItem;

    private TextView stageView;
    /**
     * First stage returned by the request 13 picker.
     */
    private CategoryResp.Category category;

    private TextView wxGroupView;


    /**
     * 建立群关系info
     * @param relationInfo 群关系
     * @param status 状态
     * @return 群关系info
     */
    @NonNull
    private GroupRelationInfo createRelationInfo(GroupRelationInfo relationInfo, String status, String type) {
        GroupRelationInfo information = new GroupRelationInfo();
        information.setStatus(status);
        // The group number, not groupId, goes into the relation's group id field.
        information.setGroupId(groupNumber);
        information.setType(type);
        information.setUserId(relationInfo.getUserId());
        information.setName(relationInfo.getName());

        return information;
    }

    /**
     * Current holders of relation types 7 and 6; when a new person is picked, the old holder is
     * sent with status delete in the same request as the new one.
     */
    private GroupRelationInfo relatedInfo;
    private GroupRelationInfo operationInfo;

    /**
     * Redraws name, remark and avatar from a local record, then the fields carried in clientResp.
     * Meta entries are matched by meta type and relation entries by relation type: types 1, 6 and
     * 7 fill their own rows and every other type is counted as a related person.
     */
    private void fillClientInfo(ContentQueries.GroupInfo2 groupEntry) {
        nameView.setText(StringUtils.nullToEmpty(groupEntry.getName()));
        remarkView.setText(StringUtils.nullToEmpty(groupEntry.getLTime()));
        setAvatar(groupEntry.getSN());

        // Nothing in the meta loop below sets this; the m_power entry only sets the power text.
        selectedPower = null;

        List<MetaData> metaDataList;
        if (clientResp != null && Utility.isNotEmpty((Collection<?>) (metaDataList = clientResp.getMetaData()))) {
            // Emptied first so categories from this reply replace the earlier ones instead of
            // being added to them.
            if (categoryIds != null) {
                categoryIds.clear();
            }
            StringBuilder sb = new StringBuilder();
            for (MetaData metaData : metaDataList) {
                String metaType = metaData.getMetaType();
                String string = metaData.getObj();

                if ("m_client_address".equals(metaType)) {
                    if (!StringUtils.isEmpty(string)) {
                        Address address = Address.parse(string);
                        if (address != null) {
                            // A parsed place name is shown as is, and continue skips building the
                            // address from its parts.
                            if (!StringUtils.isEmpty(address.place)) {
                                addressView.setText(address.place);
                                continue;
                            }

                            // Province, city, district and street are joined with no separator,
                            // and the city is dropped when equal to the province: province X, city
                            // X, district D, street S gives XDS, while city Y gives XYDS.
                            StringBuilder addrSb = new StringBuilder();
                            addrSb.append(StringUtils.nullToEmpty(address.province));
                            if (address.city != null && !address.city.equals(address.province)) {
                                addrSb.append(address.city);
                            }
                            addrSb.append(StringUtils.nullToEmpty(address.district))
                                    .append(StringUtils.nullToEmpty(address.address));
                            addressView.setText(addrSb.toString());
                        }
                    }
                } else if ("m_power".equals(metaType)) {
                    powerView.setText(string);

                } else if ("m_category".equals(metaType)) {
                    appendCategory(sb, metaData);

                } else if ("m_class_num".equals(metaType)) {
                    classCountView.setText(string);

                } else if ("m_scale".equals(metaType)) {
                    membersCountView.setText(string);

                } else if ("m_client_agent".equals(metaType)) { //渠道来源
                    agentView.setText(string);
                } else if ("m_client_school".equals(metaType)) { //关联学校

                    View view = getView();
                    // The related-school row is made visible here, only when this meta type
                    // arrives.
                    view.findViewById(R.id.related_school).setVisibility(View.VISIBLE); //查看关联学校入口
                    schoolView.setText(string);
                } else if ("m_client_stage".equals(metaType)) {
                    stageView.setText(string);
                } else if ("m_client_weixin_group".equals(metaType)) {
                    wxGroupView.setText(string);
                }
            }

            // Each category left a trailing full-width comma, so the last character is removed:
            // values A and B become A，B rather than A，B，.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                typeView.setText(sb.toString());
            }
            // This clears the list inside clientResp. A later fillClientInfo call, such as one
            // from onActivityResult, then skips the whole meta block, so the meta fields and
            // categoryIds keep what they show now, including values set from editor results,
            // instead of going back to this older response.
            metaDataList.clear();
        }

        List<GroupRelationInfo> managers;
        // Relations are walked only when the reply holds any; rows for types 6 and 7 are made
        // visible here as well as filled.
        if (clientResp != null && !Utility.isEmpty((Collection<?>) (managers = clientResp.getRelations()))) {

            List<GroupRelationInfo> relatedManagers = new ArrayList<>();

            for (GroupRelationInfo info : managers) {
                String type = info.getRelationType();
                if ("1".equals(type)) {
                    // With several type 1 entries the last one's name stays; loadManagerCount may
                    // later replace this text from cache.
                    managersView.setText(info.getName());
                } else if ("6".equals(type)) {//相关运营人员
                    operationInfo = info;
                    operationView.setText(info.getName());

                    View view = getView();
                    view.findViewById(R.id.operation_item).setVisibility(View.VISIBLE);
                } else if ("7".equals(type)) {//在线产品经理
                    relatedInfo = info;
                    productManagerView.setText(info.getName());
                    productManagerItem.setVisibility(View.VISIBLE);
                } else {
                    // All types other than 1, 6 and 7 go here and are only counted.
                    relatedManagers.add(info);
                }
            }

            // The related row appears only with at least one such person and shows just the count;
            // loadMemberCount can later overwrite it from cache.
            if (relatedManagers.size() > 0) {
                View view = getView();
                view.findViewById(R.id.related_item).setVisibility(View.VISIBLE);
                relatedView.setText(String.valueOf(relatedManagers.size()));
            }
        }
    }

    /**
     * Inflates one contact row into contactList. The row carries two tags: view type 1, which
     * sends its click to the contact branch of onClick, and its index into contacts, which that
     * branch uses to pick the contact.
     */
    private void addContactView(Contact contact, int index, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.group_member_list_item, contactList, false);
        View item = view.findViewById(R.id.item);
        item.setTag(R.id.tag_item_view_type, 1);
        item.setTag(index);
        item.setOnClickListener(this);

        ImageView avatar = (ImageView) view.findViewById(cn.soldalix.ui.R.id.icon);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView subjects = (TextView) view.findViewById(R.id.subjects);//职位
        TextView mobile = (TextView) view.findViewById(R.id.mobile_num);//手机号
        // These rows are opened on click, not checked, so the layout's checkbox is hidden.
        view.findViewById(cn.soldalix.ui.R.id.checkbox).setVisibility(View.GONE);
        contactList.addView(view);

        ImageDisplayUtils.displayAvatar(avatar, contact.getAvatar());
        name.setText(StringUtils.nullToEmpty(contact.getName()));
        subjects.setText(StringUtils.nullToEmpty(contact.getPosition()));
        mobile.setText(StringUtils.nullToEmpty(contact.getMobile()));
        UIAction.setBackgroundKeepPadding(item, R.drawable.bg_pref_item_divider);
    }

    /**
     * Adds one summary row tagged with view type 2 and with the summary itself, which onClick
     * reads to open a message search.
     */
    private void addSummaryItem(SummaryResp.Summary summary, boolean isLast, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.pref_item_a, summaryLayout, false);
        View item = view.findViewById(R.id.item);
        item.setTag(R.id.tag_item_view_type, 2);
        TextView key = (TextView) view.findViewById(R.id.key);
        TextView value = (TextView) view.findViewById(R.id.value);
        // The last row drops its bottom divider.
        if (isLast) {
            UIAction.setBackgroundKeepPadding(item, R.drawable.bg_pref_item_divider_none);
        }
        item.setTag(summary);
        item.setOnClickListener(this);

        key.setText(StringUtils.nullToEmpty(summary.getName()));
        // A positive count is shown first and then overwritten by a non-empty latest app name:
        // count 5 with name N shows N, count 5 with no name shows 5, count 0 with no name leaves
        // the value empty.
        if (summary.getCount() != null && summary.getCount() > 0) {
            value.setText(String.valueOf(summary.getCount()));
        }
        if (!StringUtils.isEmpty(summary.getLatestAppName())) {
            value.setText(summary.getLatestAppName());
        }

        summaryLayout.addView(view);
    }

    /**
     * Rebuilds the summary section; onActivityCreated calls it with the cached reply and
     * handleResponse again with the network reply. For three summaries i runs 1, 2, 3 and only the
     * third is passed as last; a null or empty list hides the section.
     */
    private void bindSummary(SummaryResp resp) {
        if (summaryLayout != null) {
            summaryLayout.removeAllViews();
        }
        List<SummaryResp.Summary> list = resp.getSummaries();
        if (list != null && !list.isEmpty()) {
            summaryLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            int size = list.size();
            int i = 0;
            for (SummaryResp.Summary summary : list) {
                i++;
                addSummaryItem(summary, i == size, inflater);
            }
        } else {
            summaryLayout.setVisibility(View.GONE);
        }
    }

    private void setAvatar(String avatar) {
        ImageDisplayUtils.displayImage(avatarView, avatar);
    }

    /**
     * Adds one category to both the display text and categoryIds. The text gets the value plus a
     * trailing full-width comma for the caller to trim; the id is added only once, so a repeated
     * id keeps one entry while its value is still appended each time.
     */
    private void appendCategory(StringBuilder sb, MetaData metaData) {
        String value = metaData.getObj();
        if (!StringUtils.isEmpty(metaData.getObj())) {
            sb.append(value).append("\uff0c");
        }

        String userId = String.valueOf(metaData.getUserId());
        if (!StringUtils.isEmpty(userId)) {
            if (categoryIds == null) {
                categoryIds = new ArrayList<>();
            }

            if (!categoryIds.contains(userId)) {
                categoryIds.add(userId);
            }
        }
    }


    /**
     * Clears and rebuilds every contact row so each index tag equals its position in contacts
     * after an insert or removal; a null or empty list just leaves the section empty.
     */
    private void showContacts() {
        contactList.removeAllViews();
        if (contacts != null && !contacts.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            int index = 0;
            for (Contact contact : contacts) {
                addContactView(contact, index, inflater);
                index++;
            }
        }
    }

    /**
     * Gives editing rights to a user whose role in this group is 1, or for whom isNormalType holds
     * in the parent group, by adding click listeners and arrows to the field rows.
     */
    private void refreshActionVisibility() {
        String userId = getUserId();
        String role = ContentQueries.GroupMember.queryType(getActivity(), this.groupNumber, userId, userId);
        boolean isManager = "1".equals(role);
        // The parent-group query runs only when the user is not role 1 and a parent group number
        // exists; otherwise isParentManager is false.
        boolean isParentManager = !isManager && !StringUtils.isEmpty(parentGroupNumber) ? ContentQueries.GroupMember.isNormalType(getActivity(), parentGroupNumber, userId, userId) : false;
        // Without rights only the add-contact row is hidden; rows keep any listeners and arrows an
        // earlier call already gave them.
        if (!isManager && !isParentManager) {
            addContactItem.setVisibility(View.GONE);
        } else {
            // Clicks on these rows reach onClick, which opens each field's editor under its own
            // request code.
            avatarItem.setOnClickListener(this);
            avatarItem.setArrowVisible(true);
            nameItem.setOnClickListener(this);
            nameItem.setArrowVisible(true);
            typeItem.setOnClickListener(this);
            typeItem.setArrowVisible(true);
            addressItem.setOnClickListener(this);
            addressItem.setArrowVisible(true);
            classCountItem.setOnClickListener(this);
            classCountItem.setArrowVisible(true);
            membersCountItem.setOnClickListener(this);
            membersCountItem.setArrowVisible(true);
            powerItem.setOnClickListener(this);
            powerItem.setArrowVisible(true);
            remarkItem.setOnClickListener(this);
            remarkItem.setArrowVisible(true);
            channelItem.setOnClickListener(this);
            channelItem.setVisibility(View.VISIBLE);
            channelItem.setArrowVisible(true);

            contractItem.setOnClickListener(this);
            contractItem.setArrowVisible(true);
            projectItem.setOnClickListener(this);
            projectItem.setArrowVisible(true);

            addContactItem.setVisibility(View.VISIBLE);
        }
        // Exit is offered to role 1 and role 2 users; this is the only place that sets its
        // visibility, so once shown it stays.
        if (isManager || "2".equals(role)) {
            exitView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the dialog once and reuses it: option 0 triggers the delete in onItemSelected and
     * option 1 has no case there. A dialog already on screen is not shown again.
     */
    private void showExitDialog() {
        if (exitDialog == null || !exitDialog.isShowing()) {
            if (exitDialog == null) {
                exitDialog = new OptionsDialog(getActivity());
                exitDialog.setItemListener(this);

                exitDialog.addResItem(0, R.string.crm_client_info_exit);
                exitDialog.addResItem(1, R.string.cancel);
            }
            exitDialog.show();
        }
    }

    /**
     * Refreshes the manager and related rows from cache when a GET_MANAGERS or GET_MEMBERS
     * broadcast names this group's number; broadcasts for other groups, or arriving while the
     * fragment is not added, are ignored.
     */
    private class GroupManagersReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ClientInfoFragment.this.isAdded()
                    && StringUtils.nullSafeEquals(intent.getStringExtra("group_number"), ClientInfoFragment.this.groupNumber)) {
                String action = intent.getAction();
                if ("cn.soldalix.yjl.ly.action.GET_MANAGERS".equals(action)) {
                    loadManagerCount();

                } else if ("cn.soldalix.yjl.ly.action.GET_MEMBERS".equals(action)) {
                    loadMemberCount();
                }
            }

        }
    }

    /**
     * Created on first use and released and nulled in onDestroyView, so a recreated view gets a
     * new picker.
     */
    private ImagePicker getAvatarHelper() {
        if (avatarHelper == null) {
            avatarHelper = new ImagePicker(getActivity(), this, this, this);
        }
        return avatarHelper;
    }

    /**
     * Shows the cached managers list of this group: one relation shows its name, three show the
     * count format with 3, and no cache or an empty list clears the text.
     */
    private void loadManagerCount() {
        String currentUserId = getUserId();
        String key = GroupManager.buildFileGroupKey(currentUserId, "managers", groupNumber, null);
        GroupResp resp = Utility.loadCacheJson(getActivity(), currentUserId, key, GroupResp.class);
        String text = null;
        if (resp != null) {
            List<GroupRelationInfo> list = resp.getRelations();
            if (list != null && !list.isEmpty()) {
                int size = list.size();
                if (size == 1) {
                    GroupRelationInfo info = list.get(0);
                    text = info != null ? info.getName() : null;
                } else {
                    text = getString(R.string.class_group_member_count_fmt, size);
                }
            }
        }
        managersView.setText(text != null ? text : "");
    }

    /**
     * Counts cached member relations of type 2 into the related row. Two type 2 entries give the
     * count format with 2, exactly one shows that person's name, and a non-empty list with none
     * gives the format with 0; no cache or an empty list clears the text.
     */
    private void loadMemberCount() {
        String currentUserId = getUserId();
        String key = GroupManager.buildFileGroupKey(currentUserId, "group_members", groupNumber, null);
        GroupResp resp = Utility.loadCacheJson(getActivity(), currentUserId, key, GroupResp.class);
        String text = null;
        if (resp != null) {
            List<GroupRelationInfo> list = resp.getRelations();
            if (list != null && !list.isEmpty()) {
                int parentAdmin = 0;
                GroupRelationInfo parentGroupAdmin = null;
                for (GroupRelationInfo info : list) {
                    if (info != null && "2".equals(info.getRelationType())) {
                        parentAdmin++;
                        // Keeps the first type 2 entry, whose name is used when it turns out to be
                        // the only one.
                        parentGroupAdmin = parentGroupAdmin != null ? parentGroupAdmin : info;
                    }
                }
                if (parentAdmin == 1) {
                    text = parentGroupAdmin.getName();
                } else {
                    text = getString(R.string.class_group_member_count_fmt, parentAdmin);
                }
            }
        }
        relatedView.setText(text != null ? text : "");
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_crm_client_info_v1p1, container, false);
    }

    /**
     * Dispatches each reply by the request id stored in its request info; ids not listed are
     * ignored.
     */
    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Only closes the progress dialog.
            case 269:
                dismissProgress();
                break;
            // Success while uploadedFileId is set, as onUploadFinished leaves it, shows the new
            // avatar and broadcasts EDIT_GROUP_AVATAR; any other outcome shows the response error.
            case 3841:
                dismissProgress();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1 && uploadedFileId != null) {
                    setAvatar(uploadedFileId);
                    Intent intent = new Intent("cn.soldalix.yjl.ly.action.EDIT_GROUP_AVATAR");
                    // The group number and file id extras are added only when a local record
                    // exists; otherwise the broadcast goes out without them.
                    if (clientRecord != null) {
                        intent.putExtra("group_number", groupNumber);
                        intent.putExtra("file_id", uploadedFileId);
                    }
                    GroupManager.sendBroadcast2(getActivity(), intent);
                    uploadedFileId = null;
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // A failed summary refresh leaves the rows drawn from cache.
            case 3858: {
                SummaryResp summaryResp = (SummaryResp) response.getData();
                if (summaryResp != null && summaryResp.getCode() == 1) {
                    bindSummary(summaryResp);
                }
            }
            break;
            // The loading dialog shown by onActivityCreated when no local record existed is closed
            // first.
            case 3847:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                clientResp = (GroupClientsResp) response.getData();
                if (clientResp != null && clientResp.getCode() == 1) {
                    List<GroupInfo> list = clientResp.getGroups();
                    if (list != null && !list.isEmpty()) {
                        // Only the first group of the reply is used.
                        groupInfo = list.get(0);
                        this.contacts = clientResp.getContacts();
                        showContacts();
                        // A status of d, or an empty group list, falls through to the checks
                        // below; otherwise the break leaves the switch after the local reload and
                        // the count rows.
                        if (groupInfo != null && !"d".equals(groupInfo.getStatus())) {
                            // Re-reads the local record and calls fillClientInfo, which now sees
                            // the clientResp assigned above.
                            loadClientInfo();

                            Integer contractNum = groupInfo.contractNum;
                            // A count of 0 still shows its row with 0; a null or negative count
                            // leaves the row as laid out.
                            if (contractNum != null && contractNum >= 0) {
                                //合同入口
                                contractItem.setVisibility(View.VISIBLE);
                                contractCountView.setText(String.valueOf(contractNum));
                            }
                            Integer projectNum = groupInfo.projectNum;
                            if (projectNum != null && projectNum >= 0) {
                                //项目入口
                                projectItem.setVisibility(View.VISIBLE);
                                projectCountView.setText(String.valueOf(projectNum));
                            }
                            break;
                        }
                    }
                    // With no local record there is nothing to show, so the user is told the
                    // client was deleted and the screen closes; with one, the screen stays on
                    // local data.
                    if (clientRecord == null) {
                        showShortToastRes(R.string.crm_client_info_deleted);
                        closeSelf();
                    }
                } else {
                    // An error is reported only when there is no local data on screen.
                    if (clientRecord == null) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    }
                }
                break;
            // Replies carrying a GroupResp whose success closes this screen; a failure closes the
            // progress dialog and shows the error.
            case 3845:
            case 3848: {
                GroupResp resp2 = (GroupResp) response.getData();
                if (resp2 != null && resp2.getCode() == 1) {
                    closeSelf();
                } else {
                    dismissProgress();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        if (dialog == exitDialog) {
            switch (item.getId()) {
                case 0: {
                    initHandler();
                    showProgress(R.string.submitting_data, false);
                    CRMManager manager = new CRMManager(getActivity().getApplicationContext());
                    manager.deleteClient(groupId, getUserId(), new WeakRefResponseListener(this));
                }
                break;
            }
        }
    }

    @Override
    public void onPathSelected(ImagePicker helper, String path) {
        helper.upload(path, R.string.saving, false);
    }

    @Override
    public void onUploadFinished(ImagePicker helper, String fileId, Response response) {
        if (!StringUtils.isEmpty(fileId)) {
            uploadedFileId = fileId;
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setLogo(fileId);
            try {
                // If groupId is not a number the failure is logged and the sync is still sent
                // without an id.
                groupInfo.setId(Long.parseLong(groupId));
            } catch (Exception e) {
                FileLogger.logError("ViewCRMClientInfoV1P1Fragment", "parseLong error", e);
            }
            initHandler();
            CRMManager manager = new CRMManager(getActivity().getApplicationContext());
            manager.syncGroupInfo(groupInfo, getUserId(), new WeakRefResponseListener(this));
        } else {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, List<String> perms) {
        super.onPermissionsResult(requestCode, perms);
        ImagePicker helper = getAvatarHelper();
        helper.onPermissionsGranted(requestCode, perms);
    }

    /**
     * Reads this client's local record into clientRecord and, when found, fills the views and
     * checks rights. Returns the record, or null when nothing is stored.
     */
    protected ContentQueries.GroupInfo2 loadClientInfo() {
        String userId = getUserId();
        clientRecord = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, userId);
        ContentQueries.GroupInfo2 entry = clientRecord;
        if (entry != null) {
            fillClientInfo(entry);
            refreshActionVisibility();

            // Registered only once; later calls reuse it. With a null handler its onChange can
            // arrive off the main thread, so it posts through the handler created here on the
            // calling thread.
            if (clientObserver == null) {
                clientObserver = new ClientContentObserver(null);
                handler = new Handler();
                getActivity().getContentResolver().registerContentObserver(ProviderUris.GroupRecord.uri, false, clientObserver);
            }
        }
        return entry;
    }

    /** A progress dialog with the given text (not shown yet). */
    private ProgressDialog createProgressDialog(String message, boolean cancelable) {
        ProgressDialog dialog = UIAction.newProgressDialog(getActivity());
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Local data is drawn first, then the client-info and summary requests are sent, and the
        // broadcast receiver is registered last.
        super.onActivityCreated(savedInstanceState);
        loadClientInfo();
        // No local record: a cancelable loading dialog stays up until the client-info reply closes
        // it.
        if (clientRecord == null) {
            loadingDialog = createProgressDialog(getString(R.string.loading_data), true);
            loadingDialog.show();
        } else {
            // A local record exists, so the manager and related rows are filled from cache right
            // away.
            loadManagerCount();
            loadMemberCount();
        }

        initHandler();
        String userId = getUserId();
        if (requester == null) {
            requester = new CRMManager(getActivity().getApplicationContext());
        }

        initHandler();
        requester.getClientInfoByGroup(parentGroupNumber, groupId, userId, new WeakRefResponseListener(this));

        // The cached summary is drawn at once; the network request that follows rebuilds the
        // section when its reply arrives.
        String key = CRMManager.buildCrmFileKey(userId, groupId, "client_summary", null, null, null, null);
        SummaryResp summaryResp = Utility.loadCacheJson(getActivity(), userId, key, SummaryResp.class);
        if (summaryResp != null && summaryResp.getCode() == 1) {
            bindSummary(summaryResp);
        }
        requester.getCrmClientSummary(userId, groupId, "client_summary", true, new WeakRefResponseListener(this));

        // Unregistered and nulled in onDestroyView.
        managersReceiver = new GroupManagersReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.yjl.ly.action.GET_MANAGERS");
        filter.addAction("cn.soldalix.yjl.ly.action.GET_MEMBERS");
        GroupManager.registerReceiver3(getActivity(), managersReceiver, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
            case 7001:
            case 7002:
            case 7003: {
                getAvatarHelper().onActivityResult(requestCode, resultCode, intent);
            }
            break;
            default: {
                if (resultCode != Activity.RESULT_OK) {
                    super.onActivityResult(requestCode, resultCode, intent);
                } else {
                    switch (requestCode) {
                        case 1:
                        case 2:
                        case 4:
                        case 5: {
                            // Name, remark, address and power editors: the local record is re-read
                            // and the views redrawn from it.
                            ContentQueries.GroupInfo2 groupEntry = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, getUserId());
                            clientRecord = groupEntry;
                            if (groupEntry != null) {
                                fillClientInfo(groupEntry);
                            }
                        }
                        break;
                        case 3:
                        case 7:
                        case 9:
                        case 10: {
                            // These editors return one meta entry as JSON in the text extra; only
                            // its value is shown here, and no request is sent.
                            String content = intent.getStringExtra("text");
                            MetaData metaData = MetaData.fromJsonString(content);
                            if (metaData != null) {
                                if (requestCode == 9) {
                                    classCountView.setText(metaData.getObj());
                                } else if (requestCode == 7) {  //渠道来源
                                    agentView.setText(metaData.getObj());
                                } else if (requestCode == 3) { //规模
                                    membersCountView.setText(metaData.getObj());
                                } else if (requestCode == 10) { //关联学校
                                    schoolView.setText(metaData.getObj());
                                }
                            }
                        }
                        break;
                        case 6: {
                            String text = intent.getStringExtra("text");
                            if (!StringUtils.isEmpty(text)) {
                                // The type picker returns the chosen categories as a JSON list;
                                // categoryIds is rebuilt and the text joined and trimmed as in
                                // fillClientInfo, so an empty list leaves the type text empty.
                                List<MetaData> list = Utility.parseJsonList(text, MetaData.class);
                                StringBuilder sb = new StringBuilder();
                                if (categoryIds != null) {
                                    categoryIds.clear();
                                }
                                for (MetaData data : list) {
                                    appendCategory(sb, data);
                                }

                                if (sb.length() > 0) {
                                    sb.deleteCharAt(sb.length() - 1);
                                }
                                typeView.setText(sb.toString());
                            }
                        }
                        break;
                        case 8: {
                            if (intent != null) {
                                // Result of a contact editor, matched to the selectedIndex set
                                // when it was opened.
                                boolean isDeleted = intent.getBooleanExtra("IS_DELETED", false);
                                if (isDeleted) {   //如果删除
                                    // The removal runs only while selectedIndex is still within
                                    // the list; rows are then rebuilt so index tags match again.
                                    if (selectedIndex != -1 && contacts != null && !contacts.isEmpty() && contacts.size() > selectedIndex) {
                                        Contact delete = contacts.get(selectedIndex);
                                        if (delete != null && delete.getId() != null) {
                                            if (deletedContacts == null) {
                                                deletedContacts = new ArrayList<>();
                                                deletedContacts.add(delete);
                                            }
                                        }
                                        contacts.remove(selectedIndex);
                                        selectedIndex = -1;
                                        showContacts();
                                    }
                                } else {
                                    String text = intent.getStringExtra("text");
                                    if (!StringUtils.isEmpty(text)) {
                                        Contact contact = Contact.fromJson(text);
                                        if (contacts == null) {
                                            contacts = new ArrayList<>();
                                        }
                                        // Editing the contact at index 2 removes element 2 and
                                        // inserts the returned one at 2; an editor opened from
                                        // add-contact leaves -1, so the contact is appended.
                                        if (selectedIndex != -1) {
                                            contacts.remove(selectedIndex);
                                            contacts.add(selectedIndex, contact);
                                        } else {
                                            contacts.add(contact);
                                        }
                                        showContacts();
                                    }
                                }
                            }
                        }
                        break;
                        case 11: { //处理运营人员 返回
                            // Person picked from the parent group for relation type 6. The old
                            // holder, if any, goes with status delete and the new one with status
                            // 1 in one joinGroups call, and the row shows the new name before the
                            // reply arrives.
                            String text = intent.getStringExtra("text");
                            if (!StringUtils.isEmpty(text)) {
                                GroupRelationInfo info = GroupRelationInfo.parseInfo(text);

                                if (info != null) {
                                    showProgress(R.string.submitting_data, false);
                                    initHandler();
                                    RelationList relationList = new RelationList();
                                    ArrayList<GroupRelationInfo> relations = new ArrayList<>();

                                    if (operationInfo != null) {
                                        relations.add(createRelationInfo(operationInfo, "delete", "6"));
                                    }
                                    operationInfo = createRelationInfo(info, "1", "6");
                                    operationView.setText(operationInfo.getName());
                                    relations.add(operationInfo);

                                    relationList.setRelations(relations);
                                    GroupManager manager = new GroupManager(getAppContext());
                                    manager.joinGroups(relationList, getUserId(), new WeakRefResponseListener(this));
                                }
                            }
                        }
                        break;
                        case 12: { //处理在线产品经理 返回
                            // Same swap as request 11, with relation type 7 for the online product
                            // manager row.
                            String text = intent.getStringExtra("text");
                            if (!StringUtils.isEmpty(text)) {

                                GroupRelationInfo info = GroupRelationInfo.parseInfo(text);

                                if (info != null) {
                                    showProgress(R.string.submitting_data, false);
                                    initHandler();
                                    RelationList relationList = new RelationList();
                                    ArrayList<GroupRelationInfo> relations = new ArrayList<>();

                                    if (relatedInfo != null) {
                                        relations.add(createRelationInfo(relatedInfo, "delete", "7"));
                                    }
                                    relatedInfo = createRelationInfo(info, "1", "7");
                                    relations.add(relatedInfo);
                                    productManagerView.setText(relatedInfo.getName());

                                    relationList.setRelations(relations);
                                    GroupManager manager = new GroupManager(getAppContext());
                                    manager.joinGroups(relationList, getUserId(), new WeakRefResponseListener(this));
                                }
                            }
                        }
                        break;
                        case 13:
                            /* 处理销售阶段返回结果 */
                            String json = intent.getStringExtra("json_string");
                            // The first chosen stage is shown and sent as m_client_stage meta
                            // data, with the category id in the user id field and groupNumber as
                            // the extension.
                            if (!StringUtils.isEmpty(json)) {
                                List<CategoryResp.Category> categories = Utility.parseJsonList(json, CategoryResp.Category.class);
                                if (Utility.isNotEmpty(categories)) {
                                    category = categories.get(0);

                                    stageView.setText(category.getName());
                                    ArrayList<MetaData> metaData = new ArrayList<>(1);
                                    MetaData data = new MetaData().setMetaType("m_client_stage").setUserId(category.getId()).setExtension(groupNumber); //记录关联grouid
                                    metaData.add(data);
                                    new CRMManager(getActivity().getApplicationContext()).updateMetaDatas(metaData, groupNumber, getUserId(), new WeakRefResponseListener(this));
                                }
                            }
                            break;
                        default:
                            super.onActivityResult(requestCode, resultCode, intent);
                            break;
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String entryName;
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.name_item) {
            // Field editors need the local record for the current value, so without it the click
            // does nothing; the result returns as request 1.
            if (clientRecord == null) {
                return;
            }
            String label = getFormattedString(R.string.hint_input_what, R.string.crm_client_info_v1p1_name);
            Intent intent = CRMEditClientInfoField.newEditIntent(getActivity(), groupId, groupNumber);

            EditSingleText.putTextExtras(intent, getString(R.string.crm_client_info_v1p1_name), clientRecord.getName(), label, 0, label
                    , 1, false, 16);
            startActivityForResult(intent, 1);
        } else if (id == R.id.remark_item) {
            if (clientRecord == null) {
                return;
            }
            String label = getFormattedString(R.string.hint_input_what, R.string.crm_client_info_v1p1_remark);
            Intent intent = CRMEditClientInfoField.newReadOnlyIntent(getActivity(), groupId, groupNumber);
            EditSingleText.putTextExtras(intent, getString(R.string.crm_client_info_v1p1_remark), clientRecord.getLTime(), label
                    , 0, null, 3, false, 200);
            startActivityForResult(intent, 2);
        } else if (id == R.id.class_count_item) {
            if (clientRecord == null) {
                return;
            }
            String label = getFormattedString(R.string.hint_input_what, R.string.crm_client_info_v1p1_class_count);
            Intent intent = CRMEditClientInfoField.newAppendIntent(getActivity(), groupId, groupNumber);
            intent.putExtra("group_avatar", 1);
            EditSingleText.putTextExtras(intent, getString(R.string.crm_client_info_v1p1_class_count), classCountView.getText().toString(), label
                    , 0, label, 1, false, 10);
            // The result returns as request 9 and its value goes into the class count row.
            startActivityForResult(intent, 9);

        } else if (id == R.id.members_count_item) {
            if (clientRecord == null) {
                return;
            }
            String label = getFormattedString(R.string.hint_input_what, R.string.crm_client_info_v1p1_members_count);
            Intent intent = CRMEditClientInfoField.newAppendIntent(getActivity(), groupId, groupNumber);
            EditSingleText.putTextExtras(intent, getString(R.string.crm_client_info_v1p1_members_count), membersCountView.getText().toString(), label
                    , 0, label, 1, false, 10);
            // The result returns as request 3 and its value goes into the members count row.
            startActivityForResult(intent, 3);

        } else if (id == R.id.address_item) {
            if (clientRecord == null) {
                return;
            }
            Intent intent = CRMEditClientInfoField.newTitledIntent(getActivity(), getString(R.string.crm_client_info_v1p1_address),
                    groupNumber);
            // The result returns as request 4, which reloads the local record.
            startActivityForResult(intent, 4);

        } else if (id == R.id.managers_item) {
            if (clientRecord == null) {
                return;
            }
            Intent intent = NormalActivity.createManagersIntent(getActivity(), groupId, groupNumber, clientRecord.getName(), clientRecord.getType());
            // An empty parent number or 0 means no parent; otherwise the parent's local record,
            // when present, is added to the intent.
            String parentGroupNumber = clientRecord.getPId();
            if (!StringUtils.isEmpty(parentGroupNumber)) {
                if (!"0".equals(parentGroupNumber)) {
                    ContentQueries.GroupInfo2 parentGroupEntry = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, parentGroupNumber, getUserId());
                    if (parentGroupEntry != null) {
                        NormalActivity.putParentGroupExtras(intent, parentGroupEntry.getGId(), parentGroupEntry.getNumber(), parentGroupEntry.getName(), parentGroupEntry.getType());
                    }
                }
            }
            startActivity(intent);

        } else if (id == R.id.type_item) {
            if (clientRecord == null) {
                return;
            }
            Intent intent = CRMEditClientInfoField.newSelectIntent(getActivity(), parentGroupNumber, 5, "52", true,
                    getString(R.string.crm_client_info_v1p1_type), categoryIds, groupNumber);
            // Opens with categoryIds preselected; the result returns as request 6.
            startActivityForResult(intent, 6);
        } else if (id == R.id.power_item) {
            if (clientRecord == null) {
                return;
            }
            ArrayList<String> initPower = null;
            // A stored power would be preselected as the only entry; the result returns as request
            // 5.
            if (!StringUtils.isEmpty(selectedPower)) {
                initPower = new ArrayList<>(1);
                initPower.add(selectedPower);
            }
            Intent intent = CRMEditClientInfoField.newSelectIntent(getActivity(), parentGroupNumber, 4, "53", false,
                    getString(R.string.crm_client_info_v1p1_power), initPower, groupNumber);
            startActivityForResult(intent, 5);

        } else if (id == R.id.related_item) {
            if (clientRecord == null) {
                return;
            }

            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, clientRecord.getName(), clientRecord.getType());
            GroupMembers.putSelectType(intent, 1);

            intent.putExtra("title", getString(R.string.crm_client_info_v1p1_related));
            String parentGroupNumber = clientRecord.getPId();
            if (!StringUtils.isEmpty(parentGroupNumber)) {
                if (!"0".equals(parentGroupNumber)) {
                    ContentQueries.GroupInfo2 parentGroupEntry = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, parentGroupNumber, getUserId());
                    if (parentGroupEntry != null) {
                        NormalActivity.putParentGroupExtras(intent, parentGroupEntry.getGId(), parentGroupEntry.getNumber(), parentGroupEntry.getName(), parentGroupEntry.getType());
                    }
                }
            }
            intent.putExtra("show_type", "2");
            startActivity(intent);
        } else if (id == R.id.exit) {
            showExitDialog();

        } else if (id == R.id.avatar) {
            // Reached only after refreshActionVisibility has set this row's listener; the chooser
            // leads on to onPathSelected and onUploadFinished.
            if (!Utility.checkSdcardAvailable(getActivity())) {
                return;
            }
            ImagePicker helper = getAvatarHelper();
            helper.showChooser();

        } else if (id == cn.soldalix.ui.R.id.icon) {
            // Tapping the avatar image previews it full screen; with no avatar the default cover
            // is shown and saving is turned off.
            if (clientRecord == null) {
                return;
            }
            ViewImage image = new ViewImage();
            boolean canSave = false;
            String avatar = clientRecord.getSN();
            if (StringUtils.isEmpty(avatar)) {
                image.setDrawableResId(R.drawable.bg_default_group_cover_image);
            } else {
                image.setRemoteUri(avatar);
                canSave = true;
            }
            ArrayList<ViewImage> images = new ArrayList<>();
            images.add(image);
            Intent intent = ViewImages.createImageListIntent(getActivity(), images, 0);
            ViewImages.putSaveEnabled(intent, canSave);
            startActivity(intent);
        } else if (id == R.id.operation_item) {
            // The member picker opens only when the parent group is stored locally.
            ContentQueries.GroupInfo2 entry = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, parentGroupNumber, getUserId());
            if (entry != null) {
                Intent intent = GroupMembers.createIntent(getActivity(), entry.getGId(), parentGroupNumber, entry.getName(), false, null, null);
                startActivityForResult(intent, 11);
            }

        } else if (id == R.id.online_product_manager_item) {
            // Same parent-group lookup as the operation row; the chosen member returns as request
            // 12.
            ContentQueries.GroupInfo2 entry = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, parentGroupNumber, getUserId());
            if (entry != null) {
                Intent intent = GroupMembers.createIntent(getActivity(), entry.getGId(), parentGroupNumber, entry.getName(), false, null, null);
                startActivityForResult(intent, 12);
            }

        } else if (id == R.id.item) {
            // Contact rows carry view type 1 and summary rows 2, set in addContactView and
            // addSummaryItem.
            Object itemViewType = v.getTag(R.id.tag_item_view_type);
            if (itemViewType != null) {
                switch ((Integer) itemViewType) {
                    case 1: {
                        // The index tag set in addContactView.
                        Integer position = (Integer) v.getTag();
                        if (contacts != null && !contacts.isEmpty() && position < contacts.size()) {
                            Contact contact = contacts.get(position);
                            if (contact != null) {
                                ContentQueries.GroupInfo2 entry = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, parentGroupNumber, getUserId());
                                if (entry != null) {
                                    Intent intent = NormalActivity.buildGroupEditIntent(getActivity(), parentGroupNumber, entry.getName(), "1080", groupId,
                                            null, contact.toJson(), addContactItem.getVisibility() == View.VISIBLE);
                                    intent.putExtra("submit_enable", addContactItem.getVisibility() == View.VISIBLE);
                                    startActivityForResult(intent, 8);
                                    // Set after the editor starts so the request 8 result knows
                                    // which contact to replace or remove.
                                    selectedIndex = position;
                                }
                            }
                        }
                    }
                    break;
                    case 2: {
                        SummaryResp.Summary summary = (SummaryResp.Summary) v.getTag();
                        if (summary != null) {
                            // With a message id the search is type 7 for that message; without one
                            // it is type 8 by this client's groupId and the summary's message
                            // type.
                            Long msgId = summary.getMsgId();
                            ContentQueries.GroupInfo2 entry = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, parentGroupNumber, getUserId());
                            if (entry != null) {
                                if (msgId != null) {
                                    SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(entry.getGId(), parentGroupNumber, entry.getType(), entry.getName());
                                    options.setSearchType(7);
                                    options.setMessageId(String.valueOf(msgId));
                                    options.setTitle(summary.getName());
                                    startActivity(SearchMessage.createIntentWithOptions(getActivity(), options));
                                } else {
                                    SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(entry.getGId(), parentGroupNumber, entry.getType(), entry.getName());
                                    options.setSearchType(8);
                                    options.setGroupId(groupId);
                                    options.setMessageType(summary.getType());
                                    options.setTitle(summary.getName());
                                    startActivity(SearchMessage.createIntentWithOptions(getActivity(), options));
                                }
                            }
                        }
                    }
                    break;
                }
            }
        } else if (id == R.id.channel_item) {
            //渠道来源
            Intent intent = NormalActivity.openTypeGroup(getActivity(), parentGroupNumber, 2);
            // The channel picker works on the parent group and submits to this groupNumber; its
            // meta result returns as request 7.
            intent.putExtra("submit_group_number", groupNumber);
            startActivityForResult(intent, 7);

        } else if (id == R.id.add_contact_item) {
            //增加联系人
            ContentQueries.GroupInfo2 entry = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, parentGroupNumber, getUserId());

            // The editor opens prefilled with the client name, and selectedIndex -1 makes its
            // result an append.
            if (entry != null) {
                Intent intent = NormalActivity.buildGroupEditIntent(getActivity(), parentGroupNumber, entry.getName(), "1080", groupId,
                        nameView.getText().toString().trim(), null, addContactItem.getVisibility() == View.VISIBLE);
                intent.putExtra("submit_enable", addContactItem.getVisibility() == View.VISIBLE);
                startActivityForResult(intent, 8);
                selectedIndex = -1;
            }
        } else if (id == R.id.related_school) {
            //关联学校
            Intent intent = NormalActivity.openTypeGroup(getActivity(), parentGroupNumber, 3);
            // Same picker as the channel row with a different type; its meta result returns as
            // request 10.
            intent.putExtra("submit_group_number", groupNumber);
            startActivityForResult(intent, 10);

        } else if (id == R.id.about_project) {     //打开项目
            // A type 8 search in the parent group, filtered by this client's groupId and a fixed
            // message type; the group name comes from groupInfo, which the client-info reply sets.
            ContentQueries.GroupInfo2 record = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, parentGroupNumber, getUserId());
            if (record != null) {
                entryName = getString(R.string.crm_client_info_about_project);

                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(null, parentGroupNumber,
                        record.getType(), record.getName());
                options.setSearchType(8);
                options.setTitle(entryName);
                options.setGroupName(groupInfo.getName());
                options.setMessageType("108501");
                options.setGroupId(groupId);
                Intent intent = SearchMessage.createIntentNoFlags(getActivity(), options);
                intent.putExtra("from_where", String.valueOf(3));
                startActivity(intent);
            }


        } else if (id == R.id.about_contract) {     //打开合同
            // Same search as the project row, with the contract title and its own message type.
            ContentQueries.GroupInfo2 record = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, parentGroupNumber, getUserId());

            if (record != null) {
                entryName = getString(R.string.crm_client_info_about_contract);
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(null, parentGroupNumber,
                        record.getType(), record.getName());
                options.setSearchType(8);
                options.setTitle(entryName);
                options.setGroupName(groupInfo.getName());
                options.setMessageType("106501");
                options.setGroupId(groupId);
                Intent intent = SearchMessage.createIntentNoFlags(getActivity(), options);
                intent.putExtra("from_where", String.valueOf(3));
                startActivity(intent);
            }

        } else if (id == R.id.category_item) {        // 销售阶段
            // Opens the list picker for code 217 starting at position 0; the pick returns as
            // request 13.
            int hasPosition = 0;
            String name = getString(R.string.create_course_sort);
            startActivityForResult(BaseSelectFragment.createIntent(getActivity(), "217", hasPosition, name
                    , null), 13);
        } else if (id == R.id.wx_group_item) {  //加入微信群

            // The dialog is built once, with options of id 1 and 0, and reused on later clicks.
            if (wxGroupDialog == null) {
                wxGroupDialog = OptionsDialog.create(getActivity());
                wxGroupDialog.addResItem(1, R.string.have_wx_group);
                wxGroupDialog.addResItem(0, R.string.not_have_wx_group);
                wxGroupDialog.setItemListener(new OptionsDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {

                        // The chosen text is shown, its id kept in wxGroupType, and the text sent
                        // as m_client_weixin_group meta data for this groupNumber.
                        wxGroupView.setText(item.getText());
                        wxGroupType = item.getId();
                        ArrayList<MetaData> list = new ArrayList<>(1);
                        MetaData data = new MetaData().setMetaType("m_client_weixin_group").setObj(item.getText().toString()).setExtension(groupNumber); //记录关联grouid
                        list.add(data);
                        new CRMManager(getActivity().getApplicationContext()).updateMetaDatas(list, groupNumber, getUserId(), new WeakRefResponseListener(ClientInfoFragment.this));
                    }
                });
            }
            wxGroupDialog.show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three identifiers stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");
            parentGroupNumber = bundle.getString("parent_group_number");
        }
    }

    @Override
    public void onDestroyView() {
        // Releases what was created while the view lived and nulls each field, so
        // onActivityCreated and loadClientInfo can register the receiver and observer again for a
        // new view.
        super.onDestroyView();
        if (exitDialog != null) {
            exitDialog.clear();
            exitDialog = null;
        }
        if (avatarHelper != null) {
            avatarHelper.release();
            avatarHelper = null;
        }
        if (managersReceiver != null) {
            GroupManager.unregisterReceiver3(getActivity(), managersReceiver);
            managersReceiver = null;
        }
        if (clientObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(clientObserver);
            clientObserver = null;
        }
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Finds every row and sets its label. Editable rows start with arrows hidden and no
        // listener until refreshActionVisibility grants rights, while the avatar image, managers,
        // related, exit, add-contact and optional rows listen from the start.
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.crm_client_info_title);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);

        avatarItem = (PrefItemView) view.findViewById(R.id.avatar);
        avatarItem.setArrowVisible(false);
        TextView key = (TextView) avatarItem.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_v1p1_avatar);
        avatarView = (ImageView) avatarItem.findViewById(cn.soldalix.ui.R.id.icon);
        avatarView.setOnClickListener(this);

        nameItem = (PrefItemView) view.findViewById(R.id.name_item);
        nameItem.setArrowVisible(false);
        key = (TextView) nameItem.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_v1p1_name);
        nameView = (TextView) nameItem.findViewById(R.id.value);

        typeItem = (PrefItemView) view.findViewById(R.id.type_item);
        typeItem.setArrowVisible(false);
        key = (TextView) typeItem.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_v1p1_type);
        typeView = (TextView) typeItem.findViewById(R.id.value);

        addressItem = (PrefItemView) view.findViewById(R.id.address_item);
        addressItem.setArrowVisible(false);
        key = (TextView) addressItem.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_v1p1_address);
        addressView = (TextView) addressItem.findViewById(R.id.value);
        addressView.setSingleLine(false);

        classCountItem = (PrefItemView) view.findViewById(R.id.class_count_item);
        classCountItem.setArrowVisible(false);
        key = (TextView) classCountItem.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_v1p1_class_count);
        classCountView = (TextView) classCountItem.findViewById(R.id.value);

        membersCountItem = (PrefItemView) view.findViewById(R.id.members_count_item);
        membersCountItem.setArrowVisible(false);
        key = (TextView) membersCountItem.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_v1p1_members_count);
        membersCountView = (TextView) membersCountItem.findViewById(R.id.value);

        powerItem = (PrefItemView) view.findViewById(R.id.power_item);
        powerItem.setArrowVisible(false);
        // The power row starts hidden.
        powerItem.setVisibility(View.GONE);
        key = (TextView) powerItem.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_v1p1_power);
        powerView = (TextView) powerItem.findViewById(R.id.value);

        remarkItem = (PrefItemView) view.findViewById(R.id.remark_item);
        remarkItem.setArrowVisible(false);
        UIAction.setBackgroundKeepPadding(remarkItem, R.drawable.bg_pref_item_divider_none);
        key = (TextView) remarkItem.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_v1p1_remark);
        remarkView = (TextView) remarkItem.findViewById(R.id.value);
        remarkView.setSingleLine(false);

        view.findViewById(R.id.managers_item).setOnClickListener(this);
        managersView = (TextView) view.findViewById(R.id.managers);
        view.findViewById(R.id.related_item).setOnClickListener(this);
        relatedView = (TextView) view.findViewById(R.id.related);


        channelItem = (PrefItemView) view.findViewById(R.id.channel_item);
        channelItem.setArrowVisible(false);
        key = (TextView) channelItem.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_v1p1_channel);
        agentView = (TextView) channelItem.findViewById(R.id.value);


        exitView = view.findViewById(R.id.exit);
        exitView.setOnClickListener(this);

        summaryLayout = (LinearLayout) view.findViewById(R.id.summary_item);

        TextView sectionTitleView = (TextView) view.findViewById(R.id.section_title);
        sectionTitleView.setText(getString(R.string.crm_dynamic_contact));
        contactList = (LinearLayout) view.findViewById(R.id.contact_list);
        addContactItem = view.findViewById(R.id.add_contact_item);
        addContactItem.setOnClickListener(this);


        projectItem = (PrefItemView) view.findViewById(R.id.about_project);
        projectItem.setArrowVisible(false);
        key = (TextView) projectItem.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_about_project);
        projectCountView = (TextView) projectItem.findViewById(R.id.value);


        contractItem = (PrefItemView) view.findViewById(R.id.about_contract);
        contractItem.setArrowVisible(false);
        key = (TextView) contractItem.findViewById(R.id.key);
        key.setText(R.string.crm_client_info_about_contract);
        contractCountView = (TextView) contractItem.findViewById(R.id.value);

        operationView = UIAction.initOptionalItem(view, R.id.operation_item, R.string.crm_client_offline_product_manager, this, true); //相关运营人员
        schoolView = UIAction.initOptionalItem(view, R.id.related_school, R.string.crm_client_related_school, this, false); //关联学校
        // Kept separately so fillClientInfo can make the row visible when a type 7 relation
        // arrives.
        productManagerItem = view.findViewById(R.id.online_product_manager_item);
        productManagerView = UIAction.initOptionalItem(view, R.id.online_product_manager_item, R.string.crm_client_online_product_manager, this, false); //在线产品经理

        stageView = UIAction.initOptionalItem(view, R.id.category_item, R.string.create_course_sort, this, true); //销售阶段

        wxGroupView = UIAction.initOptionalItem(view, R.id.wx_group_item, R.string.wx_group, this, true); //加入微信群
    }

    /**
     * Re-runs refreshActionVisibility when records under the group record URI change.
     */
    private class ClientContentObserver extends ContentObserver {
        public ClientContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Posted with a 500 ms delay through the handler from loadClientInfo; the isAdded
            // check skips runs after the fragment has been detached.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        refreshActionVisibility();
                    }
                }
            }, 500);
        }
    }
}

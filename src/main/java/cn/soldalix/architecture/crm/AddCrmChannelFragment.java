/*
 * Runs a form screen that creates a CRM channel-dealer record, or edits one, as a group message.
 * An empty msgId means create mode: the current member is the default person in charge and
 * receivers are built on submit. A non-empty msgId means edit mode: the saved record and its
 * members are read back through loadChannelData, and to/cc changes go through separate screens.
 * Picker screens and option dialogs fill shared fields through onClick and onActivityResult, and
 * editingContactIndex tells the contact-editor result which row to replace or delete. submit
 * validates the form, serializes it into the message content and publishes or updates it, and
 * handleResponse finishes with the returned message.
 */
package cn.soldalix.architecture.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.Contact;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.UserResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.extend.school.model.RegionResponse;
import cn.soldalix.groups.ui.EditCRMClientInfoField;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.BackPressHandler;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加crm渠道商
 */
@FragmentName("AddCrmChannelFragment")
public class AddCrmChannelFragment extends BaseResponseFragment implements View.OnClickListener, BackPressHandler {

    /**
     * 组ID
     */
    private String groupId;

    /**
     * 唯一标识一个组
     */
    private String groupNumber;

    /**
     * 名字
     */
    private String groupName;

    /**
     * 群类型
     */
    private String groupType;

    /**
     * Copy recipients picked in create mode (result 2), sent as "cc" receivers on submit;
     * loadChannelData declares a local list of the same name and never writes this field.
     */
    private List<GroupRelationInfo> ccList;
    /**
     * Main person in charge; defaults to the current member in create mode, and submit sends it as
     * a "to" receiver with role "1".
     */
    private GroupRelationInfo toRelation;
    private TextView typeValueView;
    private TextView toView;
    private TextView ccView;
    private TextView levelValueView;
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText websiteEdit;
    private EditText emailEdit;
    private EditText addressEdit;
    private EditText remarkEdit;
    private EditText clientCountInput;
    private TextView addressView;
    private LinearLayout contactListLayout;
    /**
     * Empty or null means create mode, otherwise the id of the message being edited; titles, click
     * targets, back handling and submit all branch on it.
     */
    private String msgId;

    /**
     * Row being edited in the contact editor, or -1 when that editor was opened to add a new
     * contact; case 5 of onActivityResult reads it to replace or delete.
     */
    private int editingContactIndex = -1;
    /**
     * Stays null until a level is chosen or loaded; the picker result stores -1 when its extra is
     * missing, and submit skips both null and -1.
     */
    private Long levelId;
    private String levelName;

    /**
     * Contacts shown in contactListLayout; each row's view tag is its index in this list, so the
     * two must be rebuilt together by refreshContactViews.
     */
    private List<Contact> contactList;
    /**
     * Contacts removed in the editor that already carry a server id; submit appends them to the
     * contact list with action "d".
     */
    private List<Contact> deletedContacts;
    /**
     * Set when to/cc are edited on the separate screens (results 3 and 4), so the back button then
     * finishes with a result instead of a plain back.
     */
    private boolean dirty = false;
    private TextView onlineProductValueView;
    private TextView offlineProductValueView;
    /**
     * Online product manager (result 8), sent as a "to" receiver with role "2".
     */
    private GroupRelationInfo secondaryRelation;
    /**
     * Offline product manager (result 9), sent as a "to" receiver with role "3".
     */
    private GroupRelationInfo tertiaryRelation;
    protected TextView sourceValueView;
    protected TextView wxGroupValueView;
    protected TextView progressValueView;
    /**
     * Bound in onViewCreated to the same view id as clientCountInput, so both fields refer to one
     * EditText.
     */
    protected EditText clientCountView;
    protected EditText staffSizeEdit;
    protected EditText yearProfitEdit;
    protected EditText areaPlaceEdit;
    protected EditText mainProductEdit;
    /**
     * Place name, location and address parts are set together from the place picker (result
     * 36866); only placeName is shown, in addressView.
     */
    private String placeName;
    private LatLng location;
    private ReverseGeoCodeResult.AddressComponent addressComponent;
    protected View contentView;
    /**
     * Option id from the WeChat-group dialog, 1 or 0, or null until chosen or loaded; sent as
     * weChatGroupJoined.
     */
    private Integer wxGroupStatus;
    private OptionsDialog wxGroupDialog;
    /**
     * Cooperation progress option id, 1 to 5, or null until chosen or loaded.
     */
    private Integer coopProgress;
    private OptionsDialog progressDialog;
    /**
     * Source option id, 1 to 3, or null until chosen or loaded.
     */
    private Integer sourceType;
    private OptionsDialog sourceDialog;
    private TextView areaTextView;
    /**
     * Region chosen in the region picker (result 10) or rebuilt from the saved record; submit
     * copies the name and id of each non-null level.
     */
    private RegionResponse.Area areaInfo;
    private RegionResponse.City cityInfo;
    private RegionResponse.Province provinceInfo;
    private View areaItemView;
    // 传入的初始渠道名称
    private String initialName;
    // 传入的 grade_id，提交时附带
    private String gradeId;
    /**
     * Holds the exit confirmation dialog shown by onBackPressed.
     */
    private CustomDialog mLoadingDialog;

    /**
     * Requests 1026 and 1027 take the same path. A code of 1 finishes the screen with the first
     * returned message as JSON under "text", or with an empty intent if no message came back. Any
     * other code shows the response error. The isAdded guard drops responses that arrive after the
     * fragment has left its activity.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1026:
            case 1027: {
                dismissProgress();
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<Message> l = resp.getMessages();
                    Intent intent = new Intent();
                    if (l != null && !l.isEmpty()) {
                        intent.putExtra("text", l.get(0).toJson());
                    }
                    setResultAndFinish(intent);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);

                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Decides whether leaving should ask for confirmation. In edit mode it always returns false.
     * In create mode it checks name, client count, mobile, address, email, remark and website in
     * that order and stops at the first non-blank one. For example, a blank name and "138" in
     * mobile give true at the mobile check. Picker choices and contacts are not considered.
     */
    protected boolean hasInputContent() {
        boolean result = false;
        if (StringUtils.isEmpty(msgId)) {
            String nameFromInput = nameEdit.getText().toString().trim();
            result = (nameFromInput.length() > 0); // 输入了渠道商
            if (!result) {
                String clientCount = clientCountInput.getText().toString().trim();
                result = (!StringUtils.isEmpty(clientCount) && clientCount.length() > 0); // 输入了客户数量
            }
            if (!result) {
                result = (mobileEdit.getText().toString().trim().length() > 0); // 输入了电话
            }
            if (!result) {
                result = !StringUtils.isEmpty(addressEdit.getText().toString().trim()); // 输入了地址
            }
            if (!result) {
                result = !StringUtils.isEmpty(emailEdit.getText().toString().trim()); // 输入了Email
            }
            if (!result) {
                result = !StringUtils.isEmpty(remarkEdit.getText().toString().trim()); // 输入了备注
            }
            if (!result) {
                result = !StringUtils.isEmpty(websiteEdit.getText().toString().trim()); // 输入了网站
            }
        }
        return result;
    }


    /**
     * Returns true to consume the back press while the exit dialog is shown, or false so the
     * default back runs; the dialog is kept so onDestroyView can dismiss it.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = hasInputContent();
        if (result) {
            mLoadingDialog = UIAction.createExitDialog(getActivity(), this);
            mLoadingDialog.show();
        }
        return result;
    }

    /**
     * Runs after onViewCreated, so the view fields are already bound. In create mode the current
     * user's membership seeds toRelation and toView. If no member row is found, the method returns
     * before the to row is made clickable. In edit mode the saved record fills the form instead.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isEmpty(msgId)) {
            ContentQueries.GroupMember member = ContentQueries.GroupMember.queryMember(getActivity(), groupNumber, getUserId(), getUserId());
            if (member == null) {
                return;
            }
            GroupRelationInfo r = new GroupRelationInfo();
            r.setAvatar(member.getAvatar());
            r.setUserType(member.getUserType());
            r.setName(member.getName());
            r.setUserId(member.getUserId());
            toRelation = r;
            toView.setText(member.getName());
        } else {
            loadChannelData();
        }

        // The to row gets a click listener and its arrow only when the current user is a member of
        // the group.
        boolean isInGroup = ContentQueries.GroupMember.existsMember(getActivity(), groupNumber, getUserId(), getUserId());
        View rootView = getView();
        if (isInGroup && rootView != null) {
            View v = rootView.findViewById(R.id.crm_to_item);
            v.setOnClickListener(this);
            v.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only RESULT_OK results are handled here, keyed by the request codes used in onClick;
     * cancelled or failed results go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 36866: {
                    addressComponent = data.getParcelableExtra("address_parcel");
                    location = data.getParcelableExtra("location");
                    placeName = data.getStringExtra("place");
                    addressView.setText(StringUtils.nullToEmpty(placeName));
                    break;
                }
                // Replaces the cc selection with the picker's JSON list. An empty or unparsable
                // list leaves ccList cleared and breaks before ccView is updated.
                case 2: {// cc
                    if (ccList != null) {
                        ccList.clear();
                    }
                    String value = data.getStringExtra("text");
                    List<GroupRelationInfo> list = Utility.parseJsonList(value, GroupRelationInfo.class);
                    if (Utility.isEmpty(list)) {
                        break;
                    }
                    if (ccList == null) {
                        ccList = new ArrayList<>();
                    }
                    ccList.addAll(list);
                    if (Utility.isEmpty(ccList)) {
                        ccView.setText("");
                        break;
                    }
                    // Shows a name or count summary of the chosen cc members, formatted with
                    // group_info_count_fmt.
                    Utility.showRelationSummary(getActivity(), ccView, ccList, R.string.group_info_count_fmt);
                    break;
                }
                // Case 3 has no statements and falls through into case 4, so after either the cc
                // or the to screen the saved record is reloaded and dirty is set.
                case 3: {// 修改cc
                }
                case 4: {// 修改to
                    loadChannelData();
                    dirty = true;
                    break;
                }
                // Result of the contact editor, opened either to add a contact (index -1) or to
                // edit the row at editingContactIndex.
                case 5: {// 补充联系人
                    if (data == null) {
                        return;
                    }
                    boolean isDelete = data.getBooleanExtra("IS_DELETED", false);
                    // A delete result removes the row at editingContactIndex. Only a contact with
                    // a server id is remembered for submit, so a contact that was never saved
                    // simply disappears. The index is reset and the views rebuilt before
                    // returning.
                    if (isDelete) {
                        if (editingContactIndex != -1 && contactList != null && !contactList.isEmpty()
                                && contactList.size() > editingContactIndex) {
                            Contact deleteContact = contactList.get(editingContactIndex);
                            if (deleteContact != null && deleteContact.getId() != null) {
                                // 要保存删除的联系人ID在修改的提交中告诉后台
                                if (deletedContacts == null) {
                                    deletedContacts = new ArrayList<>();
                                }
                                deletedContacts.add(deleteContact);
                            }
                            contactList.remove(editingContactIndex);
                            editingContactIndex = -1;
                            refreshContactViews();
                        }
                        return;
                    }
                    // Without the delete flag, the returned JSON either replaces the edited row in
                    // place or is appended. For example, editing index 1 of [A, B, C] with B'
                    // gives [A, B', C].
                    String value = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(value)) {
                        Contact contact = Contact.fromJson(value);
                        if (contactList == null) {
                            contactList = new ArrayList<>();
                        }
                        if (editingContactIndex != -1) {// 修改
                            contactList.remove(editingContactIndex);
                            contactList.add(editingContactIndex, contact);
                        } else {
                            contactList.add(contact);
                        }
                        refreshContactViews();
                    }
                    break;
                }
                // Person-in-charge picker result, requested only in create mode; toRelation and
                // toView change only when the JSON parses.
                case 6: {// 负责人
                    if (data == null) {
                        return;
                    }

                    String value = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(value)) {
                        GroupRelationInfo relationInfo = GroupRelationInfo.fromJson(value);
                        if (relationInfo != null) {
                            this.toRelation = relationInfo;
                            toView.setText(relationInfo.getName());
                        }
                    }
                    break;
                }
                // A missing category_id_long extra yields -1, which submit treats as no level.
                case 7: {// 等级
                    if (data == null) {
                        return;
                    }
                    levelId = data.getLongExtra("category_id_long", -1);
                    levelName = data.getStringExtra("category_name");
                    levelValueView.setText(StringUtils.nullToEmpty(levelName));
                    break;
                }
                // Online product manager picked from the group members, stored for role "2" in
                // submit.
                case 8: {// 线上产品经理
                    if (data == null) {
                        return;
                    }
                    String value = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(value)) {
                        secondaryRelation = GroupRelationInfo.fromJson(value);
                        onlineProductValueView.setText(StringUtils.nullToEmpty(secondaryRelation.getName()));
                    }
                    break;
                }
                // Offline product manager picked from the group members, stored for role "3" in
                // submit.
                case 9: {// 线下产品经理
                    if (data == null) {
                        return;
                    }
                    String value = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(value)) {
                        tertiaryRelation = GroupRelationInfo.fromJson(value);
                        offlineProductValueView.setText(StringUtils.nullToEmpty(tertiaryRelation.getName()));
                    }
                    break;
                }
                // The region picker returns province JSON under "provice", city JSON under "city"
                // and area JSON under "text". A blank province or city keeps the earlier value,
                // and an empty "text" returns without changes.
                case 10: {//选择地址
                    if (data != null) {
                        String text = data.getStringExtra("text");
                        String cityStr = data.getStringExtra("provice");
                        String areaStr = data.getStringExtra("city");
                        if (StringUtils.isEmpty(text)) {
                            return;
                        }

                        if (StringUtils.isNotBlank(cityStr)) {
                            provinceInfo = RegionResponse.Province.parse(cityStr);
                        }
                        if (StringUtils.isNotBlank(areaStr)) {
                            cityInfo = RegionResponse.City.parse(areaStr);
                        }

                        final String proviceName = data.getStringExtra("provice_name");

                        areaInfo = RegionResponse.Area.parse(text);

                        if (areaInfo == null) {
                            areaTextView.setText("");
                            break;
                        }

                        String mAreaName = StringUtils.nullToEmpty(areaInfo.getAreaName());

                        if (areaInfo != null) {
                            // The province name is prefixed unless the area name already contains
                            // it. For example, province "P" with area "CityX AreaY" shows "PCityX
                            // AreaY", while an area name already holding "P" is shown unchanged.
                            if (!StringUtils.isEmpty(proviceName) && !mAreaName.contains(proviceName)) {
                                areaTextView.setText(proviceName + mAreaName);
                            } else {
                                areaTextView.setText(mAreaName);
                            }
                        }
                    }
                    break;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dispatches by view id; most branches open a picker whose request code selects the branch of
     * onActivityResult that stores the result.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without changes this behaves like the system back, including the exit confirmation in
        // onBackPressed. After member changes it finishes with a result.
        if (id == R.id.title_left_img_btn) {
            if (!dirty) {
                getActivity().onBackPressed();
            } else {
                setResultAndFinish(new Intent());
            }

        } else if (id == R.id.crm_cc_item) { // 修改cc或者选择cc
            if (!StringUtils.isEmpty(msgId)) {
                startActivityForResult(NormalActivity.buildSubmitIntent(getActivity(),
                        msgId, "cc", true, groupNumber, groupId, groupName, groupType, getString(R.string.approval_cc_title)), 3);
            } else {
                startActivityForResult(GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true, Utility.collectUserIds(ccList), null), 2);
            }
        } else if (id == R.id.title_right_img_btn) {
            submit();
        } else if (id == R.id.crm_offline_product_manager) { // 线下产品经理
            startActivityForResult(GroupMembers.createIntent(getActivity(), String.valueOf(groupId), groupNumber, groupName, false, null, null), 9);
        } else if (id == R.id.crm_online_product_manager) { // 线上产品经理
            startActivityForResult(GroupMembers.createIntent(getActivity(), String.valueOf(groupId), groupNumber, groupName, false, null, null), 8);
        } else if (id == R.id.crm_to_item) { // 修改to或者选择to
            if (StringUtils.isEmpty(msgId)) {
                ArrayList<String> selected = null;
                if (toRelation != null) {
                    selected = new ArrayList<>();
                    selected.add(String.valueOf(toRelation.getId()));
                }
                startActivityForResult(GroupMembers.createIntent(getActivity(), String.valueOf(groupId), groupNumber,
                        groupName, false, null, selected), 6);
            } else {
                startActivityForResult(NormalActivity.buildSubmitIntent(getActivity(), msgId, "to",
                        true, groupNumber, groupId, groupName, groupType,
                        getString(R.string.crm_client_info_managers)), 4);
            }
        } else if (id == R.id.crm_channel_address_item) { // 地址
            startActivityForResult(NormalActivity
                    .buildPlaceSelectIntent(getActivity(), getString(R.string.crm_client_info_v1p1_address)), 36866);
        } else if (id == R.id.add_contact_item) {
            editingContactIndex = -1;
            startActivityForResult(NormalActivity.buildGroupEditIntent(getActivity(),
                    groupNumber, groupName, "1087",
                    null, null, null, true), 5);
        } else if (id == R.id.item) {
            // The tag is the row's list position set in addContactView; the size check skips a
            // position past the end of the current list. Storing the index lets case 5 replace or
            // delete that row.
            Integer position = (Integer) v.getTag();
            if (contactList != null && contactList.size() > position) {
                Contact contact = contactList.get(position);
                if (contact != null) {
                    editingContactIndex = position;
                    startActivityForResult(NormalActivity.buildGroupEditIntent(getActivity(), groupNumber,
                            groupName, "1087", null, null, contact.toJson(), true), 5);
                }
            }
        } else if (id == R.id.level_item) {
            // Preselects the current level, if any, in the level picker; the result comes back as
            // request 7.
            ArrayList<String> selected = null;
            if (levelId != null) {
                selected = new ArrayList<>(1);
                selected.add(String.valueOf(levelId));
            }
            Intent intent = EditCRMClientInfoField.createSelectIntent(getActivity(),
                    "169", groupNumber, false, getString(R.string.level_title), selected);
            intent.putExtra("message_type", "1079");
            startActivityForResult(intent, 7);
        } else if (id == R.id.crm_channel_wx_group) {
            // Each option dialog is built lazily on first use and reused; here option ids 1 and 0
            // go into wxGroupStatus and the chosen text into the value view.
            if (wxGroupDialog == null) {
                wxGroupDialog = OptionsDialog.create(getActivity());
                wxGroupDialog.addResItem(1, R.string.have_wx_group);
                wxGroupDialog.addResItem(0, R.string.not_have_wx_group);
                wxGroupDialog.setItemListener(new OptionsDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                        wxGroupValueView.setText(item.getText());
                        wxGroupStatus = item.getId();
                    }
                });
            }
            wxGroupDialog.show();
        } else if (id == R.id.crm_channel_area_item) {
            // The region picker's result is handled under request 10.
            startActivityForResult(NormalActivity.buildSchoolAreaIntent(getActivity(), "1", null,
                    getString(R.string.select_province)), 10);
        } else if (id == R.id.crm_channel_source) {
            if (sourceDialog == null) {
                // Items use ids 1 to 3 with labels from getSourceText, so the id stored in
                // sourceType maps back to the same label on reload.
                sourceDialog = OptionsDialog.create(getActivity());
                sourceDialog.addItem(1, getSourceText(1));
                sourceDialog.addItem(2, getSourceText(2));
                sourceDialog.addItem(3, getSourceText(3));
                sourceDialog.setItemListener(new OptionsDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                        sourceType = item.getId();
                        sourceValueView.setText(item.getText());
                    }
                });
            }
            sourceDialog.show();
        } else if (id == R.id.crm_channel_progress_of_cooperation) {
            if (progressDialog == null) {
                // Items use ids 1 to 5 with labels from getProgressText; the chosen id goes into
                // coopProgress.
                progressDialog = OptionsDialog.create(getActivity());
                progressDialog.addItem(1, getProgressText(1));
                progressDialog.addItem(2, getProgressText(2));
                progressDialog.addItem(3, getProgressText(3));
                progressDialog.addItem(4, getProgressText(4));
                progressDialog.addItem(5, getProgressText(5));
                progressDialog.setItemListener(new OptionsDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                        progressValueView.setText(item.getText());
                        coopProgress = item.getId();
                    }
                });
            }
            progressDialog.show();
        }
    }

    /**
     * Maps progress ids 1 to 4 to their own strings; every other value, 5 included, falls to the
     * default. For example, getProgressText(5) and getProgressText(0) both return the try_service
     * text.
     */
    public String getProgressText(int type) {
        int textId;
        switch (type) {
            case 1:
                textId = R.string.no_visit;
                break;
            case 2:
                textId = R.string.already_demo;
                break;
            case 3:
                textId = R.string.already_train;
                break;
            case 4:
                textId = R.string.buy_demo_product;
                break;
            default:
                textId = R.string.try_service;
                break;
        }
        return getString(textId);
    }

    /**
     * Returns null for null so callers can wrap it in nullToEmpty; 1 and 2 have their own strings,
     * and any other id, 3 included, maps to market.
     */
    public String getSourceText(Integer type) {
        if (type == null) {
            return null;
        }
        int sourceTypeText;
        switch (type) {
            case 1:
                sourceTypeText = R.string.corporation;
                break;
            case 2:
                sourceTypeText = R.string.exhibition;
                break;
            default:
                sourceTypeText = R.string.market;
                break;
        }
        return getString(sourceTypeText);
    }

    /**
     * Checks name, client count, mobile and at least one contact in that order; the first failure
     * shows a toast and nothing is sent.
     */
    private void submit() {
        String name = nameEdit.getText().toString().trim();
        if (name.length() < 1) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_channel_name));
            return;
        }

        String clientCount = clientCountInput.getText().toString().trim();
        if (StringUtils.isEmpty(clientCount)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_channel_client_count));
            return;
        }
        String phone = mobileEdit.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.crm_contact_info_mobile));
            return;
        }
        if (contactList == null || contactList.isEmpty()) {
            showLongToastRes(R.string.add_crm_contact_empty_toast);
            return;
        }
        UserResp.UserInfo2 userInfo = new UserResp.UserInfo2();
        userInfo.setName(name);

        // The field accepts digits only, so parsing normally succeeds, but intValue keeps only the
        // low 32 bits. For example, "3000000000" becomes -1294967296, and a number beyond the long
        // range throws NumberFormatException.
        Long aLong = Long.valueOf(clientCount);
        userInfo.setClientCount(aLong.intValue());

        phone = mobileEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(phone)) {
            userInfo.setMobile(phone);
        }
        String email = emailEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(email)) {
            userInfo.setEmail(email);
        }
        // Picker values are copied as they are, so an option never chosen is sent as null; the
        // four text fields below are copied untrimmed, even when empty.
        userInfo.sourceType = sourceType;
        userInfo.coopProgress = coopProgress;
        userInfo.weChatGroupJoined = wxGroupStatus;
        userInfo.companySize = staffSizeEdit.getText().toString();
        userInfo.salesAmount = yearProfitEdit.getText().toString();
        userInfo.region = areaPlaceEdit.getText().toString();
        userInfo.majorProduct = mainProductEdit.getText().toString();
        if (provinceInfo != null) {
            userInfo.province = provinceInfo.getProvince();
            userInfo.provinceId = String.valueOf(provinceInfo.getProvinceId());
        }
        if (cityInfo != null) {
            userInfo.city = cityInfo.getCity();
            userInfo.cityId = String.valueOf(cityInfo.getCityId());
        }
        if (areaInfo != null) {
            userInfo.area = areaInfo.areaName;
            userInfo.areaId = String.valueOf(areaInfo.getAreaId());
        }

        String address = addressEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(address)) {
            userInfo.setAddress(address);
        }
        String remark = remarkEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(remark)) {
            userInfo.setRemark(remark);
        }
        String website = websiteEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(website)) {
            userInfo.setWebsite(website);
        }

        // Copies contactList into a new list, so appending deleted contacts below doesn't change
        // the on-screen list.
        if (contactList != null && !contactList.isEmpty()) {
            userInfo.setContacts(new ArrayList<>(contactList));
        }

        if (deletedContacts != null && !deletedContacts.isEmpty()) {
            List<Contact> contacts = userInfo.getContacts();
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
            // setAction marks the Contact objects held in deletedContacts themselves, and they are
            // added after the kept contacts.
            for (Contact c : deletedContacts) {
                c.setAction("d");
                contacts.add(c);
            }
            userInfo.setContacts(contacts);
        }

        // -1 is what the level picker stores when no id came back, so it is treated like no level.
        if (levelId != null && levelId != -1) {
            userInfo.setLevelId(levelId);
            userInfo.setLevelName(levelName);
        }

        if (areaInfo != null) {
        }

        // The form travels as JSON in the message content, with the sender and group member fields
        // filled by the Utility helpers.
        UserResp content = new UserResp();
        content.setUser(userInfo);
        Message message = new Message();
        Utility.fillMessageSender(message);
        message.setType("1079");
        message.setGroupNumber(groupNumber);
        String userId = MessageManager.getCurrentUserId();
        message.setUserId(Long.valueOf(userId));
        message.setContent(content.toJson());

        Utility.fillMessageMember(getActivity(), message, groupNumber, getUserId());

        // to 与 cc
        if (StringUtils.isEmpty(msgId)) {
            List<Praise> to = new ArrayList<>();
            if (toRelation != null) {
                Praise p = new Praise();
                p.setUserId(Long.valueOf(toRelation.getUserId()));
                p.setName(toRelation.getName());
                p.setUserType(toRelation.getUserType());
                p.setAvatar(toRelation.getAvatar());
                p.setTargetType("1");
                p.setRecipientType("to");
                p.setRole("1");
                to.add(p);
            }
            if (secondaryRelation != null) {
                Praise p = new Praise();
                p.setUserId(Long.valueOf(secondaryRelation.getUserId()));
                p.setName(secondaryRelation.getName());
                p.setUserType(secondaryRelation.getUserType());
                p.setAvatar(secondaryRelation.getAvatar());
                p.setTargetType("1");
                p.setRecipientType("to");
                p.setRole("2");
                to.add(p);
            }
            if (tertiaryRelation != null) {
                Praise p = new Praise();
                p.setUserId(Long.valueOf(tertiaryRelation.getUserId()));
                p.setName(tertiaryRelation.getName());
                p.setUserType(tertiaryRelation.getUserType());
                p.setAvatar(tertiaryRelation.getAvatar());
                p.setTargetType("1");
                p.setRecipientType("to");
                p.setRole("3");
                to.add(p);
            }
            if (ccList != null && !ccList.isEmpty()) {
                for (GroupRelationInfo sr : ccList) {
                    Praise p = new Praise();
                    p.setUserId(Long.valueOf(sr.getUserId()));
                    p.setName(sr.getName());
                    p.setUserType(sr.getUserType());
                    p.setAvatar(sr.getAvatar());
                    p.setTargetType("1");
                    p.setRecipientType("cc");
                    to.add(p);
                }
            }
            message.setReceivers(to);
        }

        message.setCategoryId(Long.valueOf(90529));
        if (!StringUtils.isEmpty(gradeId)) {
            message.setGradeId(gradeId);
        }
        // initHandler runs before the request so the response reaches handleResponse, which also
        // dismisses this progress dialog.
        initHandler();
        showProgress(R.string.submitting_data, false);
        // In edit mode the message keeps msgId as its id and is updated; otherwise it is published
        // new. Both reply to this fragment through a weak-reference listener.
        if (!StringUtils.isEmpty(msgId)) {
            message.setId(Long.parseLong(msgId));
            MessageManager.getInstance(getActivity().getApplicationContext()).
                    updateMessage(message, getUserId(), 1, new WeakRefResponseListener(this),
                            MessageManager.getMessagesUri(groupNumber));
        } else {
            MessageManager.getInstance(getActivity().getApplicationContext()).
                    publishMessage(message, getUserId(), new WeakRefResponseListener(this));
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_crm_channel, container, false);
    }

    /**
     * Reads the group identity from the arguments. The presence of msg_id decides edit mode.
     * grade_id is read only together with text: text prefills the name field in onViewCreated, and
     * grade_id is attached to the submitted message.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        groupId = arg.getString("group_id");
        groupNumber = arg.getString("group_number");
        groupName = arg.getString("group_name");
        groupType = arg.getString("group_type");
        if (arg.containsKey("msg_id")) {
            msgId = arg.getString("msg_id");
        }

        if (arg.containsKey("text")) {
            initialName = arg.getString("text");
            gradeId = arg.getString("grade_id");
        }
    }

    /**
     * Dismisses the exit dialog created in onBackPressed so it doesn't outlive the fragment's
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
    }

    /**
     * Binds every view field and click listener. This must run before onActivityCreated and
     * loadChannelData, which write into these views.
     */
    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (StringUtils.isEmpty(msgId)) {
            UIAction.setFragmentTitleRes(this, R.string.add_channel_title);
        } else {
            UIAction.setFragmentTitleRes(this, R.string.crm_channel_detail);
        }
        UIAction.setLeftImageButton(v, R.drawable.ic_back, this);
        UIAction.setRightImageButton(v, R.drawable.ic_ok, this);

        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        typeValueView = (TextView) v.findViewById(R.id.crm_channel_info_type);
        toView = (TextView) v.findViewById(R.id.crm_to);

        // In edit mode the type row's arrow is hidden and no click listener is attached.
        if (!StringUtils.isEmpty(msgId)) {
            View typeItem = v.findViewById(R.id.crm_type_item);
            typeItem.findViewById(R.id.arrow).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.crm_type_item).setOnClickListener(this);
        }
        ccView = (TextView) v.findViewById(R.id.crm_cc);
        v.findViewById(R.id.crm_cc_item).setOnClickListener(this);

        nameEdit = (EditText) v.findViewById(R.id.crm_contact_info_name);
        emailEdit = (EditText) v.findViewById(R.id.crm_contact_info_email);
        mobileEdit = (EditText) v.findViewById(R.id.crm_contact_info_mobile);
        addressEdit = (EditText) v.findViewById(R.id.crm_contact_info_address);
        remarkEdit = (EditText) v.findViewById(R.id.crm_contact_info_remark);
        websiteEdit = (EditText) v.findViewById(R.id.crm_contact_info_website);
        v.findViewById(R.id.crm_channel_address_item).setOnClickListener(this);
        clientCountInput = (EditText) v.findViewById(R.id.crm_channel_client_count);
        // Restricts the client count to digits, which submit relies on when it parses the text as
        // a number.
        clientCountInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        addressView = (TextView) v.findViewById(R.id.crm_channel_address);

        TextView titleView = (TextView) v.findViewById(R.id.section_title);
        titleView.setText(R.string.crm_dynamic_contact);
        contactListLayout = (LinearLayout) v.findViewById(R.id.contact_list);
        v.findViewById(R.id.add_contact_item).setOnClickListener(this);

        v.findViewById(R.id.level_item).setOnClickListener(this);
        levelValueView = (TextView) v.findViewById(R.id.level_value);

        // In create mode this prefills the name passed in the arguments; in edit mode
        // loadChannelData later overwrites it with the saved name.
        nameEdit.setText(StringUtils.nullToEmpty(initialName));

        contentView = v;

        sourceValueView = (TextView) contentView.findViewById(R.id.source_value);
        wxGroupValueView = (TextView) contentView.findViewById(R.id.wx_group_value);
        progressValueView = (TextView) contentView.findViewById(R.id.progress_value);
        contentView.findViewById(R.id.crm_channel_wx_group).setOnClickListener(this);
        contentView.findViewById(R.id.crm_channel_source).setOnClickListener(this);
        contentView.findViewById(R.id.crm_channel_progress_of_cooperation).setOnClickListener(this);

        clientCountView = (EditText) contentView.findViewById(R.id.crm_channel_client_count);
        staffSizeEdit = (EditText) contentView.findViewById(R.id.crm_contact_staff_size);
        yearProfitEdit = (EditText) contentView.findViewById(R.id.crm_contact_year_profit);
        areaPlaceEdit = (EditText) contentView.findViewById(R.id.crm_contact_area_place);
        mainProductEdit = (EditText) contentView.findViewById(R.id.crm_contact_main_product);

        contentView.findViewById(R.id.crm_offline_product_manager).setOnClickListener(this);
        contentView.findViewById(R.id.crm_online_product_manager).setOnClickListener(this);
        onlineProductValueView = (TextView) contentView.findViewById(R.id.crm_online_product_manager_value);
        offlineProductValueView = (TextView) contentView.findViewById(R.id.crm_offline_product_manager_value);
        areaItemView = contentView.findViewById(R.id.crm_channel_area_item);
        areaItemView.setOnClickListener(this);
        areaTextView = (TextView) contentView.findViewById(R.id.crm_channel_area);
    }

    /**
     * Reads the saved record for msgId from the group's message store, parses its JSON content and
     * fills the form, the picker state and the contact list. It then reads the message's member
     * records to restore the person in charge, both product managers and the cc summary. It runs
     * from onActivityCreated in edit mode and again after results 3 and 4.
     */
    private void loadChannelData() {
        // 渠道信息
        ContentQueries.BaseRecord record = ContentQueries.BaseRecord.queryRecord(getActivity(),
                MessageManager.getMessagesUri(groupNumber), msgId, getUserId());
        if (record != null) {
            typeValueView.setText(StringUtils.nullToEmpty(record.getTypeName()));
            String content = record.getContent();
            if (!StringUtils.isEmpty(content)) {
                UserResp resp = UserResp.parse(content);
                if (resp != null) {
                    UserResp.UserInfo2 userInfo = resp.getUser();
                    if (userInfo != null) {
                        nameEdit.setText(StringUtils.nullToEmpty(userInfo.getName()));
                        mobileEdit.setText(StringUtils.nullToEmpty(userInfo.getMobile()));
                        emailEdit.setText(StringUtils.nullToEmpty(userInfo.getEmail()));
                        if (userInfo.getLevelId() != null) {
                            levelId = userInfo.getLevelId();
                            levelName = userInfo.getLevelName();
                            levelValueView.setText(StringUtils.nullToEmpty(levelName));
                        }
                        remarkEdit.setText(StringUtils.nullToEmpty(userInfo.getRemark()));
                        websiteEdit.setText(StringUtils.nullToEmpty(userInfo.getWebsite()));
                        addressEdit.setText(StringUtils.nullToEmpty(userInfo.getAddress()));
                        sourceType = userInfo.sourceType;
                        coopProgress = userInfo.coopProgress;
                        wxGroupStatus = userInfo.weChatGroupJoined;
                        sourceValueView.setText(StringUtils.nullToEmpty(getSourceText(userInfo.sourceType)));
                        progressValueView.setText(StringUtils.toText(userInfo.coopProgress));
                        // Only the YES flag shows "have WeChat group"; any other stored value,
                        // null included, shows the "not have" text.
                        wxGroupValueView.setText(Constants.YesNoFlag.YES.equals(userInfo.weChatGroupJoined) ? R.string.have_wx_group : R.string.not_have_wx_group);
                        staffSizeEdit.setText(StringUtils.nullToEmpty(userInfo.companySize));
                        yearProfitEdit.setText(StringUtils.nullToEmpty(userInfo.salesAmount));
                        areaPlaceEdit.setText(StringUtils.nullToEmpty(userInfo.region));
                        mainProductEdit.setText(StringUtils.nullToEmpty(userInfo.majorProduct));
                        // Rebuilds the region objects from the flat name and id pairs so a later
                        // submit resends them; each id is parsed only when its name is not blank.
                        if (StringUtils.isNotBlank(userInfo.province)) {
                            provinceInfo = new RegionResponse.Province();
                            provinceInfo.province = userInfo.province;
                            provinceInfo.provinceId = Long.valueOf(userInfo.provinceId);
                        }
                        if (StringUtils.isNotBlank(userInfo.city)) {
                            cityInfo = new RegionResponse.City();
                            cityInfo.setCity(userInfo.city);
                            cityInfo.setCityId(Long.valueOf(userInfo.cityId));
                        }
                        if (StringUtils.isNotBlank(userInfo.area)) {
                            areaInfo = new RegionResponse.Area();
                            areaInfo.areaName = userInfo.area;
                            areaInfo.areaId = Long.valueOf(userInfo.areaId);
                        }

                        // The region text is the concatenation of province, city and area names,
                        // with missing parts as empty strings.
                        areaTextView.setText(StringUtils.nullToEmpty(userInfo.province)
                                + StringUtils.nullToEmpty(userInfo.city) + StringUtils.nullToEmpty(userInfo.area));

                        if (userInfo.getClientCount() != null) {
                            clientCountInput.setText(String.valueOf(userInfo.getClientCount()));
                        }
                        // Replaces contactList with the saved contacts, so any rows added or
                        // edited on screen before a reload are dropped.
                        contactList = userInfo.getContacts();
                        refreshContactViews();
                    }
                }
            }
        }
        // 负责人.cc
        List<ContentQueries.MsgMemberRecord> records = ContentQueries.MsgMemberRecord.queryByMsg(MessageManager.getMemberUri(groupNumber), getActivity(), msgId, getUserId());
        if (records != null) {
            List<ContentQueries.MsgMemberRecord> toList = new ArrayList<>(); // 负责人
            List<ContentQueries.MsgMemberRecord> ccList = new ArrayList<>();
            for (ContentQueries.MsgMemberRecord m : records) {
                String type = m.getType();
                if ("cc".equals(type)) {
                    ccList.add(m);
                } else if ("to".equals(type)) {
                    String source = m.getType();
                    if ("to".equals(source)) {
                        // Member type "2" restores the online manager and "3" the offline manager.
                        // Every other "to" row is counted and overwrites toRelation, so with
                        // several such rows the last one wins while toView shows their count.
                        if ("2".equals(m.getMemberType())) {// 线上产品经理
                            secondaryRelation = new GroupRelationInfo();
                            secondaryRelation.setUserId(m.getUserId());
                            secondaryRelation.setName(m.getName());
                            secondaryRelation.setAvatar(m.getAvatar());
                        } else if ("3".equals(m.getMemberType())) {// 线下产品经理
                            tertiaryRelation = new GroupRelationInfo();
                            tertiaryRelation.setUserId(m.getUserId());
                            tertiaryRelation.setName(m.getName());
                            tertiaryRelation.setAvatar(m.getAvatar());
                        } else {
                            toList.add(m);
                            toRelation = new GroupRelationInfo();
                            toRelation.setUserId(m.getUserId());
                            toRelation.setName(m.getName());
                            toRelation.setAvatar(m.getAvatar());

                        }
                    }
                }
            }

            // Manager views are updated only when a matching record was found, so earlier values
            // are kept otherwise.
            if (tertiaryRelation != null) {
                offlineProductValueView.setText(StringUtils.nullToEmpty(tertiaryRelation.getName()));
            }

            if (secondaryRelation != null) {
                onlineProductValueView.setText(StringUtils.nullToEmpty(secondaryRelation.getName()));
            }
            // Zero rows clear the text, one shows that member's name, and more show the count. For
            // example, three rows give group_info_count_fmt filled with 3.
            if (toList.isEmpty()) {
                toView.setText("");
            } else {
                int count = toList.size();
                if (count == 1) {
                    toView.setText(toList.get(0).getName());
                } else {
                    toView.setText(getString(R.string.group_info_count_fmt, count));
                }
            }

            if (ccList.isEmpty()) {
                ccView.setText("");
            } else {
                int count = ccList.size();
                if (count == 1) {
                    ccView.setText(ccList.get(0).getName());
                } else {
                    ccView.setText(getString(R.string.group_info_count_fmt, count));
                }
            }
        }
    }

    /**
     * 刷新客户联系人列表视图
     */
    private void refreshContactViews() {
        // Rebuilds every row from scratch, so tags always equal current list positions after an
        // add, edit or delete.
        contactListLayout.removeAllViews();
        if (contactList == null || contactList.isEmpty()) {
            return;
        }

        int i = 0;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Contact contact : contactList) {
            addContactView(contact, i++, inflater);
        }
    }

    /**
     * 添加一个客户联系人条目
     *
     * @param contact  联系人
     * @param position 在容器中的位置
     */
    private void addContactView(Contact contact, int position, LayoutInflater inflater) {
        // Each row is inflated into contactListLayout, tagged with its position for onClick, and
        // has its checkbox hidden. It is added to the layout before its avatar, name, job title
        // and mobile are filled in.
        View v = inflater.inflate(R.layout.group_member_list_item, contactListLayout, false);
        View item = v.findViewById(R.id.item);
        item.setTag(position);
        item.setOnClickListener(this);

        ImageView iconView = (ImageView) v.findViewById(cn.soldalix.ui.R.id.icon);
        TextView nameView = (TextView) v.findViewById(R.id.name);
        TextView jobTitle = (TextView) v.findViewById(R.id.subjects);
        TextView mobileNum = (TextView) v.findViewById(R.id.mobile_num);
        v.findViewById(cn.soldalix.ui.R.id.checkbox).setVisibility(View.GONE);

        contactListLayout.addView(v);

        ImageDisplayUtils.displayAvatarRound(iconView, contact.getAvatar());

        nameView.setText(StringUtils.nullToEmpty(contact.getName()));
        jobTitle.setText(StringUtils.nullToEmpty(contact.getJobTitle()));
        mobileNum.setText(StringUtils.nullToEmpty(contact.getMobile()));
        UIAction.setBackgroundKeepPadding(item, R.drawable.bg_pref_item_divider);
    }
}

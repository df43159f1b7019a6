/*
 * Shows a group's member permission switches and a home page style picker, and sends each change
 * to the server as an update for one group. bindGroupInfo runs after onFinishInflate has found the
 * views and sets each box from a GroupInfo2 record. A toggle or a dialog choice then reaches
 * submitPermission. It records the key and value as pending, builds a GroupList holding one
 * GroupInfo with only the matching field set, and sends it through GroupManager.addGroups.
 * onResponse reads the pending pair back to relabel the style row or to broadcast the new value.
 */
package cn.soldalix.groups.ui.view.group;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 成员权限设置布局， 用于控制手机端可以有些部分不能显示或能设置
 */
public class GroupPermissionSwitchLayout extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Response.ResponseListener {

    /**
     * 是否可编辑
     */
    private boolean editable;
    /**
     * Passed as the key argument of every addGroups call; assigned only in bindGroupInfo.
     */
    private String groupKey;
    /**
     * Decimal text of the group id, parsed back to a long for each outgoing GroupInfo.
     */
    private String groupId;

    private CheckBox chatCheckBox;
    private CheckBox addressCheckBox;
    private CheckBox nickNameCheckBox;
    private CheckBox newCheckBox;
    private CheckBox reviewCheckBox;
    private CheckBox inviteCheckBox;
    private CheckBox showAppCheckBox;
    private CheckBox studentNewCheckBox;
    //退出群控制
    private CheckBox withdrawCheckBox;
    //免审批开关
    private CheckBox auditCheckBox;
    //群主页样式
    private TextView viewTypeText;

    /**
     * Besides being the clickable row, this view's tag holds the last chosen style id as text.
     */
    private View viewTypeLayout;
    /**
     * Built on the first click of the style row and reused after that.
     */
    private OptionsDialog viewTypePopup;
    /**
     * Key and value of the latest submit, read back in onResponse. Each submit overwrites them, so
     * a response always sees the most recent change rather than the one it answers.
     */
    private String pendingKey;
    private int pendingValue;

    /**
     * Shows and hides the progress dialog; when null, requests are sent with no progress shown.
     */
    private BaseResponseFragment progressHelper;
    /**
     * Created from the application context on the first submit and reused for later ones.
     */
    private GroupManager requestSender;


    public GroupPermissionSwitchLayout(Context context) {
        super(context);
    }

    public GroupPermissionSwitchLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupPermissionSwitchLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GroupPermissionSwitchLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets a box from a stored value and tags it with its key so onCheckedChanged knows which
     * field to send. m_show_app is stored inverted, so 0 shows checked and 1 unchecked. Every
     * other listed key is checked only for 1, so a stored withdraw value of 2, or 0, shows
     * unchecked. A key outside the list gets only the listener, with no tag and no enabled change.
     */
    public void initCheckBox(CheckBox checkBox, String key, int value) {
        if ("m_group_chat_on".equals(key) || "m_group_address_on".equals(key) || "m_group_is_review".equals(key) || "m_group_is_new".equals(key) ||
                "m_group_is_invite".equals(key) || "m_group_nick_name_on".equals(key) ||
                "m_is_student_new".equals(key) || "m_withdraw_from_group".equals(key) || "m_show_app".equals(key)|| "m_group_is_audit".equals(key)) {
            if ("m_show_app".equals(key)) {
                checkBox.setChecked(0 == value);
            } else {
                checkBox.setChecked(1 == value);
            }
            checkBox.setTag(key);
            checkBox.setEnabled(editable);
        }
        // The listener is attached after setChecked, so on a first bind setting the stored state
        // does not reach onCheckedChanged and submit it back.
        checkBox.setOnCheckedChangeListener(this);
    }

    /**
     * Must run after onFinishInflate, which creates the views it uses. The group id comes from
     * getGId and is later parsed with Long.parseLong, so it must hold a number.
     */
    public void bindGroupInfo(BaseResponseFragment responseFragment, ContentQueries.GroupInfo2 info, String groupKey, boolean edit) {
        this.progressHelper = responseFragment;
        groupId = String.valueOf(info.getGId());
        // Must be set before the initCheckBox calls below, which copy it into each box's enabled
        // state; onClick also reads it.
        this.editable = edit;
        this.groupKey = groupKey;
        // The home page style row is shown only when the type is "23". Otherwise it is hidden
        // and its text is never set.
        if ("23".equals(info.getType())) {
            setViewType(info.getVType());
        } else {
            viewTypeLayout.setVisibility(View.GONE);
        }

        // Each key here must appear in initCheckBox's list, or the box is left untagged and a
        // toggle submits a null key.
        initCheckBox(chatCheckBox, "m_group_chat_on", info.getIsChat());
        initCheckBox(addressCheckBox, "m_group_address_on", info.getIsAddressList());
        initCheckBox(showAppCheckBox, "m_show_app", info.getIsShowApp());
        initCheckBox(nickNameCheckBox, "m_group_nick_name_on", info.getIsMN());
        initCheckBox(newCheckBox, "m_group_is_new", info.getIsNew());
        initCheckBox(reviewCheckBox, "m_group_is_review", info.getIsReview());
        initCheckBox(inviteCheckBox, "m_group_is_invite", info.getIsInvite());
        initCheckBox(auditCheckBox, "m_group_is_audit", info.getIsAudit());
        initCheckBox(studentNewCheckBox, "m_is_student_new", info.getIsStuNew());
        initCheckBox(withdrawCheckBox, "m_withdraw_from_group", info.getIsWithdraw());

    }

    protected void submitPermission(String key, int value) {
        // Saved before the request is built so onResponse can tell which change finished.
        pendingKey = key;
        pendingValue = value;
        GroupList requestInfo = new GroupList();
        final ArrayList<GroupInfo> groups = new ArrayList<>(1);
        GroupInfo groupInfo = new GroupInfo();
        // Only the id and the one field picked by key are set; a key matching no branch sends the
        // id alone.
        groupInfo.setId(Long.parseLong(groupId));

        if ("m_group_chat_on".equals(key)) {           //聊天
            groupInfo.setIsChat(value);
        } else if ("m_group_address_on".equals(key)) {   //群成员显示
            groupInfo.setIsAddressList(value);
        } else if ("m_group_is_review".equals(key)) {        //是否允许评论
            groupInfo.setIsReview(value);
        } else if ("m_group_is_new".equals(key)) {           //是否允许发表
            groupInfo.setIsNew(value);
        } else if ("m_group_is_invite".equals(key)) {        //是否允许邀请
            groupInfo.setIsInvite(value);
        } else if ("m_group_is_audit".equals(key)) {
            groupInfo.setIsAudit(value);
        } else if ("m_group_nick_name_on".equals(key)) {//昵称修改
            groupInfo.setIsModifyNickname(value);
        } else if ("m_is_student_new".equals(key)) {
            groupInfo.setIsStudentNew(value);
        } else if ("m_group_view_type_on".equals(key)) { // 首页显示
            // The style id goes out as text, so dialog item 4 is sent as "4".
            groupInfo.setViewType(String.valueOf(value));
        }else if ("m_withdraw_from_group".equals(key)) { //是否允许退群
            groupInfo.isWithdraw = value;
        }else if("m_show_app".equals(key)){
            groupInfo.isShowApp=value;
        }
        groups.add(groupInfo);
        requestInfo.setGroups(groups);

        if (requestSender == null) {
            requestSender = new GroupManager(getContext().getApplicationContext());
        }

        // Shown before sending and dismissed in onResponse.
        if (progressHelper != null) {
            progressHelper.showProgressCancelable(R.string.please_wait);
        }
        // The server's answer comes back to this view's onResponse.
        requestSender.addGroups(requestInfo, groupKey, new WeakRefResponseListener(this));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag set by initCheckBox names the field to change.
        String key = (String) buttonView.getTag();
        // Mirrors initCheckBox: withdraw sends 1 when checked and 2 when not, m_show_app sends 0
        // when checked and 1 when not, and other keys send 1 or 0. Example: unticking withdraw
        // sends 2, so isWithdraw is 2.
        if ("m_withdraw_from_group".equals(key)) {
            submitPermission(key, (!isChecked) ? 2 : 1);
        } else if ("m_show_app".equals(key)){
            submitPermission(key,isChecked? 0 :1);
        } else {
            submitPermission(key, isChecked ? 1 : 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the style row is handled; clicks on other views do nothing.
        switch (view.getId()) {
            case R.id.view_type_layout: { // 群主页显示
                // The dialog is built once on first click and reused. It offers ids 1, 2 and 4.
                if (viewTypePopup == null) {
                    viewTypePopup = OptionsDialog.create(getContext())
                            .addItem(1, getContext().getString(R.string.member_permission_view_list))
                            .addItem(2, getContext().getString(R.string.member_permission_view_column))
                            .addItem(4, getContext().getString(R.string.member_permission_view_column_list))
                            .setItemListener(new OptionsDialog.OnItemSelectListener() {
                                @Override
                                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                                    int id = item.getId();
                                    // The id is kept as text on the row's tag; the label changes
                                    // only in onResponse, after the server answers.
                                    viewTypeLayout.setTag(String.valueOf(id));
                                    submitPermission("m_group_view_type_on", id);
                                }
                            });
                }
                // The dialog is built even for a read-only group but shown only when editable.
                if (editable) {
                    viewTypePopup.show();
                }
            }
            break;
        }
    }

    @Override
    protected void onFinishInflate() {
        // Finds every row once after inflation; bindGroupInfo and setViewType need these fields.
        // The style row gets this view as its click listener, which routes taps to onClick.
        super.onFinishInflate();
        viewTypeLayout = findViewById(R.id.view_type_layout);
        viewTypeText =UIAction.initValueItem(this, R.id.view_type_layout, R.string.member_permission_home_page, this);
        chatCheckBox =UIAction.initCheckBox(this, R.id.chat_layout, R.string.member_permission_chat, false);
        addressCheckBox =UIAction.initCheckBox(this, R.id.mem_watch_address_layout, R.string.member_permission_address, false);
        showAppCheckBox =UIAction.initCheckBox(this, R.id.show_app_layout, R.string.show_app_fmt, false);
        nickNameCheckBox =UIAction.initCheckBox(this, R.id.mem_modify_name_layout, R.string.member_permission_nick_name, false);
        newCheckBox =UIAction.initCheckBox(this, R.id.mem_publish_layout, R.string.member_permission_new, false);
        reviewCheckBox =UIAction.initCheckBox(this, R.id.mem_commend_layout, R.string.member_permission_comment, false);
        inviteCheckBox =UIAction.initCheckBox(this, R.id.mem_invite_layout, R.string.member_permission_invite, false);
        auditCheckBox =UIAction.initCheckBox(this, R.id.join_in_without_allow_layout, R.string.free_check_title, false);
        studentNewCheckBox =UIAction.initCheckBox(this, R.id.stu_publish_layout, R.string.is_student_new_allow, false);
        withdrawCheckBox =UIAction.initCheckBox(this, R.id.withdraw_from_a_group_layout, R.string.withdraw_from_a_group_fmt, false);
    }

    @Override
    public void onResponse(Response response) {
        // The response's contents are not read, so the follow-up depends only on the pending key
        // and value.
        if (progressHelper != null) {
            progressHelper.dismissProgress();
        }
        if (StringUtils.isNotBlank(pendingKey)) {
            if ("m_group_view_type_on".equals(pendingKey)) { // 群主页面样式
                // setViewType knows the ids 1, 2 and 4 that the dialog sends, so the label matches
                // the chosen item.
                setViewType((String) viewTypeLayout.getTag());
            } else if ("m_withdraw_from_group".equals(pendingKey)) { //是否允许退群
                // Other screens get the raw stored value, for example 2 when withdraw is turned
                // off.
                MGReceiver.sendIntBroadcast("action_exit_group", pendingValue);
            } else if ("m_group_is_new".equals(pendingKey)) {//是否允许发表
                MGReceiver.sendIntBroadcast("action_able_new", pendingValue);
            } else if ("m_group_is_review".equals(pendingKey)) { //是否允许评论
                MGReceiver.sendIntBroadcast("m_group_is_review", pendingValue);
            } else if ("m_group_address_on".equals(pendingKey)) {
                MGReceiver.sendIntBroadcast("action_able_to_view_mem", pendingValue);
            }else if("m_show_app".equals(pendingKey)){
                MGReceiver.sendIntBroadcast("m_show_app", pendingValue);
            }
        }
    }

    /**
     * Any value other than 1, 2 or 4, including null, leaves the label as it was.
     */
    protected void setViewType(String viewType) {
        if ("1".equals(viewType)) { // 列表
            viewTypeText.setText(getContext().getString(R.string.member_permission_view_list));
        } else if ("2".equals(viewType)) { // 栏目
            viewTypeText.setText(getContext().getString(R.string.member_permission_view_column));
        } else if ("4".equals(viewType)) { // 栏目和列表
            viewTypeText.setText(getContext().getString(R.string.member_permission_view_column_list));
        }
    }
}

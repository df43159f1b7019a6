/*
 * Shows the permission settings for a group tied to a school: who students may chat with, whether
 * members may post or comment, whether the app is shown, and whether the group is visible.
 * Posting, comment and app flags go through submitPermission as a GroupList with one group, sent
 * by GroupManager.addGroups. The chat choice and visibility go through submitMetaData as one
 * MetaData record, sent by addGroupMetaData. bindGroupInfo reads current values from the group
 * record and from stored metadata records. onResponse dismisses progress and acts on the last
 * pending permission key.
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
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

public class SchoolPerCenterLayout extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Response.ResponseListener{

    /**
     * 是否可编辑
     */
    private boolean editable;
    /**
     * Parsed as a number for the metadata user id, so it must hold digits; also narrows both
     * metadata lookups.
     */
    private String groupKey;
    private CheckBox newCheckBox;
    private CheckBox reviewCheckBox;
    private CheckBox schoolDisplayCheckBox;
    private CheckBox showAppCheckBox;
    private TextView chatObjectText;
    private OptionsDialog chatObjectPopup;
    private BaseResponseFragment progressHelper;
    private GroupManager requestSender;
    /**
     * Set only by submitPermission; submitMetaData leaves this pair unchanged.
     */
    private String pendingKey;
    private int pendingValue;
    private String groupId;
    /**
     * Taken from the group record's number; it narrows the visibility lookup and is sent as the
     * metadata extension.
     */
    private String parentGroupId;
    /**
     * Taken from the group record's PId; it narrows the chat lookup, and when null bindGroupInfo
     * binds nothing.
     */
    private String settingId;
    /**
     * Server ids read from stored metadata records; when set, submitMetaData puts them on the
     * outgoing record, and when null no id is sent.
     */
    private Long imSettingId;
    private Long displaySettingId;

    public SchoolPerCenterLayout(Context context) {
        super(context);
    }

    public SchoolPerCenterLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SchoolPerCenterLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SchoolPerCenterLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 加载IM聊天对象设置
     */
    private void loadImPermission() {
        // Finds the first stored m_im_permission record for settingId and groupKey. With no record
        // the row shows teachers only and imSettingId stays null.
        ContentQueries.MsgExtRecord msgExtRecord = ContentQueries.MsgExtRecord.findFirstByMTEx(getContext(), settingId, "m_im_permission", groupKey);
        if (msgExtRecord == null) {
            setChatObjectText(R.string.student_im_teacher, 1);
        } else {
            String v = msgExtRecord.getObj();
            // "0" or the false text means everyone. Any other value, including null, shows teachers only.
            if (String.valueOf(0).equals(v) || "flase".equals(v)) {
                setChatObjectText(R.string.student_im_all, 0);
            } else {
                setChatObjectText(R.string.student_im_teacher, 1);
            }
            if (!StringUtils.isEmpty(msgExtRecord.getMId())) {
                // MId must hold a number or Long.parseLong throws.
                imSettingId = Long.parseLong(msgExtRecord.getMId());
            }
        }
    }

    private void setChatObjectText(int resId,int id){
        // The tag holds 0 for everyone or 1 for teachers only, the same ids the chat dialog uses.
        chatObjectText.setText(resId);
        chatObjectText.setTag(id);
    }

    /**
     * 发送元数据到服务器
     *
     * @param isCheck 是否选中
     * @param key     关键字
     */
    private void submitMetaData(boolean isCheck, String key) {
        // Builds one MetaData record. The chat key reuses imSettingId and every other key reuses
        // displaySettingId; the user id carries groupKey as a number and the extension carries
        // parentGroupId. Example: choosing teachers only (item 1) sends true, which
        // loadImPermission later shows as teachers.
        GroupResp requestInfo = new GroupResp();
        MetaData metaData = new MetaData();
        if ("m_im_permission".equals(key)) {
            if (imSettingId != null) {
                metaData.setId(imSettingId);
            }
        } else {
            if (displaySettingId != null) {
                metaData.setId(displaySettingId);
            }
        }
        metaData.setUserId(Long.parseLong(groupKey));
        metaData.setMetaType(key);
        // loadSchoolDisplay checks exactly for true, and loadImPermission reads the other literal
        // as everyone, so both rows read back what was sent.
        metaData.setObj(isCheck ? "true" : "flase");
        metaData.setExtension(parentGroupId);
        List<MetaData> list = new ArrayList<>(1);
        list.add(metaData);
        requestInfo.setMetaDatas(list);
        if (progressHelper != null) {
            progressHelper.showProgressCancelable(R.string.submitting_data);
        }
        if (requestSender == null) {
            requestSender = new GroupManager(getContext().getApplicationContext());
        }
        requestSender.addGroupMetaData(requestInfo, groupKey, new WeakRefResponseListener(this));
    }


    /**
     * 加载学校群是否可见设置
     */
    private void loadSchoolDisplay() {
        // With no record, or an obj of true, the box starts checked; any other obj leaves it
        // unchecked.
        ContentQueries.MsgExtRecord msgExtRecord = ContentQueries.MsgExtRecord.findFirstByMTEx(getContext(), parentGroupId, "m_school_group_display", groupKey);
        if (msgExtRecord == null) {
            initCheckBox(schoolDisplayCheckBox, "m_school_group_display", 1);
        } else {
            String v = msgExtRecord.getObj();
            if ("true".equals(v)) {
                initCheckBox(schoolDisplayCheckBox, "m_school_group_display", 1);
            } else {
                initCheckBox(schoolDisplayCheckBox, "m_school_group_display", 0);
            }
            if (!StringUtils.isEmpty(msgExtRecord.getMId())) {
                // As with the chat record, MId must hold a number or parsing throws.
                displaySettingId = Long.parseLong(msgExtRecord.getMId());
            }
        }
    }


    /**
     * Unlike the member layout's version, every key is tagged and its enabled state follows
     * editable. m_show_app shows checked for 0; other keys show checked for 1. The listener is
     * attached after setChecked so the initial state does not reach onCheckedChanged on a first
     * bind.
     */
    public void initCheckBox(CheckBox checkBox, String key, int value) {
        if ("m_show_app".equals(key)) {
            checkBox.setChecked(0 == value);
        } else {
            checkBox.setChecked(1 == value);
        }
        checkBox.setTag(key);
        checkBox.setEnabled(editable);
        checkBox.setOnCheckedChangeListener(this);
    }

    /**
     * If getPId is null, nothing is bound: editable stays false and groupKey stays unset, so the
     * boxes keep their inflate state.
     */
    public void bindGroupInfo(BaseResponseFragment responseFragment, ContentQueries.GroupInfo2 groupInfo2, String groupKey, boolean isEditable) {
        this.progressHelper = responseFragment;
        // progressHelper, groupId and parentGroupId are set even when settingId is null.
        groupId = String.valueOf(groupInfo2.getGId());
        settingId = groupInfo2.getPId();
        parentGroupId = groupInfo2.getNumber();
        if (settingId != null) {
            this.editable = isEditable;
            // Assigned before the loaders below, which use groupKey in their lookups and copy
            // editable into each box.
            this.groupKey = groupKey;
            loadImPermission();
            initCheckBox(newCheckBox, "m_group_is_new", groupInfo2.getIsNew());
            initCheckBox(reviewCheckBox, "m_group_is_review", groupInfo2.getIsReview());
            initCheckBox(showAppCheckBox, "m_show_app", groupInfo2.getIsShowApp());
            loadSchoolDisplay();
        }
    }

    /**
     * Handles only review, posting and app keys; any other key sends the group id with no field
     * set.
     */
    protected void submitPermission(String key, int value) {
        pendingKey = key;
        pendingValue = value;
        GroupList requestInfo = new GroupList();
        final ArrayList<GroupInfo> groups = new ArrayList<>(1);
        GroupInfo groupInfo = new GroupInfo();
        // groupId must hold digits; a group bound with a null id gives the text null and parsing
        // throws.
        groupInfo.setId(Long.parseLong(groupId));

        if ("m_group_is_review".equals(key)) {        //是否允许评论
            groupInfo.setIsReview(value);
        } else if ("m_group_is_new".equals(key)) {           //是否允许发表
            groupInfo.setIsNew(value);
        } else if ("m_show_app".equals(key)) { //是否显示app
            groupInfo.isShowApp = value;
        }
        groups.add(groupInfo);
        requestInfo.setGroups(groups);

        if (requestSender == null) {
            requestSender = new GroupManager(getContext().getApplicationContext());
        }

        if (progressHelper != null) {
            progressHelper.showProgressCancelable(R.string.please_wait);
        }
        // The answer comes back to this view's onResponse.
        requestSender.addGroups(requestInfo, groupKey, new WeakRefResponseListener(this));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String key = (String) buttonView.getTag();
        // Visibility goes to metadata with the checked state itself. m_show_app sends 0 when
        // checked and 1 when not; posting and comment send 1 when checked and 0 when not.
        if ("m_school_group_display".equals(key)) {
            submitMetaData(isChecked, key);
        } else if ("m_show_app".equals(key)) {
            submitPermission(key, !isChecked ? 1 : 0);
        } else {
            submitPermission(key, !isChecked ? 0 : 1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Offers item 0 for everyone and item 1 for teachers only; built on the first click
            // and reused.
            case R.id.chat_object: {          //聊天对象设置
                if (chatObjectPopup == null) {
                    chatObjectPopup = OptionsDialog.create(getContext())
                            .addItem(0, getContext().getString(R.string.student_im_all))
                            .addItem(1, getContext().getString(R.string.student_im_teacher))
                            .setItemListener(new OptionsDialog.OnItemSelectListener() {
                                @Override
                                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                                    int id = item.getId();
                                    // Item 1 becomes true and item 0 becomes the other literal;
                                    // the label is not changed here.
                                    submitMetaData(id == 1, "m_im_permission");
                                }
                            });
                }
                // The dialog is built even when not editable, but shown only when editable.
                if (editable) {
                    chatObjectPopup.show();
                }
            }
            break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Calls clear on the dialog when the view leaves its window; the field keeps the object,
        // so a later click reuses it.
        if (chatObjectPopup != null) {
            chatObjectPopup.clear();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The chat row gets this view as its click listener, which routes taps to onClick.
        chatObjectText =UIAction.initOptionalItem(this, R.id.chat_object, R.string.student_im_permission, this, false);
        newCheckBox =UIAction.initCheckBox(this, R.id.mem_publish_layout, R.string.member_permission_new, false);
        reviewCheckBox =UIAction.initCheckBox(this, R.id.mem_commend_layout, R.string.member_permission_comment, false);
        schoolDisplayCheckBox =UIAction.initCheckBox(this, R.id.able_to_view_space, R.string.is_group_visible, false);
        showAppCheckBox =UIAction.initCheckBox(this, R.id.show_app_layout, R.string.show_app_fmt, false);
    }

    @Override
    public void onResponse(Response response) {
        // The response's contents are not read; any response ends the progress.
        if (progressHelper != null) {
            progressHelper.dismissProgress();
        }
        // Follow-up uses only the pair that submitPermission last stored.
        if ("m_group_is_new".equals(pendingKey)) {//是否允许发表
            MGReceiver.sendIntBroadcast("action_able_new", pendingValue);
        } else if ("m_im_permission".equals(pendingKey)) {//IM显示设置
            // A pending value of 1 shows teachers only; any other value shows everyone.
            setChatObjectText(pendingValue == 1?R.string.student_im_teacher:R.string.student_im_all,pendingValue);
        } else if ("m_group_is_review".equals(pendingKey)) { //是否允许评论
            MGReceiver.sendIntBroadcast("m_group_is_review", pendingValue);
        }else if("m_show_app".equals(pendingKey)){
            MGReceiver.sendIntBroadcast("m_show_app", pendingValue);
        }
    }

}

/*
 * A settings panel for the current user's membership in a group: the group nickname, whether to
 * show the mobile number, and a do-not-disturb switch. onFinishInflate finds the child views and
 * wires the two toggles. bindData, for group types "1", "2" and "23" only, loads the member record
 * and the stored flag records and decides whether the nickname can be edited. A toggle tap sends
 * the checkbox's state through SchoolClassLogic.modifyUserInfos. The reply reaches onResponse and
 * is posted to a Handler, which runs handleResponse on the thread that first called bindData. A
 * nickname edit is started for result 1001, and the host must forward its result to
 * onActivityResult so the new name is shown.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.logic.SchoolClassLogic;
import cn.soldalix.groups.extend.school.model.UserData;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.fragment.EditGroupNickNameFragment;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;

public class PersonInfoEditView extends LinearLayout implements View.OnClickListener, Response.ResponseListener {

    /**
     * Loaded in bindData and loaded again after a successful nickname edit; a null value makes the
     * click handlers do nothing.
     */
    private ContentQueries.GroupMember memberInfo ;
    private String groupId;
    private BaseResponseFragment host;
    private String groupNumber;
    private String groupType;
    private TextView nicknameValue;
    private TextView nicknameKey;
    /**
     * Stored records for the show-mobile flag; only the last element is treated as current, both
     * when displaying and when sending an update.
     */
    private ArrayList<ContentQueries.MsgExtRecord> mobileShowValues;
    private CheckBox mobileOnCheckBox;
    private View mobileOnLayout;
    private View nicknameLayout;
    /**
     * Stored records for the do-not-disturb flag, read the same way as mobileShowValues.
     */
    private ArrayList<ContentQueries.MsgExtRecord> disturbOnValues;
    private CheckBox disturbOnCheckBox;
    private View disturbOnLayout;
    private ImageView arrowView;
    /**
     * True when the member's type is "1", or else when the group's isMN value equals the enabled
     * flag.
     */
    private boolean canEdit = false;

    /**
     * Created on the first bindData; until then onResponse drops replies.
     */
    private Handler handler;

    public PersonInfoEditView(Context context) {
        super(context);
    }

    public PersonInfoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonInfoEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PersonInfoEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The host has to call this itself. Only an OK result for request 1001 is handled: the member
     * is read again and the nickname label is updated.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    if(null != groupNumber) {
                        // The query passes the same arguments as bindData, so the two lookups
                        // match.
                        memberInfo = ContentQueries.GroupMember.queryMember(getContext(), groupNumber, groupId, userId);
                        if(null != memberInfo) {
                            nicknameValue.setText(StringUtils.nullToEmpty(memberInfo.getName()));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Only request 2055 is examined. Missing data or a code other than 1 shows the response error;
     * a success changes nothing on screen.
     */
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 2055:
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(host, getContext(), response, 0);
                }
                break;
        }
    }

    @Override
    public void onResponse(Response response) {
        // A Handler built without a Looper uses the looper of the thread that created it in
        // bindData, so the reply is handled there. The what value 0 is not read by the callback.
        if (null != handler) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    /**
     * Unpacks the posted Response and passes it to handleResponse; returning true marks the
     * message as handled.
     */
    private class ResponseHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            Response response = (Response) msg.obj;
            handleResponse(response);
            return true;
        }
    }


    /**
     * Any other group type hides the panel before anything is stored; "3", for example, hides it.
     * The handler is created only once, so later rebinds reuse it.
     */
    public void bindData(BaseResponseFragment host, String groupId, String userId, String groupNumber, String groupType) {
        if (!"2".equals(groupType) &&
                !"1".equals(groupType) &&
                !"23".equals(groupType)) {
            setVisibility(GONE);
            return;
        }
        if (null == handler) {
            handler = new Handler(new ResponseHandlerCallback());
        }
        this.host = host;
        this.groupId = groupId;
        this.groupNumber = groupNumber;
        this.groupType = groupType;
        this.userId = userId;
        // With no member record the panel is hidden and the flags and nickname row are left as
        // they were.
        memberInfo = ContentQueries.GroupMember.queryMember(getContext(), this.groupNumber, this.groupId,this.userId);
        if(null == memberInfo) {
            setVisibility(GONE);
            return;
        }
        // The returned group info is used only for its isMN value in the edit check below.
        ContentQueries.GroupInfo2 info= ContentQueries.GroupInfo2.updateLsToCanceled(getContext(), ProviderUris.Group2.uri,this.groupNumber,this.userId);
        canEdit = "1".equals(memberInfo.getType());
        if(!canEdit) {
            canEdit = info != null && Constants.EnableFlag.ENABLED.intValue() == info.getIsMN();
        }
        // An editable nickname gets the click handler and a visible arrow; otherwise both are
        // removed, so rebinding can switch a row either way.
        if(canEdit) {
            nicknameLayout.setOnClickListener(this);
            arrowView.setVisibility(VISIBLE);
        }else {
            nicknameLayout.setOnClickListener(null);
            arrowView.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
        nicknameValue.setText(memberInfo.getName());
        // The checkbox follows the last record's obj, compared ignoring case: "TRUE" or "true"
        // checks it and "false" clears it. With no records, or a null last record, it defaults to
        // checked.
        mobileShowValues = ContentQueries.MsgExtRecord.queryByCIdMTEx(getContext(), userId, "m_show_mobile", userId, this.groupNumber);
        if (null != mobileShowValues && !mobileShowValues.isEmpty()) {
            ContentQueries.MsgExtRecord record = mobileShowValues.get(mobileShowValues.size() - 1);
            if(null != record) {
                String mMsgId = record.getObj();
                mobileOnCheckBox.setChecked("TRUE".equalsIgnoreCase(mMsgId));
            }else {
                mobileOnCheckBox.setChecked(true);
            }
        }else {
            mobileOnCheckBox.setChecked(true);
        }
        // School groups hide the row, but the checkbox state above has already been set.
        if(AppConfig.isSchoolGroup(this.groupType)) {
            ViewUtil.hide(mobileOnLayout);
        }


        // Same reading as for the mobile flag, except that with no usable record the box defaults
        // to unchecked.
        disturbOnValues = ContentQueries.MsgExtRecord.queryByCIdMTEx(getContext(), userId, "m_disturb_on", userId, this.groupNumber);
        if (null != disturbOnValues && !disturbOnValues.isEmpty()) {
            ContentQueries.MsgExtRecord record = disturbOnValues.get(disturbOnValues.size() - 1);
            if(null != record) {
                String mMsgId = record.getObj();
                disturbOnCheckBox.setChecked("TRUE".equalsIgnoreCase(mMsgId));
            }else {
                disturbOnCheckBox.setChecked(false);
            }
        }else {
            disturbOnCheckBox.setChecked(false);
        }
        if(AppConfig.isSchoolGroup(this.groupType)) {
            ViewUtil.hide(disturbOnLayout);
        }
    }



    @Override
    public void onClick(View view) {
        // The nickname row opens the edit screen for result 1001 with the record id, group number,
        // person id, name, user type and group type. It does nothing until bindData has set the
        // group number and member.
        int id = view.getId();
        if(id == R.id.group_nickname_layout) {
            if(null == groupNumber || null == memberInfo) {
                return;
            }
            String nickName= memberInfo.getRecordId();
            Intent intent = NormalActivity.openClassExtras(this.getContext(), nickName, groupNumber, memberInfo.getPersonId(), memberInfo.getName(), memberInfo.getUserType(), groupType, EditGroupNickNameFragment.class);
            EditSingleText.putTextExtras(intent, nicknameKey.getText().toString(), memberInfo.getName(), getContext().getString(R.string.set_my_info_in_group_hint_name), R.string.set_my_info_in_group_hint_name, getContext().getString(R.string.set_my_info_in_group_hint_name), 1, true, 20);
            host.startActivityForResult(intent, 1001);
        }else if(id == R.id.disturb_on_layout || id == R.id.disturb_on) {
            String  value = disturbOnCheckBox.isChecked() ? "true" : "false";
            if(null != memberInfo ) {
                UserData.UserInfo userInfo2 = new UserData.UserInfo();
                userInfo2.setId(memberInfo.getRecordId());
                userInfo2.setUserId(userId);
                userInfo2.setGroupId(groupNumber);
                userInfo2.setUserType(memberInfo.getUserType());
                ContentQueries.MsgExtRecord record = null;
                // When a stored record exists its MId is sent as the metadata id; without one, the
                // group number goes into the extension instead.
                if(null != disturbOnValues && !disturbOnValues.isEmpty()) {
                    record = disturbOnValues.get(disturbOnValues.size() - 1);
                }
                UserData.UserInfo.MetaData metaData2 = new UserData.UserInfo.MetaData();
                if(null != record) {
                    metaData2.setId(record.getMId());
                    metaData2.setMetaType("m_disturb_on");
                    metaData2.setUserId(userId);
                }else {
                    metaData2.setMetaType("m_disturb_on");
                    metaData2.setUserId(userId);
                    metaData2.setExtension(groupNumber);
                }
                metaData2.setObj(value);
                ArrayList<UserData.UserInfo.MetaData> metaData2List = new ArrayList<>();
                metaData2List.add(metaData2);
                userInfo2.setMetaDatas(metaData2List);
                ArrayList<UserData.UserInfo> infoList = new ArrayList<>();
                infoList.add(userInfo2);
                SchoolClassLogic logic = new SchoolClassLogic(getContext());
                // The response listener wraps this view, so the reply comes back through
                // onResponse.
                logic.modifyUserInfos(infoList, groupType, userId, new WeakRefResponseListener(this));
            }
        }else {
            String value = mobileOnCheckBox.isChecked() ? "true" : "false";
            if(null != memberInfo ) {
                UserData.UserInfo userInfo2 = new UserData.UserInfo();
                userInfo2.setId(memberInfo.getRecordId());
                userInfo2.setUserId(userId);
                userInfo2.setGroupId(groupNumber);
                userInfo2.setUserType(memberInfo.getUserType());
                ContentQueries.MsgExtRecord record = null;
                if(null != mobileShowValues && !mobileShowValues.isEmpty()) {
                    record = mobileShowValues.get(mobileShowValues.size() - 1);
                }
                UserData.UserInfo.MetaData metaData2 = new UserData.UserInfo.MetaData();
                if(null != record) {
                    metaData2.setId(record.getMId());
                    metaData2.setMetaType("m_show_mobile");
                    metaData2.setUserId(userId);
                }else {
                    metaData2.setMetaType("m_show_mobile");
                    metaData2.setUserId(userId);
                    metaData2.setExtension(groupNumber);
                }
                metaData2.setObj(value);
                ArrayList<UserData.UserInfo.MetaData> metaData2List = new ArrayList<>();
                metaData2List.add(metaData2);
                userInfo2.setMetaDatas(metaData2List);
                ArrayList<UserData.UserInfo> infoList = new ArrayList<>();
                infoList.add(userInfo2);
                SchoolClassLogic logic = new SchoolClassLogic(getContext());
                logic.modifyUserInfos(infoList, groupType, userId, new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * Set in bindData and used by the queries and update requests; null before the first bind.
     */
    private String userId;


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nicknameValue = (TextView)findViewById(R.id.group_my_nickname);
        nicknameKey = (TextView) findViewById(R.id.group_nickname_key);
        nicknameKey.setText(getContext().getString(R.string.group_info_my_nickname));
        nicknameLayout = findViewById(R.id.group_nickname_layout);
        arrowView = (ImageView) nicknameLayout.findViewById(R.id.arrow);
        mobileOnLayout = findViewById(R.id.mobile_on_layout);
        mobileOnLayout.setOnClickListener(this);
        mobileOnCheckBox = (CheckBox) findViewById(R.id.mobile_on);
        mobileOnCheckBox.setOnClickListener(this);
        disturbOnLayout = findViewById(R.id.disturb_on_layout);
        disturbOnLayout.setOnClickListener(this);
        disturbOnCheckBox = (CheckBox) findViewById(R.id.disturb_on);
        disturbOnCheckBox.setOnClickListener(this);
    }
}

/*
 * Shows an electronic-signature checkbox for one approval and keeps it in step with a setting
 * stored on the server. querySignSetting stores the approval id, resolves a record id from the
 * group number and asks ApprovalManager for the current setting; the reply in onResponse sets the
 * checkbox without triggering a save. When the user toggles the box, onCheckedChanged sends the
 * new value as a one-item metadata list through GroupManager. querySignSetting therefore has to
 * run first, because the save reads approvalId and recordId.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class ApprovalSignSettingView extends FrameLayout implements CompoundButton.OnCheckedChangeListener, Response.ResponseListener {

    private TextView titleView;
    private CheckBox signCheckBox;
    private GroupManager signService;
    /**
     * Holds the setting loaded from the server, or the one built on the first save; later saves
     * reuse and update this same object.
     */
    private ApprovalMetaData signMetaData;

    private String approvalId;
    private String recordId;
    /**
     * Set only while onResponse changes the box, so that change is not sent back as a save.
     */
    boolean ignoreCheckChange;

    /**
     * Simple constructor to use when creating a view from code.
     */
    public ApprovalSignSettingView(Context context) {
        this(context, null);
    }

    /**
     * Constructor that is called when inflating a view from XML.
     */
    public ApprovalSignSettingView(Context context, @Nullable AttributeSet attribute) {
        this(context, attribute, 0);
    }

    /**
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme).
     */
    public ApprovalSignSettingView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.pref_item_check, this);
        titleView = (TextView) rootView.findViewById(R.id.key);
        signCheckBox = (CheckBox) rootView.findViewById(R.id.chk_is_work_on);
        titleView.setText(R.string.electronic_signature);
        signCheckBox.setOnCheckedChangeListener(this);
    }

    public void querySignSetting(String approvalId, String groupNumber) {
        this.approvalId = approvalId;
       // Looked up locally from the group number; onCheckedChanged later parses it as a long.
       recordId= ContentQueries.GroupInfo2.queryPIdByNumber(getContext(), groupNumber);
        final Context context = getContext();
        ApprovalManager approvalManager = new ApprovalManager(context.getApplicationContext());
        approvalManager.getApproveSignSetting(approvalId,recordId, new WeakRefResponseListener(this));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!ignoreCheckChange) {
            final Context context = getContext();
            // Created on the first toggle and kept for later ones.
            if (signService == null) {
                signService = new GroupManager(context.getApplicationContext());
            }
            GroupResp data = new GroupResp();
            final ArrayList<MetaData> metaDatas = new ArrayList<MetaData>(1);
            // When no setting came back, a new one is keyed by the approval id with type
            // m_approve_signature.
            if (signMetaData == null) {
                signMetaData = new ApprovalMetaData();
                signMetaData.setMetaType("m_approve_signature");
                signMetaData.setKey(approvalId);
            }
            // Long.valueOf throws NumberFormatException if recordId is null or not numeric, so
            // querySignSetting must have set it first.
            signMetaData.setUserId(Long.valueOf(recordId));
            // Checked is stored as 1 and unchecked as 0, matching how onResponse reads the value
            // back.
            signMetaData.setObj(isChecked ? "1" : "0");
            metaDatas.add(signMetaData);
            data.setMetaDatas(metaDatas);
            signService.addGroupMetaData(data, UserInfo.getInstance().getUserId(), new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onResponse(Response response) {
        // Null responses, missing data and any result code other than 1 are dropped without
        // feedback.
        if (null == response) {
            return;
        }
        Request request = response.getRequestInfo();
        BaseResp resp = (BaseResp) response.getData();
        if (resp == null) {
            return;
        }
        int code = resp.getCode();
        if (code != 1) {
            return;
        }

        // Branches on the id of the request that produced this reply: one branch only confirms a
        // save with a toast, the other applies a loaded setting.
        switch (request.getRequestId()) {
            case 285: {
                ToastUtils.showShortRes(getContext(), R.string.action_successful);
            }
            break;
            case 9745: {
                BaseResp baseResp = (BaseResp) response.getData();
                ApprovalResp resp1 = (ApprovalResp) baseResp;
                if(resp1!=null){
                    List<ApprovalMetaData> metaDatas = resp1.getMetaDatas();
                    if (Utility.isNotEmpty(metaDatas)) {
                        // Only the first metadata entry is used.
                        signMetaData = metaDatas.get(0);
                        // The guard wraps setChecked, so onCheckedChanged skips the save for this
                        // programmatic change.
                        ignoreCheckChange = true;
                        signCheckBox.setChecked("1".equals(signMetaData.getObj()));
                        ignoreCheckChange = false;
                    }
                }
            }
            break;

        }
    }
}

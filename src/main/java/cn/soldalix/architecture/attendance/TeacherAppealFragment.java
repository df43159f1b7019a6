/*
 * Shows the attendance report for one group message as tabs, with one table page per template, and
 * lets a manager confirm the records. On start it looks up the group locally: when it is found,
 * the 8458 group-setting reply sets staffAppeal and may add the confirm button before the report
 * request is sent; otherwise the request goes out at once with staffAppeal false. The 10511 reply
 * supplies the templates that build the tabs and pages. msgStatus, msgType and msgId come from the
 * JSON passed in and steer the title, the confirm button and the confirmation message.
 */
package cn.soldalix.architecture.attendance;

import cn.soldalix.groups.logic.content.ProviderUris;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ActionRequester;
import cn.soldalix.groups.logic.GroupSettingManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ChatContentStore;
import cn.soldalix.groups.logic.transport.data.GroupSettingResp;
import cn.soldalix.groups.logic.transport.data.JumpRopeReportData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@FragmentName("TeacherAppealFragment")
public class TeacherAppealFragment extends AbstractMutilTabVpFragment {

    @SimpleAutowire("text")
    String json;

    @SimpleAutowire("group_number")
    String mGroupNumber;

    @SimpleAutowire("group_type")
    String mGroupType;

    @SimpleAutowire("group_id")
    String mGroupId;

    @SimpleAutowire("group_name")
    String mGroupName;

    @SimpleAutowire("app_name")
    String mAppName;

    @SimpleAutowire("is_manager")
    boolean isManager;

    /**
     * Whether the group setting allows appeals; it stays false when no local group exists or the
     * setting is missing.
     */
    private boolean staffAppeal;
    /**
     * Right title button, hidden on creation; onItemClick and the 1027 reply change its
     * visibility.
     */
    private View rightButton;
    /**
     * msgStatus, msgType and msgId are read from the incoming JSON in initTitleView and stay null
     * when no JSON is passed.
     */
    private String msgStatus;
    private String msgType;
    private String msgId;
    /**
     * Confirmation dialog, built on first use and reused on later clicks.
     */
    private CustomDialog dialog;

    public static Intent createIntent(Context context,
                                      String groupNumber,
                                      String groupType,
                                      String groupId,
                                      String groupName,
                                      boolean isManager,
                                      String json,
                                      String appName) {
        Intent intent = IntentFactory.create(context, TeacherAppealFragment.class);
        IntentExtras.put(intent, TeacherAppealFragment.class, groupNumber, groupType, groupId,groupName,isManager,json,appName);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rightButton = view.findViewById(R.id.title_right_img_btn);
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Sends the report request for this group under message type "123703", with entryKey carrying
     * staffAppeal as "true" or "false", so it has to run after staffAppeal is settled.
     */
    private void requestAppealStatus() {
        ActionRequester normalActionRequester = new ActionRequester(getActivity().getApplicationContext());
        HashMap<String, String> data = new HashMap<>(0);
        data.put("entryKey", staffAppeal ? "true" : "false");
        normalActionRequester.request(getUserId(), "123703", mGroupNumber, data, getResponseListener());
    }


    @Override
    protected void initTitleView(TextView left) {
        super.initTitleView(left);
        // The title date is fixed to the message's start date, so tapping it does nothing.
        titleDate.setOnClickListener(null);

        if (StringUtils.isNotEmpty(json)){
            // The JSON must be an object holding startDate, msgStatus, msgType and msgId; for a
            // missing key, get returns null and getAsString then throws.
            final JsonObject root = JsonUtils.parse(json).getAsJsonObject();
            final Date date = DateUtils.parseDate(root.get("startDate").getAsString());
            titleDate.setText(DateUtils.formatDate(getActivity(),date));
            msgStatus = root.get("msgStatus").getAsString();
            msgType = root.get("msgType").getAsString();
            msgId = root.get("msgId").getAsString();
        }
    }

    /**
     * 本地有群组时先查询群组配置，否则直接请求申诉状态
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Progress shows here, and the report request always follows, either at once or after the
        // 8458 reply.
        showProgress();
        final ChatContentStore.GroupEntity group = ChatContentStore.GroupEntity.query(getActivity(),
                ProviderUris.Group2.uri, mGroupNumber, getUserId());
        if (group == null) {
            requestAppealStatus();
            return;
        }

        GroupSettingManager settingManager = new GroupSettingManager(getAppContext());
        settingManager.requestGroupSetting(group.getGroupId(), getResponseListener());
    }


    /**
     * 确认考勤记录
     */
    @Override
    protected void onLeftButtonClick(View v, int id) {
        super.onLeftButtonClick(v, id);

        if (dialog == null){
            dialog = UIAction.createDialog((Context) getActivity());
            dialog.setMessageRes(R.string.confirm_attendance_records);
            dialog.setMessageGravity(Gravity.CENTER);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.cancel),null);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Without a msgId from the JSON there is no message to confirm, so the dialog
                    // just closes.
                    if (StringUtils.isEmpty(msgId)){
                        return;
                    }

                    showProgress(R.string.please_wait, true);

                    // The confirmation is a "123703" message that refers to the shown message by
                    // msgId, with action "1" and status "2"; "2" is also the msgStatus value that
                    // keeps the confirm button hidden.
                    final Message message = new Message();
                    message.setMsgId(Long.parseLong(msgId));
                    message.setMessageType("123703");
                    message.setAction("1");
                    message.setLocalId(MessageManager.newLocalId());
                    message.setStatus("2");

                    // Sender fields are filled before sending, and the message goes to this
                    // group's messages URI with the fragment's response listener.
                    Utility.fillMessageSender(message);
                    MessageManager.getInstance(getAppContext())
                            .sendMessage(message, getUserId(), 1, getResponseListener(), MessageManager.getMessagesUri(mGroupNumber));
                }
            });
            dialog.setDefaultButton(-1);
        }

        dialog.show();

    }

    /**
     * 为每个模板创建一个表格页
     */
    private void addTabFragments(List<JumpRopeReportData.ReportGroup.ReportItem> remotes) {
        // Each template becomes one CommonTableFragment keyed by its id and name; the list keeps
        // template order, so page i matches tab i, which is set from the same list.
        final List<Fragment> fragments = new ArrayList<>();

        for (JumpRopeReportData.ReportGroup.ReportItem tabName : remotes) {
            final Fragment fragment = CommonTableFragment.newInstance("123703", mGroupNumber,
                    json,false,tabName.id,mGroupType,mGroupId,tabName.name,mGroupName,mAppName);
            // Status and subtitle go into the arguments that newInstance created; if it created
            // none, the page gets neither value.
            final Bundle bundle = fragment.getArguments();
            if (bundle != null){
                bundle.putString("status",msgStatus);
                bundle.putString("sub_title",mAppName);
            }
            fragments.add(fragment);
        }

        setFragments(fragments);
    }

    @Override
    public void onResponse(Response response) {

        final int requestId = response.getRequestInfo().getRequestId();

        switch (requestId) {
            case 10511: // 考勤报告组
                final JumpRopeReportData data = (JumpRopeReportData) response.getData();

                // A null body, or a code other than 1, is treated as a failure and shows the
                // response error.
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }

                final List<JumpRopeReportData.ReportGroup> groups = data.tabs;
                if (Utility.isEmpty(groups)) {
                    return;
                }

                // Only the first report group is used; its templates drive both the tabs and the
                // pages.
                final JumpRopeReportData.ReportGroup group = groups.get(0);
                if (group == null) {
                    return;
                }

                final List<JumpRopeReportData.ReportGroup.ReportItem> remotes = group.templets;
                if (Utility.isEmpty(remotes)) {
                    return;
                }
                //设置标签
                setTabs(remotes);
                //添加fragment
                addTabFragments(remotes);
                break;

            case 8458://查询群组配置
                // staffAppeal is reset first, so a reply without setting data leaves it false
                // rather than keeping a value from an earlier reply.
                GroupSettingResp.GroupSetting status_data = ((GroupSettingResp) response.getData()).data;
                staffAppeal = false;
                if (status_data != null) {
                    staffAppeal = status_data.staffAppeal;
                }

                // The confirm button appears only for a manager, when appeals are enabled and the
                // message status is not "2".
                if (!"2".equals(msgStatus) && staffAppeal && isManager) {
                    UIAction.setRightImageButton(getView(), R.drawable.ic_ok, this);
                }

                // The report request waits for this reply so that entryKey carries the setting
                // just read.
                requestAppealStatus();
                break;

            case 1027: // 确认考勤记录
                // After the 1027 reply, progress ends and the confirm button is hidden.
                hideProgress();
                rightButton.setVisibility(View.GONE);
                break;

            default:
                super.onResponse(response);
                break;
        }
    }

    /**
     * 根据所选项设置右上角按钮
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping an item shows the confirm button only for template type "1237_2_9", and only
        // under the same flags checked for the 8458 reply; any other item hides it.
        super.onItemClick(adapter, view, position);
        final JumpRopeReportData.ReportGroup.ReportItem item = (JumpRopeReportData.ReportGroup.ReportItem) adapter.getItem(position);
        final String templetType = item.templetType;
        final boolean b = StringUtils.isNotEmpty(templetType) && templetType.equals("1237_2_9");
        rightButton.setVisibility(b && staffAppeal && isManager && !"2".equals(msgStatus) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setupTitle() {
        // msgType "1" selects the morning-or-afternoon check title; any other value, including
        // null, selects the commute title.
        UIAction.setFragmentTitleRes(this, "1".equals(msgType) ? R.string.morning_or_afternoon_check : R.string.commute);
    }
}

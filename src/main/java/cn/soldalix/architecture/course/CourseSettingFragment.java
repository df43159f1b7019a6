/*
 * Shows two class-level course-table settings as checkboxes and writes each change back to the
 * server. On view creation, each box is filled from a locally stored MsgExtRecord found by group
 * number, meta type and current user; a stored value of "1" means checked. Toggling either box
 * builds a one-item MetaData update from that record's id and type plus the new "1"/"0" value, and
 * sends it through a lazily created GroupManager. Request 285 closes the progress dialog and shows
 * a success toast. groupNumber comes from the fragment arguments, and groupId is resolved from it
 * before any toggle can happen.
 */
package cn.soldalix.architecture.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.MsgExtRecord;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 课表设置
 */
@FragmentName("CourseSettingFragment")
public class CourseSettingFragment extends TitleBarFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Compared by identity in onCheckedChanged to decide which stored record the update is built
     * from.
     */
    private CheckBox auditCheckBox;
    /**
     * Its MId and MT become the id and meta type of the MetaData sent when the audit box changes.
     */
    private MsgExtRecord auditSetting;
    private CheckBox strideCheckBox;
    private MsgExtRecord crossSubjectSetting;

    private GroupManager groupService;

    /**
     * 班级编号
     */
    private String groupNumber;
    private String groupId;

    /**
     * onCreate reads "group_number" back from getArguments(), so the two keys must stay identical.
     */
    public static Intent buildIntent(Context context, String groupNumber) {
        Intent localIntent = NormalActivity.createFragmentIntent(context, CourseSettingFragment.class);
        localIntent.putExtra("group_number", groupNumber);
        return localIntent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up after the activity is attached; onCheckedChanged parses it with Long.valueOf,
        // so it must be a numeric string by the time a box is toggled.
        groupId = ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), groupNumber);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.course_setting_fragment;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 调课审核
        auditSetting = MsgExtRecord.findFirstByMTEx(getActivity(), groupNumber, "m_coursetable_exchange_control", getUserId());
        // "1".equals(...) is null-tolerant: a missing or any other stored value shows the box
        // unchecked.
        auditCheckBox = UIAction.initCheckBoxWithListener(view, R.id.course_change_audit_item,
                R.string.course_change_audit_setting, "1".equals(auditSetting.getObj()), this);
        // 跨学科代课
        crossSubjectSetting = MsgExtRecord.findFirstByMTEx(getActivity(), groupNumber, "m_substitute_cross_subject", getUserId());
        strideCheckBox = UIAction.initCheckBoxWithListener(view, R.id.stride_course_item,
                R.string.stride_course_setting, "1".equals(crossSubjectSetting.getObj()), this);
        setTitleRes(R.string.exam_score_grade_set);
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // Closes the progress dialog opened by a toggle and reports success; every other
            // request id goes to the base class.
            case 285: {
                dismissProgress();
                showLongToastRes(R.string.action_successful);
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The manager is created on the first toggle only; the progress shown here is replaced by
        // the cancelable one just before sending.
        if (groupService == null) {
            showProgress();
            groupService = new GroupManager(getAppContext());
        }
        // Always exactly one MetaData. Example: unchecking the audit box sends id =
        // auditSetting.getMId(), type = auditSetting.getMT(), obj "0", userId = groupId as a long,
        // extension = groupNumber.
        GroupResp groupResp = new GroupResp();
        ArrayList<MetaData> metaDatas = new ArrayList<>(1);
        groupResp.setMetaDatas(metaDatas);
        MetaData metaData = new MetaData();
        metaData.setUserId(Long.valueOf(groupId));
        metaData.setExtension(groupNumber);
        // Any button other than auditCheckBox is treated as the cross-subject box.
        if (buttonView == auditCheckBox) {
            metaData.setId(Long.valueOf(auditSetting.getMId()));
            metaData.setMetaType(auditSetting.getMT());
            // Reads the box's current state rather than the isChecked argument; both hold the same
            // value inside this callback.
            metaData.setObj(auditCheckBox.isChecked() ? "1" : "0");
        } else {
            metaData.setId(Long.valueOf(crossSubjectSetting.getMId()));
            metaData.setMetaType(crossSubjectSetting.getMT());
            metaData.setObj(strideCheckBox.isChecked() ? "1" : "0");
        }
        metaDatas.add(metaData);
        showProgressCancelable(R.string.loading_data);
        groupService.addGroupMetaData(groupResp, getUserId(), new WeakRefResponseListener(this));
    }

}

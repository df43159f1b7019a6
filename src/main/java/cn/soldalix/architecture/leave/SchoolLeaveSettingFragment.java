/*
 * Group settings screen for leave. Its header holds a student-approval checkbox, a choice between
 * date and course leave types, and an approval-sign setting view. Below it, a list shows the
 * group's categories of type "36", with a footer row to add one. At start, the two header choices
 * are read from local records keyed by group number, meta type and user, and each later change is
 * saved as a single MetaData through GroupManager. Adding or editing a category opens
 * LeaveTypeSettingFragment with request code 0, and an OK result reloads the list.
 */
package cn.soldalix.architecture.leave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.ui.view.ApprovalSignSettingView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SchoolLeaveSettingFragment")
public class SchoolLeaveSettingFragment extends SimpleListFragment<CategoryResp.Category>
        implements CompoundButton.OnCheckedChangeListener {

    public String groupNumber;

    private CheckBox mNeedApproveCheck;
    private TextView mLeaveTypeText;
    private OptionsDialog mTypeDialog;

    /**
     * Each meta stays null until a stored record is found or the user first changes that setting;
     * after that the same object is updated and saved again.
     */
    private MetaData mLeaveTypeMeta;
    private MetaData mApproveMeta;
    /**
     * Set while the checkbox is changed from code, so onCheckedChanged does not save that change
     * as a user edit.
     */
    public boolean mSuppressListener;
    private boolean mNeedApprove;
    private GroupManager mGroupManager;
    private String leaveType;

    public static Intent newIntent(Context context, String groupNumber) {
        Intent intent = createActivityIntent(context, SchoolLeaveSettingFragment.class);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    // 加载数据
    private void loadCategories() {
        showProgress(R.string.loading_data);
        // Requests the group's categories of type "36"; the 1280 reply replaces the list.
        new CategoryLogic(getAppContext()).requestCategoryListWithGroup(getUserId(), 0L, "36", groupNumber, new WeakRefResponseListener(this));
    }

    /**
     * Wraps the one MetaData in a GroupResp because addGroupMetaData takes a response object; the
     * GroupManager is created on first use and then reused.
     */
    public void saveMeta(MetaData metaData) {
        if (mGroupManager == null) {
            mGroupManager = new GroupManager(getAppContext());
        }
        showProgress(R.string.submitting_data);
        GroupResp resp = new GroupResp();
        List<MetaData> metaDatas = new ArrayList<>(1);
        metaDatas.add(metaData);
        resp.setMetaDatas(metaDatas);
        mGroupManager.addGroupMetaData(resp, getUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1280: {
                hideProgress();
                CategoryResp resp = (CategoryResp) response.getData();
                ArrayList<CategoryResp.Category> categories = resp.getCategorys();
                // setNewData replaces the whole list, so a reload after adding or editing leaves
                // no stale rows.
                getAdapter().setNewData(categories);
                break;
            }
            case 285: {
                // A meta save needs nothing more here, because the checkbox or type label was
                // already changed before saving.
                hideProgress();
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
        // The arrow's visibility follows the same test onItemClick uses for editing: a userId that
        // is non-blank and not "0". For example, "0" or an empty value fails it, while "15"
        // passes.
        holder.setGone(R.id.arrow, StringUtils.isNotBlank(item.getUserId()) && !StringUtils.nullSafeEquals(item.getUserId(), "0"));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_a;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onViewCreated has already run by this point, so the checkbox and type label exist. A
        // missing record leaves the label as laid out and the checkbox unchecked.
        ContentQueries.MsgExtRecord record = ContentQueries.MsgExtRecord.findByExMTUser(getActivity(),
                groupNumber, "m_leave_time_type", getUserId());
        if (record != null) {
            mLeaveTypeMeta = MetaData.fromRecord(record);
            setLeaveType(mLeaveTypeMeta.getObj());
        }

        record = ContentQueries.MsgExtRecord.findByExMTUser(getActivity(),
                groupNumber, "m_student_leave_isapprove", getUserId());
        if (record != null) {
            mApproveMeta = MetaData.fromRecord(record);
            mNeedApprove = "1".equals(mApproveMeta.getObj());
        }

        // The flag brackets setChecked so restoring the stored value does not trigger an immediate
        // save of it.
        mSuppressListener = true;
        mNeedApproveCheck.setChecked(mNeedApprove);
        mSuppressListener = false;

        initHandler();
        loadCategories();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the fragment has been detached; it is ignored then.
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 0 is used for both adding and editing a category, so any OK from
                // the editor reloads the list.
                case 0:
                    loadCategories();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!mSuppressListener) {
            // When no stored record existed, the meta is built on the first change; the new state
            // is saved as "1" or "0".
            if (mApproveMeta == null) {
                mApproveMeta = buildMeta("m_student_leave_isapprove");
            }
            mApproveMeta.setObj(isChecked ? "1" : "0");
            saveMeta(mApproveMeta);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leave_type) {
            if (mTypeDialog == null) {
                // The dialog is built once and reused. Item ids 0 and 1 are stored as the strings
                // "0" and "1", which setLeaveType shows as the date and course labels.
                mTypeDialog = OptionsDialog.create(getActivity())
                        .addResItem(0, R.string.leave_type_date)
                        .addResItem(1, R.string.leave_type_course)

                        .setItemListener(new OptionsDialog.OnItemSelectListener() {
                            @Override
                            public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                                int type = item.getId();
                                setLeaveType(String.valueOf(type));
                                dialog.hide();
                                if (mLeaveTypeMeta == null) {
                                    mLeaveTypeMeta = buildMeta("m_leave_time_type");
                                }
                                mLeaveTypeMeta.setObj(String.valueOf(type));
                                saveMeta(mLeaveTypeMeta);
                            }
                        });
            }
            mTypeDialog.show();
        } else if (id == R.id.item) {
            // The view with id item opens the editor without a category, which puts the editor in
            // add mode.
            startActivityForResult(LeaveTypeSettingFragment.newIntent(getActivity(), groupNumber), 0);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
    }

    @Override
    public void onItemClick(BaseQuickAdapter ada, View view, int position) {
        CategoryResp.Category item = (CategoryResp.Category) ada.getItem(position);
        String userId = item.getUserId();
        // Rows that fail the userId test ignore clicks; the others open the editor with that
        // category, for editing or deleting.
        if (StringUtils.isNotBlank(userId) && !StringUtils.nullSafeEquals(userId, "0")) {
            startActivityForResult(LeaveTypeSettingFragment.newIntent(getActivity(), groupNumber, item), 0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View headerView = addHeader(R.layout.school_leave_setting_header_view);
        mNeedApproveCheck = UIAction.initCheckBoxWithListener(headerView, R.id.student_need_approve, R.string.student_need_approve, false, this);
        mLeaveTypeText = UIAction.initOptionalItem(headerView, R.id.leave_type, R.string.member_leave_type, this, false);
        ApprovalSignSettingView signSettingView = (ApprovalSignSettingView) headerView.findViewById(R.id.approval_sign_setting_view);
        signSettingView.querySignSetting("1235", groupNumber);

        View footerView = addFooter(R.layout.pref_item);
        footerView.setOnClickListener(this);
        ((TextView) footerView.findViewById(R.id.key)).setText(R.string.add_new_type);

        setTitleRes(R.string.exam_score_grade_set);
        UIAction.setItemSectionTitleRes(headerView, R.id.leave_type_title, R.string.leave_teacher_type_title);
    }

    public void setLeaveType(String type) {
        leaveType = type;
        // Only "1" selects the course label; "0", null or any other value shows the date label.
        mLeaveTypeText.setText("1".equals(leaveType) ? R.string.leave_type_course : R.string.leave_type_date);
    }

    /**
     * Builds a meta for this user and group under the given type key; callers set obj before
     * saving it.
     */
    public MetaData buildMeta(String key) {
        MetaData metaData = new MetaData();
        metaData.setUserId(Long.valueOf(getUserId()));
        metaData.setMetaType(key);
        metaData.setExtension(groupNumber);
        return metaData;
    }
}

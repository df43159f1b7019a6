/*
 * Shows a group's leave approval settings: a list of rules ordered by day limit, a header with a
 * switch stored as group metadata and a summary of backup approvers, and a footer that starts a
 * new rule. onActivityCreated loads everything through loadLeaveApproveRules, and the 9741 reply
 * fills the list, the person summary and the switch. Rule rows and the new-rule item open
 * LeaveRuleDetailFragment with request code 1, and a successful result reloads the settings. The
 * backup item opens a member picker with code 0, and its result is shown and sent with
 * addApprovePerson.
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
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.TeacherRequests;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.LeaveRuleData;
import cn.soldalix.groups.logic.transport.data.LeaveRuleData.RuleDatum;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GroupMembersIntentFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@FragmentName("GroupLeaveSettingFragment")
public class LeaveSettingFragment extends SimpleListFragment<RuleDatum> implements OnCheckedChangeListener {
    private MetaData metaData;
    /**
     * True while the checkbox is being set from server data, so onCheckedChanged does not send
     * that state straight back.
     */
    boolean checkSuppressed;
    private String groupNumber8;
    private String groupId7;
    private String groupName3;
    private TextView personSummaryView;
    /**
     * Backup approvers last shown; their user ids are passed to the member picker as a filter.
     */
    private List<GroupRelationInfo> persons;
    private CheckBox canEditCheckBox;
    /**
     * Created by loadSettings and reused in onActivityResult, so a picker result depends on
     * loadSettings having run first, which onActivityCreated does.
     */
    private TeacherRequests settingRequest;
    private GroupManager submitRequest;

    public static final Intent newIntent(final Context ctx, String groupNumber, String groupName, String groupId) {
        final Intent i = createActivityIntent(ctx, LeaveSettingFragment.class);
        i.putExtra("group_number", groupNumber);
        i.putExtra("group_id", groupId);
        i.putExtra("group_name", groupName);
        return i;
    }

    private void loadSettings() {
        showProgress(R.string.loading_data);

        settingRequest = new TeacherRequests(getAppContext());
        settingRequest.loadLeaveApproveRules(groupNumber8, new WeakRefResponseListener(this));
    }

    public void updateCheckState(final MetaData metaData) {
        this.metaData = metaData;
        // setChecked can fire onCheckedChanged, so the flag is raised around it; without it every
        // load would resubmit the value it had just read.
        checkSuppressed = true;
        // Only the text "1" counts as checked; null or any other value leaves the box unchecked.
        canEditCheckBox.setChecked("1".equals(metaData.getObj()));
        checkSuppressed = false;
    }

    @Override
    public void onResponse(final Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 9741:
                hideProgress();
                LeaveRuleData data = (LeaveRuleData) response.getData();
                List<RuleDatum> datas = data.datas;
                // Rule rows replace the list wholesale, while persons and metadata are applied
                // only when present, so a reply without them keeps the previous summary and switch
                // state.
                adapter.setNewData(datas);
                List<GroupRelationInfo> persons = data.persons;
                if (Utility.isNotEmpty((Collection<?>) persons))
                    showPersons(persons);
                List<MetaData> metaDatas = data.metaDatas;
                if (Utility.isNotEmpty((Collection<?>) metaDatas))
                    updateCheckState(metaDatas.get(0));
                break;
            // The 9744 and 285 replies only close the progress indicator, because the summary and
            // the switch were already updated before sending.
            case 9744:
                hideProgress();
                break;
            case 285:
                hideProgress();
                break;
            default:
                super.onResponse(response);
                break;
        }
    }

    @Override
    public void convert(final BaseRVHolderWrapper holder, final RuleDatum item) {
        super.convert(holder, item);
        // Adapter positions count header rows, so the header count is subtracted to get the
        // zero-based rule index.
        final int position = holder.getAdapterPosition() - adapter.getHeaderLayoutCount();
        holder.setText(R.id.key, getString(R.string.leave_rule_index_fmt, position + 1));
        int count = getAdapter().getData().size();
        // The last row shows the greater-than format with the previous row's value, and the other
        // rows show the upper-limit format with their own value: for values 3, 7 and 10, rows read
        // with 3, with 7, and greater than 7. A single rule reads greater than 0.
        if (position == count - 1) {
            String value;
            if (count == 1)
                value = "0";
            else
                value = adapter.getItem(position - 1).value;
            holder.setText(R.id.value, getString(R.string.leave_greater_than_day_count_fmt, value));
        } else
            holder.setText(R.id.value, getString(R.string.leave_upper_limit_fmt, StringUtils.nullToEmpty(item.value)));
    }

    public void showPersons(final List<GroupRelationInfo> persons) {
        this.persons = persons;
        String id;
        // The summary is the optional hint for no persons, the person's name for one, and a count
        // for more than one.
        if (Utility.isEmpty((Collection<?>) this.persons)) {
            id = getString(R.string.hint_optional);
        } else if (this.persons.size() == 1) {
            id = persons.get(0).getName();
        } else {
            id = getString(R.string.group_person_count_fmt, this.persons.size());
        }
        personSummaryView.setText(id);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.pref_item_a;
    }

    public void submitMetaData(final MetaData metaData) {
        // The GroupManager is made on the first submit and reused afterwards.
        if (submitRequest == null)
            submitRequest = new GroupManager(getAppContext());
        showProgress(R.string.submitting_data);
        final GroupResp groupResp = new GroupResp();
        final ArrayList<MetaData> metaDatas = new ArrayList<MetaData>(1);
        metaDatas.add(metaData);
        groupResp.setMetaDatas(metaDatas);
        submitRequest.addGroupMetaData(groupResp, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    /** The title of this group's leave rules screen. */
    private void initTitleBar() {
        setTitleRes(R.string.leave_setting_title);
    }

    public MetaData buildMetaData() {
        final MetaData md = new MetaData();
        // Long.valueOf parses the current user id, so it must be numeric text.
        md.setUserId(Long.valueOf(getCurrentUserId()));
        md.setMetaType("m_teacher_leave_allow_delete_default_person");
        // The group number stored as the extension ties the setting to this group.
        md.setExtension(groupNumber8);
        return md;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        loadSettings();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A result that arrives after the fragment has been detached is ignored.
        if (!isAdded())
            return;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadSettings();
                    break;
                case 0:
                    if (data != null) {
                        final String personJson = data.getStringExtra("text");
                        // The picker returns the chosen members as a JSON list under text.
                        final List<GroupRelationInfo> members = Utility.parseJsonList(personJson, GroupRelationInfo.class);
                        // An empty selection sends nothing and leaves the summary as it was.
                        if (!Utility.isEmpty((Collection<?>) members)) {
                            showProgress(R.string.submitting_data);
                            showPersons(members);
                            final LeaveRuleData dd = new LeaveRuleData();
                            dd.teacherLeavePersons = new ArrayList<GroupRelationInfo>(members.size());
                            for (GroupRelationInfo member : members) {
                                // Each chosen member is marked with type "2" before sending.
                                member.setType("2");
                                dd.teacherLeavePersons.add(member);
                            }
                            settingRequest.addApprovePerson(dd, new WeakRefResponseListener(this));
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            // Cancelled results go to the parent, whatever the request code.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (!checkSuppressed) {
            // If no setting was loaded, a new metadata record for this user and group is built, so
            // the first toggle can still be saved.
            if (metaData == null) {
                metaData = buildMetaData();
            }
            metaData.setObj(isChecked ? "1" : "0");
            submitMetaData(metaData);
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.item) {
            // No limit is passed, so the detail screen opens as a new rule with a blank first step
            // and no query.
            final Intent intent = LeaveRuleDetailFragment.newRuleIntent(getActivity(), groupNumber8, groupName3, groupId7);
            startActivityForResult(intent, 1);
        } else if (id == R.id.backups_person_item) {
            // User ids of the current backup approvers go to the picker as a filter; with none
            // shown, the filter is empty.
            final ArrayList<String> filter = new ArrayList<String>();
            if (persons != null) {
                for (GroupRelationInfo info : persons) {
                    filter.add(info.getUserId());
                }
            }
            final Intent intent = GroupMembersIntentFactory.createGroupMembersIntent(getActivity(), groupId7, groupNumber8, groupName3, true, false, 0, filter, null);
            intent.putExtra("allowEmpty", true); //允许提交空数据
            startActivityForResult(intent, 0);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bd = getArguments();
        groupNumber8 = bd.getString("group_number");
        groupId7 = bd.getString("group_id");
        groupName3 = bd.getString("group_name");
    }

    @Override
    public void onItemClick(final BaseQuickAdapter adapter, final View view, final int position) {
        super.onItemClick(adapter, view, position);
        final RuleDatum item = this.adapter.getItem(position);
        // The row's value must parse as an integer, and it becomes the limit that identifies the
        // rule on the detail screen.
        final Intent intent = LeaveRuleDetailFragment.newIntentWithLimit(getActivity(), Integer.valueOf(item.value), groupNumber8, groupName3, groupId7);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View headerView = addHeader(R.layout.group_leave_setting_header_view);
        canEditCheckBox = UIAction.initCheckBoxWithListener(headerView, R.id.can_edit_item, R.string.leave_setting_can_edit_rule, false, this);
        personSummaryView = UIAction.initOptionalItem(headerView, R.id.backups_person_item, R.string.put_on_record_person_tittle, this, false);
        final View footerView = addFooter(R.layout.pref_item);
        ((TextView) footerView.findViewById(R.id.key)).setText(R.string.leave_new_rule);
        footerView.setOnClickListener(this);
        // In the fragment lifecycle onActivityCreated runs after this, and its initTitleBar sets
        // the title again.
        setTitleRes(R.string.exam_score_grade_set);
        UIAction.setItemSectionTitleRes(headerView, R.id.audit_rule_title, R.string.audit_rule_title);
    }
}

/*
 * Edits one teacher leave rule: an upper day limit typed in a header field plus its chain of
 * numbered approval steps. The limit is put in by newIntentWithLimit and read back in onCreate.
 * When it is absent, createLayoutManager returns null, so the inherited initData shows a blank
 * step instead of querying. Chosen approvers are stamped with the typed limit and sent with
 * addApprovePerson; the footer button deletes the rule. Either reply, 9742 or 9744, closes the
 * screen with a result.
 */
package cn.soldalix.architecture.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.LeaveRuleData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("LeaveRuleDetailFragment")
public class LeaveRuleDetailFragment extends BaseSelectFragment {

    private EditText upperLimitInput;
    /**
     * Null means a new rule; a value means an existing rule is being edited and its approvers are
     * queried.
     */
    public Integer upperLimit;

    public static final Intent newIntentWithLimit(Context context, Integer upperLimit, String groupNumber, String groupName, String groupId) {
        Intent intent = createActivityIntent(context, LeaveRuleDetailFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        // The extra is left out for a null limit, and onCreate reads a missing key as -1, leaving
        // upperLimit null.
        if (upperLimit != null) {
            intent.putExtra("UPPER_LIMIT", upperLimit);
        }
        return intent;
    }

    public static final Intent newRuleIntent(Context context, String groupNumber, String groupName, String groupId) {
        return newIntentWithLimit(context, null, groupNumber, groupName, groupId);
    }

    @Override
    protected void onLeftButtonClick(View v, int position) {
        // The click is passed to the parent only once a limit has been typed; a blank or
        // whitespace-only field shows a hint instead.
        String upperLimit = upperLimitInput.getText().toString();
        if (StringUtils.isNotBlank(upperLimit)) {
            super.onLeftButtonClick(v, position);
        } else {
            showLongToastRes(R.string.upper_limit_day_emty_hint);
        }
    }

    @Override
    protected void onGroupRelationSelected(GroupRelationInfo groupRelationInfo) {
        super.onGroupRelationSelected(groupRelationInfo);
        // The typed limit text becomes the person's rule. The identity and profile fields below
        // are cleared, and status and type are set to fixed values for an approver entry.
        groupRelationInfo.rule = upperLimitInput.getText().toString();
        groupRelationInfo.id = null;
        groupRelationInfo.sex = null;
        groupRelationInfo.isStay = null;
        groupRelationInfo.isHeadteacher = null;
        groupRelationInfo.mobile = null;
        groupRelationInfo.setStatus("1");
        groupRelationInfo.setType("to");
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 9742:
            case 9744:
                setResultAndFinish(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void onApproveResultUpdated(SelectManagerView smv) {
        super.onApproveResultUpdated(smv);
        // The view tag holds the zero-based index of the step that changed, and only a change to
        // the last step adds a new one: with two steps, an update at index 1 appends step 3,
        // labelled with the incremented count.
        Integer index = (Integer) smv.getTag();
        int count = selectedMembers.size();
        if (index == count - 1) {
            selectedMembers.add(new SelectManagerGroup.ManagerGroup(count + 1, getString(R.string.leave_rule_approve_index_fmt, ++count)));
        }
        managerGroup.refresh();
    }

    @Override
    public void onPersonsSelected(List<GroupRelationInfo> persons) {
        super.onPersonsSelected(persons);
        LeaveRuleData data = new LeaveRuleData();
        data.teacherLeavePersons = persons;
        presenter.addApprovePerson(data, new WeakRefResponseListener(this));
    }

    @Override
    public void setApproveData(List<SelectManagerGroup.ManagerGroup> data) {
        // Appends one blank step numbered after the loaded ones before display. When data is
        // selectedMembers itself, that list grows too, so three loaded steps are shown with an
        // empty step 4 after them.
        if (data != null) {
            selectedMembers.add(new SelectManagerGroup.ManagerGroup(data.size() + 1, getString(R.string.leave_rule_approve_index_fmt, data.size() + 1)));
        }
        super.setApproveData(data);
    }

    @Override
    Map<String, String> createLayoutManager() {
        Map<String, String> map = null;
        // Only an existing rule yields query parameters; the limit is sent as its decimal text
        // under rule.
        if (upperLimit != null) {
            map = new HashMap<>(1);
            map.put("rule", String.valueOf(upperLimit));
        }
        return map;
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.del_btn) {
            LeaveRuleData d = new LeaveRuleData();
            d.rule = String.valueOf(upperLimit);
            d.groupId = groupNumber;
            showProgress(R.string.submitting_data);
            presenter.deleteLeaveApproveRule(d, new WeakRefResponseListener(this));
        } else
            super.onClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle d = getArguments();
        // -1 marks a missing limit, because getInt cannot return null.
        int value = d.getInt("UPPER_LIMIT", -1);
        if (value != -1) {
            upperLimit = value;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View headerView = managerGroup.addHeaderLayout(R.layout.pref_item_edit_text);
        ((TextView) headerView.findViewById(R.id.key)).setText(R.string.upper_limit_day);
        upperLimitInput = (EditText) headerView.findViewById(R.id.value);
        upperLimitInput.setInputType(InputType.TYPE_CLASS_NUMBER );
        upperLimitInput.setHint(R.string.hint_should);
        if (upperLimit != null) {
            upperLimitInput.setText(String.valueOf(upperLimit));
            // The delete footer appears only for a loaded rule whose limit is above 1, so a rule
            // with limit 1 offers no delete button here.
            if (upperLimit > 1) {
                final View footerView = managerGroup.addFooterLayout(R.layout.leave_rule_detail_footer_view);
                footerView.findViewById(R.id.del_btn).setOnClickListener(this);
            }
        }
        setTitleRes(R.string.edit_teacher_leave_rule);
    }
}

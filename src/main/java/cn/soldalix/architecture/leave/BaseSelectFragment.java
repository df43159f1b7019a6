/*
 * Loads the approval steps of a leave rule and hands them to setApproveData as numbered groups of
 * approvers. initData asks the subclass for query parameters through createLayoutManager. A null
 * map skips the server and shows a single empty step 1. Otherwise the group number is added and
 * the approver query is sent. handleResponse turns the 9743 reply into one group per approveOrder,
 * appends them to the inherited selectedMembers list, and passes every other request id to the
 * parent.
 */
package cn.soldalix.architecture.leave;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.LeaveRuleData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BaseApproveListFragment;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.utils.Utility;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSelectFragment extends BaseApproveListFragment {

    /**
     * Returns the query parameters for the approver lookup, or null when there is nothing to load;
     * initData puts groupId into a non-null map, so the returned map must be mutable.
     */
    abstract Map<String, String> createLayoutManager();

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 9743:
                LeaveRuleData data = (LeaveRuleData) response.getData();
                List<GroupRelationInfo> persons = data.teacherLeavePersons;
                if (Utility.isNotEmpty((Collection<?>) persons)) {
                    // Groups persons by approveOrder, and a person whose order already has a group
                    // joins it: orders 1, 1 and 2 give two groups holding two members and one
                    // member.
                    Map<Integer, SelectManagerGroup.ManagerGroup> selectData = new HashMap<>();
                    for (GroupRelationInfo person : persons) {
                        Integer approveOrder = person.approveOrder;
                        SelectManagerGroup.ManagerGroup item = selectData.get(approveOrder);
                        if (item == null) {
                            item = new SelectManagerGroup.ManagerGroup(
                                    approveOrder, getString(R.string.leave_rule_approve_index_fmt, approveOrder));
                            selectData.put(approveOrder, item);
                        }
                        item.addMember(person);
                    }
                    if (selectData.size() > 0) {
                        // Keys are read from 1 up to the number of groups in ascending order, so
                        // groups are appended in step order whatever order the persons arrived in.
                        for (int i = 0; i < selectData.size(); i++) {
                            selectedMembers.add(selectData.get(i + 1));
                        }
                    }
                    setApproveData(selectedMembers);
                } else {
                    // An empty or null person list still yields one blank step 1, so there is a
                    // place to add approvers.
                    selectedMembers.add(new SelectManagerGroup.ManagerGroup(1, getString(R.string.leave_rule_approve_index_fmt, 1)));
                    setApproveData(selectedMembers);
                }

                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected void initData() {
        Map<String, String> map = createLayoutManager();
        if (map != null) {
            map.put("groupId", groupNumber);
            presenter.queryLeaveApprovePersons(map, new WeakRefResponseListener(this));
        } else {
            selectedMembers.add(new SelectManagerGroup.ManagerGroup(1, getString(R.string.leave_rule_approve_index_fmt, 1)));
            setApproveData(selectedMembers);
        }
    }
}

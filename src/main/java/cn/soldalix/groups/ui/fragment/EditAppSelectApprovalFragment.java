/*
 * Lets the user edit the default approvers of an app type inside a group, using the selection UI
 * of BaseSelectApprovalFragment. onCreate reads the group and message type, and onActivityCreated
 * attaches a RemindReceiverAdapter to selectView, creates CRMManager and requests the default
 * person list. Adding members sends them to editDefaultPerson under the level of the selected
 * group and sets selectionChanged. Selecting an existing item sends a one-person request with
 * status "d". A response with id 3873 then removes a matching member or appends the returned
 * persons, depending on selectionChanged, and redraws the view.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.dispatch.RemindReceiverAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupClientsResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FragmentName("EditAppSelectApprovalFragment")
public class EditAppSelectApprovalFragment extends BaseSelectApprovalFragment implements SelectManagerView.ManagerEventListener {

    /**
     * Created in onActivityCreated and unregistered in onDestroyView.
     */
    private RemindReceiverAdapter remindAdapter;
    /**
     * Assigned in onActivityCreated; onItemSelected and submitPersons call it, so they rely on
     * that having run first.
     */
    protected CRMManager crmManager;

    /**
     * Packs the extras under the keys onCreate reads; onCreate here reads group_number,
     * group_name, message_type and group_id.
     */
    public static final Intent newIntent(Context context, String[] datas, String messageType,
                                         String groupNumber, String groupName, String groupId, int[] maxCounts) {
        Intent intent = createActivityIntent(context, AppSelectApprovalFragment.class);
        intent.putExtra("datas", datas);
        intent.putExtra("message_type", messageType);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        intent.putExtra("max_counts", maxCounts);
        return intent;
    }

    @Override
    ArrayList<SelectManagerGroup.ManagerGroup> createGroups() {
        // Starts with no groups of its own.
        ArrayList<SelectManagerGroup.ManagerGroup> groups = new ArrayList<>();
        return groups;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.app_select_approval_fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        int reqId = response.getRequestInfo().getRequestId();
        switch (reqId) {
            // A successful 3872 response passes its persons to onPersonsReceived, which does
            // nothing here and is meant to be overridden.
            case 3872: {
                GroupClientsResp resp = (GroupClientsResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<GroupRelationInfo> list = resp.persons;
                    onPersonsReceived(list);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            case 3873: {
                GroupClientsResp resp = (GroupClientsResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<GroupRelationInfo> list = resp.persons;
                    // An empty result changes no members, but setData still runs below.
                    if (Utility.isNotEmpty(list)) {
                        // When selectionChanged is false, only the first returned person is
                        // matched by related id, and the first matching member of the selected
                        // group is removed. When it is true, every returned person with a non-null
                        // level is appended to that group.
                        if (!selectionChanged) {
                            GroupRelationInfo info = list.get(0);
                            Iterator<SelectManagerView.ManagerItem> iterator = groups.get(selectedIndex).members.iterator();
                            while (iterator.hasNext()) {
                                SelectManagerView.ManagerItem member = iterator.next();
                                if (member.getRelatedId().equals(info.getRelatedId())) {
                                    iterator.remove();
                                    break;
                                }
                            }

                        } else {
                            for (GroupRelationInfo info : list) {
                                if (info.level != null) {
                                    groups.get(selectedIndex).members.add(info);
                                }
                            }
                        }
                    }
                    selectView.setData(groups);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onItemSelected(SelectManagerView parent, SelectManagerView.ManagerItem item) {
        // The base class handles the selection first, then the request carries only the item's
        // related id and status "d".
        super.onItemSelected(parent, item);
        GroupClientsResp request = new GroupClientsResp();
        request.persons = new ArrayList<>(1);
        GroupRelationInfo person = new GroupRelationInfo();
        person.setIsNeedLoadMore(String.valueOf(item.getRelatedId()));
        person.setStatus("d");
        request.persons.add(person);
        crmManager.editDefaultPerson(request, new WeakRefResponseListener(this));
    }

    protected void submitPersons(ArrayList<GroupRelationInfo> selectedList) {
        GroupClientsResp request = new GroupClientsResp();
        request.persons = new ArrayList<>(selectedList.size());
        // Every submitted person gets the selected group's level, this group's number as group id
        // and the message type as app type; only the user id comes from each selected entry.
        SelectManagerGroup.ManagerGroup mGroup = groups.get(selectedIndex);
        for (GroupRelationInfo g : selectedList) {
            GroupRelationInfo person = new GroupRelationInfo();
            person.setUserId(g.getUserId());
            person.setGroupId(groupNumber);
            person.level = mGroup.level;
            person.appType = messageType;
            request.persons.add(person);
        }
        crmManager.editDefaultPerson(request, new WeakRefResponseListener(this));
    }


    @Override
    protected void onMembersSelected(ArrayList<GroupRelationInfo> selectedList, int maxCount) {
        // A null or empty selection sends nothing and leaves selectionChanged as it was.
        if (Utility.isNotEmpty(selectedList)) {
            selectionChanged = true;
            submitPersons(selectedList);
        }
    }

    protected void onPersonsReceived(List<GroupRelationInfo> list) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The parent id is looked up from the local group table by group number and given to the
        // remind adapter.
        String parentId = ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), groupNumber);
        remindAdapter = new RemindReceiverAdapter(this, getActivity(), parentId, messageType, getUserId2());
        remindAdapter.attachView(selectView, -1);
        // initHandler runs before the first CRM request is sent.
        initHandler();
        crmManager = new CRMManager(getAppContext());
        crmManager.getDefaultPersonList(messageType, groupNumber, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is assumed non-null; these four values fill fields that submitPersons and
        // the requests read.
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        messageType = bundle.getString("message_type");
        groupId = bundle.getString("group_id");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before onActivityCreated created the adapter.
        if (remindAdapter != null) {
            remindAdapter.unregister();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.exam_score_grade_set);
    }

}

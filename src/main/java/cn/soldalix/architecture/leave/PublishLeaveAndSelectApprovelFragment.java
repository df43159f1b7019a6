/*
 * Final step of publishing a leave request. It takes the leave as JSON plus its start and end
 * dates, loads the group's leave approval rules, and only then lets the base selection screen
 * load. This order sets up the footer's record-person list and the edit permission before the
 * approvers appear. When the user confirms approvers, their praises and the footer's people are
 * written into the leave, which is published through MessageManager. A successful publish reply
 * closes the screen with a result intent.
 */
package cn.soldalix.architecture.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.LeaveMessageData;
import cn.soldalix.groups.logic.transport.data.LeaveRuleData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("PublishLeaveAndSelectApprovelFragment")
public class PublishLeaveAndSelectApprovelFragment extends BaseSelectFragment {
    private GroupRelationInfo recordPerson;
    private SelectManagerView selectView;
    /**
     * 请假实体类
     */
    private LeaveMessageData leaveData;
    /**
     * 是否编辑
     */
    private boolean canEdit;
    /**
     * 开始时间
     */
    private String startDate;
    /**
     * 结束时间
     */
    private String endDate;
    /**
     * Praises the leave carried before any approver selection
     */
    private List<Praise> basePraises;

    /**
     * Every value travels as an intent extra; onCreate here reads only startDate, endDate and
     * json_string.
     */
    public static Intent newIntent(Context context, String startTime, String endTime, String groupNumber, String slevgroupId, String name, String content) {
        Intent localIntent = createActivityIntent(context, PublishLeaveAndSelectApprovelFragment.class);
        localIntent.putExtra("startDate", startTime); // 开始日期
        localIntent.putExtra("endDate", endTime);// 结束日期
        localIntent.putExtra("group_number", groupNumber); // 班级
        localIntent.putExtra("group_id", slevgroupId); // 班级
        localIntent.putExtra("group_name", name); // 班级名字
        localIntent.putExtra("json_string", content);// json数据
        return localIntent;
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1026:
            case 1027: {
                hideProgress();
                MessageListResp resp1 = (MessageListResp) response.getData();
                // A null body or any code other than 1 shows the error and keeps the screen open;
                // success ends it with an empty result intent.
                if (resp1 == null || resp1.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    List<Message> messages = resp1.getMessages();
                    if (Utility.isNotEmpty(messages)) {
                        Message message = messages.get(0);
                    }
                    Intent intent = new Intent();
                    setResultAndFinish(intent);
                }
                break;
            }
            case 9741: {
                hideProgress();
                LeaveRuleData data = (LeaveRuleData) response.getData();
                //配置负责人
                List<GroupRelationInfo> person = data.persons;
                // The first configured person becomes the record person. With none, an empty list
                // is still built, so setGroup always receives a list.
                if (Utility.isNotEmpty(person)) {
                    recordPerson = person.get(0);
                } else {
                    person = new ArrayList<>();
                }
                selectView.setGroup(-1, getString(R.string.put_on_record_person_tittle), new ArrayList<SelectManagerView.ManagerItem>(person));
                List<MetaData> metadatas = data.metaDatas;
                // Edit permission changes only when metadata came back. An obj of "1" allows
                // editing in both the footer view and the approver group, and any other value
                // forbids it. With no metadata, the previous canEdit is kept.
                if (Utility.isNotEmpty(metadatas)) {
                    MetaData metaData = metadatas.get(0);
                    canEdit = "1".equals(metaData.getObj());
                    selectView.setCanEdit(canEdit);
                    managerGroup.setCanEdit(canEdit);
                }
                // The base class's loadData is named explicitly because loadData is overridden
                // below to fetch these rules; calling the override would just request the rules
                // again.
                PublishLeaveAndSelectApprovelFragment.super.loadData();
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onGroupsSelected(List<SelectManagerGroup.ManagerGroup> groups) {
        super.onGroupsSelected(groups);
    }

    @Override
    public void onPersonsSelected(List<GroupRelationInfo> persons) {
        super.onPersonsSelected(persons);
        // An empty selection only shows a hint and publishes nothing.
        if (Utility.isEmpty(persons)) {
            showLongToastRes(R.string.crm_exchange_hint_selcet_audit);
        } else {
            // Selected approvers are appended as "to" praises and the backup view's people as
            // "executor" praises; each selection starts again from the praises the leave came with.
            if (basePraises == null) {
                // The snapshot is taken once, on the first selection, so repeated selections don't
                // pile up. Take a leave with 1 praise: choosing 2 approvers with 1 footer person
                // gives 4 praises, and choosing again with 1 approver gives 1 + 1 + 1 = 3, not 7.
                basePraises = leaveData.getPraises() == null ? new ArrayList<Praise>() : new ArrayList<Praise>(leaveData.getPraises());
            }
            List<Praise> praises = new ArrayList<>(basePraises);
            leaveData.setPraises(praises);
            praises.addAll(Praise.fromRelationInfos(persons, "to"));
            List<SelectManagerView.ManagerItem> datas = selectView.getDatas();
            if (Utility.isNotEmpty(datas)) {
                // Footer items are cast back to GroupRelationInfo; they were put into the view as
                // GroupRelationInfo objects in the rules reply.
                List<GroupRelationInfo> personList = new ArrayList<>();
                for (SelectManagerView.ManagerItem data : datas) {
                    personList.add((GroupRelationInfo) data);
                }
                praises.addAll(Praise.fromRelationInfos(personList, "executor"));
            }
            submitLeave();
        }
    }

    @Override
    protected void loadData() {
        // Replaces the base load with the rules request; the base load runs later from
        // handleResponse, once the LeaveRuleData reply is handled.
        presenter.loadLeaveApproveRules(groupNumber, new WeakRefResponseListener(PublishLeaveAndSelectApprovelFragment.this));
    }

    @Override
    Map<String, String> createLayoutManager() {
        // Supplies the leave's start and end dates under the keys startTime and endTime; either
        // value is null if its extra was missing.
        Map<String, String> params = new HashMap<>();
        params.put("startTime", startDate);
        params.put("endTime", endDate);
        return params;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        startDate = bundle.getString("startDate");
        endDate = bundle.getString("endDate");
        String jsonStr = bundle.getString("json_string");
        leaveData = GsonUtil.getGson().fromJson(jsonStr, LeaveMessageData.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The footer is added to the base class's manager group and holds the record-person view,
        // which handleResponse later fills.
        View footView = managerGroup.addFooterLayout(R.layout.publish_leave_and_select_approvel_footer);
        selectView = (SelectManagerView) footView.findViewById(R.id.backup_view);
        selectView.setEventListener(this);
        setTitleRes(R.string.publish_leave_and_select_approvel_title);
    }


    protected void submitLeave() {
        // A uuid is assigned only once and kept on leaveData, so resubmitting after a failed reply
        // sends the same uuid.
        if (StringUtils.isEmpty(leaveData.getUuid())) {
            leaveData.setUuid(MessageManager.newUuid());
        }
        MessageManager.getInstance(getActivity().getApplicationContext()).publishLeaveMessage(leaveData, getUserId(), true, new WeakRefResponseListener((PublishLeaveAndSelectApprovelFragment.this)));
    }
}

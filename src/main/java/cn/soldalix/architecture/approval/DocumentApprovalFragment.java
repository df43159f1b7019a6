/*
 * Adds approval handling to a document message: two action categories, agree ("4") and disagree
 * ("5"), plus header rows showing the approval chain and the notified persons fetched for mMsgId.
 * pickApprover issues the fetch, and its reply (9735) fills the approvers and persons fields. Each
 * header row is created once, on the first reply with non-empty data for it. Tapping the approvers
 * row opens the chain editor and refetches on return. Tapping the persons row opens a group member
 * picker whose selection is sent to the server, and the reply (9738) triggers another fetch.
 */
package cn.soldalix.architecture.approval;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalManager;
import cn.soldalix.groups.logic.transport.data.ApprovalList;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.TextBuilders;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文档审批
 */
@FragmentName("DocumentApprovalFragment")
public class DocumentApprovalFragment extends ApprovalCommendFragment {
    private ParameterEntity parameter;
    private List<GroupRelationInfo> approvers; // 审批人
    private List<GroupRelationInfo> persons; // 知会人
    private ApprovalManager approvalLogic;
    private LinearLayout approversRow; //审批人
    private LinearLayout personsRow; // 知会人

    private TextView chainView; //审批链 - 名字

    private TextView actionView;

    private TextView personsText; //知会人 - 名字
    private TextView personsValue;

    @Override
    protected void addCategories(List<cn.soldalix.groups.logic.transport.data.CategoryResp.Category> targets) {
        targets.add(createCategory(R.string.approval_agree, "4"));
        targets.add(createCategory(R.string.approval_disagree, "5"));
    }

    /**
     * Sorts by approveOrder in place, so the approvers field itself is re-sorted, then renders one
     * name group per distinct level.
     */
    private void showApproveChain(List<GroupRelationInfo> approveFromResps) {
        Collections.sort(approveFromResps, new Comparator<GroupRelationInfo>() {
            @Override
            public int compare(GroupRelationInfo lhs, GroupRelationInfo rhs) {
                return lhs.approveOrder.compareTo(rhs.approveOrder);
            }
        });

        StringBuilder approveNames = new StringBuilder();
        // 遍历审批链，相同优先级只添加一次

        Integer lastLevel = 0;
        Integer max = 0;
        boolean hasSame = false;
        // lastLevel holds the last level already written, and a level is written only when it is
        // greater. After sorting, this means each level is written once, on its first entry.
        // Entries whose order is 0 or less are never written.
        for (GroupRelationInfo ah : approveFromResps) {
            Integer currentLevel = ah.approveOrder;
            hasSame = false;
            for (GroupRelationInfo ahTemp : approveFromResps) {
                // max is the highest order in the list. It is complete after the first pass of
                // this inner loop, before the separator check below first runs.
                if (ahTemp.approveOrder > max) {
                    max = ahTemp.approveOrder;
                }

                if (ahTemp.approveOrder.equals(currentLevel)
                        && currentLevel > lastLevel) {
                    approveNames.append(ahTemp.getName()).append("\uff0c");
                    hasSame = true;
                }
            }

            lastLevel = currentLevel;
            // With a single level (max 1), only the trailing fullwidth comma is removed. With
            // several levels, the comma is replaced by " > ". Example: orders 1,1 for A and B give
            // "A，B"; orders 1,2 for A and B write "A > " for the first level.
            if (max == 1 && hasSame) {
                approveNames.deleteCharAt(approveNames.length() - 1);
            } else if (approveNames.length() > 0 && max > 1 && hasSame) {
                approveNames.deleteCharAt(approveNames.length() - 1).append(" > ");
            }

        }
        // The action label is set each time the chain is redrawn.
        chainView.setText(approveNames.toString());
        actionView.setText(R.string.edit_approval_per);

    }

    private void pickApprover() {
        if (approvalLogic == null) {
            approvalLogic = new ApprovalManager(getActivity().getApplicationContext());
        }
        approvalLogic.getDocumentApprovers(mMsgId, new WeakRefResponseListener(this));
    }


    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 9735:
                ApprovalList tt = (ApprovalList) response.getData();
                approvers = tt.approvers;
                persons = tt.persons;
                //更新UI
                if (Utility.isNotEmpty(approvers)) {
                    // The row is inflated and wired once; later replies only update its texts
                    // through showApproveChain.
                    if (approversRow == null) {
                        approversRow = (LinearLayout) addHeader(R.layout.pref_item);
                        approversRow.setOnClickListener(this);
                        chainView = (TextView) approversRow.findViewById(R.id.key);
                        chainView.setSingleLine();
                        chainView.setMaxEms(15);

                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) chainView.getLayoutParams();
                        // The chain text takes the remaining width with weight 1 and ellipsizes at
                        // the end. The action label keeps weight 0 and its natural width on the
                        // right, so a long chain does not push the label out.
                        linearParams.weight = 1;
                        chainView.setLayoutParams(linearParams);
                        chainView.setEllipsize(TextUtils.TruncateAt.END);
                        actionView = (TextView) approversRow.findViewById(R.id.value);

                        linearParams = (LinearLayout.LayoutParams) actionView.getLayoutParams();
                        linearParams.weight = 0;
                        actionView.setLayoutParams(linearParams);
                        actionView.setGravity(Gravity.RIGHT);
                    }

                    showApproveChain(approvers);
                }

                // The persons row is created only when there are persons. It gets custom_id so
                // onClick can route its taps to the member picker.
                if (Utility.isNotEmpty(persons)) {
                    if (personsRow == null) {
                        personsRow = (LinearLayout) addHeader(R.layout.pref_item);
                        personsRow.setId(R.id.custom_id);
                        personsRow.setOnClickListener(this);
                        personsText = (TextView) personsRow.findViewById(R.id.key);
                        personsText.setSingleLine();
                        personsText.setMaxEms(15);
                        personsText.setEllipsize(TextUtils.TruncateAt.END);

                        personsValue = (TextView) personsRow.findViewById(R.id.value);
                        personsValue.setGravity(Gravity.RIGHT);
                    }

                    // Names are joined with "、", and removeLast is called once after the loop,
                    // before building the text.
                    TextBuilders.Builder builder = TextBuilders.newBuilder();
                    for (GroupRelationInfo p : persons) {
                        builder.append(p.name).append("、");
                    }
                    builder.removeLast();
                    personsText.setText(builder.build());
                    personsValue.setText(R.string.edit_watch_per);
                }
                break;
            // Dismisses the progress dialog shown for the save and refetches, so both header rows
            // reflect the change.
            case 9738:
                dismissProgress();
                pickApprover();
                break;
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initHandler();
        pickApprover();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            if (parameter == null) {
                // Group parameters are built once from the inherited group fields and reused for
                // later taps.
                parameter = ParameterEntity.builder().setGroupId(mGroupId).setGroupName(mGroupName).setGroupNumber(mGroupNumer).build();
            }
            // The editor receives the current approvers as JSON plus the message id. Its callback
            // refetches regardless of the result code.
            Intent intent = AbsSelectApprovalPerFragment.createIntent(getActivity(),
                    parameter,
                    GsonUtil.getGson().toJson(approvers),
                    ModifyDocumentApprovalFragment.class);

            intent.putExtra("msg_id", mMsgId);
            startActivityWithCallback(intent, 1, new BaseResponseFragment.OnResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    pickApprover();
                }
            });
        } else if (id == R.id.custom_id) {
            // selected stays null when there are no persons; otherwise the picker receives their
            // user ids.
            ArrayList<String> selected = null;
            if (Utility.isNotEmpty(persons)) {
                selected = new ArrayList<>(persons.size());
                for (GroupRelationInfo p : persons) {
                    selected.add(p.getUserId());
                }
            }

            Intent intent = GroupMembers.createIntent(getActivity(),
                    GroupSession.getGroupId(), GroupSession.getGroupNumber(), GroupSession.getGroupName(),
                    true, selected, null);

            GroupMembers.putSelectType(intent, 6);
            GroupMembers.putSelectAll(intent, false);
            GroupMembers.putShowSelectAll(intent, true);

            startActivityWithCallback(intent, 11111, new BaseResponseFragment.OnResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // The picked members arrive as a JSON list in the "text" extra. Each becomes a
                    // GroupUser whose groupId is set to the group number rather than the group id.
                    // The list is then sent as msgJson together with the message id.
                    List<GroupRelationInfo> objList = Utility.parseJsonList(data.getStringExtra("text"), GroupRelationInfo.class);
                    ApprovalList tmp = new ApprovalList();
                    List<ApprovalList.GroupUser> items = CollectionFactory.newArrayList();
                    tmp.msgId = mMsgId;
                    for (GroupRelationInfo item : objList) {
                        ApprovalList.GroupUser aItem = new ApprovalList.GroupUser();
                        aItem.groupId = mGroupNumer;
                        aItem.userId = item.getUserId();
                        items.add(aItem);
                    }
                    tmp.msgJson = GsonUtil.getGson().toJson(items);
                    showProgressCancelable(R.string.please_wait);
                    // approvalLogic is already set here because onActivityCreated calls
                    // pickApprover before any tap can happen.
                    approvalLogic.addLookupUser(tmp, new WeakRefResponseListener(DocumentApprovalFragment.this));
                }
            });

        } else {
            super.onClick(v);
        }
    }
}

/*
 * Lets a user change the approver chain of an existing document message, grouped into numbered
 * approval orders. loadItems turns the fetched approver JSON into a flat list of section headers,
 * approvers and "add or delete" entries. It also remembers the current user's own entry and a
 * snapshot of the original approvers. The selection base class then edits items one order at a
 * time through removeOrderItems, isMatchingOrder and restoreFromJson. On submit the edited list is
 * compared with the snapshot by user id and sent with msgId, and a reply with request id 9736
 * closes the screen with a result.
 */
package cn.soldalix.architecture.approval;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.ApprovalList;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.CollectionFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

@FragmentName(value = "ModifyDocumentApprovalFragment")
public class ModifyDocumentApprovalFragment extends AbsSelectApprovalPerFragment {


    /**
     * Message id read from the "msg_id" argument in onCreate; it is set on the submitted list and
     * on every approver in it.
     */
    private String msgId;
    /**
     * Becomes the submitted payload in onLeftButtonClick, so it is changed in place there.
     */
    private List<GroupRelationInfo> originalApprovers;
    /**
     * The loaded entry whose user id equals getUserId2(); it stays null when the current user is
     * not among the approvers, and then it is never inserted again.
     */
    private GroupRelationInfo currentApprover;


    /**
     * Puts the current user's own entry back at the selected order, because isMatchingOrder
     * filters that user out; selectedOrder must not be null here.
     */
    private void addCurrentApproverToList(){
        if(currentApprover != null && selectedOrder.equals(currentApprover.approveOrder)){
                List<GroupRelationInfo> list = CollectionFactory.newArrayList(1);
                list.add(0, currentApprover);
                insertItemsAtOrder(selectedOrder, list);
        }
    }

    @Override
    protected List<GroupRelationInfo> loadItems(String json) {
        List<GroupRelationInfo> list = Utility.parseJsonList(json, GroupRelationInfo.class);

        items = new ArrayList<>();
        if(!Utility.isEmpty(list)){
            // myOrder stays 0 when the current user is absent, so every section then gets an
            // add-or-delete entry.
            int lastOrder = 1;
            int myOrder = 0;
            for(GroupRelationInfo info : list){
                int order = info.approveOrder;
                if(order > lastOrder){
                    lastOrder = order;
                }
                String userId = info.getUserId();
                // The scan stops at the current user. Orders after that entry are counted by the
                // loop below.
                if(getUserId2().equals(userId)){
                    myOrder = order;
                    currentApprover = info;
                    // entries after the current user are counted by the loop below
                    break;
                }
            }
            for(GroupRelationInfo info : list){
                if(info.approveOrder > lastOrder){
                    lastOrder = info.approveOrder;
                }
            }
            // At least three sections are always shown, the same count as in the empty-list case.
            if(lastOrder < 3){
                lastOrder = 3;
            }

            // Sections run from 1 to lastOrder, which covers every loaded approver's order.
            for(int i = 0; i < lastOrder; i++){

                int order = i + 1;
                GroupRelationInfo r = new GroupRelationInfo();
                r.itemType = 1;
                r.approveOrder = order;
                items.add(r);

                // An approver whose order is below 1 falls in no section and is left out of items.
                for(GroupRelationInfo relationInfo : list){
                    if(order == relationInfo.approveOrder){
                        items.add(relationInfo);
                    }
                }
                // Only orders at or after the current user's own order get an add-or-delete entry.
                // For example, with the user at order 2 and lastOrder 4, sections 2, 3 and 4 get
                // one and section 1 does not.
                if(order >= myOrder){
                    //添加或删除*****
                    GroupRelationInfo content = new GroupRelationInfo();
                    content.name = getString(R.string.approval_item_add_or_del);
                    content.itemType = 3;
                    content.approveOrder = order;
                    items.add(content);
                }
            }
            // This snapshot holds only the real approvers, and the submit step diffs against it.
            // It is empty when the loaded list was empty.
            originalApprovers = new ArrayList<>(items);
            removeSpecialItems(originalApprovers);
        }else{
            originalApprovers = new ArrayList<>();
            addSection(items, null, 1);
            addSection(items, null, 2);
            addSection(items, null, 3);
        }
        return items;
    }

    @Override
    protected void onLeftButtonClick(View v, int position) {
        // originalApprovers is empty when the loaded list was empty, so every approver is new.
        if(Utility.isNotEmpty((Collection<?>) items)){
            showProgress(R.string.please_wait, false);
            // Headers and add-or-delete entries are stripped first, so only approvers take part in
            // the comparison.
            removeSpecialItems(items);
            // Matching is by user id only. An original that is still present is dropped from items
            // and kept unchanged, a missing one is marked "d", and whatever remains in items is
            // appended as new. For example, originals A,B and edited B,C give A(d), B, C.
            for(GroupRelationInfo originalItem:originalApprovers){
                boolean flag=true;
                ListIterator<GroupRelationInfo> it = items.listIterator();
                while(it.hasNext()){
                    GroupRelationInfo info = it.next();
                    if(originalItem.getUserId().equals(info.getUserId())){
                        it.remove();
                        flag=false;
                        break;
                    }
                }
                if(flag){
                    originalItem.setStatus("d");
                }
            }
            originalApprovers.addAll(items);

            ApprovalList list = new ApprovalList();
            list.approvers = originalApprovers;
            list.msgId = msgId;
            for(GroupRelationInfo relationInfo:originalApprovers){
                relationInfo.msgId = msgId;
            }

            initHandler();
            MessageManager.getInstance(getActivity().getApplicationContext())
                    .modifyDocumentApprovers2(list, getUserId2(), mParameter.groupNumber, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()){
            // Dismisses the progress shown at submit and finishes with a result intent; any other
            // request id is passed to the base class.
            case 9736:{
                dismissProgress();
                setResultAndFinish(newResultIntent());
            }
            break;
            default:{
                super.handleResponse(response);
            }
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msgId = getArguments().getString("msg_id");
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    protected void setupAdapter(RVSectionAndContentAdapter<GroupRelationInfo> adapter) {
        // Type 3 is the add-or-delete entry built in loadItems, so it is given its own layout.
        adapter.addItemType2(3, R.layout.group_member_header_item);
    }

    @Override
    protected void removeOrderItems(Integer integerSelectedOrder) {
        Iterator<GroupRelationInfo> iterator = items.iterator();
        while(iterator.hasNext()){
            Object o = iterator.next();
            if(o instanceof GroupRelationInfo){
                GroupRelationInfo info = (GroupRelationInfo) o;
                // An order of -1 removes every executor entry that has a user id. Otherwise
                // entries of the selected order are removed unless their status is "4". Entries
                // with an empty user id, such as the headers built in loadItems, are kept.
                if(integerSelectedOrder == -1 && !StringUtils.isEmpty(info.getUserId())
                        && "executor".equals(info.getType2())){
                    iterator.remove();
                }else if(integerSelectedOrder.equals(info.approveOrder) && !StringUtils.isEmpty(info.getUserId())
                        && !"4".equals(info.getStatus())){
                    iterator.remove();
                }
            }
        }
    }

    @Override
    protected boolean isMatchingOrder(int i, GroupRelationInfo p) {
        // Entries with status "4" and the current user's own entry never match, which is why
        // restoreFromJson and addCurrentApproverToList put that entry back at the front.
        return super.isMatchingOrder(i, p) && !"4".equals(p.getStatus()) && !p.getUserId().equals(getUserId2());
    }

    @Override
    protected void restoreFromJson(String json) {
        // An empty result still adds the current user's entry back. A non-empty JSON that parses
        // to no entries inserts nothing, not even that entry.
        if(StringUtils.isEmpty(json)){
            addCurrentApproverToList();
        }else {
            List<GroupRelationInfo> list = Utility.parseJsonList(json, GroupRelationInfo.class);
            if(!Utility.isEmpty(list)){
                if(currentApprover != null && selectedOrder.equals(currentApprover.approveOrder)){
                    list.add(0, currentApprover);
                }
                insertItemsAtOrder(selectedOrder, list);
            }
        }
    }
}

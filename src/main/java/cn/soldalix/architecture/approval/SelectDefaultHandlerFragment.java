/*
 * Person selector for an approval type's approvers or executors, built on
 * AbsSelectApprovalPerFragment. loadItems parses the type's Category JSON and lays out sections
 * according to defaultSelect. In modes 1 and 2 the left button returns the chosen persons as JSON
 * in "text"; in other modes it stores them on the category through CategoryLogic and finishes when
 * request 1311 reports success. onItemOrderSet tags each person "executor" or "to", which is the
 * split the publishing screen reads back.
 */
package cn.soldalix.architecture.approval;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryLogic;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.utils.CollectionFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 通用审批人选择页面(审批人选择，执行人选择)
 */
@FragmentName("SelectDefaultHandlerFragment")
public class SelectDefaultHandlerFragment extends AbsSelectApprovalPerFragment {

    /**
     * Parsed in loadItems and reused by submitApprovers; stays null if the JSON does not parse.
     */
    private CategoryResp.Category category;
    private String title;

    @Override
    protected List<GroupRelationInfo> loadItems(String json) {
        category = CategoryResp.Category.fromJson(json);
        // Unparseable JSON returns items unchanged.
        if (category == null) {
            return items;
        }
        List<GroupRelationInfo> approveToPersons = category.approveFromPersons;

        if (defaultSelect == 2) {
            if (Utility.isEmpty((Collection<?>) approveToPersons)) {
                addDefaultSections(approveToPersons);
                return items;
            }
            List<GroupRelationInfo> persons = CollectionFactory.newList();
            int maxSection = extractToItems(approveToPersons, persons);
            // Approver mode shows at least three sections: a highest order of 2 still gives 3
            // sections, and a highest order of 5 gives 5.
            addSections(persons, maxSection >= 3 ? maxSection : 3);

        } else if (defaultSelect == 1) {
            if (Utility.isNotEmpty((Collection<?>) approveToPersons)) {
                // Executor mode keeps only persons typed "executor", removing the rest from the
                // parsed list before building the executor section.
                Iterator<GroupRelationInfo> iterator = approveToPersons.iterator();
                while (iterator.hasNext()) {
                    GroupRelationInfo info = iterator.next();
                    if (!"executor".equals(info.getType())) {
                        iterator.remove();
                    }
                }
            }
            addExecutorSection(items, approveToPersons);
        } else {
            initItems(approveToPersons);
        }

        return items;
    }

    /**
     * Called when left button clicked
     *
     * @param v        The view
     * @param position The view position
     */
    @Override
    protected void onLeftButtonClick(View v, int position) {
        if (Utility.isNotEmpty((Collection<?>) items)) {
            boolean isAllFill = false;
            for (GroupRelationInfo person : items) {
                // The check passes as soon as any item has a user id and no itemType, i.e. at
                // least one real person; headers and footers alone trigger the toast.
                if (StringUtils.isNotEmpty(person.getUserId()) && person.itemType == null) {
                    isAllFill = true;
                    break;
                }
            }
            if (!isAllFill) {
                showLongToastRes(R.string.approval_item_toast);
                return;
            }
            removeSpecialItems(items);

            // Modes 1 and 2 hand the list back to the caller as the activity result; other modes
            // save it to the server.
            if (defaultSelect == 1 || defaultSelect == 2) {
                Intent intent = newResultIntent();
                String json = GsonUtil.getGson().toJson(items);
                intent.putExtra("text", json);
                setResultAndFinish(intent);
            } else {
                submitApprovers();
            }
        }
    }


    /**
     * Stamps every item with the category id and status "1" and attaches the list as
     * approveFromPersons before sending; with no category nothing is sent.
     */
    private void submitApprovers() {
        if (category != null) {
            Long id = category.getId();
            for (GroupRelationInfo groupRelationInfo : items) {
                groupRelationInfo.fromId = id;
                groupRelationInfo.setStatus("1");
            }
            category.approveFromPersons = items;

            CategoryResp resp = new CategoryResp();
            resp.approveFrom = category;

            initHandler();
            showProgress(R.string.submitting_data, false);
            new CategoryLogic(getActivity().getApplicationContext()).requestAddApprovalPerson(mParameter.groupNumber, resp, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void onItemOrderSet(GroupRelationInfo item, Integer order) {
        // Order -1 marks the executor section; every other order makes an approver.
        item.setType(order == -1 ? "executor" : "to");
    }


    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1311: {
                dismissProgress();
                CategoryResp resp = (CategoryResp) response.getData();
                // Success needs a parsed response with code 1, and the screen then finishes with
                // an empty intent; otherwise the error is shown and the screen stays open.
                if ((resp != null) && (resp.getCode() == 1)) {
                    setResultAndFinish(new Intent());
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
    public void bindSectionTitle(BaseRVHolderWrapper helper, GroupRelationInfo item) {
        // Executor sections, with approveOrder -1, use the item's own name as the title instead of
        // the base class's.
        if (item.approveOrder == -1) {
            helper.setText(R.id.section_title, item.getName());
        } else {
            super.bindSectionTitle(helper, item);
        }
    }

    @Override
    protected void setupAdapter(RVSectionAndContentAdapter<GroupRelationInfo> adapter) {
        adapter.addItemType2(3, R.layout.group_member_header_item);
    }

    @Override
    public void convertContent(BaseRVHolderWrapper helper, Object item) {
        bindSectionTitle(helper, (GroupRelationInfo) item);
    }

    @Override
    protected String getReservePersonHint() {
        // The hint follows the mode; other modes use the "data" argument read in onCreate.
        if (defaultSelect == 2) {
            return getString(R.string.publish_approval_person);
        } else if (defaultSelect == 1) {
            return getString(R.string.approval_executor_title);
        } else {
            return title;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("data");
    }


}

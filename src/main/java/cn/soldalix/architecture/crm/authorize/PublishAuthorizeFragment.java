/*
 * Builds an authorization request message for a group from three choices: a project, one approver
 * and a priced product list. Each choice comes from another screen started for a result under
 * request codes 400, 401 and 402. onActivityResult stores each result in a field and shows it in
 * the matching option row. buildMessage produces a message only when all three are set. It
 * addresses the message to the approver and puts a ContractDetail JSON of the project and
 * per-product prices into the body. The rows are created in onViewCreated, and the result handlers
 * write their text into them.
 */
package cn.soldalix.architecture.crm.authorize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.ProjectResp;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "PublishAuthorizeFragment")
public class PublishAuthorizeFragment extends BasePublishFragment {
    /**
     * Option rows returned by initOptionalItem in onViewCreated. Their text shows the current
     * project, approver name and price summary.
     */
    private TextView projectView;
    private TextView auditView;
    private TextView priceView;

    /**
     * Filled only by onActivityResult, under request codes 400, 401 and 402 in turn. A message can
     * be built only when all three are non-null.
     */
    private ProjectResp.ProjectInfo remarkCategory;
    private GroupRelationInfo approver;
    private ContractDetail priceInfo;


    public static final Intent newIntent(Context context, String groupNumber, String groupId, String groupName) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishAuthorizeFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /**
     * Shows the approver's name; nothing is saved here.
     */
    private void showApproverName() {
        if (approver != null) {
            auditView.setText(StringUtils.nullToEmpty(approver.getName()));

        }
    }


    @Override
    protected Message buildMessage(boolean isDraft) {
        // A null message from the parent is returned unchanged, and none of the checks below run.
        Message message = super.buildMessage(isDraft);
        if (message != null) {

            // The body is built only when validateInput returns false for each item. Because of
            // &&, checking stops at the first item that fails, so later items are not checked.
            if (!validateInput(remarkCategory, 1, R.string.publish_group_evaluate_remark_category)
                    && !validateInput(approver, 1, R.string.crm_audit)
                    && !validateInput(priceInfo, 1, R.string.authorize_price)) {
                // The approver is the single recipient, added with the role "to".
                ArrayList<Praise> to = new ArrayList<>(1);
                to.add(Praise.fromRelationInfo(approver, "to"));
                message.setToUsers(to);

                // A new ContractDetail that copies only the project, the overall discount and
                // request price, and the per-product fields, rather than sending priceInfo as it
                // is.
                ContractDetail contractDetail = new ContractDetail();
                contractDetail.setProjectId(remarkCategory.getId());
                contractDetail.setProjectName(remarkCategory.getName());
                contractDetail.discount = priceInfo.discount;
                contractDetail.requestPrice = priceInfo.requestPrice;
                contractDetail.children = new ArrayList<>();
                List<ContractDetail.ContractProduct> products = priceInfo.getProducts();
                if (Utility.isNotEmpty(products)) {
                    for (ContractDetail.ContractProduct product : products) {
                        ContractDetail.ContractProduct p = new ContractDetail.ContractProduct();
                        p.setProductId(product.getProductId());
                        p.setProductName(product.getProductName());
                        p.productPrice = product.productPrice;
                        p.requestPrice = product.requestPrice;
                        // The count is taken from getNum(), the quantity set on the price screen,
                        // not from the incoming productCount.
                        p.productCount = product.getNum();
                        p.discount = product.discount;
                        contractDetail.children.add(p);
                    }
                }
                message.setMsgJson(contractDetail.toJsonString());
                
            } else {
                // If any check fails, the method returns null and no message is produced.
                message = null;
            }
        }
        return message;
    }

    /**
     * Nothing extra is set up here; the option rows are created in onViewCreated.
     */
    @Override
    protected void onViewCreated2(View localView) {

    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_author_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.author_hint;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_authorize_fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled results, and request codes not handled below, go to the parent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                // The project picker returns the project as JSON in "text". If that text is empty
                // or unparsable, the previous project and row text stay.
                case 400:
                    if (data != null) {
                        String info = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(info)) {
                            ProjectResp.ProjectInfo projectInfo = ProjectResp.ProjectInfo.parse(info);
                            if (projectInfo != null) {
                                remarkCategory = projectInfo;
                                projectView.setText(StringUtils.nullToEmpty(remarkCategory.getName()));
                            }
                        }
                    }
                    break;
                // An empty "text" clears the approver and the row. Otherwise the text is parsed as
                // a GroupRelationInfo with Gson. A parse exception sets approver to null, and
                // showApproverName then leaves the row text as it was.
                case 401:
                    String members = data.getStringExtra("text");
                    if (StringUtils.isEmpty(members)) {
                        auditView.setText("");
                        approver = null;
                    } else {
                        GroupRelationInfo groupRelationInfo;
                        Type type = new TypeToken<GroupRelationInfo>() {
                        }.getType();
                        try {
                            groupRelationInfo = GsonUtil.getGson().fromJson(members, type);
                        } catch (Exception ignored) {
                            groupRelationInfo = null;
                        }
                        approver = groupRelationInfo;

                        showApproverName();
                    }
                    break;

                // The price screen returns a ContractDetail as JSON. The row shows its request
                // price and discount through the yuan_and_discount_fmt format.
                case 402:
                    if (data != null) {
                        String result = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(result)) {
                            ContractDetail contractDetail = ContractDetail.parse(result);
                            if (contractDetail != null) {
                                priceInfo = contractDetail;
                                priceView.setText(getString(R.string.yuan_and_discount_fmt, priceInfo.requestPrice, priceInfo.discount));
                            }
                        }
                    }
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
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.project_item) {//立项
            startActivityForResult(NormalActivity.openClientSelect(getActivity(), null, null, groupNumber, 1), 400);
        } else if (id == R.id.approval_item) {//审批
            // The current approver's user id is passed as the preselected receiver so the picker
            // opens with them marked. It stays null when no approver has been chosen.
            ArrayList<String> orignalReceivers = null;
            if (approver != null) {
                orignalReceivers = new ArrayList<>();
                orignalReceivers.add(approver.getUserId());
            }


            startActivityForResult(GroupMembers.createIntent(getActivity(),
                    groupId, groupNumber, groupName, false, null, orignalReceivers), 401);


        } else if (id == R.id.authorize_price_item) {
            // The earlier price selection is sent back as JSON so the price screen starts from it.
            // When it is null, AuthorizeProductFragment.newIntent leaves out the "text" extra.
            String s = priceInfo == null ? null : priceInfo.toJsonString();
            startActivityForResult(AuthorizeProductFragment.newIntent(getActivity(),
                    groupNumber, s, getString(R.string.authorize_price)),
                    402);
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each row is given this fragment as its click target. onClick then opens the matching
        // picker based on the row's view id.
        projectView =  UIAction.initOptionalItem(view, R.id.project_item, R.string.publish_group_evaluate_remark_category, this, false);

        auditView = UIAction.initOptionalItem(view, R.id.approval_item, R.string.crm_audit, this, false);

        priceView = UIAction.initOptionalItem(view, R.id.authorize_price_item, R.string.authorize_price, this, false);


    }

    @Override
    protected String getMessageType() {
        return "1266";
    }
}

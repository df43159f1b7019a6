/*
 * Builds a purchase message from a purchaser, an approver, a purchase date, one product and its
 * priced components. The purchaser defaults to the current user, and the approver is filled from
 * any loaded relation of level 1. Each selector starts an activity with a fixed request code (1 to
 * 4), and onActivityResult sends its answer to the matching field. Choosing a product triggers
 * loadComponents; handleResponse turns the reply into component rows, and tapping a row opens
 * ComponentEditFragment to price it. buildMessage checks every field and packs a DataRecord with
 * PurchaseInfo into the message JSON. onMessageBuilt reverses that when an existing message is
 * edited, setting pendingMerge so the refetched components take back the saved quantities and
 * prices.
 */
package cn.soldalix.architecture.crm.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.DataRecord;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.PurchaseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.BasePublishAndEditMessageFragment;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DatePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 采购发布
 */
@FragmentName("PublishPurchaseFragment")
public class PublishPurchaseFragment extends BasePublishAndEditMessageFragment implements PickerBase.PickerEventListener {

    private TextView personView;   //采购人 view
    private Praise person;          //采购人
    private TextView dateView;     //采购日期 view
    private Date purchaseDate;
    private DatePicker datePicker;
    private TextView auditPersonView; //审核人 view
    private Praise auditPerson;       //审核人
    private TextView productView;    //合同产品 view
    private ContractDetail.ContractProduct product;
    private LinearLayout componentsLayout;
    /**
     * Holds the components shown as rows, with list index i matching child i of componentsLayout.
     * It is replaced by each component fetch and read back by buildMessage.
     */
    private List<ContractDetail.ContractProduct> components;


    /**
     * Leaves the previous text when person is null; the same holds for updateAuditPersonView.
     */
    private void updatePersonView() {
        if (person != null) {
            personView.setText(person.getName());
        }
    }

    private void updateAuditPersonView() {
        if (auditPerson != null) {
            auditPersonView.setText(auditPerson.getName());
        }
    }

    public static Intent newIntent(Context context, String groupNumber, String groupId, String groupName, String groupType) {
        return newIntent(context, groupNumber, groupId, groupName, groupType, null);
    }

    public static Intent newIntent(Context context, String groupNumber, String groupId, String groupName, String groupType, String messageId) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishPurchaseFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        // The message id is added only when it is not blank, so the five-argument overload makes
        // an intent without one.
        if (StringUtils.isNotBlank(messageId)) {
            intent.putExtra("message_id", messageId);
        }
        return intent;
    }

    /**
     * 初始化view
     *
     * @param view 父容器
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.crm_publush_purchase_title);
        personView = UIAction.initOptionalItem(view, R.id.publish_purchase_person_select, R.string.crm_purchase_person, this, false);

        dateView = UIAction.initOptionalItem(view, R.id.publish_purchase_date, R.string.crm_purchase_date, this, false);


        auditPersonView = UIAction.initOptionalItem(view, R.id.publish_purchase_audit_person, R.string.publish_approval_person, this, false);

        productView = UIAction.initOptionalItem(view, R.id.publsih_pruchase_product, R.string.crm_contract_product_section, this, false);

        // Only fills the default when no purchaser is held, so a purchaser already chosen in this
        // fragment instance is kept if the view is rebuilt.
        if (person == null) {
            UserInfo userInfo = UserInfo.getInstance();
            person = new Praise();
            person.setName(userInfo.getName());
            person.setUserId(Long.valueOf(userInfo.getUserId()));
            person.setUserType(userInfo.getUserType());
            person.setAvatar(userInfo.getAvatar());
            person.setType("from");
            updatePersonView();
        }


        // The picker starts hidden and set to today, but purchaseDate stays null until onConfirm
        // runs. The user must therefore confirm a date before buildMessage accepts the form.
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.hide();
        datePicker.setSelectFutureEnabled(true);
        datePicker.setPickerEventListener(this);
        datePicker.setDate(new Date());

        componentsLayout = (LinearLayout) view.findViewById(R.id.publsih_pruchase_product_components);

    }

    @Override
    public void onCancel2() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadEditMessage();
    }

    private int selectedIndex;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Cancelled or failed results go to the base class, whatever their request code.
        if (Activity.RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // The request codes here match those passed to startActivityForResult in onClick. The
            // purchaser comes back with type "from" and the approver with type "to", the types
            // onMessageBuilt switches on.
            case 1://设置采购人
                String pText1 = data.getStringExtra("text");
                if (!StringUtils.isEmpty(pText1)) {
                    GroupRelationInfo p = GroupRelationInfo.parseInfo(pText1);
                    person = Praise.fromRelationInfo(p, "from");
                    updatePersonView();
                }
                break;
            case 2://设置审核人
                String p2 = data.getStringExtra("text");
                if (!StringUtils.isEmpty(p2)) {
                    GroupRelationInfo p = GroupRelationInfo.parseInfo(p2);
                    auditPerson = Praise.fromRelationInfo(p, "to");
                    updateAuditPersonView();
                }
                break;
            case 3:
                String json = data.getStringExtra("text");
                if (!StringUtils.isEmpty(json)) {
                    product = GsonUtil.getGson().fromJson(json, ContractDetail.ContractProduct.class);
                    // A new product invalidates the old component list. updateProductView then
                    // clears the rows and fetches the new ones.
                    components = null;
                    updateProductView();
                }

                break;
            case 4:
                String componetnJson = data.getStringExtra("json");
                if (!StringUtils.isEmpty(componetnJson)) {
                    ContractDetail.ContractProduct componentProduct = GsonUtil.getGson().fromJson(componetnJson, ContractDetail.ContractProduct.class);
                    // Only the row at selectedIndex, set when that row was tapped, is replaced.
                    updateComponentRow(componentProduct);
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void updateComponentRow(ContractDetail.ContractProduct contractProduct) {
        // Replaces row and list entry only while that index still exists. A fetch that cleared or
        // shortened the rows meanwhile leaves the result unused.
        if (componentsLayout.getChildCount() > selectedIndex) {

            View childAt = componentsLayout.getChildAt(selectedIndex);
            // isUpdate true only rebinds the text; the row keeps its tag and click listener and is
            // not added again.
            bindComponentView(contractProduct, childAt, selectedIndex, true);

            components.set(selectedIndex, contractProduct);

        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.publish_purchase_person_select) {
            String title = getActivity().getString(R.string.select_send_goods_user);
            Intent intent = GroupMembers.createIntent(getActivity(), groupNumber, groupId, groupName, false, null, null);
            GroupMembers.putSelectType(intent, 1);
            GroupMembers.putTitle(intent, title);
            startActivityForResult(intent, 1);
        } else if (id == R.id.publish_purchase_date) {

            if (datePicker != null) {
                datePicker.showAfterHidingKeyboard();
            }

        } else if (id == R.id.publish_purchase_audit_person) {
            String title = getActivity().getString(R.string.select_send_goods_user);
            Intent intent = GroupMembers.createIntent(getActivity(), groupNumber, groupId, groupName, false, null, null);
            GroupMembers.putSelectType(intent, 1);
            GroupMembers.putTitle(intent, title);
            startActivityForResult(intent, 2);

        } else if (id == R.id.publsih_pruchase_product) {
            Intent intent = NormalActivity.openFilteredTextMessage(getActivity(), groupName, groupId, 1, groupType, true);
            intent.putExtra("is_select_type", true);
            startActivityForResult(intent, 3);

        } else if (id == R.id.item) {

            // Component rows carry their list index as tag (set in bindComponentView). That index
            // is kept in selectedIndex so the edit result at request code 4 can find its row.
            selectedIndex = (int) view.getTag();
            ContractDetail.ContractProduct component = components.get(selectedIndex);
            String json = GsonUtil.getGson().toJson(component);
            Intent intent = ComponentEditFragment.newIntent(getActivity(), json);
            startActivityForResult(intent, 4);
        } else {
            super.onClick(view);
        }
    }


    @Override
    protected String getMessageType() {
        return "1238";
    }

    @Override
    protected int getHintRes() {
        return R.string.input_content_please;
    }

    @Override
    protected boolean isContentRequired() {
        return false;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.publish_purchase;
    }

    @Override
    protected void addRecommendCheck(View view) {

    }

    @Override
    protected Message buildMessage(boolean preview) {


        // Each check shows its own toast and returns null, and the approver is checked first. For
        // example, a form with neither approver nor date only reports the approver.
        if (auditPerson == null) {
            showLongToastRes(R.string.crm_exchange_hint_selcet_audit);
            return null;
        }

        if (person == null) {
            showLongToastRes(R.string.crm_hint_select_purchase);
            return null;
        }

        if (purchaseDate == null) {
            showLongToastRes(R.string.crm_hint_select_purchase_date);
            return null;
        }

        if (product == null) {
            showLongToastRes(R.string.crm_hint_select_purchase_product);
            return null;
        }

        if (Utility.isEmpty(components)) {
            showLongToastRes(R.string.crm_hint_select_components);
            return null;
        }

        Message message = super.buildMessage(preview);
        message.setType("1238");

        // Recipients are the approver ("to"), the purchaser ("from") and the current user
        // ("creator"), in that order.
        ArrayList<Praise> toUsers = new ArrayList<Praise>(3);
        toUsers.add(auditPerson);
        toUsers.add(person);
        UserInfo userInfo = UserInfo.getInstance();

        Praise creator = new Praise();
        creator.setName(userInfo.getName());
        creator.setUserId(Long.valueOf(userInfo.getUserId()));
        creator.setUserType(userInfo.getUserType());
        creator.setAvatar(userInfo.getAvatar());

        creator.setType("creator");
        toUsers.add(creator);
        message.setToUsers(toUsers);

        PurchaseInfo info = new PurchaseInfo();
        info.products = new ArrayList<>(1);

        // product1 is the same object as product, so setting productId and productName here also
        // changes the held product.
        ContractDetail.ContractProduct product1 = product;
        product1.setProductId(product1.getId());
        product1.setProductName(product1.getName());
        info.products.add(product1);
        info.components = new ArrayList<>(components.size());
        for (ContractDetail.ContractProduct product2 : components) {
            // Only components with a positive amount are sent. A component with amount 0 or null,
            // such as one the user never priced, is dropped, and if all are dropped the form is
            // refused with the same toast as an empty list.
            if (product2.getAmount() != null && product2.getAmount() > 0) {
                // componentId set here is the field the pendingMerge loop in handleResponse
                // matches on when the message is later edited.
                product2.componentName = product2.getName();
                product2.componentId = product2.getId();
                info.components.add(product2);
            }

        }

        if (Utility.isEmpty(info.components)) {
            showLongToastRes(R.string.crm_hint_select_components);
            return null;
        }

        message.setStatus("3");
        info.purchaseDate = DateTimeUtil.formatGmtDate(getActivity(), purchaseDate);

        DataRecord record = new DataRecord();
        record.setContent(message.getContent());

        record.purchase = info;

        message.setMsgJson(GsonUtil.getGson().toJson(record));
        return message;
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                // Answer to the component request started in loadComponents. The progress shown
                // there is dismissed before the result is checked, and a null result or a code
                // other than 1 leaves the rows empty.
                case 3871:
                    dismissProgress();
                    Object data = response.getData();
                    if (null == data || ((ContractDetail) data).getCode() != 1) {
                        return;
                    }
                    ContractDetail detail = (ContractDetail) data;

                    List<ContractDetail.ContractProduct> temp_components = detail.components;
                    if (Utility.isEmpty(temp_components)) {

                        showLongToastRes(R.string.crm_hint_components_empty);
                        return;
                    }
                    // Runs once after onMessageBuilt, while components still holds the saved list.
                    // For each fetched component the saved list is scanned. A saved entry with the
                    // same id copies its num, price and amount and is removed so it cannot match
                    // again, while each non-matching entry passed before that resets num and
                    // amount to 0. For example, fetched [B, A] against saved [A(num 2)] gives B
                    // num 0 and A num 2.
                    if (pendingMerge) {
                        pendingMerge = false;

                        if (Utility.isNotEmpty(components)) {
                            for (ContractDetail.ContractProduct product1 : temp_components) {
                                Iterator<ContractDetail.ContractProduct> iterator = components.iterator();
                                while (iterator.hasNext()) {
                                    ContractDetail.ContractProduct next = iterator.next();
                                    if (next.componentId.equals(product1.getId())) {
                                        product1.setNum(next.getNum());
                                        product1.setPrice(next.getPrice());
                                        product1.setAmount(next.getAmount());
                                        iterator.remove();
                                        break;
                                    } else {
                                        product1.setNum(0);
                                        product1.setAmount(0.0);
                                    }
                                }
                            }
                        }

                    }
                    // The fetched list replaces the old one whether or not a merge ran.
                    components = temp_components;
                    renderComponents();

                    break;

                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public void onRelationsLoaded(@NonNull List<GroupRelationInfo> list) {
        super.onRelationsLoaded(list);
        for (GroupRelationInfo info : list) {
            // Every relation of level 1 sets the approver, so with several such relations the last
            // one in the list wins.
            Integer level = info.level;
            // level 1 is taken as the audit person
            if (level != null && level == 1) {
                auditPerson = Praise.fromRelationInfo(info, "to");
                updateAuditPersonView();
            }
        }
    }

    private void renderComponents() {

        if (Utility.isNotEmpty(components)) {
            // Rows are cleared and rebuilt from scratch so child index and list index stay equal.
            // Row i is tagged with i by bindComponentView.
            componentsLayout.removeAllViews();
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < components.size(); i++) {
                ContractDetail.ContractProduct contractProduct = components.get(i);
                View view = mInflater.inflate(R.layout.pref_item_a, componentsLayout, false);
                bindComponentView(contractProduct, view, i, false);
            }
        }

    }

    private void bindComponentView(ContractDetail.ContractProduct contractProduct, View view, int i, boolean isUpdate) {
        TextView key = (TextView) view.findViewById(R.id.key);
        TextView value = (TextView) view.findViewById(R.id.value);
        key.setText(contractProduct.getName());
        // Null values show as zero. For example, num null, price 12.5 and amount null display as
        // "0", "12.5" and "0.0": the int 0 in the Double branches is widened to 0.0.
        Integer number = contractProduct.getNum() == null ? 0 : contractProduct.getNum();
        Double price = contractProduct.getPrice() == null ? 0 : contractProduct.getPrice();
        Double amount = contractProduct.getAmount() == null ? 0 : contractProduct.getAmount();

        String text = getString(R.string.purchase_components_info, String.valueOf(number), String.valueOf(price), String.valueOf(amount));


        value.setText(text);
        view.setTag(i);
        // New rows get the click listener and are appended; updated rows from updateComponentRow
        // are already in place.
        if (!isUpdate) {
            view.setOnClickListener(this);
            componentsLayout.addView(view);
        }
    }


    /**
     * Set by onMessageBuilt and cleared by handleResponse once the next component answer arrives.
     */
    public boolean pendingMerge;

    private void updateProductView() {
        if (product != null) {
            productView.setText(product.getName());
            // Each product change starts a new component fetch. Its answer replaces the current
            // rows.
            loadComponents();
        }
    }


    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        if (datePicker != null) {
            datePicker.hide();
        }
        if (date == null) {
            return;
        }

        // Stores midnight of the chosen day, while the label shows the day as picked.
        purchaseDate = DateTimeUtil.startOfDay(date);
        dateView.setText(DateTimeUtil.formatDayDate(getActivity(), date));
    }

    @Override
    protected void onMessageBuilt(Message m) {
        // Restores the approver and purchaser by the types buildMessage gave them; the "creator"
        // entry matches neither case and is skipped.
        List<Praise> toUsers = m.getToUsers();
        for (Praise p : toUsers) {
            switch (p.getType()) {
                case "to":
                    auditPerson = p;
                    updateAuditPersonView();
                    break;

                case "from":
                    person = p;
                    updatePersonView();
                    break;
            }
        }
        String json = m.getMsgJson();
        if (!StringUtils.isEmpty(json)) {
            DataRecord r = GsonUtil.getGson().fromJson(json, DataRecord.class);
            PurchaseInfo info = r.purchase;
            if (info != null) {
                // A missing saved date is passed as an empty string rather than null.
                purchaseDate = DateTimeUtil.parseGmtTime(null, StringUtils.nullToEmpty(info.purchaseDate));
                datePicker.setDate(purchaseDate);
                dateView.setText(DateTimeUtil.formatDayDate(getActivity(), purchaseDate));

                if (info != null && Utility.isNotEmpty(info.products)) {
                    product = info.products.get(0);
                    // updateProductView starts the component fetch. The saved list assigned a few
                    // lines below is what the merge in handleResponse reads when the answer comes
                    // back.
                    pendingMerge = true;
                    updateProductView();
                }
                components = info.components;

                String s = r.getContent();
                if (StringUtils.isNotBlank(s)) {
                    textEditor.setText(s);
                }
            }
        }
    }

    public void loadComponents() {

        if (product != null) {
            componentsLayout.removeAllViews();
            // The group's number, when found, goes with the product id to CRMManager. If no group
            // info is found, the number stays null.
            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupId, getCurrentUserId());
            String gNumber = null;
            if (groupInfo != null) {
                gNumber = groupInfo.getNumber();
            }
            hideSoftKeyboard();
            // This progress dialog is dismissed in handleResponse when request 3871 answers.
            showProgress(R.string.loading_data, true);
            CRMManager manager = new CRMManager(getActivity());
            manager.getProductComponents(String.valueOf(product.getId()), gNumber, this);
        }
    }
}

/*
 * Builds and submits a form that records goods as either scrapped or entered into stock, picking
 * the scrap variant when the message type is "1225". When the activity is created it makes the
 * current member the default recipient, resolves relationId from local group records and requests
 * the product list. The response with id 3866 fills editable quantity rows, and a text watcher
 * writes each row's count back into its product object. The user picks a recipient through a
 * member-picker activity (request code 2) and a day through the inline DateHourPicker.
 * buildMessage checks these fields, gathers products with positive counts into a JSON extension
 * and adds one "to" praise entry for the recipient.
 */
package cn.soldalix.architecture.crm.delivery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.ProductOperationReq;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("PublishScrapOrEnterGoodsFragment")
public class PublishScrapOrEnterGoodsFragment extends BasePublishFragment implements PickerBase.PickerEventListener{

    private TextView selectUserView;
    private TextView selectDateView;
    /**
     * Set only from the local member lookup in onActivityCreated.
     */
    private String relationName;
    /**
     * Recipient or approver of the form; filled by the default member lookup, by a level-1 person
     * from onPersonsLoaded, or by the picker result.
     */
    private GroupRelationInfo relation;
    /**
     * Holds the server's full product list until showProductRows replaces it with only the rows of
     * type "2". The count watchers then change these same objects.
     */
    private List<ContractDetail.ContractProduct> products;
    /**
     * Stays null until the user confirms a day in the picker, and buildMessage refuses to send
     * while it is null.
     */
    private Date selectedDate;

    private ViewGroup productList;
    private View productDivider;
    private DateHourPicker datePicker;

    private String groupNumber;

    private boolean isScrap;

    /**
     * Group id resolved in onActivityCreated and passed to every product request.
     */
    private String relationId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // This key holds whatever newIntent received as sendType.
        groupNumber = bundle.getString("group_number");

        // messageType is an inherited field read here. Any value other than "1225" keeps the
        // enter-goods wording and payload.
        if ("1225".equals(messageType)) {
            isScrap = true;
        }

    }

    public static Intent newIntent(Context context, String sendType, String groupId, String groupName, String groupType, String formType) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishScrapOrEnterGoodsFragment.class);
        intent.putExtra("group_number", sendType);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", formType);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The same isScrap flag that picks the title below also switches every label, hint and
        // payload field between the scrap and enter variants.
        hideToolbarViews();

        if (fileButton != null) {
            fileButton.setVisibility(View.VISIBLE);
        }

        UIAction.setFragmentTitleRes(this, isScrap ? R.string.scarp_goods_title : R.string.enter_goods_title);

        selectUserView = UIAction.initOptionalItem(view, R.id.item_select_user, isScrap ? R.string.publish_approval_person : R.string.receive_user, this, false);
        selectDateView = UIAction.initOptionalItem(view, R.id.item_select_date, isScrap ? R.string.scarp_goods_date : R.string.enter_goods_date, this, false);

        productList = (ViewGroup) view.findViewById(R.id.product_list);
        productDivider = view.findViewById(R.id.view_divider);

        // The picker starts at today with hours off, so only a day is chosen. Confirm and cancel
        // come back through onConfirm and onCancel2.
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(false);
    }

    /**
     * Returns a new list and leaves the input alone. A product is kept only when its type equals
     * the given string exactly, so a null p.type fails, and a blank name drops it too.
     */
    private List<ContractDetail.ContractProduct> filterProducts(List<ContractDetail.ContractProduct> products, String type) {
        List<ContractDetail.ContractProduct> filteredProducts = new ArrayList<>();
        for (ContractDetail.ContractProduct p : products) {
            if (type.equals(p.type) && StringUtils.isNotBlank(p.name)) {
                filteredProducts.add(p);
            }
        }
        return filteredProducts;
    }

    private void showProductRows() {

        if (productList != null) {
            // Old rows are removed first, so calling this again after a new response does not
            // stack duplicate rows.
            productList.removeAllViews();
            if (Utility.isEmpty(products)) {
                productDivider.setVisibility(View.GONE);
                productList.setVisibility(View.GONE);
            } else {

                // Overwrites the field, so buildMessage later sees only these filtered products.
                products = filterProducts(products, "2");

                if (Utility.isEmpty(products)) {
                    // When nothing is left after filtering, it returns before the divider and list
                    // are made visible.
                    return;
                }
                productDivider.setVisibility(View.VISIBLE);
                productList.setVisibility(View.VISIBLE);

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                for (ContractDetail.ContractProduct p : products) {
                    View item = inflater.inflate(R.layout.product_edit_item, productList, false);
                    ((TextView) item.findViewById(R.id.product_name)).setText(StringUtils.nullToEmpty(p.getProductName()));
                    EditText number = (EditText) item.findViewById(R.id.number);
                    // Each row edits its own product object, so typed counts live in products and
                    // not in the views.
                    bindNumberWatcher(number, p);
                    ((TextView) item.findViewById(R.id.unit)).setText(StringUtils.nullToEmpty(p.getUnit()));
                    productList.addView(item);
                }
                // Delayed so the scroll happens after the new rows are laid out.
                scrollView.postDelayed(new Runnable() { @Override public void run() { scrollView.fullScroll(View.FOCUS_UP); } }, 400);
            }
        }
    }

    protected void selectReceivers() {
        ArrayList<String> ids = new ArrayList<String>();
        if (relation != null) {
            // Passes the current recipient's id so the picker can show it as already selected.
            ids.add(String.valueOf(relation.getId()));
        }

        Intent intent = GroupMembers.createIntent(getActivity(),
                getGroupId(), getGroupNumber(), getGroupName(), false,
                null, ids);
        GroupMembers.putSelectType(intent, 0);
        GroupMembers.putTitle(intent, isScrap ? getString(R.string.select_reserve_person) : getString(R.string.select_receive_user));
        // Request code 2 is the case handled in onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        if (date != null) {
            // A null date from the picker leaves both the stored date and the open picker
            // unchanged.
            selectedDate = date;
            selectDateView.setText(DateTimeUtil.formatDayDate(getActivity(), selectedDate));
            datePicker.hide();
        }
    }

    @Override
    public void onCancel2() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Skips the result when the fragment is detached, since it touches views and resources.
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 2:
                    String json = data.getStringExtra("text");
                    // An empty result keeps the previous recipient. JSON that parses to null
                    // clears the label but leaves relation null, so buildMessage will then ask for
                    // a recipient.
                    if (!StringUtils.isEmpty(json)) {
                        relation = GroupRelationInfo.parseInfo(json);
                        if (relation == null) {
                            selectUserView.setText("");
                        } else {
                            selectUserView.setText(StringUtils.nullToEmpty(relation.getName()));
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // Every click closes an open picker first, including clicks on the two option items before
        // they act.
        if (datePicker != null && datePicker.getVisibility() == View.VISIBLE) {
            datePicker.hide();
        }

        if (id == R.id.item_select_user) {
            selectReceivers();
        } else if (id == R.id.item_select_date) {
            if (datePicker != null) {
                datePicker.showAfterHidingKeyboard();
            }
        } else if (id == R.id.content) {
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected Message buildMessage(boolean v) {
        // With no products loaded yet, publishing only starts the product request and sends
        // nothing. Once the 3866 response fills products, the next attempt goes on to the checks
        // below.
        if (Utility.isEmpty(products)) {
            initHandler();
            showProgress(getString(R.string.loading_data), false);
            CRMManager crmManager = new CRMManager(getActivity().getApplicationContext());
            crmManager.getCRMProducts(relationId, getUserId2(), new WeakRefResponseListener(this));
            return null;
        }
        if (relation == null) {
            showShortToast(getFormattedString(R.string.hint_input_what, isScrap ? R.string.publish_approval_person : R.string.receive_user));
            return null;
        }

        if (selectedDate == null) {
            showShortToast(getFormattedString(R.string.hint_input_what, isScrap ? R.string.scarp_goods_date : R.string.enter_goods_date));
            return null;
        }

        // The v argument is ignored, and the base message is always built with true.
        Message message = super.buildMessage(true);
        if (message == null) {
            return null;
        }

        message.setMessageType(messageType);
        message.setStatus("3");

        ProductOperationReq productT10 = new ProductOperationReq();

        ProductOperationReq.ProductOperation operation = new ProductOperationReq.ProductOperation();

        List<ContractDetail.ContractProduct> data = new ArrayList<>();
        for (ContractDetail.ContractProduct p : products) {
            // Only counts above zero are sent. For example, rows with counts 2, 0 and an empty
            // field put just the first product in data.
            if (p.getNumber() != null && p.getNumber() > 0) {
                // Copies the id and display name into the fields the operation payload carries.
                p.setProductId(p.getId());
                p.setName(p.getProductName());
                data.add(p);
            }
        }

        if (Utility.isEmpty(data)) {
            showLongToastRes(isScrap ? R.string.scarp_product_hint : R.string.enter_product_hint);
            return null;
        }
        operation.setProducts(data);

        // The chosen day is moved to its end of day, then formatted as a GMT string.
        String formatData = DateTimeUtil.formatGmtDate(getActivity(), DateTimeUtil.endOfDay(selectedDate));
        if (isScrap) {
            operation.setScrapDate(formatData);
            productT10.setScrap(operation);
        } else {
            operation.setEnterDate(formatData);
            productT10.setEnter(operation);
        }

        // The scrap or enter operation travels as the message's JSON extension.
        message.setExtension(productT10.toJson());
        List<Praise> praises = new ArrayList<>();
        Praise praise = new Praise();
        praise.setType("to");
        praise.setName(relation.getName());
        // The recipient goes in as the single "to" praise entry, built from the stored relation.
        praise.setUserId(relation.getUserIdNumber());
        praise.setAvatar(relation.getAvatar());
        praise.setMobile(relation.getMobile());
        praises.add(praise);
        message.setPraises(praises);

        return message;
    }

    public void bindNumberWatcher(final EditText numberEdit, final ContractDetail.ContractProduct p) {
        numberEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 解决，当输入框第一个输入 0 时的异常场景.
                if(s.toString().startsWith("0") && s.toString().trim().length()>1 && !s.toString().substring(1, 2).equals(".")) {
                    String num = s.toString().substring(1);
                    numberEdit.setText(num);
                    numberEdit.setSelection(numberEdit.getText().length());
                }
                // Read from the field rather than from s, because the branch above may have
                // rewritten the text.
                String num = numberEdit.getText().toString();
                // 输入框不为空时更新数量
                if (StringUtils.isNotBlank(num)) {
                    // Text that is not a whole number, such as "1.5", resets the count to 0;
                    // clearing the field does the same.
                    try {
                        p.setNumber(Integer.valueOf(num));
                    } catch (NumberFormatException e) {
                        p.setNumber(0);
                    }
                } else {
                    p.setNumber(0);
                }
            }
        });
    }


    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_scrap_or_enter_goods;
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_project_text_hint;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.publish_project_text_empty;
    }

    @Override
    protected boolean hasContent() {
        return StringUtils.isNotBlank(relationName) || relation != null || selectDateView != null;
    }

    @Override
    protected boolean isContentRequired() {
        // The body text is optional for this form.
        return false;
    }

    @Override
    protected boolean isDraftEnabled() {
        // Drafts are never saved for this form.
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Id 3866 is the reply to the product request started in onActivityCreated or
        // buildMessage. Other ids go to the base class.
        switch (response.getRequestInfo().getRequestId()) {
            case 3866:
                dismissProgress();
                ContractDetail info = (ContractDetail) response.getData();
                // Only a code of 1 counts as success, and the returned products then replace the
                // field and are drawn as rows.
                if (info != null && info.getCode() == 1) {
                    this.products = info.getProductManages();
                    showProductRows();
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> list) {
        super.onPersonsLoaded(list);

        // Any person with level 1 replaces the default recipient. If several have level 1, the
        // last one in the list wins.
        for (GroupRelationInfo info : list) {
            Integer level = info.level;
            if (level != null) {
                switch (level) {
                    case 1:
                        relation = info;
                        selectUserView.setText(StringUtils.nullToEmpty(relation.getName()));
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final String userId = getUserId2();
        // Looks up the current user's own membership in this group, and that member becomes the
        // default recipient.
        ContentQueries.GroupMember gm = ContentQueries.GroupMember.queryMember(getActivity(), getGroupNumber(), userId, userId);
        if (gm != null) {
            relationName = gm.getName();
            selectUserView.setText(relationName);

            // This default relation gets a name, user id, avatar and mobile, but no id is set on
            // it.
            relation = new GroupRelationInfo();
            relation.setName(relationName);
            relation.setUserId(userId);
            relation.setAvatar(gm.getAvatar());
            relation.setMobile(gm.getMobile());
        }

        // Reads the local group record for groupNumber. Its PId, when present, leads to the
        // related group whose id becomes relationId.
        ContentQueries.GroupInfo2 g2 = ContentQueries.GroupInfo2.updateLsToCanceled(getActivity(), ProviderUris.Group2.uri, groupNumber, userId);
        if (g2 != null) {
            String tags = g2.getPId();
            if (!StringUtils.isEmpty(tags)) {
                ContentQueries.GroupInfo2 tagCursor = ContentQueries.GroupInfo2.updateContent(getActivity(), ProviderUris.Group2.uri, tags, userId, "5");
                if (tagCursor != null) {
                    relationId = tagCursor.getGroupId();
                    // Products are requested only when the related group is found. Otherwise
                    // products stay empty until buildMessage asks for them.
                    initHandler();
                    showProgress(getString(R.string.loading_data), false);
                    CRMManager crmManager = new CRMManager(getActivity().getApplicationContext());
                    crmManager.getCRMProducts(relationId, getUserId2(), new WeakRefResponseListener(this));
                    // Group data is loaded here, on the same path as the product request.
                    loadGroupData();
                }
            }
        }
    }
}

/*
 * Builds and publishes a goods-lending request message for a group, with the borrower, goods,
 * receiving address, approvers, consigner and return date each picked on its own screen. Each pick
 * is launched with startActivityForResult, and onActivityResult parses the returned "text" extra
 * into fields and the matching row's TextView. onActivityCreated fills defaults: the current
 * member as borrower, approvers saved from the last publish, and a cached borrowed value. It then
 * requests in-borrow data and loads group data, and onGroupRelationsLoaded may then replace the
 * approvers and consigner by level. buildMessage checks the fields in a fixed order and packs them
 * into a Message whose msgJson holds a ProductOperationReq. A response with id 1026 and code 1
 * saves the approvers and finishes the screen.
 */
package cn.soldalix.architecture.crm.delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.view.WindowManager;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserSettings;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.DeliveryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.ProductOperationReq;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BasePublishFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@FragmentName("PublishLendGoodsFragment")
public class PublishLendGoodsFragment extends BasePublishFragment implements View.OnClickListener,
        PickerBase.PickerEventListener {

    /**
     * Date picker for the return date; onViewCreated turns its hour field off, and the return-date
     * row shows it.
     */
    private DateHourPicker datePicker;
    /**
     * Null until onConfirm gets a non-null date from the picker; buildMessage refuses to publish
     * while it is null.
     */
    private Date selectedDate;
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String messageType;
    /**
     * Approvers. Null means none are chosen. They come from saved settings, from a level-1 group
     * relation, or from the picker with request code 5, which allows at most 5.
     */
    private List<GroupRelationInfo> toPersons;
    /**
     * Executor of the delivery, set from a level-2 group relation or from the picker with request
     * code 7.
     */
    private GroupRelationInfo consigner;
    /**
     * Borrower; defaults to the current member. When null, buildMessage leaves the operation's
     * user id and name unset.
     */
    private GroupRelationInfo lendUser;
    private TextView goodsView;
    private TextView addressView;
    private TextView toPersonView;
    private TextView consignerView;
    private TextView remandDateView;
    private TextView lendUserView;

    /**
     * Full list returned by the goods screen; it is sent back to that screen on the next open so
     * earlier quantities reappear.
     */
    private List<ContractDetail.ContractProduct> borrowProducts;
    /**
     * Only the entries of borrowProducts with a useNum above zero; this is the list that is
     * published.
     */
    private List<ContractDetail.ContractProduct> products;
    private TextView hasBorrowedValue;
    private View hasBorrowedArrow;
    private View hasBorrowedItem;
    /**
     * Holds the borrower's name, not an id, and is passed as the first argument of every
     * NormalActivity intent.
     */
    private String relationId;
    /**
     * Records from the response with id 3864, sent as JSON to the already-borrowed screen.
     */
    private List<ContractDetail.ContractProduct> borrowedList;

    private String addressJson;
    private DeliveryResp.Express address;
    private CustomDialog dialog;
    private final String fragmentName = "PublishLendGoodsFragment";

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_lend_goods;
    }

    @Override
    protected boolean hasContent() {
        // True when any field or text the user can fill is set; the back button uses it to decide
        // whether to ask before leaving. The borrower row is not checked because it is filled by
        // default.
        return toPersons != null
                || consigner != null
                || selectedDate != null
                || !StringUtils.isEmpty(goodsView.getText().toString().trim())
                || !StringUtils.isEmpty(toPersonView.getText().toString().trim())
                || !StringUtils.isEmpty(addressView.getText().toString().trim())
                || StringUtils.isNotBlank(getContent())
                || !StringUtils.isEmpty(consignerView.getText().toString().trim());
    }

    /** The typed remark from the text box, trimmed (empty when the layout has none). */
    private String getContent() {
        // getContentEditText may return null, in which case the remark counts as empty.
        EditText edit = getContentEditText();
        return edit != null ? edit.getText().toString().trim() : "";
    }

    @Override
    protected int getHintRes() {
        return R.string.publish_lend_good_declare;
    }

    @Override
    protected int getEmptyErrorRes() {
        return R.string.publish_lend_hint;
    }

    @Override
    protected boolean isContentRequired() {
        // The remark is optional, so an empty text box does not stop publishing.
        return false;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected Message buildMessage(boolean isSaveToDb) {
        Message msg = null;
        // Each check shows a toast for the first missing item and leaves msg null. For example,
        // with goods chosen but no address, the toast asks for receiving info and nothing is
        // published. The borrower check reads the view text rather than lendUser.
        if (StringUtils.isEmpty(lendUserView.getText().toString())) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.publish_lend_user));
        } else if (products == null || products.isEmpty()) {
            showShortToast(getFormattedString(R.string.hint_input_what, R.string.publish_lends_goods_title));
        } else if (address == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_lends_goods_goods_receiving_info));
        } else if (toPersons == null || toPersons.isEmpty()) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_approval_person));
        } else if (consigner == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.consigner));
        } else if (selectedDate == null) {
            showShortToast(getFormattedString(R.string.please_select_fmt_toast, R.string.lend_remand_date));
        } else {
            msg = super.buildMessage(true);
            Utility.fillMessageSender(msg);
            Utility.fillMessageMember(getActivity(), msg, groupNumber, getUserId2());
            msg.setRefId(MessageManager.newUuid());
            msg.setType(messageType);
            msg.setGroupId(groupNumber);
            msg.setStatus("3");

            // Each approver becomes a "to" entry and the consigner is then added as one "executor"
            // entry, so two approvers give three entries.
            List<Praise> toUsers = new ArrayList<Praise>();
            for (GroupRelationInfo groupRelationInfo : toPersons) {
                Praise praise = new Praise();
                praise.setType("to");
                praise.setName(groupRelationInfo.getName());
                praise.setRefId(groupRelationInfo.getUserIdNumber());
                praise.setUserType(groupRelationInfo.getUserType());
                praise.setAvatar(groupRelationInfo.getAvatarUrl());
                toUsers.add(praise);
            }

            Praise executor = new Praise();
            executor.setType("executor");
            executor.setName(consigner.getName());
            executor.setRefId(consigner.getUserIdNumber());
            executor.setUserType(consigner.getUserType());
            executor.setAvatar(consigner.getAvatarUrl());
            toUsers.add(executor);
            msg.setToUsers(toUsers);

            ProductOperationReq req = new ProductOperationReq();
            ProductOperationReq.ProductOperation operation = new ProductOperationReq.ProductOperation();
            operation.setProducts(products);
            operation.setExpress(address);
            // The chosen day goes through DateTimeUtil.endOfDay before GMT formatting, so the time
            // of day the picker held does not matter.
            operation.setReturnDate(DateTimeUtil.formatGmtDate(getActivity(), DateTimeUtil.endOfDay(selectedDate)));
            if (lendUser != null) {
                operation.setUserId(lendUser.getUserId());
                operation.setUsername(lendUser.getName());
            }
            req.setBorrow(operation);
            // The request is stored as the encoded string from toJson64, not as a plain JSON
            // object.
            msg.setMsgJson(req.toJson64());
        }
        return msg;
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached; without this guard the activity and
        // views used below could be missing.
        if (isAdded()) {
            switch (response.getRequestInfo().getRequestId()) {
                case 1026:
                    // Only this branch dismisses the progress indicator.
                    dismissProgress();
                    MessageListResp data = (MessageListResp) response.getData();
                    if (data == null || data.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    } else {
                        // Approvers are saved per user, group and message type, and
                        // onActivityCreated reads them back so the next form starts with them.
                        UserSettings.setApproveToUser(getActivity(), getUserId2(), groupNumber,
                                messageType, new GsonUtil().getGson().toJson(toPersons));
                        Intent intent = new Intent();
                        setResultAndFinish(intent);
                    }
                    break;
                case 3864:
                    ContractDetail detail = (ContractDetail) response.getData();
                    if (detail == null || detail.getCode() != 1) {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                    } else {
                        // A non-empty record list enables the row and shows its arrow; an empty
                        // one disables the row and hides the arrow.
                        borrowedList = detail.getRecords();
                        if (Utility.isNotEmpty(borrowedList)) {
                            hasBorrowedArrow.setVisibility(View.VISIBLE);
                            hasBorrowedItem.setOnClickListener(this);
                            hasBorrowedItem.setEnabled(true);
                        } else {
                            hasBorrowedItem.setEnabled(false);
                            hasBorrowedArrow.setVisibility(View.GONE);
                        }
                        // The value is only replaced when inBorrow is non-blank; otherwise the
                        // cached activeRate set in onActivityCreated stays.
                        if (StringUtils.isNotBlank(detail.getInBorrow())) {
                            hasBorrowedValue.setText(detail.getInBorrow());
                        }
                    }
                    break;
                default:
                    super.handleResponse(response);
                    break;
            }
        }
    }

    @Override
    public void onGroupRelationsLoaded(@NonNull List<GroupRelationInfo> list) {
        // The base handling runs first. In the loop, a later entry with the same level overwrites
        // an earlier one, and a level-1 entry replaces any approvers restored from settings with a
        // one-person list.
        super.onGroupRelationsLoaded(list);
        // level 1 is the default approver, level 2 the default consigner
        for (GroupRelationInfo info : list) {
            Integer level = info.level;
            if (level == null) {
                continue;
            }
            switch (level) {
                case 1:
                    toPersons = new ArrayList<>(1);
                    toPersons.add(info);
                    toPersonView.setText(info.getName());
                    break;
                case 2:
                    consigner = info;
                    consignerView.setText(StringUtils.nullToEmpty(consigner.getName()));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfirm() {
        // If the picker has no date, nothing changes and the picker stays open.
        Date date = datePicker.getDate();
        if (date != null) {
            selectedDate = date;
            remandDateView.setText(DateTimeUtil.formatDayDate(getActivity(), selectedDate));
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate; the group keys and the message type read here
        // feed every picker intent and request.
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        groupId = args.getString("group_id");
        groupName = args.getString("group_name");
        messageType = args.getString("message_type");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideToolbarViews();
        if (fileButton != null) {
            fileButton.setVisibility(View.VISIBLE);
        }
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        UIAction.setFragmentTitleRes(this, R.string.lend_goods_title);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // The picker starts at the current date, and with hours off only the day is chosen.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(false);

        // Each row returns its value TextView, and this fragment is its click listener, so clicks
        // reach onClick by view id.
        lendUserView = UIAction.initOptionalItem(view, R.id.item_lend_user, R.string.publish_lend_user, this, false);
        goodsView = UIAction.initOptionalItem(view, R.id.item_want_borrow_goods, R.string.publish_lends_goods_title, this, false);
        addressView = UIAction.initOptionalItem(view, R.id.item_receive_address, R.string.publish_lends_goods_goods_receiving_info, this, false);
        toPersonView = UIAction.initOptionalItem(view, R.id.to_person, R.string.publish_approval_person, this, false);
        consignerView = UIAction.initOptionalItem(view, R.id.consigner_item, R.string.consigner, this, false);
        remandDateView = UIAction.initOptionalItem(view, R.id.lend_remand_date_item, R.string.lend_remand_date, this, false);

        // The row gets its arrow only once a response shows borrowed records.
        hasBorrowedItem = view.findViewById(R.id.item_has_borrowed);
        hasBorrowedItem.setOnClickListener(this);
        UIAction.setKeyTextRes(hasBorrowedItem, R.string.lends_goods_the_debit);
        hasBorrowedValue = (TextView) hasBorrowedItem.findViewById(R.id.value);
        hasBorrowedArrow = hasBorrowedItem.findViewById(R.id.arrow);
        hasBorrowedArrow.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current user is the default borrower. The name shown and stored comes from the
        // member's getName() value.
        String userId = getUserId2();
        // If no member is found, the borrower stays unset and its text stays empty, so
        // buildMessage rejects the form until one is picked.
        ContentQueries.GroupMember me = ContentQueries.GroupMember.queryMember(getActivity(),
                getGroupNumber(), userId, userId);
        if (me != null) {
            relationId = me.getName();
            lendUserView.setText(relationId);
            lendUser = new GroupRelationInfo();
            lendUser.setName(relationId);
            lendUser.setUserId(userId);
            lendUser.setUserType(me.getUserType());
            lendUser.setAvatar(me.getAvatar());
        }

        String approveToUser = UserSettings.getApproveToUser(getActivity(), getUserId2(), groupNumber,
                messageType);
        // parseJsonList may give null, which leaves the approver row empty. One approver shows a
        // name; otherwise the count is formatted, so three give publish_notice_members_fmt with 3.
        toPersons = Utility.parseJsonList(approveToUser, GroupRelationInfo.class);
        if (toPersons != null) {
            int count = toPersons.size();
            if (count == 1) {
                toPersonView.setText(toPersons.get(0).getName());
            } else {
                toPersonView.setText(getString(R.string.publish_notice_members_fmt, count));
            }
        }

        // The cache key uses only user, group and message type; a cached detail with code 1 shows
        // its activeRate until fresh data comes.
        String key = CRMManager.buildCrmFileKey(userId, groupNumber, messageType, null, null, null, null);
        ContractDetail detail = Utility.loadCacheJson(getActivity(), userId, key, ContractDetail.class);
        if (detail != null && detail.getCode() == 1) {
            String activeRate = detail.getActiveRate();
            hasBorrowedValue.setText(activeRate);
        }

        // initHandler is called before each getInborrow request, here and again in request code 9.
        initHandler();
        new CRMManager(getActivity().getApplicationContext()).getInborrow(userId, groupNumber, messageType, new WeakRefResponseListener(this));
        loadGroupData();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 如果还没有添加到activity上
        if (!isAdded()) {
            return;
        }

        // Cancelled picks, or results without data, go to the base class, which also handles the
        // request codes not listed below.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request code 5 (approvers): an empty text clears them. A JSON parse failure is
            // logged, and toPersons becomes null with the row cleared.
            case 5:
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    toPersonView.setText("");
                    toPersons = null;
                } else {
                    Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
                    }.getType();
                    ArrayList<GroupRelationInfo> mentionedPersonsList = null;
                    try {
                        mentionedPersonsList = GsonUtil.getGson().fromJson(text, type);
                    } catch (Exception e) {
                        FileLogger.logError("PublishLendGoodsFragment", " fromJson error", e);
                    }
                    toPersons = mentionedPersonsList;
                    if (toPersons == null || toPersons.isEmpty()) {
                        toPersonView.setText("");
                    } else {
                        int count = toPersons.size();
                        if (count == 1) {
                            toPersonView.setText(toPersons.get(0).getName());
                        } else {
                            toPersonView.setText(getString(R.string.publish_notice_members_fmt, count));
                        }
                    }
                }

                break;

            // Request code 3 (address): if parsing gives null, address becomes null but the row
            // keeps its old text, so buildMessage asks for receiving info again.
            case 3: {
                addressJson = data.getStringExtra("text");
                address = DeliveryResp.Express.parse(addressJson);
                if (address != null) {
                    addressView.setText(address.getName());
                }
            }
            break;

            // Request code 1 (goods): products is rebuilt only when the returned list is
            // non-empty; otherwise the previous selection stays.
            case 1:
                String productJson = data.getStringExtra("text");
                borrowProducts = Utility.parseJsonList(productJson, ContractDetail.ContractProduct.class);
                if (!Utility.isEmpty(borrowProducts)) {
                    products = new ArrayList<>();
                    for (ContractDetail.ContractProduct product : borrowProducts) {
                        // Entries with a null or non-positive useNum are dropped. Kept entries
                        // copy id and name into productId and productName.
                        if (product.getUseNum() == null || product.getUseNum().intValue() <= 0) {
                            continue;
                        }
                        product.setProductId(product.getId());
                        product.setProductName(product.getName());
                        products.add(product);
                    }

                    if (!Utility.isEmpty(products)) {
                        // For example, useNums of 2, 0 and 3 keep two products and show a total of
                        // 5. If every entry is dropped, products is empty and the row text is left
                        // as it was.
                        int total = 0;
                        for (ContractDetail.ContractProduct product : products) {
                            total = product.getUseNum() != null ? product.getUseNum().intValue() + total : total;
                        }
                        goodsView.setText(getString(R.string.num_product_hint, total));
                    }
                }
                break;

            // Request code 7 (consigner): empty text or an unparsable result keeps the previous
            // consigner.
            case 7: {
                String personJson = data.getStringExtra("text");
                if (StringUtils.isEmpty(personJson)) {
                    return;
                }
                GroupRelationInfo info = GroupRelationInfo.parseInfo(personJson);
                if (info != null) {
                    consigner = info;
                    consignerView.setText(StringUtils.nullToEmpty(consigner.getName()));
                }
            }
            break;
            case 9: {
                if (data == null) {
                    return;
                }
                String userJson = data.getStringExtra("text");
                if (StringUtils.isEmpty(userJson)) {
                    return;
                }
                // Request code 9 (borrower): a new in-borrow request is made for the chosen user
                // to refresh the borrowed row. If parsing gives null, the row is cleared but
                // relationId keeps the previous name.
                lendUser = GroupRelationInfo.parseInfo(userJson);
                if (lendUser == null) {
                    lendUserView.setText("");
                } else {
                    initHandler();
                    new CRMManager(getActivity().getApplicationContext()).getInborrow(lendUser.getUserId(),
                            groupNumber, messageType, new WeakRefResponseListener(this));
                    relationId = lendUser.getName();
                    lendUserView.setText(StringUtils.nullToEmpty(lendUser.getName()));
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Any click first closes an open date picker so it does not cover the screen that opens
        // next.
        if (datePicker != null && datePicker.getVisibility() == View.VISIBLE) {
            datePicker.hide();
        }
        if (id == R.id.item_lend_user) {
            //选择 借用人
            ArrayList<String> selectedUsers = null;
            // The current borrower's id is passed as preselected; select type 0 and request code
            // 9.
            if (lendUser != null) {
                selectedUsers = new ArrayList<>();
                selectedUsers.add(String.valueOf(lendUser.getUserId()));
            }

            Intent intent = GroupMembers.createIntent(getActivity(), getGroupId(),
                    getGroupNumber(), getGroupName(), false, null, selectedUsers);
            GroupMembers.putSelectType(intent, 0);
            GroupMembers.putTitle(intent, getString(R.string.select_lend_user));
            startActivityForResult(intent, 9);
        } else if (id == R.id.item_has_borrowed) {
            // Opens the already-borrowed screen with type 3; no result is expected.
            Intent intent = NormalActivity.buildUserTypeIntent(getActivity(), relationId, groupNumber, 3, messageType);
            intent.putExtra("text", GsonUtil.getGson().toJson(borrowedList));
            startActivity(intent);
        } else if (id == R.id.item_want_borrow_goods) {
            // Type 1 screen for goods, given the previous borrowProducts; its result comes back
            // with request code 1.
            Intent intent = NormalActivity.buildUserTypeIntent(getActivity(), relationId, groupNumber, 1, messageType);
            intent.putExtra("text", GsonUtil.getGson().toJson(borrowProducts));
            startActivityForResult(intent, 1);
        } else if (id == R.id.item_receive_address) {
            // The local addressJson hides the field of that name; the current address is sent back
            // re-serialized for editing on the type 2 screen.
            String addressJson = null;
            Intent intent = NormalActivity.buildUserTypeIntent(getActivity(), relationId, groupNumber, 2, messageType);
            if (address != null) {
                addressJson = GsonUtil.getGson().toJson(address);
            }
            if (!StringUtils.isEmpty(addressJson)) {
                NormalActivity.putTextExtra(intent, addressJson);
            }
            startActivityForResult(intent, 3);
        } else if (id == R.id.consigner_item) {
            //选择 执行人
            ArrayList<String> selectedUsers = new ArrayList<>();
            if (consigner != null) {
                selectedUsers.add(consigner.getUserId());
            }
            Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, selectedUsers);
            GroupMembers.putSelectType(intent, 1);
            GroupMembers.putTitle(intent, getActivity().getString(R.string.select_send_goods_user));
            startActivityForResult(intent, 7);
        } else if (id == R.id.lend_remand_date_item) {
            if (datePicker != null) {
                datePicker.showAfterHidingKeyboard();
            }
        } else if (id == R.id.to_person) {
            // Multi-select of up to 5 approvers, with the current ones preselected by user id and
            // select-all hidden; request code 5.
            ArrayList<String> toPersonIds = null;
            if (toPersons != null) {
                toPersonIds = new ArrayList<>();
                for (GroupRelationInfo to : toPersons) {
                    toPersonIds.add(to.getUserId());
                }
            }

            Intent intent = GroupMembers.createIntent(getActivity(), groupId,
                    groupNumber, groupName, true, toPersonIds, null);
            GroupMembers.putSelectType(intent, 1);
            GroupMembers.putSelectAll(intent, false);
            GroupMembers.putShowSelectAll(intent, false);
            GroupMembers.putTitle(intent, getActivity().getString(R.string.select_reserve_person));
            intent.putExtra("multi_select", true);
            GroupMembers.putMaxCount(intent, 5, R.string.publish_approval_person_limit_tip);
            startActivityForResult(intent, 5);
        } else if (id == R.id.title_left_img_btn) {
            // The back button asks for confirmation only when hasContent reports unsaved input.
            if (hasContent()) {
                dialog = UIAction.createExitDialog(getActivity(), this);
                dialog.show();
            } else {
                getActivity().onBackPressed();
            }
        } else {
            // Other ids, such as the confirm button on the right, are handled by the base class.
            super.onClick(v);
        }
    }
}

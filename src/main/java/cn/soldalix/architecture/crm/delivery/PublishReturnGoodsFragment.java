/*
 * Builds and publishes a goods-return message in a group: the user picks a return user (defaulting
 * to the current user), a receive user and a return date. It then fetches the items the return
 * user has borrowed and shows one editable quantity row per item. Typed quantities are written
 * straight into the shared mReturnGoodsItems objects, capped at each item's borrowed count.
 * buildMessage reads those objects, checks the fields and packs the non-zero items, the return
 * user and the date into the message extension, plus creator and recipient entries. Member picks
 * come back through onActivityResult under request codes 2 and 4, and server replies come through
 * handleResponse.
 */
package cn.soldalix.architecture.crm.delivery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseData;
import cn.soldalix.groups.logic.transport.data.ContractDetail;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praise;
import cn.soldalix.groups.logic.transport.data.ProductOperationReq;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DateTimeUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@FragmentName(value = "PublishReturnGoodsFragment")
public class PublishReturnGoodsFragment extends PublishMessageFragment implements PickerBase.PickerEventListener {
    private GroupRelationInfo returnUserInfo; //归还人信息
    private GroupRelationInfo receiveUserInfo; //已领用用户人信息
    private Date returnDate;//归还日期
    private ViewGroup productListContainer;

    private TextView returnUserView;
    private TextView receiveUserView;
    private TextView returnDateView;
    private View borrowedItemView;
    private DateHourPicker datePicker;// 归还日期Picker
    private TextView borrowedValueView;//已借物品

    private View arrowView;
    /**
     * Filled only by the borrowed-items response in handleResponse and replaced wholesale on each
     * reload. The row editors bound in showProductRows mutate these same objects, so the
     * quantities buildMessage sends are whatever was last typed.
     */
    private List<ContractDetail.ContractProduct> mReturnGoodsItems;
    private String returnUserName;
    private String groupNumber;


    /**
     * The extra keys written here must match the ones the fragment reads back, for example
     * "group_number" in onCreate.
     */
    public static Intent newIntent(Context context,
            String groupNumber, String groupId, String groupName,
            String groupType, String msgType) {
        Intent intent = NormalActivity.createFragmentIntent(context, PublishReturnGoodsFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", msgType);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The borrowed row's arrow stays hidden and the row has no click listener until
        // handleResponse finds a non-empty item list. Tapping it before then does nothing.
        hideToolbarViews();
        if (fileButton != null) {
            fileButton.setVisibility(View.VISIBLE);
        }
        UIAction.setFragmentTitleRes(this, R.string.return_goods_title);
        returnUserView = UIAction.initOptionalItem(view, R.id.item_return_user, R.string.return_user, this, false);
        receiveUserView = UIAction.initOptionalItem(view, R.id.item_receive_user, R.string.receive_user, this, false);
        returnDateView = UIAction.initOptionalItem(view, R.id.item_return_date, R.string.return_date, this, false);
        productListContainer = (ViewGroup) view.findViewById(R.id.product_list);
        borrowedItemView = view.findViewById(R.id.item_has_borrowed);
        UIAction.setKeyTextRes(borrowedItemView, R.string.lends_goods_the_debit);
        borrowedValueView = (TextView) borrowedItemView.findViewById(R.id.value);
        arrowView = borrowedItemView.findViewById(R.id.arrow);
        arrowView.setVisibility(View.GONE);
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        // The picker starts on today, but returnDate stays null until onConfirm runs, so
        // buildMessage still rejects the form if the user never confirms a date.
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupNumber = getArguments().getString("group_number");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getUserId();
        // The current user is passed as both the member and the querying user. If no member row is
        // found, the return user stays unset and buildMessage will ask for it.
        ContentQueries.GroupMember member = ContentQueries.GroupMember.queryMember(getActivity(), getGroupNumber(), userId, userId);
        if (member != null) {
            // 默认归还人为当前用户
            returnUserName = member.getName();
            returnUserView.setText(returnUserName);
            returnUserInfo = new GroupRelationInfo();
            returnUserInfo.setName(returnUserName);
            returnUserInfo.setUserId(userId);
            returnUserInfo.setAvatar(member.getAvatar());
            returnUserInfo.setMobile(member.getMobile());
        }
        initHandler();
        // Requests the current user's borrowed items. The reply arrives in handleResponse under
        // request id 3864 and fills mReturnGoodsItems.
        new CRMManager(getActivity().getApplicationContext()).getInborrow(userId, groupNumber,
                messageType, new WeakRefResponseListener(this));
        loadGroupData();
    }

    @Override
    protected boolean isContentRequired() {
        return false;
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
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.publish_return_goods;
    }

    @Override
    protected boolean isEditingExisting() {
        return false;
    }

    @Override
    public void onCancel2() {
        if (datePicker != null)
            datePicker.hide();
    }

    @Override
    public void onConfirm() {
        // A cancelled picker (onCancel2) leaves any previously confirmed returnDate untouched;
        // only this confirm path changes it.
        Date selected = datePicker.getDate();
        if (selected != null) {
            returnDate = selected;
            returnDateView.setText(DateTimeUtil.formatDate(getActivity(), returnDate));
            datePicker.hide();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded())
            return;

        // Non-OK results, null data and request codes other than 2 and 4 fall through to the
        // parent handler below.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 2: {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        // If the picked text cannot be parsed, returnUserInfo becomes null and the
                        // label is cleared, so buildMessage will refuse to publish until a valid
                        // user is picked.
                        returnUserInfo = GroupRelationInfo.parseInfo(text);
                        if (returnUserInfo == null) {
                            returnUserView.setText("");
                            return;
                        }
                        // A new return user means a different set of borrowed items, so the list
                        // is fetched again for the picked user's id. The reply replaces
                        // mReturnGoodsItems and rebuilds the rows, which drops quantities typed
                        // for the previous user.
                        initHandler();
                            /*获取用户已领用的信息*/
                        new CRMManager(getActivity().getApplicationContext()).getInborrow(returnUserInfo.getUserId(), groupNumber,
                                messageType, new WeakRefResponseListener(this));
                        returnUserView.setText(StringUtils.nullToEmpty(returnUserInfo.getDisplayName()));
                    }
                    return;
                }

                case 4: {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        // The receive user is used only when building the message, so no reload is
                        // needed here.
                        receiveUserInfo = GroupRelationInfo.parseInfo(text);
                        if (receiveUserInfo == null) {
                            receiveUserView.setText("");
                            return;
                        }
                        receiveUserView.setText(StringUtils.nullToEmpty(receiveUserInfo.getDisplayName()));
                    }
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Any tap first closes an open date picker, so the picker never stays up behind another
        // row's action.
        if (datePicker != null && datePicker.getVisibility() == View.VISIBLE) {
            datePicker.hide();
        }
        if (viewId == R.id.item_return_user) {
            selectMembers(getString(R.string.select_return_user), 2);
        } else if (viewId == R.id.item_has_borrowed) {
            // Opens a read-only list of the borrowed items, serialized to JSON under "text". This
            // branch is reachable only after handleResponse attaches this click listener.
            Intent intent = NormalActivity.buildUserTypeIntent(getActivity(), returnUserName, groupNumber, 3, messageType);
            intent.putExtra("text", GsonUtil.getGson().toJson(mReturnGoodsItems));
            startActivity(intent);
        } else if (viewId == R.id.item_receive_user) {
            selectMembers(getString(R.string.select_receive_user), 4);
        } else if (viewId == R.id.item_return_date) {
            if (datePicker != null) {
                datePicker.showAfterHidingKeyboard();
            }
        } else if (viewId == R.id.content) {
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected boolean hasContent() {
        // Reports true as soon as a default return user exists, because onActivityCreated sets
        // both returnUserName and returnUserInfo.
        return StringUtils.isNotEmpty(returnUserName) || returnUserInfo != null || returnDate != null;
    }

    @Override
    protected Message buildMessage(boolean forSubmit) {
        // The checks run in a fixed order and stop at the first failure, each showing one toast
        // and returning null: items loaded, return user, receive user, date, then at least one
        // non-zero quantity.
        if (Utility.isEmpty((Collection<?>) mReturnGoodsItems)){
            showShortToast(getString(R.string.no_goods_return_hint));
            return null;
        }
        // The return user is checked through returnUserName and returnUserInfo. returnUserName is
        // set only from the member lookup in onActivityCreated. A user picked later through
        // request 2 does not change it.
        if (StringUtils.isEmpty(returnUserName) || returnUserInfo == null){
            showShortToast(getFormattedString(
                    R.string.hint_input_what, R.string.return_user));
            return null;
        }
        if (receiveUserInfo == null) {
            showShortToast(getFormattedString(
                    R.string.hint_input_what, R.string.receive_user));
            return null;
        }
        if (returnDate == null) {
            showShortToast(getFormattedString(
                    R.string.hint_input_what, R.string.return_date));
            return null;
        }
        // The parent builds the base message with forSubmit forced to true, whatever the caller
        // passed. A null there aborts too.
        Message message = super.buildMessage(true);
        if (message == null) {
            return null;
        }
        message.setType("1211");
        ((BaseData) message).setStatus("3");
        ProductOperationReq req = new ProductOperationReq();
        ProductOperationReq.ProductOperation operation = new ProductOperationReq.ProductOperation();
        List<ContractDetail.ContractProduct>  goodsItems = new ArrayList<ContractDetail.ContractProduct>();
        // Only items whose typed number is neither null nor 0 are sent. For example, with items
        // holding 2, 0 and null, only the first is included.
        for (ContractDetail.ContractProduct product :mReturnGoodsItems) {
            if (product.getNumber() != null && product.getNumber() != 0) {
                goodsItems.add(product);
            }
        }
        if (Utility.isEmpty((Collection<?>) goodsItems)) {
            showShortToast(getString(R.string.input_return_num_hint));
            return null;
        }
        operation.setProducts(goodsItems);
        operation.setUserId(returnUserInfo.getUserId());
        operation.setUsername(returnUserInfo.getName());
        // The date is sent as a formatted GMT string derived from the confirmed returnDate's
        // timestamp.
        operation.setReturnDate(DateTimeUtil.formatGmtMillis(getActivity(), DateTimeUtil.toTimestamp(returnDate)));
        req.setOperation(operation);

        message.setExtension(req.toJson());
        List<Praise> praises = new ArrayList<>();
        // Two user entries are attached: the return user tagged "creator" and the receive user
        // tagged "to", each copied from the picked GroupRelationInfo.
        Praise creator = new Praise();
        creator.setType("creator");
        creator.setName(returnUserInfo.getDisplayName());
        creator.setAvatar(returnUserInfo.getAvatar());
        creator.setUserType(returnUserInfo.getUserType());
        creator.setRelationId(returnUserInfo.getRelationId());
        praises.add(creator);
        Praise to = new Praise();
        to.setType("to");
        to.setName(receiveUserInfo.getDisplayName());
        to.setAvatar(receiveUserInfo.getAvatar());
        to.setUserType(receiveUserInfo.getUserType());
        to.setRelationId(receiveUserInfo.getRelationId());
        praises.add(to);
        message.setUsers(praises);
        return message;
    }

    public void bindNumberInput(final EditText editText, final ContractDetail.ContractProduct product) {
        TextWatcher watcher = new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips a single leading zero unless a dot follows it: "05" becomes "5", while
                // "0.5" is left as typed. The setText call re-enters this watcher with the
                // shortened text.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    s = s.toString().substring(1);
                    editText.setText(s);
                    editText.setSelection(editText.getText().length());
                }
                // Reads the field again rather than s, so the value used is the one after any
                // stripping above.
                String text = editText.getText().toString();
                if (StringUtils.isEmpty(text)) {
                    product.setNumber(0);
                } else {
                    // 归还数量不能大于已借数量，否则设置为已借数量
                    int num = product.getBorrowedCount() == null ? 0 : product.getBorrowedCount();
                    // Text that is not a whole number, such as "0.5" or a value beyond int range,
                    // stores 0 like an empty field. The cap works like this: with 3 borrowed,
                    // typing 5 resets the field to "3" and stores 3, while typing 2 stores 2.
                    int returnNum;
                    try {
                        returnNum = Integer.valueOf(text);
                    } catch (NumberFormatException e) {
                        returnNum = 0;
                    }
                    // The cap compares against the borrowed count, treating a null count as 0, so
                    // an item with no count accepts only 0.
                    if (num >= returnNum) {
                        product.setNumber(returnNum);
                    } else {
                        showLongToastRes(R.string.product_return_number_tip);
                        // Writing the capped value back also re-enters this watcher, which then
                        // stores the same number.
                        editText.setText(String.valueOf(num));
                        product.setNumber(num);
                    }
                }
            }
        };
        editText.addTextChangedListener(watcher);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            // Reply to the borrowed-items request. A code other than 1 shows an error and leaves
            // the previous list and rows in place.
            case 3864:
                ContractDetail contractDetail = (ContractDetail) response.getData();
                if (contractDetail != null && contractDetail.getCode() == 1) {
                    mReturnGoodsItems = contractDetail.getProducts();

                    if (Utility.isNotEmpty((Collection<?>) mReturnGoodsItems)){
                        arrowView.setVisibility(View.VISIBLE);
                        // The borrowed row becomes tappable only when there are items. With an
                        // empty list it is disabled and its arrow hidden again.
                        borrowedItemView.setOnClickListener(this);
                        borrowedItemView.setEnabled(true);
                    } else {
                        borrowedItemView.setEnabled(false);
                        arrowView.setVisibility(View.GONE);
                    }
                    if (StringUtils.isNotEmpty(contractDetail.getSummary())) {
                        borrowedValueView.setText(contractDetail.getSummary());
                    }
                    showProductRows();
                } else {
                    UIAction.showResponseError(this, getActivity(),response,0);
                }
                return;
            case 1026:
                // Reply to the publish request: the progress indicator is dismissed on both
                // success and failure, and only code 1 closes the screen with an OK result.
                dismissProgress();
                MessageListResp r = (MessageListResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    setResultAndFinish(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                return;
            default:
                super.handleResponse(response);
                break;
        }
    }

    private void showProductRows() {
        if (productListContainer == null) {
            return;
        }
        // Rows are rebuilt from scratch on each call, so earlier EditTexts and their watchers are
        // discarded along with any text they held.
        productListContainer.removeAllViews();
        if (Utility.isEmpty((Collection<?>) mReturnGoodsItems)) {
            productListContainer.setVisibility(View.GONE);
            return;
        }

        productListContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // A section header is added first, then one row per item in list order.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.list_section_item, productListContainer, false);
        ((TextView) layout.getChildAt(0)).setText(R.string.return_goods);
        productListContainer.addView(layout);

        for (ContractDetail.ContractProduct product : mReturnGoodsItems) {
            View itemView = inflater.inflate(R.layout.product_edit_item, productListContainer, false);
            TextView productNameView = (TextView) itemView.findViewById(R.id.product_name);
            productNameView.setText(StringUtils.nullToEmpty(product.getName()));
            EditText number = (EditText) itemView.findViewById(R.id.number);
            // Each row's field is tied to its own product object, which is how typed quantities
            // reach buildMessage.
            bindNumberInput(number, product);

            TextView unitView = (TextView) itemView.findViewById(R.id.unit);
            unitView.setText(StringUtils.nullToEmpty(product.getUnit()));
            productListContainer.addView(itemView);
        }
    }

    /**
     * 选择成员
     *
     * @param title       选择成员对话框标题
     * @param requestCode 动作代码
     */
    protected void selectMembers(String title, int requestCode) {
        ArrayList<String> ids = new ArrayList<String>();
        // Passes the ids of the return and receive users already chosen, if any, to the member
        // picker.
        if(returnUserInfo != null)
            ids.add(String.valueOf(returnUserInfo.getUserId()));
        if(receiveUserInfo != null)
            ids.add(String.valueOf(receiveUserInfo.getUserId()));
        Intent intent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), false, null, ids);
        GroupMembers.putSelectType(intent, 0);
        GroupMembers.putTitle(intent, title);
        // The same requestCode comes back in onActivityResult, where 2 is handled as the return
        // user and 4 as the receive user.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> persons) {
        super.onPersonsLoaded(persons);
        // A member with level 1 becomes the default receive user. If several have that level, the
        // last one in the list wins, and this overwrites any receive user picked earlier.
        for (GroupRelationInfo info : persons) {
            Integer level = info.level;
            if (level != null) {
                switch (level) {
                    case 1:
                        receiveUserInfo = info;
                        receiveUserView.setText(StringUtils.nullToEmpty(receiveUserInfo.getDisplayName()));
                        break;
                }
            }
        }
    }
}

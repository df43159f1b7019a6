/*
 * Recharges one card: the user picks an operation type from a popup menu and enters an amount, and
 * onLeftButtonClick sends rechargeVCard with the CardHolder prepared in onViewCreated. The card
 * arrives through the static selectedCard set by start. On success the balance the server returns
 * is written onto that same card object before the screen finishes, so the screen that passed it
 * in sees the new value. onDestroyView clears the menu and the static card.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CardHolder;
import cn.soldalix.groups.logic.transport.data.CardsResp;
import cn.soldalix.groups.logic.transport.data.VCardsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.ui.view.ActionMenu;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

/**
 * 电子卡充值界面
 */
@FragmentName("VCardRechargeFragment")
public class VCardRechargeFragment extends TitleBarFragment implements ActionMenu.ActionMenuListener {

    @SimpleAutowire(value = "group_id")
    private String mGroupId;

    /**
     * Static handoff from start; it is the same object the caller passed, and it is cleared in
     * onDestroyView.
     */
    private static VCardsResp.Card selectedCard;

    private ActionMenu popupMenu;
    private TerminalRequests requestService;

    protected LinearLayout opTypeLayout;
    protected EditText amountEditText;
    private TextView sectionTitle;

    /**
     * bindRequest wraps bindItem, so the amount and operation type later set on bindItem change
     * what bindRequest sends; both exist only if selectedCard was present in onViewCreated.
     */
    private CardHolder bindRequest;
    private CardHolder.CardTransaction bindItem;

    public static void start(Fragment fragment, VCardsResp.Card card, String groupId, int requestCode) {
        Intent intent = createActivityIntent(fragment.getActivity(), VCardRechargeFragment.class);
        intent.putExtra("group_id", groupId);
        selectedCard = card;
        fragment.startActivityForResult(intent, requestCode);
    }

    private void initViews(View view) {
        opTypeLayout = (LinearLayout) view.findViewById(R.id.item_op_type);
        opTypeLayout.setOnClickListener(this);
        amountEditText = (EditText) view.findViewById(R.id.amount_edit_text);
        // The amount is sent as trimmed text and is never parsed here; the watcher is the only
        // check on its format.
        amountEditText.addTextChangedListener(new Utility.DecimalInputWatcher(amountEditText));

        sectionTitle = (TextView) view.findViewById(R.id.section_title);
        sectionTitle.setText(AppResources.getFormattedString(R.string.v_card_fmt, selectedCard.getCardId()));
    }

    @Override
    protected void onLeftButtonClick(View v, int which) {
        super.onLeftButtonClick(v, which);
        if (ViewUtil.isEmptyText(amountEditText)) {
            ToastUtils.showShortRes(getActivity(), R.string.publish_expenditure_input_amount);
            return;
        }
        // The request service and handler are created on each submit, and the amount is copied
        // into bindItem just before sending so the latest text is used.
        requestService = new TerminalRequests(getAppContext());
        initHandler();
        showProgressCancelable(R.string.submitting_data);
        bindItem.setAmount(amountEditText.getText().toString().trim());
        requestService.rechargeVCard(bindRequest, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        BaseResp resp = (BaseResp) response.getData();

        if (resp != null && resp.getCode() == 1) {
            switch (requestId) {
                case 16645: {
                    dismissProgress();
                    // The success body is cast to CardsResp; the balance is copied only when both
                    // the returned vcard and selectedCard are non-null, and the screen finishes
                    // either way.
                    CardsResp cardsResp = (CardsResp) resp;
                    CardHolder.CardTransaction card = cardsResp.getVcard();
                    if (card != null) {
                        if (selectedCard != null) {
                            selectedCard.setBalance(card.getBalance());
                        }
                    }
                    setResultAndFinish(new Intent());
                }
                break;
                default:
                    super.handleResponse(response);
                    break;
            }
        } else {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
        }
    }

    @Override
    public void onItemSelected(ActionMenu actionMenu, ActionMenu.ActionMenuItem item) {
        // Each menu item's data is the operation type code ("1" or "3", as added in
        // onViewCreated), and its text is shown in the value label.
        String type = (String) item.getData();
        TextView subject = (TextView) opTypeLayout.findViewById(R.id.value);
        subject.setText(item.getText());
        bindItem.setOperationType(type);
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.frament_vcard_recharge;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_op_type) {
            // Tapping again while the menu is open does not reopen it.
            if (!popupMenu.isShowing()) {
                popupMenu.show();
            }
        } else {
            super.onClick(v);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popupMenu != null) {
            popupMenu.clear();
        }
        selectedCard = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.v_card_money);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);

        popupMenu = new ActionMenu(getActivity());
        popupMenu.setListener(this);
        String paymentStr = AppResources.getString(R.string.v_card_money);
        String contentStr = AppResources.getString(R.string.smart_terminal_vcard_make_up);
        // Item 0 carries type "1" and item 1 carries type "3"; "1" is also the default set on
        // bindItem below, so it matches the first item until the user picks another.
        popupMenu.addItem(0, paymentStr, "1");
        popupMenu.addItem(1, contentStr, "3");
        // Without selectedCard the views, bindRequest and bindItem are never initialised.
        if (selectedCard != null) {
            initViews(view);
            bindRequest = new CardHolder();
            bindItem = new CardHolder.CardTransaction();
            bindItem.setUserId(selectedCard.getUserId());
            bindItem.setCardId(selectedCard.getCardId());
            bindItem.setSchoolId(selectedCard.getSchoolId());
            bindItem.setGroupId(mGroupId);
            bindItem.setOperationType("1");
            bindRequest.setVcard(bindItem);
        }

    }
}

/*
 * Lists the cards of one holder and acts on one row at a time: unbind and lock or unlock through
 * confirmation dialogs, and transfer or recharge by opening other screens. The holder arrives
 * through the static selectedCard that start sets before launching, and the list shows its
 * getCards. A row action records selectedPosition, and the dialog callback and handleResponse
 * later read the card at that same position. Results from the add, transfer and recharge screens
 * come back under request codes 1, 2 and 3.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CardHolder;
import cn.soldalix.groups.logic.transport.data.VCardsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.CustomDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

/**
 * 校园饭卡列表
 */
@FragmentName("VCardListFragment")
public class VCardListFragment extends SimpleListFragment<VCardsResp.Card> implements DialogInterface.OnClickListener {

    @SimpleAutowire(value = "group_id")
    private String mGroupId;

    @SimpleAutowire(value = "school_id")
    private String mSchollId;

    /**
     * Static so start can hand the holder to the new instance without putting it in the Intent; it
     * holds the holder's name, user id and card list, and stays set until onDestroyView.
     */
    private static VCardsResp.Card selectedCard;

    /**
     * Index into the adapter data of the row last acted on; the dialog confirm and the 16646
     * response both rely on it still pointing at the same card.
     */
    private int selectedPosition;

    private TerminalRequests requestService;

    private CustomDialog unbindDialog;
    private CustomDialog lockDialog;
    private CustomDialog lockedDialog;

    public static void start(Fragment fragment, String schollId, String groupId, VCardsResp.Card card, int requestCode) {
        Intent intent = createActivityIntent(fragment.getActivity(), VCardListFragment.class);
        intent.putExtra("school_id", schollId);
        intent.putExtra("group_id", groupId);
        selectedCard = card;
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Built once and reused, with only the message changed per card: status "2" shows the unlock
     * text, any other status the lock text. The negative button has no listener, so only the
     * positive button reaches onClick.
     */
    private void showLockDialog(VCardsResp.Card card) {
        if (lockDialog == null) {
            lockDialog = UIAction.createDialog((Context) getActivity());
            lockDialog.setMessageGravity(Gravity.CENTER);
            lockDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), this);
            lockDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
        }
        lockDialog.setMessageRes("2".equals(card.getStatus()) ? R.string.smart_terminal_vcard_un_lock_dialog_tips
                : R.string.smart_terminal_vcard_lock_dialog_tips);
        lockDialog.show();
    }

    /**
     * The message never varies, so it is set only when the dialog is first built.
     */
    private void showUnbindDialog() {
        if (unbindDialog == null) {
            unbindDialog = UIAction.createDialog((Context) getActivity());
            unbindDialog.setMessageRes(R.string.smart_terminal_vcard_unbind_dialog_tips);
            unbindDialog.setMessageGravity(Gravity.CENTER);
            unbindDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), this);
            unbindDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
        }
        unbindDialog.show();
    }

    /**
     * Its positive button is routed to onClick(DialogInterface, int), which matches neither branch
     * for this dialog, so confirming sends no request.
     */
    private void showLockedDialog() {
        if (lockedDialog == null) {
            lockedDialog = UIAction.createDialog((Context) getActivity());
            lockedDialog.setMessageGravity(Gravity.CENTER);
            lockedDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), this);
        }
        lockedDialog.setMessageRes(R.string.smart_terminal_vcard_locked);
        lockedDialog.show();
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
                // On success the local card's status is flipped the same way the request did ("1"
                // becomes "2", any other value becomes "1"), and only that row is redrawn instead
                // of reloading the list.
                case 16646: {
                    dismissProgress();
                    VCardsResp.Card card = adapter.getData().get(selectedPosition);
                    String status = card.getStatus();
                    card.setStatus("1".equals(status) ? "2" : "1");
                    adapter.notifyItemChanged(selectedPosition);
                }
                    break;
                // After a successful unbind the screen finishes with an empty Intent instead of
                // removing the row locally.
                case 16648:
                    dismissProgress();
                    setResultAndFinish(new Intent());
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
    public void bindItem(BaseRVHolderWrapper holder, VCardsResp.Card data) {
        super.bindItem(holder, data);
        // Every row shows the holder's name from selectedCard rather than a name on the row's own
        // card, so selectedCard must be set while rows are bound.
        holder.setText(R.id.v_card_name, StringUtils.nullToEmpty(selectedCard.getUserName()));
        holder.setText(R.id.v_card_balance, AppResources.getFormattedString(R.string.v_card_amount_fmt, data.getBalance()));
        holder.setText(R.id.card_number, AppResources.getFormattedString(R.string.v_card_number_fmt, data.getCardId()));

        String status = data.getStatus();
        holder.setText(R.id.lockTextView, "1".equals(status) ? R.string.smart_terminal_vcard_lock : R.string.smart_terminal_vcard_un_lock);

        // These four child ids are the ones onItemChildClick dispatches on.
        holder.addOnClickListener(R.id.unBindTextView);
        holder.addOnClickListener(R.id.lockTextView);
        holder.addOnClickListener(R.id.transferTextView);
        holder.addOnClickListener(R.id.rechargeTextView);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.v_card_manager_list_item;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Codes 1 and 2 finish this screen too, passing success on to its caller; code 3 only
        // redraws, picking up the balance that the recharge screen wrote onto the very card object
        // this list handed it.
        switch (requestCode) {
            case 1: // 绑定成功后返回
                setResultAndFinish(new Intent());
                break;
            case 2:// 转帐成功后返回
                setResultAndFinish(new Intent());
                break;
            case 3: // 充值成功后返回
                adapter.notifyDataSetChanged();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialogs are told apart by identity, and both branches act on the card at
        // selectedPosition.
        if (dialog == unbindDialog) {
            VCardsResp.Card card = adapter.getData().get(selectedPosition);
            // 解绑电子卡
            showProgressCancelable(R.string.submitting_data);
            CardHolder cardHolder = new CardHolder();
            CardHolder.CardTransaction cardTransaction = new CardHolder.CardTransaction();
            // Unbind sends the card's id and number; lock sends the id and the target status,
            // flipped from the current one.
            cardTransaction.setId(card.getId());
            cardTransaction.setCardId(card.getCardId());
            cardHolder.setCard(cardTransaction);
            requestService.deleteCard(cardHolder, new WeakRefResponseListener(this));
        } else if (dialog == lockDialog) {// 锁定状态修改
            VCardsResp.Card card = adapter.getData().get(selectedPosition);
            showProgressCancelable(R.string.submitting_data);
            CardHolder cardHolder = new CardHolder();
            CardHolder.CardTransaction cardTransaction = new CardHolder.CardTransaction();
            cardTransaction.setId(card.getId());
            String status = card.getStatus();
            cardTransaction.setStatus("1".equals(status) ? "2" : "1");
            cardHolder.setCard(cardTransaction);
            requestService.lockVCard(cardHolder, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // Adds another card for the same holder by opening VCardFragment with type "1131", the
            // evaluation flag off and request code 1.
            VCardFragment.start(this, "1131", mGroupId, selectedCard, false, 1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static reference ends the handoff so a later start is needed before rows
        // can be bound again.
        selectedCard = null;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemChildClick(adapter, view, position);
        // The position is stored before any dialog opens, so a later confirm acts on this row.
        selectedPosition = position;

        VCardsResp.Card card = this.adapter.getData().get(position);
        int id = view.getId();
        if (id == R.id.unBindTextView) {// 解绑电子卡
            showUnbindDialog();
        } else if (id == R.id.lockTextView) {// 锁定 解锁电子卡
            showLockDialog(card);

        } else if (id == R.id.transferTextView) {// 转帐
            // Long.valueOf throws NumberFormatException on a null or non-numeric school id. The
            // school id and the holder's user id are copied onto the row's card because that card
            // object itself is passed to the next screen.
            card.setSchoolId(Long.valueOf(mSchollId));
            card.setUserId(selectedCard.getUserId());
            VCardTransferFragment.start(this, card, mGroupId, 2);
        } else if (id == R.id.rechargeTextView) {// 充值
            // A card with status "2" cannot be recharged and gets the locked notice instead;
            // transfer has no such check.
            if ("2".equals(card.getStatus())) {// 判断卡是否被锁定
                showLockedDialog();
            } else {
                card.setSchoolId(Long.valueOf(mSchollId));
                card.setUserId(selectedCard.getUserId());
                VCardRechargeFragment.start(this, card, mGroupId, 3);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a holder nothing is set up: no add button, no list data and no requestService.
        if (selectedCard != null) {
            setTitle2(StringUtils.nullToEmpty(selectedCard.getUserName()));
            UIAction.setRightImageButton(view, R.drawable.icon_title_bar_add, this);
            adapter.setNewData(selectedCard.getCards());
            requestService = new TerminalRequests(getAppContext());
            initHandler();

        }
    }
}

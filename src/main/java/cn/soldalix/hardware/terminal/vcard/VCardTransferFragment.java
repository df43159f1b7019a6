/*
 * Reissues or transfers a card. The user types a new card id and confirms with the title-bar
 * button. The handler builds a CardHolder whose CardTransaction carries that new id, the passed
 * card's id as the old card id, its school and user, and the group id, then sends it with
 * transferVCard. A successful reply finishes the screen with an OK result so the caller can
 * reload.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CardHolder;
import cn.soldalix.groups.logic.transport.data.VCardsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

/**
 * 补办卡，转移卡
 */
@FragmentName("VCardTransferFragment")
public class VCardTransferFragment extends TitleBarFragment {

    /**
     * Read from the "data" extra set by start. It supplies the school id, old card id and user id
     * for the transaction.
     */
    @SimpleAutowire("data")
    private VCardsResp.Card mCard;

    @SimpleAutowire("group_id")
    private String mGroupId;

    /**
     * Bound in onViewCreated. Its text is sent as the new card id.
     */
    protected EditText amountEdit;

    /**
     * Started for a result, so the caller's onActivityResult receives requestCode with RESULT_OK
     * after a successful transfer.
     */
    public static void start(Fragment fragment, VCardsResp.Card card, String groupId, int requestCode) {
        Intent intent = createActivityIntent(fragment.getActivity(), VCardTransferFragment.class);
        intent.putExtra("data", card);
        intent.putExtra("group_id", groupId);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onLeftButtonClick(View v, int number) {
        super.onLeftButtonClick(v, number);
        // Empty input shows a toast and sends nothing.
        if (ViewUtil.isEmptyText(amountEdit)) {
            ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_serial_number_empty);
            return;
        }
        // A new request helper is created on every click, and initHandler runs before the request
        // is sent.
        TerminalRequests terminalRequests = new TerminalRequests(getActivity().getApplicationContext());
        initHandler();
        showProgressCancelable(R.string.submitting_data);
        CardHolder requestParam = new CardHolder();
        CardHolder.CardTransaction info = new CardHolder.CardTransaction();
        // The new id comes from the input, while the old card id is taken from mCard.
        info.setCardId(amountEdit.getText().toString());
        info.setSchoolId(mCard.getSchoolId());
        info.setGroupId(mGroupId);
        info.setOldCardId(mCard.getCardId());
        info.setUserId(mCard.getUserId());
        requestParam.setVcard(info);
        terminalRequests.transferVCard(requestParam, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies arriving after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        BaseResp resp = (BaseResp) response.getData();
        // Any reply with a null body or a code other than 1 dismisses progress and shows the
        // error.
        if (resp == null || resp.getCode() != 1) {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }

        switch (requestId) {
            // On success an empty intent is returned as the result, which closes the screen.
            case 16647:
                dismissProgress();
                Intent intent = new Intent();
                setResultAndFinish(intent);
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frament_vcard_transfer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.smart_terminal_vcard_transfer);
        // This fragment is the confirm button's listener.
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        amountEdit = (EditText)findContentView(R.id.amount_edit_text);
    }
}

/*
 * Binds, edits or unbinds a card number for one card holder, with the request chosen by the
 * message type and the flag passed through start. onViewCreated finds the input and unbind button,
 * and onActivityCreated builds TerminalRequests and fills the fields from the card. onClick sends
 * one of four requests: add or edit an evaluation card, bind for type "1131", bind an answer card
 * for type "1243", or delete from the unbind button. For type "1243" a scan button asks for camera
 * permission, and the scanned text returned under request code 844 fills the input. handleResponse
 * toasts and finishes for four request ids on success.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CardData;
import cn.soldalix.groups.logic.transport.data.CardHolder;
import cn.soldalix.groups.logic.transport.data.VCardsResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子卡绑定pager
 */
@FragmentName("VCardFragment")
public class VCardFragment extends TitleBarFragment {

    @SimpleAutowire(value = "message_type")
    private String mMessageType;

    @SimpleAutowire(value = "group_id")
    private String mGroupId;

    @SimpleAutowire(value = "data")
    private VCardsResp.Card mCard;

    @SimpleAutowire(value = "flag")
    private boolean mIsEvaluationCard;

    /**
     * 卡号 输入框
     */
    protected EditText serialNumEditText;
    protected Button unbindButton;

    private TerminalRequests requestService;

    /**
     * The four values go to IntentAutowire.injectIntent in the same order as the SimpleAutowire
     * fields are declared below the class; the result comes back to the caller under requestCode.
     */
    public static void start(Fragment fragment, String messageType, String groupId, VCardsResp.Card card, boolean isEvaluationCard, int requestCode) {
        fragment.startActivityForResult(IntentAutowire.injectIntent(createActivityIntent(fragment.getActivity(), VCardFragment.class),
                VCardFragment.class, messageType, groupId, card, isEvaluationCard), requestCode);
    }

    /**
     * mMessageType picks which bind request the confirm button sends; a type that matches neither
     * check, with the evaluation flag off, sends nothing.
     */
    private boolean isType1131() {
        return "1131".equals(mMessageType);
    }

    private boolean isAnswerCardBinding() {
        return "1243".equals(mMessageType);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies arriving after the fragment is detached are ignored, since getActivity may then
        // be null for the toast and finish.
        if (!isAdded()) {
            return;
        }

        Request request = response.getRequestInfo();
        BaseResp resp = (BaseResp) response.getData();

        // On a body with code 1, each of the four known ids dismisses progress, toasts and
        // finishes with an empty Intent; unknown ids go to the superclass, and any failure shows
        // the response error.
        if (resp != null && resp.getCode() == 1) {
            switch (request.getRequestId()) {
                case 16649:
                    dismissProgress();
                    // The request's data is cast and unboxed as a Boolean, so the request behind
                    // 16649 has to carry a non-null Boolean; true shows the update text and false
                    // the bind text.
                    ToastUtils.showShortRes(getActivity(),
                            (Boolean) request.getData() ? R.string.text_update_success : R.string.smart_terminal_v_card_bind_success);
                    setResultAndFinish(new Intent());
                    break;
                case 16642:
                    dismissProgress();
                    ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_v_card_bind_success);
                    setResultAndFinish(new Intent());
                    break;
                case 16643:
                    dismissProgress();
                    ToastUtils.showShortRes(getActivity(), R.string.unbind_toast);
                    setResultAndFinish(new Intent());
                    break;
                case 16898:
                    // 绑定答题卡
                    dismissProgress();
                    ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_v_card_bind_success);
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
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Only the first granted permission is checked; when it is CAMERA, the scan screen opens
        // with "scan_result" set false under code 844, and onActivityResult reads its reply.
        String permission = perms.get(0);
        if (Manifest.permission.CAMERA.equals(permission)) {
            Intent input = NormalActivity.buildQrCodeScanIntent(getActivity());
            input.putExtra("scan_result", false);
            startActivityForResult(input, 844);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_v_card;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestService = new TerminalRequests(getActivity().getApplicationContext());
        initHandler();
        // Without a card, the title, input and unbind button keep their layout state.
        if (mCard != null) {
            setTitle2(mCard.getUserName());
            String cardId = mCard.getCardId();
            // The unbind button is visible only when the card already has a non-blank card id, the
            // same number pre-filled into the input.
            ViewUtil.setVisibleState(unbindButton, StringUtils.isNotBlank(cardId));
            serialNumEditText.setText(StringUtils.nullToEmpty(cardId));
        }

        // Runs after setTitle2 above, so for the evaluation flag this title replaces the holder's
        // name.
        if (mIsEvaluationCard) {
            setTitleRes(R.string.smart_terminal_vcard_evaluation_add);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK go to the superclass untouched; for 844, a missing "text"
        // extra leaves the input as it was.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 844:
                String text = data.getStringExtra("text");
                if (text != null) {
                    serialNumEditText.setText(text);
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
        if (id == R.id.unbind_btn) {
            showProgress(R.string.submitting_data, true);
            // 解绑电子卡
            if (mCard != null) {
                // The delete request carries only the card's id and status "d", not the number
                // typed in the input.
                CardData request = new CardData();
                CardData.CardItem item = new CardData.CardItem();
                item.setId(mCard.getId());
                item.setStatus("d");
                request.setCard(item);

                requestService.deleteAnswerCard(request, new WeakRefResponseListener(this));
            }
        } else if (id == R.id.title_right_btn) {
            // This scan button exists only for type "1243"; the granted permission arrives in
            // onPermissionsGranted, which starts the scanner.
            PermissionHelper.getInstance()
                    .setFinishOnCancel(false)
                    .requestPermissionsFromFragment(this, Manifest.permission.CAMERA);
        } else if (id == R.id.title_right_img_btn) {
            // 检测输入的
            if (ViewUtil.isEmptyText(serialNumEditText)) {
                ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_serial_number_empty);
                return;
            }

            // With no card, a filled input does nothing: no progress is shown and no request is
            // sent.
            if (mCard != null) {
                showProgress(R.string.submitting_data, true);

                // The evaluation flag is tested before the message type, so it wins even for types
                // "1131" and "1243"; each branch trims the input text before sending.
                if (mIsEvaluationCard) {
                    CardHolder request = new CardHolder();
                    CardHolder.CardTransaction transaction = new CardHolder.CardTransaction();
                    transaction.setCardId(serialNumEditText.getText().toString().trim());
                    // The user name sent is a fixed string resource, not the holder's name.
                    transaction.setUserName(AppResources.getString(R.string.smart_terminal_vcard_rating));
                    transaction.setSchoolId(mCard.getSchoolId());

                    boolean isEdit;
                    String cardId = mCard.getCardId();
                    // A card that already has a non-blank card id counts as an edit: its old
                    // number goes into oldCardId and true is passed to addRatingCard; a blank id
                    // makes it an add.
                    if (StringUtils.isNotBlank(cardId)) {
                        isEdit = true;
                        transaction.setOldCardId(cardId);
                    } else {
                        isEdit = false;
                    }
                    request.setVcard(transaction);
                    requestService.addRatingCard(isEdit, request, new WeakRefResponseListener(this));
                } else if (isType1131()) {
                    // 绑定饭卡
                    CardHolder request = new CardHolder();
                    CardHolder.CardTransaction transaction = new CardHolder.CardTransaction();
                    transaction.setCardId(serialNumEditText.getText().toString().trim());
                    transaction.setUserName(mCard.getUserName());
                    transaction.setGroupId(mGroupId);
                    transaction.setSchoolId(mCard.getSchoolId());
                    transaction.setUserId(mCard.getUserId());
                    request.setVcard(transaction);
                    requestService.addCard(request, new WeakRefResponseListener(this));
                } else if (isAnswerCardBinding()) {
                    // 绑定答题卡
                    CardData request = new CardData();
                    // The answer card request wraps a single entry in a list, and the user id is
                    // sent as its String.valueOf form.
                    List<CardData.CardItem> cards = new ArrayList<>();
                    CardData.CardItem transaction = new CardData.CardItem();
                    transaction.setCardId(serialNumEditText.getText().toString().trim());
                    transaction.setUserId(String.valueOf(mCard.getUserId()));
                    transaction.setSchoolId(mCard.getSchoolId());
                    cards.add(transaction);
                    request.setCards(cards);
                    requestService.bindAnswerCard(request, new WeakRefResponseListener(this));
                }

            }

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        // The views are found here, so they exist before onActivityCreated fills them from the
        // card.
        serialNumEditText = (EditText) findContentView(R.id.serial_num_edit_text);
        unbindButton = (Button) findContentView(R.id.unbind_btn);
        unbindButton.setOnClickListener(this);
        if (isAnswerCardBinding()) {
            UIAction.setRightButton(view, R.string.smart_terminal_sanner_title, this);
        }
    }
}

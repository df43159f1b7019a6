/*
 * Binds an RFID card to a user, taking the card number either from a QR scan or from manual text
 * input, then opens a web page of sport data. Both input paths end in bindCard, which sends a bind
 * request. handleResponse picks up the reply with request id 9480, stores the first returned card
 * id and calls openVBraceletPage. The skip button reaches the same page without any bind, in which
 * case cardId is still null when it is sent.
 */
package cn.soldalix.hardware.band;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CardBindRequester;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.CardBindData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentFactory;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

@FragmentName("BindRFIDFragment")
public class BindRFIDFragment extends BaseFragment2 {

    @SimpleAutowire("userId")
    String mUserId;

    @SimpleAutowire("userName")
    String mUserName;

    @SimpleAutowire("school_id")
    String mSchoolId;

    /**
     * Sent with the bind request as macAddress and to the web page under the category_name key.
     */
    @SimpleAutowire("address")
    String mMacAddress;

    @SimpleAutowire("cancle_ble_connect")
    boolean cancleBleConnect;

    @SimpleAutowire("extra_from_every_sport")
    boolean fromEverySport;

    @SimpleAutowire("card_id")
    Long mBandDeviceId;

    @SimpleAutowire("from_vbadge")
    boolean fromVBadge;

    @Override
    protected int getLayoutResId() {
        return R.layout.bind_rfid_layout;
    }

    /**
     * Fills the URL placeholders with the user id, the school id, a point value of 0 and an
     * isArrow value of 1, then copies the launch flags, ids and cardId into extras before closing
     * this screen.
     */
    private void openVBraceletPage() {
        int diagCause = 0;

        String pageUrl = "/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s";
        Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.sport_data),
                ServerUrls.formatUrl(pageUrl, mUserId, mSchoolId, diagCause, 1));
        intent.putExtra("from_vbracelet", true);
        // The diagnosisCauseText extra is added only when cancleBleConnect is set; otherwise the
        // intent has no such extra.
        if (cancleBleConnect) {
            intent.putExtra("diagnosisCauseText", "flag");
        }
        intent.putExtra("extra_from_every_sport", fromEverySport);
        intent.putExtra("from_vbadge", fromVBadge);
        intent.putExtra("id", mBandDeviceId);
        intent.putExtra("card_id", cardId);
        intent.putExtra("category_name", mMacAddress);
        intent.putExtra("school_id", mSchoolId);
        startActivity(intent);
        closeSelf();
    }

    /**
     * A null data is ignored, and the result code is not checked by either caller.
     */
    private void bindCard(Intent data) {
        if (data == null) {
            return;
        }
        hideSoftInput();
        showProgressDialog(R.string.please_wait);
        CardBindRequester requester = new CardBindRequester(getAppContext());
        CardBindData bindData = new CardBindData();
        CardBindData.VCardInfo cardInfo = new CardBindData.VCardInfo();
        bindData.vcard = cardInfo;
        // The card number is read from the text extra of whichever result intent arrived.
        cardInfo.cardId = data.getStringExtra("text");
        // Both ids must be numeric strings: Long.parseLong throws NumberFormatException on null or
        // non-digit text.
        cardInfo.userId = Long.parseLong(mUserId);
        cardInfo.userName = mUserName;
        cardInfo.schoolId = Long.parseLong(mSchoolId);
        cardInfo.macAddress = mMacAddress;
        // "13" marks a badge card, "9" a bracelet card
        cardInfo.cardType = fromVBadge ? "13" : "9";
        requester.bindCard(bindData, getResponseListener());
    }

    @Override
    protected void onRightButtonClick(View view, int position) {
        super.onRightButtonClick(view, position);
        openVBraceletPage();
    }

    private String cardId;

    @Override
    protected void handleResponse(Response response) {
        // Only request id 9480 is handled here; every other response keeps the base-class
        // handling.
        if (response.getRequestInfo().getRequestId() != 9480) {
            super.handleResponse(response);
        } else {
            dismissProgress();
            CardBindData data = (CardBindData) response.getData();
            // Keeps the first card of the reply, so the reply must hold at least one card;
            // openVBraceletPage then sends it as card_id.
            cardId = data.cards.get(0).cardId;
            openVBraceletPage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_btn: {
                Intent intent = NormalActivity.buildQrCodeScanIntent(getActivity());
                intent.putExtra("scan_result", true);
                intent.putExtra("get_terminal_info", false);
                // The scanner is launched with scan_result set to true and get_terminal_info set
                // to false, and the intent it returns goes straight to bindCard.
                startForResult(intent, 4108, new BaseFragment2.ActivityResultCallback() {

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        bindCard(data);
                    }
                });
                break;
            }
            case R.id.input_manual_tv: {
                Intent intent = EditSingleText.createIntent(getActivity());
                // Opens a single-line editor titled with the input_manual string and hinting for
                // an RFID value; its result also ends in bindCard.
                EditSingleText.putTextExtras(intent, getString(R.string.input_manual), null, null, 0,
                        getFormattedString(R.string.hint_input_what, R.string.rfid), 1, true, 30);
                startForResult(intent, 24576, new BaseFragment2.ActivityResultCallback() {

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        bindCard(data);
                    }
                });
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The badge flag chooses the title here and, in bindCard, the card type, so one screen
        // serves both badge and bracelet binding.
        setTitle(fromVBadge ? R.string.ble_badge_title : R.string.ble_title);
        // The right button is labelled skip and leads through onRightButtonClick to the web page
        // without a bind request.
        UIAction.setRightButton(view, R.string.skip, this);
        view.findViewById(R.id.scan_btn).setOnClickListener(this);
        view.findViewById(R.id.input_manual_tv).setOnClickListener(this);
    }

    /**
     * The order of the arguments after context must match the key order in BindRFIDFragment$Autowire.
     */
    public static Intent newIntent(Context context, String userId, String userName, String schoolId, String address,
                                   boolean fromEverySport, boolean cancleBleConnect, boolean fromVBadge, Long cardId) {
        Intent intent = IntentFactory.create(context, BindRFIDFragment.class);
        IntentExtras.put(intent, BindRFIDFragment.class, userId, userName, schoolId, address,
                cancleBleConnect, fromEverySport, fromVBadge, cardId);
        return intent;
    }


}

/*
 * Lists the card holders of a group from one of two requests, chosen by message type. "1131"
 * requests card details and "1243" requests the answer card list. Each row shows the user name and
 * a value whose source depends on the type and the flag. Tapping a row opens VCardListFragment
 * (code 2) when the holder has nested cards, and VCardFragment (code 1) otherwise. The add button,
 * shown only when the flag is set, opens VCardFragment with a new card. An OK result for either
 * code reloads the list.
 */
package cn.soldalix.hardware.terminal.vcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalRequests;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.VCardsResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 一卡通列表
 */
@FragmentName("VCardsDetailFragment")
public class VCardsDetailFragment extends BaseListFragment<VCardsResp.Card> {

    @SimpleAutowire("group_name")
    private String mGroupName;

    @SimpleAutowire("group_id")
    private String mGroupId;

    @SimpleAutowire("message_type")
    private String mMessageType;

    @SimpleAutowire("parent_id")
    private String mParentId;

    /**
     * From the "flag" extra. It shows the add button, is passed to VCardFragment, and decides
     * whether a row without nested cards shows its own card id.
     */
    @SimpleAutowire("flag")
    private boolean mIsEvaluationCard;


    private TerminalRequests terminalRequests;

    public static void start(Context context, String groupId, String groupName, String messageType, String parentId,
                             boolean isEvaluationCard) {
        Intent intent = createActivityIntent(context, VCardsDetailFragment.class);
        // The values are passed in the order groupId, groupName, messageType, parentId, flag. The
        // flag is boxed for the call.
        intent = IntentAutowire.injectIntent(intent, VCardsDetailFragment.class, groupId, groupName, messageType, parentId,
                Boolean.valueOf(isEvaluationCard));
        context.startActivity(intent);
    }

    private boolean isCardMessageType() {
        return "1131".equals(mMessageType);
    }

    private boolean isOtherMessageType() {
        return "1243".equals(mMessageType);
    }

    /**
     * Progress is shown before the request is chosen. For any other message type no request is
     * sent.
     */
    private void loadData() {
        showProgress(R.string.loading_data, true);
        initHandler();
        if (isCardMessageType()) {
            terminalRequests.getVCardsDetail(mGroupId, new WeakRefResponseListener(this));
        } else if (isOtherMessageType()) {
            terminalRequests.getAnswerCardList(mGroupId, new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void onLeftButtonClick(View v, int number) {
        super.onLeftButtonClick(v, number);
        VCardsResp.Card card = new VCardsResp.Card();
        // mParentId must be a decimal number string, or Long.valueOf throws NumberFormatException.
        card.setSchoolId(Long.valueOf(mParentId));
        // A blank card carrying only the school id opens the card screen to add an entry, with
        // request code 1.
        VCardFragment.start(this, mMessageType, mGroupId, card, mIsEvaluationCard, 1);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies arriving after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        BaseResp resp = (BaseResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            dismissProgress();
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }

        switch (request.getRequestId()) {
            // Both request ids return a VCardsResp, whose card list replaces the adapter data.
            case 16641:
            case 16897: {
                dismissProgress();
                VCardsResp resp1 = (VCardsResp) resp;
                adapter.setNewData(resp1.getCards());
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, VCardsResp.Card item) {
        super.bindItem(helper, item);
        helper.setText(R.id.key, StringUtils.nullToEmpty(item.getUserName()));
        // For "1131", one nested card shows that card's id, three show "3", and none show the
        // row's own card id only when the flag is set, otherwise blank.
        if (isCardMessageType()) {
            List<VCardsResp.Card> cards = item.getCards();
            if (Utility.isNotEmpty(cards)) {
                int size = cards.size();
                helper.setText(R.id.value, size == 1 ? cards.get(0).getCardId() : String.valueOf(size));
            } else {
                if (mIsEvaluationCard) {
                    helper.setText(R.id.value, StringUtils.nullToEmpty(item.getCardId()));
                } else {
                    helper.setText(R.id.value, "");
                }
            }
        } else if (isOtherMessageType()) {
            // For "1243" the row's own card id is shown.
            helper.setText(R.id.value, StringUtils.nullToEmpty(item.getCardId()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request helper must exist before loadData uses it.
        terminalRequests = new TerminalRequests(getActivity().getApplicationContext());
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Codes 1 and 2 are the ones used when launching VCardFragment and VCardListFragment, so a
        // change in either reloads.
        switch (requestCode) {
            case 1:
            case 2:
                loadData();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The row object from the adapter is modified in place with the school id before it is
        // passed on.
        VCardsResp.Card card = this.adapter.getData().get(position);
        card.setSchoolId(Long.valueOf(mParentId));
        // Holders with nested cards open the card list, while the rest go straight to the single
        // card screen.
        if (Utility.isNotEmpty(card.getCards())) {
            VCardListFragment.start(this, mParentId, mGroupId, card, 2);
        } else {
            VCardFragment.start(this, mMessageType, mGroupId, card, mIsEvaluationCard, 1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is the group name passed at start.
        setTitle2(mGroupName);
        if (mIsEvaluationCard) {
            UIAction.setRightImageButton(view, R.drawable.icon_title_bar_add, this);
        }
    }
}

/*
 * Lists users holding a card whose type AppConfig.isVPenCardType accepts, and starts pairing the
 * one tapped. Users come either from a cached UserBaseInfoResp loaded in onContentReady or from
 * the getCards request started in onActivityCreated. Both paths pass through filterBindableUsers,
 * which replaces the adapter's data. A tap connects through VPenHelper when the card has a MAC
 * address; otherwise it opens ConnectVPENFragment for a result, and an OK result finishes this
 * screen through setResultAndFinish.
 */
package cn.soldalix.hardware.pen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.groups.logic.HardwareRequest;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.pen.cache.VPenHelper;
import cn.soldalix.ui.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "SelectUserBindVPenFragment")
public class SelectUserBindVPenFragment extends SimpleListFragment<GroupRelationInfo> {

    public static void start(Context context) {
        final Intent intent = createActivityIntent(context, SelectUserBindVPenFragment.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initHandler and the requester are set up before getCards is issued; the progress shown
        // here is dismissed in handleResponse when request 12038 answers.
        initHandler();
        bindRequester = new HardwareRequest(getAppContext());
        showProgressCancelable(cn.soldalix.groups.R.string.loading_data);
        bindRequester.getCards(getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // Cached data stored under the same id as the network request, 12038, fills the list if
        // present; the network reply, when it arrives, replaces it.
        UserBaseInfoResp baseInfo = loadUtility(UserBaseInfoResp.class, Integer.toString(12038));
        if (baseInfo != null) {
            filterBindableUsers(baseInfo);
        }
    }

    private void filterBindableUsers(UserBaseInfoResp baseInfo) {
        final List<GroupRelationInfo> users = baseInfo.users;
        // An empty or null user list leaves the adapter untouched. Otherwise a new list is built
        // on each call, so a second call replaces the rows rather than appending to them.
        if (!Utility.isEmpty(users)) {
            bindableUsers = new ArrayList<>();
            for (GroupRelationInfo user : users) {
                List<BandRequest.BindResult> cards = user.cards;
                if (Utility.isNotEmpty(cards))
                    for (BandRequest.BindResult result : cards) {
                        if (AppConfig.isVPenCardType(result.cardType)) {
                            // The break adds a user once even when several cards qualify.
                            bindableUsers.add(user);
                            break;
                        }
                    }
            }
            // onItemClick indexes bindableUsers by adapter position, so the adapter must show
            // exactly this list.
            adapter.setNewData(bindableUsers);
        }
    }

    private HardwareRequest bindRequester;
    /**
     * Stays null until the first non-empty user list is filtered.
     */
    private List<GroupRelationInfo> bindableUsers;

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            Request request = response.getRequestInfo();
            switch (request.getRequestId()) {
                case 12038:
                    dismissProgress();
                    UserBaseInfoResp data = (UserBaseInfoResp) response.getData();
                    filterBindableUsers(data);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holderWrapper, GroupRelationInfo item) {
        ImageView avatarIv = (ImageView) holderWrapper.getView(R.id.icon);
        ImageLoader.loadAvatar(getActivity(), item.getAvatarUrl(), avatarIv);
        holderWrapper.setText(R.id.title, item.getName());
        // The content text is cleared first so a recycled row does not keep another user's school
        // name when this user has no card of type "11".
        holderWrapper.setText(cn.soldalix.groups.R.id.content, "");
        final List<BandRequest.BindResult> cards = item.cards;
        if (Utility.isNotEmpty(cards)) {
            for (BandRequest.BindResult card : cards) {
                // Only the first card of type "11" fills the row: its school name, plus its card
                // id, or the touch-to-bind prompt when the id is null.
                if ("11".equals(card.cardType)) {
                    String cardId = card.cardId;
                    final String schooName = StringUtils.nullToEmpty(card.schoolName);
                    holderWrapper.setText(cn.soldalix.groups.R.id.content, schooName);
                    holderWrapper.setText(cn.soldalix.groups.R.id.mac, cardId == null ? getContext().getString(cn.soldalix.groups.R.string.band_touch_to_bind) : cardId);
                    break;
                }
            }
        } else {
            holderWrapper.setText(cn.soldalix.groups.R.id.mac, getContext().getString(cn.soldalix.groups.R.string.band_touch_to_bind));
        }
    }

    @Override
    protected int getItemLayout() {
        return cn.soldalix.groups.R.layout.select_ble_user;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        final GroupRelationInfo userInfo = bindableUsers.get(position);
        final List<BandRequest.BindResult> cards = userInfo.cards;
        if (!Utility.isEmpty(cards)) {
            // Only the first card of an accepted type is acted on. A non-blank MAC connects
            // straight away, while a blank one opens the connect screen with the card's school and
            // user id, under request code REQEST.
            for (BandRequest.BindResult card : cards) {
                String mac = card.macAddress;
                if (AppConfig.isVPenCardType(card.cardType)) {
                    if (StringUtils.isNotBlank(mac)) {
                        final BleDevice data = new BleDevice();
                        data.mac = mac;
                        data.userId = String.valueOf(card.userId);
                        VPenHelper.getInstance().connect(data);
                    } else {
                        startActivityForResult(ConnectVPENFragment.newIntent(getActivity(),card.schoolId, String.valueOf(card.userId),
                                false), REQEST);
                    }
                    break;
                }
            }
        }
    }

    /**
     * This request code ties ConnectVPENFragment's result back to onActivityResult.
     */
    private static final int REQEST = 502;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for REQEST finishes this screen; cancelled results and other request
        // codes fall through to the base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQEST:
                    setResultAndFinish(new Intent());
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(cn.soldalix.groups.R.string.vpen_item_text);
    }
}

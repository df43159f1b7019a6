/*
 * Shows a sectioned list of the hardware cards bound to the current user's related accounts and
 * sends each tap to the screen for that card type. onActivityCreated issues the card request and
 * registers a receiver that repeats it on two broadcasts. The 12038 response is flattened into
 * section headers, card rows and one extra row for the user's own account. Tapping a type 9 card
 * with no cardId, or any type 11 or 13 card, stores the tapped row in mBindResult and requests its
 * details. The 12039 response then reads mBindResult to either queue a BLE device and open a page
 * or fall back to goON's setup screens.
 */
package cn.soldalix.architecture.user_base_info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.HardwareRequest;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SectionAndContentFragment;
import cn.soldalix.groups.ui.fragment.OtherHareFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.IntentAutowire;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.band.AboutBandFragment;
import cn.soldalix.hardware.band.InputBaseInfoFragment;
import cn.soldalix.hardware.card.SchoolCardListFragment;
import cn.soldalix.hardware.card.VCardRecordListFragment;
import cn.soldalix.hardware.pen.ConnectVPENFragment;
import cn.soldalix.hardware.pen.DisplayVPenDataFragment;
import cn.soldalix.hardware.pen.cache.VPenHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("HardwareSummaryFragment")
public class HardwareSummaryFragment extends SectionAndContentFragment {

    /**
     * School id passed as the last argument of newIntent; getSchoolId falls back to it when a card
     * row has no id of its own.
     */
    @SimpleAutowire("school_id")
    Long mSchoolId;

    /**
     * Row tapped in onItemClick before its detail request; the 12039 branch and goON read its
     * cardType and userId, so it has to be set before that response is handled.
     */
    private BandRequest.BindResult mBindResult;
    /**
     * Schools from the latest 12039 user data; goON serialises them to JSON for
     * InputBaseInfoFragment, or passes null when the list is empty.
     */
    private List<GroupRelationInfo.School> mSchools;
    private MGReceiver mReceiver;
    private HardwareRequest mRequest;

    public static Intent newIntent(Context context, String title,
                                   Long schoolId) {
        Intent intent = createActivityIntent(context, HardwareSummaryFragment.class);
        return IntentAutowire.injectIntent(intent, HardwareSummaryFragment.class, title, schoolId);
    }

    @NonNull
    private BandRequest.StudentInfo buildUserInfo(UserBaseInfoResp.UserBaseData userBaseData) {
        BandRequest.StudentInfo info = new BandRequest.StudentInfo();
        info.sex = userBaseData.sex;
        info.birthDay = userBaseData.birthDay;
        info.weight = NumberUtils.unboxDouble(userBaseData.weight).intValue();
        info.height = NumberUtils.unboxDouble(userBaseData.height).intValue();
        return info;
    }

    /**
     * Prefers the row's own id and only uses the screen's mSchoolId when that id is null, so a row
     * with id 5 yields 5 whatever school id the screen was opened with.
     */
    private Long getSchoolId(BandRequest.BindResult result) {
        final Long schoolId = result.id;
        if (schoolId == null) {
            return mSchoolId;
        }
        return schoolId;
    }

    private void requestData() {
        // Fetches the cards for the logged-in user; the reply is turned into rows by the 12038
        // branch of handleResponse.
        mRequest.getCards(getUserId2(), new WeakRefResponseListener(this));
    }

    @Override
    protected boolean isResponseHandlingEnabled() {
        return true;
    }

    /**
     * Used when detail data is missing. Types 13 and 9 open InputBaseInfoFragment for the tapped
     * row's user, flagged to cancel any BLE connection, with from_vbadge true only for 13; type 11
     * opens ConnectVPENFragment with the resolved school id. Any other type does nothing.
     */
    private void goON() {
        final String cardType = mBindResult.cardType;
        if ("13".equals(cardType) || "9".equals(cardType)) {
            final Intent intent = InputBaseInfoFragment.newIntent(getActivity(), null,
                    String.valueOf(mBindResult.userId), null, null);
            intent.putExtra("cancle_ble_connect", true);
            intent.putExtra("json_string", Utility.isNotEmpty(mSchools) ? GsonUtil.getGson().toJson(mSchools) : null);
            intent.putExtra("from_vbadge", cardType.equals("13"));
            startActivity(intent);
        } else if ("11".equals(cardType)) {
            startActivity(ConnectVPENFragment.newIntent(getActivity(),
                    getSchoolId(mBindResult), String.valueOf(mBindResult.userId), true));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // For each user with at least one card this adds a section row (itemType 1) with the
            // user's name, then the cards stamped with that user's id so later taps know whose
            // card it is, then a type 2 row when the user is the account itself. Users without
            // cards add no rows, and an empty users list leaves the adapter unchanged.
            case 12038:
                dismissProgress();
                final UserBaseInfoResp data = (UserBaseInfoResp) response.getData();
                final List<GroupRelationInfo> users = data.users;
                if (!Utility.isEmpty(users)) {
                    List<BandRequest.BindResult> listData = new ArrayList<>();
                    BandRequest.BindResult pend;
                    for (GroupRelationInfo temp : users) {
                        List<BandRequest.BindResult> bindResultList = temp.cards;
                        if (!Utility.isEmpty(bindResultList)) {
                            pend = new BandRequest.BindResult();
                            pend.name = temp.name;
                            pend.itemType = 1;
                            listData.add(pend);//section
                            for (BandRequest.BindResult bindResult : bindResultList) {//row
                                bindResult.userId = temp.id;
                            }
                            listData.addAll(bindResultList);
                            if (AppConfig.isSelf(temp.type)) {
                                BandRequest.BindResult aboutPend = new BandRequest.BindResult();
                                aboutPend.descrition = getString(R.string.other_hare);
                                aboutPend.cardType = "2";
                                listData.add(aboutPend);
                            }
                        }
                    }
                    adapter.setData(listData);
                }
                break;
            // Detail reply for the row in mBindResult. The card type comes from that stored row,
            // not from the reply, and only the first card of the reply is used. A null user, no
            // cards or an empty MAC address all end in goON.
            case 12039:
                dismissProgress();
                final UserBaseInfoResp userBaseInfoResp = (UserBaseInfoResp) response.getData();
                final UserBaseInfoResp.UserBaseData user = userBaseInfoResp.getUser();
                if (user == null) {
                    goON();
                    break;
                }
                // Stored before the card checks so goON, reached on the next lines, can hand the
                // schools on.
                mSchools = user.schools;
                final List<BandRequest.BindResult> bindResults = user.cards;
                if (bindResults == null || bindResults.isEmpty()) {
                    goON();
                    break;
                }
                final BandRequest.BindResult bindResult = bindResults.get(0);
                final String cardType = mBindResult.cardType;
                // Types 9 and 13 share this path; isVBadge separates them for the device name and
                // the from_vbadge extra.
                if ("9".equals(cardType) || "13".equals(cardType)) {

                    final String mac = bindResult.macAddress;
                    if (StringUtils.isEmpty(mac)) {
                        goON();
                        return;
                    }

                    final boolean isVBadge = cardType.equals("13");
                    final BLEServices service = MGApp.getInstance().bleService;
                    // The device is queued and the BLE service started only when the app holds a
                    // service instance; the sport data page below opens either way.
                    if (service != null) {
                        final BleDevice device = new BleDevice();
                        device.userId = String.valueOf(user.getUserId());
                        device.mac = mac;
                        // Device type is fixed at 2 for both band and badge, while the pen branch
                        // uses the card type number.
                        device.type = 2;
                        device.deviceName = isVBadge ? "VBadge" : "VBand";
                        device.studenNumber = bindResult.studentNumber;
                        device.info = buildUserInfo(user);
                        service.enqueueDevice(device);

                        final Intent service1 = new Intent(getActivity(),
                                cn.soldalix.groups.logic.services.BLEServices.class);
                        getActivity().startService(service1);
                    }

                    // Fills the path with the card's userId and schoolId, its isUpdate value as
                    // point and 1 as isArrow; userId 7, schoolId 3 and isUpdate 0 give
                    // /html5/pages/1218/vbracelet/7?schoolId=3&point=0&isArrow=1 as the path
                    // handed to formatUrl.
                    final Intent viewWebPage = ViewWebPage.createIntent(getActivity(),
                            getString(R.string.sport_data),
                            ServerUrls.formatUrl("/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s",
                                    bindResult.userId, bindResult.schoolId, bindResult.isUpdate, 1));
                    viewWebPage.putExtra("from_vbracelet", true);//是否是手环
                    viewWebPage.putExtra("from_vbadge", isVBadge);
                    viewWebPage.putExtra("id", bindResult.id);
                    viewWebPage.putExtra("card_id", bindResult.cardId);
                    startActivity(viewWebPage);
                } else if ("11".equals(cardType)) {

                    final String mac = bindResult.macAddress;
                    if (StringUtils.isEmpty(mac)) {
                        goON();
                        return;
                    }

                    final BLEServices service = MGApp.getInstance().bleService;
                    if (service != null) {
                        // This device object is never queued; it only gathers the user id and MAC
                        // passed to DisplayVPenDataFragment, and Integer.valueOf turns "11" into
                        // type 11.
                        final BleDevice device = new BleDevice();
                        device.userId = String.valueOf(bindResult.userId);
                        device.mac = mac;
                        device.type = Integer.valueOf(cardType);
                        device.deviceName = "SP_";

                        // An existing connection to this pen is dropped before the data screen
                        // opens.
                        if (VPenHelper.getInstance().isDeviceConnected(mac)) {
                            VPenHelper.getInstance().disconnectDevice(mac);
                        }

                        startActivity(DisplayVPenDataFragment.createIntent(getActivity(),
                                String.valueOf(bindResult.id), device.userId, device.mac, false));
                    }

                }

                break;
            default:
                super.handleResponse(response);
        }
    }

    /**
     * Shared by both section-binding callbacks: runs the base binding, then writes the user name
     * carried by the section row.
     */
    public void setSectionTitle(BaseRVHolderWrapper holder, BandRequest.BindResult bindResult) {
        super.onBindSection(holder, bindResult);
        holder.setText(R.id.section_title, bindResult.name);
    }

    @Override
    public void onBindSection(BaseRVHolderWrapper holder, MultiItemEntity item) {
        setSectionTitle(holder, (BandRequest.BindResult) item);
    }

    @Override
    public void bindContent(BaseRVHolderWrapper holder, Object item) {
        final BandRequest.BindResult temp = (BandRequest.BindResult) item;
        bindCardRow(holder, temp);
    }

    @Override
    protected int getItemLayout() {
        return 0;
    }

    @Override
    public void onBindContent(BaseRVHolderWrapper holder, MultiItemEntity item) {
        final BandRequest.BindResult temp = (BandRequest.BindResult) item;
        bindCardRow(holder, temp);
    }

    /**
     * Shared by both content-binding callbacks. The key shows the description; the value is blank
     * for type 2 rows and for type 3 rows with count 0 (&& binds tighter than ||), otherwise it is
     * the cardId, or the bind_imm text when cardId is empty. A type 3 row with count 2 and cardId
     * "A1" shows "A1".
     */
    public void bindCardRow(BaseRVHolderWrapper holder, BandRequest.BindResult temp) {
        super.onBindContent(holder, temp);
        final String cardType = temp.cardType;
        holder.setText(R.id.key, StringUtils.nullToEmpty(temp.descrition));
        if ("3".equals(cardType) && NumberUtils.unboxInteger(temp.count).intValue() == 0
                || "2".equals(cardType)) {
            holder.setText(R.id.value, "");
            return;
        }
        holder.setText(R.id.value, StringUtils.isEmpty(temp.cardId) ? getString(R.string.bind_imm) : temp.cardId);
    }

    @Override
    public void bindSection(BaseRVHolderWrapper holder, Object item) {
        setSectionTitle(holder, (BandRequest.BindResult) item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        mRequest = new HardwareRequest(getActivity().getApplicationContext());
        requestData();/*首先请求*/
        // Reloads the card list whenever either broadcast arrives, but only while the fragment is
        // still attached; the registration is released in onDestroyView.
        mReceiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int requestCode) {
                if (isAdded()) {
                    requestData();
                }
            }
        }, "base_info_chang", "action_conn_succ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mReceiver != null) {
            mReceiver.unregister();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        final BandRequest.BindResult item = (BandRequest.BindResult) adapter.getItem(position);
        // Section rows carry no cardType, so taps on headers stop here.
        if (item == null || StringUtils.isEmpty(item.cardType)) {
            return;
        }
        final String cardType = item.cardType;
        switch (cardType) {
            case "9"://手环
                // A band without a cardId first fetches its details for the 12039 branch; a band
                // that has one opens AboutBandFragment directly with request code 0.
                if (item.cardId == null) {
                    showProgress(R.string.please_wait, false);
                    mRequest.getCardDetail(item.userId, cardType, new WeakRefResponseListener(this));
                    mBindResult = item;
                } else {
                    startActivityForResult(AboutBandFragment.newIntent(getActivity(), String.valueOf(item.userId),
                            false, item.id, item.cardId), 0);
                }
                break;
            case "11"://智能打点笔
            case "13"://智能徽章
                showProgress(R.string.please_wait, false);
                mRequest.getCardDetail(item.userId, cardType, new WeakRefResponseListener(this));
                mBindResult = item;
                break;
            case "3"://校园卡
                // The count picks the screen: 0 shows a toast, 2 or more opens the school's card
                // list, and exactly 1 opens the record list of this row's card.
                final Integer count = NumberUtils.unboxInteger(item.count);
                if (count == 0) {
                    showLongToastRes(R.string.v_card_empty_tip);
                    break;
                }
                if (count >= 2) {
                    final Intent intent = SchoolCardListFragment.createIntent(getActivity(), String.valueOf(item.schoolId));
                    startActivity(intent);
                    break;
                }
                final Intent intent = VCardRecordListFragment.newIntent(getActivity(), item.cardId, item.name);
                startActivity(intent);
                break;
            case "2"://其他
                startActivity(OtherHareFragment.createIntent(getActivity()));
                break;
            default:
                return;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.add_product_hardware);
    }
}

/*
 * Lists the users who can be bound to a band and opens the next step for the chosen one.
 * handleUserBaseData rebuilds resultMap from a base-info response. The current user is added first
 * for roles 2 and 4, then card relations and group relations add users not already present. The
 * cached response is shown first and a fresh one is requested from the network, and again when
 * either watched broadcast arrives. A click either queues a bound device in BLEServices and opens
 * the sport data page, asks the user to bind a school, or opens the base-info input form.
 */
package cn.soldalix.hardware.band;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.BandRequest.BindResult;
import cn.soldalix.groups.logic.transport.data.BandRequest.StudentInfo;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp.UserBaseData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.GenericListAdapter;
import cn.soldalix.groups.ui.fragment.PrefListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GsonUtil;
import cn.soldalix.groups.utils.ImageDisplayUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentName("SelectBLEUserFragment")
public class SelectBLEUserFragment extends PrefListFragment {

    private BindResultAdapter adapter;

    /**
     * Keyed by the user id as a string; recreated on every handled response, so users missing from
     * the latest data drop out of the list.
     */
    private HashMap<String, BindResult> resultMap;

    private MGReceiver receiver;

    /**
     * Read from arguments with a default of true and passed on to the next screens.
     */
    private boolean cancelBleConnect;

    private boolean fromEverySport;

    public static Intent createIntent(Context context) {
        return NormalActivity.createFragmentIntent(context, SelectBLEUserFragment.class);
    }

    @NonNull
    private BindResult buildBindResult(UserBaseData info, GroupRelationInfo ci) {
        String userId = ci.getUserId();
        BindResult bindResult = new BindResult();
        List<BindResult> cards = ci.cards;
        bindResult.userId = Long.parseLong(userId);
        bindResult.cardType = "9";
        if (Utility.isNotEmpty(cards)) {
            for (BindResult r : cards) {
                if ("9".equals(r.cardType)) {
                    bindResult.userId = r.userId;
                    bindResult.macAddress = r.macAddress;
                    bindResult.id = r.id;
                    bindResult.cardId = r.cardId;
                    bindResult.cardType = r.type;
                }
            }
        }
        List<GroupRelationInfo.School> schools = ci.schools;
        if (Utility.isNotEmpty(schools)) {
            GroupRelationInfo.School s = schools.get(0);
            bindResult.schoolId = s.id;
            bindResult.schoolName = s.name;
            bindResult.studentNumber = s.extension;
        } else if (Utility.isNotEmpty(info.schools)) {
            GroupRelationInfo.School s = info.schools.get(0);
            bindResult.schoolId = s.id;
            bindResult.schoolName = s.name;
            bindResult.studentNumber = s.extension;
            ci.schools = info.schools;
        }


        bindResult.name = ci.getName();
        bindResult.avatar = ci.getAvatar();
        fillBindInfo(bindResult, ci);
        return bindResult;
    }

    /**
     * False as soon as any of birthday, height, weight or sex is null.
     */
    private Boolean isStudentInfoComplete(BandRequest.StudentInfo info) {
        if (info.birthDay == null) {
            return false;
        } else if (info.height == null) {
            return false;
        } else if (info.weight == null) {
            return false;
        } else if (info.sex == null) {
            return false;
        }
        return true;
    }

    private void requestUserInfo(UserManager manager) {
        // The listener wraps this fragment; handleResponse treats request id 11 as the base-info
        // reply.
        manager.loadMyselfInfo(getCurrentUserId(), new WeakRefResponseListener(this));
    }

    private void fillBindInfo(BindResult result, GroupRelationInfo info) {
        BandRequest.StudentInfo i = new BandRequest.StudentInfo();
        String bt = info.getBirthday();
        // Only a value longer than 12 characters is kept, cut to its first 11; a 19-character
        // value keeps characters 0 to 10, and a shorter one leaves birthDay null.
        if (!StringUtils.isEmpty(bt) && bt.length() > 12) {
            i.birthDay = bt.substring(0, 11);
        }
        i.height = info.getHeight();
        i.weight = info.getWeight();
        i.sex = info.getSex();
        i.name = info.getName();
        i.id = info.getUserId();
        i.schools = info.schools;
        result.info = i;
    }

    /**
     * The three steps run in this order because the add methods skip ids already in the map, so
     * the role entry wins over card relations, and both win over group relations.
     */
    private void handleUserBaseData(UserBaseData data) {
        if (data != null) {
            resultMap = new HashMap<>();
            String role = data.getRole();
            data.getRelations();
            fillBindResultsByRole(data, role);
            addCardRelations(data);
            addGroupRelations(data);
        }

    }

    private void fillBindResultsByRole(UserBaseData data, String role) {
        // Only roles 2 and 4 add the current user; for other roles the list holds relation entries
        // alone.
        if ("2".equals(role)
                || "4".equals(role)) {
            List<BindResult> cards = data.cards;

            if (Utility.isNotEmpty(cards)) {
                for (BindResult r : cards) {
                    if ("9".equals(r.cardType)) {
                        // Cards of type 9 are keyed by their own user id, so a card owned by the
                        // current user is reused below instead of building a new entry.
                        resultMap.put(String.valueOf(r.userId), r);
                    }
                }
            }

            String userId = getCurrentUserId();
            BindResult result = resultMap.get(userId);
            if (result == null) {
                result = new BindResult();
                resultMap.put(userId, result);
            }
            // The current user's id, name and avatar always overwrite whatever the card entry
            // held.
            result.userId = Long.parseLong(getCurrentUserId());
            result.name = UserInfo.getInstance().getName();
            result.avatar = UserInfo.getInstance().getAvatar();
            StudentInfo info = new StudentInfo();
            info.sex = data.sex;
            if (!StringUtils.isEmpty(data.birthDay) && data.birthDay.length() > 12) {
                info.birthDay = data.birthDay.substring(0, 11);
            }
            // Weight or height stays null if the server omits it.
            info.weight = data.weight == null ? null : data.weight.intValue();
            info.height = data.height == null ? null : data.height.intValue();
            info.sex = data.sex;
            info.name = UserInfo.getInstance().getName();
            info.id = getCurrentUserId();
            result.info = info;
            List<GroupRelationInfo.School> schools = data.schools;
            if (Utility.isNotEmpty(schools)) {
                // An entry that already has a school keeps it and takes only the student number
                // from the matching school; otherwise the first school is used.
                if (result.schoolId != null) {
                    for (GroupRelationInfo.School school : schools) {
                        if (result.schoolId.equals(school.id)) {
                            result.schoolId = school.id;
                            result.studentNumber = school.extension;
                            break;
                        }
                    }
                } else {
                    GroupRelationInfo.School school = schools.get(0);
                    result.schoolId = school.id;
                    result.info.schools = schools;
                    result.studentNumber = school.extension;
                }
            }
        }
    }

    private void handleUserBaseResp(UserBaseInfoResp resp) {
        UserBaseData data = resp.getUserBaseData();
        if (data != null) {
            handleUserBaseData(data);
        }
    }

    private void addGroupRelations(UserBaseData data) {
        List<GroupRelationInfo> groupRelationInfos = data.getRelations();
        if (!Utility.isEmpty(groupRelationInfos)) {
            for (GroupRelationInfo ci : groupRelationInfos) {
                String ui = ci.getUserId();
                BindResult result = resultMap.get(ui);
                if (result == null) {
                    result = buildBindResult(data, ci);
                    resultMap.put(ui, result);
                }
            }
        }

        // The list is refreshed here, after role data, card and group relations are all added.
        if (Utility.isMapNotEmpty(resultMap)) {
            // The values are copied into a new list, so the order follows the HashMap and not the
            // order of insertion.
            adapter.setItems(new ArrayList<BindResult>(resultMap.values()));
        }
    }

    private void addCardRelations(UserBaseData data) {
        List<GroupRelationInfo> cardBindInfos = data.getCardRelations();
        if (!Utility.isEmpty(cardBindInfos)) {
            for (GroupRelationInfo ci : cardBindInfos) {
                String ui = ci.getUserId();
                BindResult result = resultMap.get(ui);
                if (result == null) {
                    result = buildBindResult(data, ci);
                    resultMap.put(ui, result);
                }
            }

        }
    }

    private void loadCachedUserBaseInfo() {
        // The cached reply is read under the current user id with key 16, so the list can fill
        // before the network answers.
        UserBaseInfoResp resp = Utility.loadCacheByKeys(getActivity(), getCurrentUserId(), UserBaseInfoResp.class, getCurrentUserId(), String.valueOf(16));
        if (resp != null) {
            handleUserBaseResp(resp);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 11:
                UserBaseInfoResp resp = (UserBaseInfoResp) response.getData();
                // Any code other than 1, or a missing body, is shown as an error and leaves the
                // current list untouched.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    handleUserBaseResp(resp);
                }
                break;
            default:
                // Other request ids go to the base class.
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.ble_title);
        adapter = new BindResultAdapter(getActivity());
        listView.setAdapter(adapter);
        // The cache is loaded only after the adapter is set, because addGroupRelations calls
        // adapter.setItems.
        loadCachedUserBaseInfo();
        showLoading();

        UserManager userManager = new UserManager(getActivity().getApplicationContext());
        // Either broadcast triggers a new request; the isAdded check skips it once the fragment is
        // detached.
        receiver = new MGReceiver(this, new MGReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent, int action) {
                if (!isAdded()) {
                    return;
                }
                requestUserInfo(userManager);
            }
        }, "base_info_chang", "action_conn_succ");
        requestUserInfo(userManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
            // Request code 100 is the sport data page started from onItemClick; result code 8 from
            // it closes this page as well.
            case 100:
                if (resultCode == 8) {
                    closePage();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Arguments must be present or getBoolean throws; the key spellings must match those the
        // callers use.
        cancelBleConnect = b.getBoolean("cancle_ble_connect", true);
        fromEverySport = b.getBoolean("extra_from_every_sport", false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is created in onActivityCreated and released here, tying it to the view's
        // lifetime.
        if (receiver != null) {
            receiver.unregister();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        BindResult r = (BindResult) parent.getItemAtPosition(position);
        if (r != null) {
            BandRequest.StudentInfo info = r.info;
            isStudentInfoComplete(info);
            // A non-empty MAC address marks the user as already bound; with no MAC, a missing
            // school shows a toast, otherwise the base-info form opens.
            String bindState = r.macAddress;
            Intent data = new Intent();
            data.putExtra("userId", String.valueOf(r.userId));
            // The OK result with the user id is set before branching, so the caller gets it on
            // every path, including the toast path.
            getActivity().setResult(Activity.RESULT_OK, data);
            if (!StringUtils.isEmpty(bindState)) {
                BLEServices bleServices = MGApp.getInstance().bleService;
                // With no running service the device is not queued, but the sport data page still
                // opens.
                if (bleServices != null) {
                    BleDevice device = new BleDevice();
                    device.userId = String.valueOf(r.userId);
                    device.mac = bindState;
                    device.type = 2;
                    device.deviceName = "VBand";
                    device.studenNumber = r.studentNumber;
                    device.info = info;
                    bleServices.enqueueDevice(device);
                    Intent bindBleIntent = new Intent(getActivity(), BLEServices.class);
                    getActivity().startService(bindBleIntent);
                }
                // The placeholders are filled in order with the user id, the school id, isUpdate
                // and 1.
                Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.sport_data), ServerUrls.formatUrl("/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s", r.userId, r.schoolId, r.isUpdate, 1));
                if (cancelBleConnect) {
                    // The extra is added only when cancelBleConnect is true.
                    intent.putExtra("diagnosisCauseText", "flag");
                }
                intent.putExtra("extra_from_every_sport", fromEverySport);
                intent.putExtra("from_vbracelet", true);
                // Started for result so that onActivityResult can close this page when the web
                // page returns 8.
                startActivityForResult(intent, 100);
            } else if (r.schoolId == null) {
                showLongToastRes(R.string.please_bind_school);
                return;
            } else {
                // The student info travels to the input form as JSON, along with the ids as
                // strings.
                String infoJson = GsonUtil.getGson().toJson(info);
                Intent i = InputBaseInfoFragment.newIntent(getActivity(), infoJson, String.valueOf(r.userId), String.valueOf(r.schoolId), null);
                i.putExtra("cancle_ble_connect", cancelBleConnect);
                i.putExtra("extra_from_every_sport", fromEverySport);
                startActivity(i);
            }

        }

    }

    private class BindResultAdapter extends GenericListAdapter<BindResult> {

        public BindResultAdapter(Context context) {
            super(context);
        }

        @Override
        public View createItemView(int position, View view, ViewGroup parent) {
            // The holder is made once per inflated row and kept in the view's tag, so recycled
            // rows skip the lookups.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                view = inflater.inflate(R.layout.select_ble_user, parent, false);
                BaseRVHolderWrapper holder = new BaseRVHolderWrapper(view);
                view.setTag(holder);
            }

            BindResult r = getItem(position);
            BaseRVHolderWrapper holder = (BaseRVHolderWrapper) view.getTag();
            ImageDisplayUtils.displayAvatar((ImageView) holder.getView(cn.soldalix.ui.R.id.icon), r.avatar);
            holder.setText(cn.soldalix.ui.R.id.title, r.name);
            holder.setText(R.id.content, r.schoolName);
            // Rows without a card id show the touch-to-bind prompt in its place.
            holder.setText(R.id.mac, r.cardId == null ? getContext2().getString(R.string.band_touch_to_bind) : r.cardId);
            return view;
        }
    }
}

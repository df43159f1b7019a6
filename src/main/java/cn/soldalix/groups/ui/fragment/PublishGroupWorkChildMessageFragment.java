/*
 * Attendance screen built on PublishAttendanceBaseFragment that adds clock-in and clock-out by
 * workplace Wi-Fi. After the activity is created it requests the group's Wi-Fi list, and a
 * successful non-empty reply shows the Wi-Fi and position sections, refreshes the sign rows and
 * registers a connectivity receiver that refreshes them on every network change. updateSignViews
 * shows the sign-in/sign-out row only while the device is on Wi-Fi whose BSSID matches a listed
 * entry; otherwise it shows a row that opens the system Wi-Fi picker. Tapping sign in or sign out
 * selects type "8" with the matching sign type, and publishing that type uses the matched Wi-Fi
 * name as the position address. The receiver is unregistered in onDestroyView.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceManager;
import cn.soldalix.groups.logic.transport.data.AttendanceInnerEntinty;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName(value = "PublishGroupWorkChildMessageFragment")
public class PublishGroupWorkChildMessageFragment extends PublishAttendanceBaseFragment {

    /**
     * Sign types compared against signType with equals. selectSignType stores one of them before
     * selecting type "8".
     */
    public static Integer signInType = 1;
    public static Integer signOutType = 2;

    /**
     * Registered at most once, after the first non-empty Wi-Fi list, and null while not
     * registered.
     */
    private NetworkConnectChangedReceiver connectivityReceiver;

    private View wifiTip;
    private View positionTip;

    private View wifiItem;

    private View wifiClockItem;
    private TextView wifiText;
    private CheckBox signInResult;
    private CheckBox signOutResult;

    /**
     * Workplace Wi-Fi entries from the 8453 reply. The list is null until that reply succeeds, and
     * while it is null or empty no BSSID matches.
     */
    private List<AttendanceInnerEntinty.WorkAttendanceWifi> wifiList;

    @Override
    protected cn.soldalix.groups.logic.transport.data.DataRecord createDataRecord(String name, String time, String number, String addr) {
        // Fields are filled crosswise from the parameters: time sets the attendance type, name its
        // display name, number the action type, and addr the action type's display name.
        cn.soldalix.groups.logic.transport.data.DataRecord dr = new cn.soldalix.groups.logic.transport.data.DataRecord();
        dr.setAttendanceType(time);
        dr.setAttendanceTypeName(name);
        dr.setActionType(number);
        dr.setActionTypeName(addr);
        return dr;
    }

    @Override
    protected String getTypeFileKey(String groupId, String userId) {
        return AttendanceManager.getAttendanceTypeFileKey(groupId, userId);
    }

    @Override
    protected int getTitleRes() {
        return R.string.publish_work_child_title;
    }

    @Override
    protected int getRecordTitleRes() {
        return R.string.today_work_record;
    }

    @Override
    protected int getPositionTitleRes() {
        return R.string.work_position;
    }

    @Override
    protected int getTypeTitleRes() {
        return R.string.work_child_type;
    }

    @Override
    protected void fillPositions(Message message) {
        // For type "8", the single position carries only the Wi-Fi name shown in the sign row as
        // its address. Other types use the base positions.
        if ("8".equalsIgnoreCase(selectedType)) {
            List<Position> positionList = new ArrayList<>();
            Position position = new Position();
            position.setAddress(wifiText.getText().toString());
            positionList.add(position);
            message.setPositions(positionList);
        } else {
            super.fillPositions(message);
        }
    }

    @Override
    protected void fillCategory(Message message) {
        // The category is cleared and the message type fixed to "1" for every attendance message
        // from this screen.
        message.setCategoryId((Long) null);
        message.setCategoryName(null);
        message.setMsgType("1");
    }

    @Override
    protected void handleResponse(Response response) {
        if (isAdded()) {
            int requestId = response.getRequestInfo().getRequestId();
            switch (requestId) {
                case 8453: {
                    AttendanceInnerEntinty data = (AttendanceInnerEntinty) response.getData();
                    // Success with an empty list leaves the Wi-Fi views unchanged, and a failed
                    // reply shows the error. The 8453 reply is not passed on to the base class.
                    if ((data != null) && (data.getCode() == 1)) {
                        wifiList = data.workAttendanceWifis;
                        if (Utility.isNotEmpty(wifiList)) {
                            positionTip.setVisibility(View.VISIBLE);
                            wifiTip.setVisibility(View.VISIBLE);
                            updateSignViews();

                            // The null check keeps a repeated reply from registering a second
                            // receiver.
                            if (connectivityReceiver == null) {
                                connectivityReceiver = new NetworkConnectChangedReceiver();
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                                getActivity().registerReceiver(connectivityReceiver, intentFilter);
                            }
                        }

                    } else {
                        UIAction.showResponseError(this, getActivity(), response, 0);
                        break;
                    }
                    break;
                }
                default:
                    super.handleResponse(response);
                    break;

            }

        }
    }

    @Override
    protected void loadAttendanceType(String userId, long groupId, String number) {
        AttendanceManager am = new AttendanceManager(getActivity());
        am.getAttendanceType(userId, number, new WeakRefResponseListener(this));
    }

    @Override
    protected void loadCommuterRecord(String userId, String number) {
        AttendanceManager am = new AttendanceManager(getActivity());
        am.loadCommuterRecord(userId, number, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String groupNumber = this.groupNumber;
        // Requests the Wi-Fi list for the group number held by the base class; the reply is read
        // under 8453 in handleResponse.
        AttendanceManager am = new AttendanceManager(getAppContext());
        am.loadWifiList(groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View view) {
        // Only the connect row is handled here; it opens the system Wi-Fi network picker. Any
        // resulting connection change reaches the receiver.
        if (view.getId() != R.id.wifi_item) {
            super.onClick(view);
        } else {
            Intent intent = new Intent();
            intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wifiTip = view.findViewById(R.id.wifi_tip);
        UIAction.setSectionTitleRes(wifiTip, R.string.wifi_work);

        positionTip = view.findViewById(R.id.position_tip);
        UIAction.setSectionTitleRes(positionTip, R.string.position_work);


        wifiItem = view.findViewById(R.id.wifi_item);
        UIAction.initOptionalItem(view, R.id.wifi_item
                , R.string.not_connect_wifi, this, false).setText(R.string.immediately_connect);

        wifiClockItem = view.findViewById(R.id.wifi_clock_item);
        wifiText = (TextView) wifiClockItem.findViewById(R.id.option);
        // Both sign rows share signClickListener, which tells them apart by id.
        wifiClockItem.findViewById(R.id.sign_in_item).setOnClickListener(signClickListener);
        wifiClockItem.findViewById(R.id.sign_out_item).setOnClickListener(signClickListener);
        TextView signInText = (TextView) wifiClockItem.findViewById(R.id.sign_in);
        signInText.setText(R.string.sign_in_address_title);
        TextView signOutText = (TextView) wifiClockItem.findViewById(R.id.sign_out);
        signOutText.setText(R.string.sign_out_address_title);
        signOutResult = (CheckBox) wifiClockItem.findViewById(R.id.result_sign_out);
        // The result check boxes only display state; selectType sets them.
        signOutResult.setClickable(false);

        signInResult = (CheckBox) wifiClockItem.findViewById(R.id.result_sign_in);
        signInResult.setClickable(false);
    }

    public View.OnClickListener signClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any view other than the sign-in row counts as sign-out. Only the two sign rows are
            // registered with this listener.
            if (view.getId() == R.id.sign_in_item) {
                selectSignType(signInType, getString(R.string.sign_in_address_title));
            } else {
                selectSignType(signOutType, getString(R.string.sign_out_address_title));
            }
        }
    };

    @Override
    public void selectType(String s) {
        // After the base selection, a box is checked only when the type is "8" and signType
        // matches it; any other type clears both boxes. Example: signType 2 with type "8" checks
        // only the sign-out box.
        super.selectType(s);
        signInResult.setChecked("8".equals(s) && signInType.equals(signType));
        signOutResult.setChecked("8".equals(s) && signOutType.equals(signType));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (connectivityReceiver != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }

    }

    public void clearSelection() {
        // Resets the sign and type selection. The check boxes keep their state until selectType
        // runs again.
        signType = null;
        selectedType = null;
    }

    public void selectSignType(int type, String title) {
        // Title, sign type and category name are set before selectType("8") because the override
        // reads signType to check the right box.
        selectedTitle = title;

        signType = type;
        selectedCategoryName = getString(R.string.wifi_work);

        selectType("8");
        if (Utility.isNotEmpty(categories)) {
            // Category counts are cleared and the adapter is refreshed with the same list.
            for (CategoryResp.Category category : categories) {
                category.setCount(null);
            }
            CategoryAdapter adapter = getAdapter();
            adapter.setData(categories);
            adapter.notifyDataSetChanged();
        }
    }


    private void updateSignViews() {
        // isAtWorkWifi also writes the matched Wi-Fi name into the sign row, so each refresh
        // updates that label.
        boolean isConnectedWifi = isWifiConnected();
        boolean isAtWorkPlace = isAtWorkWifi();
        // Leaving workplace Wi-Fi drops a type "8" selection, so the selection does not outlive
        // the hidden sign row.
        if (!(isConnectedWifi && isAtWorkPlace) && "8".equals(selectedType)) {
            clearSelection();
        }
        // Exactly one of the two rows is visible: the sign row on matching Wi-Fi, the connect row
        // otherwise.
        wifiClockItem.setVisibility(isConnectedWifi && isAtWorkPlace ? View.VISIBLE : View.GONE);
        wifiItem.setVisibility(isConnectedWifi && isAtWorkPlace ? View.GONE : View.VISIBLE);
    }

    public boolean isAtWorkWifi() {
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo == null) {
            return false;
        }
        // No BSSID or no stored entries means no match.
        String currentMac = wifiInfo.getBSSID();
        if (StringUtils.isEmpty(currentMac) || Utility.isEmpty(wifiList)) {
            return false;
        }
        String[] currentMacParts = currentMac.split(":");
        int size = currentMacParts.length;

        for (AttendanceInnerEntinty.WorkAttendanceWifi wifi : wifiList) {
            String[] parts = wifi.wifiAddr.split(":");
            // Entries whose segment count differs from the current BSSID are skipped. Example: the
            // current 0a:1b:2c:3d:4e:5f and the stored A:1B:2C:3D:4E:99 both have six segments; A
            // becomes 0A, the first five segments match ignoring case, and the sixth is not
            // compared, so the entry matches. The first matching entry wins.
            if (parts.length == size) {
                // 只比较前5段地址，单个字符的段补齐前导0
                boolean isThis = true;
                for (int i = 0; i < 5; i++) {
                    if (parts[i].length() == 1) {
                        parts[i] = "0" + parts[i];
                    }
                    if (!currentMacParts[i].equalsIgnoreCase(parts[i])) {
                        isThis = false;
                        break;
                    }
                }
                if (!isThis) {
                    continue;
                }
                // The match's Wi-Fi name is shown in the sign row, and fillPositions later uses it
                // as the address.
                wifiText.setText(StringUtils.nullToEmpty(wifi.wifiName));
                return true;
            }
        }
        return false;
    }


    public WifiInfo getWifiInfo() {
        WifiManager wifiManager = (WifiManager) getAppContext().getSystemService(Context.WIFI_SERVICE);
        // Returns null when no WifiManager is available.
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    public boolean isWifiConnected() {
        ConnectivityManager connectMgr = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();

        // Counts only an active network that is connected and of Wi-Fi type.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public class NetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only connectivity changes refresh the sign rows; other actions are ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                updateSignViews();

            }
        }
    }

}

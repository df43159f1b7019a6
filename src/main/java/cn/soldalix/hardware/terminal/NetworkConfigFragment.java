/*
 * Screen for editing a terminal's IP settings. It loads the shared BaseTerminalFragment.ipConfig,
 * or a DHCP default when that is unset. A checkbox switches between DHCP and static entry. When OK
 * is tapped in static mode, each field is validated before the config is copied. The config is
 * then written through the shared BaleTerminalClient bleConnector, with this screen registered as
 * a listener. A result of 0 closes the screen, and any other value shows a warning view. The
 * listener is removed again in onDestroyView.
 */
package cn.soldalix.hardware.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.IpConfigurationInfo;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.ViewUtil;

/*
 *  智能终端配网
 */
@FragmentName(value = "TerminalNetworkConfigFragment")
public class NetworkConfigFragment extends TitleBarFragment implements CompoundButton.OnCheckedChangeListener, BleTerminalClient.BleTerminalListener {

    /**
     * Points at the same object as BaseTerminalFragment.ipConfig when that is set, so edits from
     * the checkbox and the fields change the shared config directly.
     */
    private IpConfigurationInfo ipConfig = BaseTerminalFragment.ipConfig;

    private CheckBox autoIpCheckBox;

    private View ipItem;

    private EditText ipAddrEdit;
    private EditText subnetMaskEdit;
    private EditText gatewayEdit;
    private EditText alternateDnsEdit;
    private EditText preferredDnsEdit;

    private View networkUnableView;
    private TextView ipUnableText;

    /**
     * Starts the screen from the host activity, so the result goes to that activity's
     * onActivityResult rather than to the calling fragment.
     */
    public static void start(Fragment fragment, int requestCode) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = createActivityIntent(activity, NetworkConfigFragment.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onIpConfigReceived(IpConfigurationInfo info) {

    }

    @Override
    public void onVersionReceived(String version) {

    }

    /**
     * Called on the client's handler once the terminal answers a write. A result of 0 closes the
     * screen with an empty result intent and shows a toast; any other code keeps the screen open
     * and shows the network-unable view.
     */
    @Override
    public void onIpSetResult(int result) {
        // Skips all UI work if the fragment was detached before the answer came.
        if (isAdded()) {
            dismissProgress();
            if (result == 0) { //可以
                ViewUtil.hideIfShown(networkUnableView);
                Intent data = new Intent();
                setResultAndFinish(data);
                ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_ip_setting_success);
            } else {
                ViewUtil.showIfHidden(networkUnableView);
            }
        }
    }

    @Override
    public void onVersionCodeReceived(int version) {

    }

    @Override
    public void onRebootNotified() {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_terminal_network_config;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means DHCP: the static fields are hidden, and ipAssignment is stored as the enum
        // ordinal.
        if (buttonView.getId() == R.id.auto_get_ip_check_box) {
            ViewUtil.setVisibleState(ipItem, !isChecked);
            if (ipConfig != null) {
                ipConfig.ipAssignment = isChecked ? IpConfigurationInfo.IpAssignment.DHCP.ordinal() :
                        IpConfigurationInfo.IpAssignment.STATIC.ordinal();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ok_btn) {
            String ip;
            String gateway;
            String networkPrefix;
            String preferredDns;
            String alternateDns;
            // Static mode checks each field in turn and stops at the first bad one with its own
            // toast. Nothing in ipConfig changes until all five fields pass.
            if (!autoIpCheckBox.isChecked()) {
                ip = ipAddrEdit.getText().toString().trim();
                if (ViewUtil.isEmptyText(ipAddrEdit) || !StringUtils.isIpv4Address(ip)) {
                    ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_network_config_ip_error);
                    return;
                }

                //子网掩码 1~32
                networkPrefix = subnetMaskEdit.getText().toString().trim();

                // isEmptyText is tested first so an empty field is never parsed; for example 24
                // passes, while 0 and 33 fail.
                if (ViewUtil.isEmptyText(subnetMaskEdit) || (Integer.valueOf(networkPrefix) <= 0) || (Integer.valueOf(networkPrefix) > 32)) {
                    ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_network_config_subnet_mask_error);
                    return;
                }

                gateway = gatewayEdit.getText().toString().trim();
                if (ViewUtil.isEmptyText(gatewayEdit) || !StringUtils.isIpv4Address(gateway)) {
                    ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_network_config_default_gateway_error);
                    return;
                }

                preferredDns = preferredDnsEdit.getText().toString().trim();
                if (ViewUtil.isEmptyText(preferredDnsEdit) || !StringUtils.isIpv4Address(preferredDns)) {
                    ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_network_config_preferred_dns_server_error);
                    return;
                }

                alternateDns = alternateDnsEdit.getText().toString().trim();

                if (ViewUtil.isEmptyText(alternateDnsEdit) || !StringUtils.isIpv4Address(alternateDns)) {
                    ToastUtils.showShortRes(getActivity(), R.string.smart_terminal_info_network_config_alternate_dns_server_error);
                    return;
                }

                // In DHCP mode this block is skipped, so any old static values stay in ipConfig
                // and are sent along with the DHCP type.
                if (ipConfig != null) {
                    ipConfig.ip = ip;
                    ipConfig.gateway = gateway;
                    ipConfig.networkPrefix = networkPrefix;
                    ipConfig.dns1 = preferredDns;
                    ipConfig.dns2 = alternateDns;
                }

            }

            if (ipConfig != null) {
                //提交
                if (BaseTerminalFragment.bleConnector != null) {
                    BaseTerminalFragment.bleConnector.addListener(this);
                    showProgress(R.string.submitting_data, true);
                    BaseTerminalFragment.bleConnector.writeIpConfig(ipConfig);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches from the shared client so no later result reaches a destroyed view.
        if (BaseTerminalFragment.bleConnector != null) {
            BaseTerminalFragment.bleConnector.removeListener(this);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findContentView(R.id.ok_btn).setOnClickListener(this);

        autoIpCheckBox = (CheckBox) findContentView(R.id.auto_get_ip_check_box);
        ipItem = findContentView(R.id.ip_item);

        ipAddrEdit = (EditText) findContentView(R.id.ip_addr_edit_text);
        //子网掩码 1~32
        subnetMaskEdit = (EditText) findContentView(R.id.subnet_mask_edit_text);
        gatewayEdit = (EditText) findContentView(R.id.default_gateway_edit_text);
        preferredDnsEdit = (EditText) findContentView(R.id.preferred_dns_server_edit_text);
        alternateDnsEdit = (EditText) findContentView(R.id.alternate_dns_server_edit_text);
        networkUnableView = findContentView(R.id.network_un_enable_view);
        ipUnableText = (TextView) findContentView(R.id.ip_unable_text_view);
        ipUnableText.setText(R.string.smart_terminal_ip_unable);
        // The fields are filled before the checkbox listener is attached at the end, so setChecked
        // here does not run onCheckedChanged.
        if (ipConfig != null) {
            if (ipConfig.ipAssignment == IpConfigurationInfo.IpAssignment.DHCP.ordinal()) {
                ViewUtil.setVisibleState(ipItem, false);
                autoIpCheckBox.setChecked(true);
            } else if (ipConfig.ipAssignment == IpConfigurationInfo.IpAssignment.STATIC.ordinal()) {
                ViewUtil.setVisibleState(ipItem, true);
                autoIpCheckBox.setChecked(false);
            } else { //非法值
                // An ipAssignment that is neither DHCP nor STATIC leaves the fields empty and also
                // skips attaching the checkbox listener and setting the title.
                return;
            }

            ipAddrEdit.setText(ipConfig.ip);

            //子网掩码 1~32
            subnetMaskEdit.setText(ipConfig.networkPrefix);
            gatewayEdit.setText(ipConfig.gateway);
            preferredDnsEdit.setText(ipConfig.dns1);
            alternateDnsEdit.setText(ipConfig.dns2);
        } else {
            // The new default config is DHCP. It is not written back to
            // BaseTerminalFragment.ipConfig.
            ipConfig = new IpConfigurationInfo();
            ipConfig.ipAssignment = IpConfigurationInfo.IpAssignment.DHCP.ordinal();
            ViewUtil.setVisibleState(ipItem, false);
            autoIpCheckBox.setChecked(true);
        }
        autoIpCheckBox.setOnCheckedChangeListener(this);
        setTitleRes(R.string.smart_terminal_info_network_config);
    }
}

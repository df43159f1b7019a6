/*
 * Reuses the shared QR scanning screen and supplies only its title resource and tip text; scanning
 * and the handling of results stay in QrCodeScanFragment.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.architecture.scan.QrCodeScanFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The login QR code screen that LoginQRCode hosts: the project's QR scanner under the scan-login
 * title and tip; a scanned login code goes on to the scan-login confirmation as in the scanner.
 */
@FragmentName("LoginQrCodeFragment")
public class LoginQrCodeFragment extends QrCodeScanFragment {

    @Override
    protected int getTitleResId() {
        return R.string.login_qr_code_title;
    }

    @Override
    protected String getScanTipText() {
        return getString(R.string.login_qr_code_tip);
    }
}

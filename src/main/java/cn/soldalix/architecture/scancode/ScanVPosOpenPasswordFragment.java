/*
 * Shows a device's client id and its password, both passed in as Intent extras by launch, under an
 * explanatory tip. When no password is given, the tip switches to a no-permission message. No
 * network requests are made, and Back returns an empty result Intent.
 */
package cn.soldalix.architecture.scancode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

@FragmentName("ScanVPosOpenPasswordFragment")
public class ScanVPosOpenPasswordFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Filled from the "clientId" extra that launch sets; it may be null or empty.
     */
    @SimpleAutowire("clientId")
    private String clientId;
    /**
     * Filled from the "password" extra; an empty value decides which tip is shown.
     */
    @SimpleAutowire("password")
    private String password;

    public static void launch(@NonNull Fragment fragment, String clientId, String password, int requestCode) {
        Intent intent = createActivityIntent(fragment.getActivity(),  ScanVPosOpenPasswordFragment.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("password", password);

        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scan_v_screen_manager_password;
    }

    @Override
    protected void onBackClick(View view, int id) {
        setResultAndFinish(new Intent());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.scan_v_pos_open_password_title);

        TextView tipTextView = (TextView) view.findViewById(R.id.tip);
        tipTextView.setText(R.string.scan_code_open_password_tips);
        // A null or empty client id leaves device_textView with its layout default.
        if (StringUtils.isNotEmpty(clientId)) {
            TextView deceiceIdTextView = (TextView) view.findViewById(R.id.device_textView);
            deceiceIdTextView.setText(clientId);
        }
        // The tip was set just above; it is overwritten here when the password is missing, and the
        // password view then keeps its layout default.
        if (StringUtils.isNotEmpty(password)) {
            TextView passwordTextView = (TextView) view.findViewById(R.id.password_textView);
            passwordTextView.setText(password);
        } else {
            tipTextView.setText(R.string.scan_code_manager_password_no_permission_tips);
        }
    }
}

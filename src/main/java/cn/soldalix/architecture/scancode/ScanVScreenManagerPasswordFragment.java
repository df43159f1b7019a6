/*
 * Shows a device's client id and manager password, both passed in as extras and injected into the
 * fields. startForResult builds the intent with the same extra keys the fields are wired to and
 * starts it for a result. When no password is given the tip explains it is not available, and the
 * back button always returns an empty result.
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
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

/**
 *  扫码获取看屏管理器登录密码
 */
@FragmentName(value = "ScanVScreenManagerPasswordFragment")
public class ScanVScreenManagerPasswordFragment extends TitleBarFragment implements View.OnClickListener {

    /**
     * Filled from the "clientId" extra, the same key startForResult writes.
     */
    @SimpleAutowire(value = "clientId")
    private String clientId;

    @SimpleAutowire(value = "password")
    private String password;

    /**
     * The extra names must match the SimpleAutowire keys on the fields, or the fields stay unset.
     */
    public static void startForResult(@NonNull Fragment fragment, String clientId, String password, int requestCode){
        Intent intent = createActivityIntent(fragment.getContext(), ScanVScreenManagerPasswordFragment.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("password", password);
        fragment.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onBackClick(View view, int id) {
        // Back always finishes with an empty Intent as the result, so the caller gets nothing back
        // beyond the result code.
        setResultAndFinish(new Intent());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.scan_v_screen_manager_password;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.scan_v_screen_manager_password_title);
        if(StringUtils.isNotBlank(clientId)) {
            ((TextView)view.findViewById(R.id.device_textView)).setText(clientId);
        }
        // A blank password leaves the password view as laid out and shows the no-permission tip
        // instead.
        if(StringUtils.isNotBlank(password)) {
            ((TextView)view.findViewById(R.id.password_textView)).setText(password);
        } else {
            ((TextView)view.findViewById(R.id.tip)).setText(R.string.scan_code_manager_password_no_permission_tips);
        }

    }
}

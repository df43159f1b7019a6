/*
 * Shows a success screen, started as its own activity through newIntent, whose single button
 * closes it. onCreate reads the account passed under "text" from the fragment arguments.
 */
package cn.soldalix.architecture.login_forget_psw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.TitleBarFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("StuModifyPwsSuccessFragment")
public class StuModifyPwsSuccessFragment extends TitleBarFragment {

    /**
     * Sets the account under "text" and the "info" flag, the same flag SelectClassFragment's
     * intent sets.
     */
    public static Intent newIntent(Context context, String account){
        return createActivityIntent(context, StuModifyPwsSuccessFragment.class)
                .putExtra("text", account)
                .putExtra("info", true);
    }

    private String text;

    @Override
    protected int getLayoutRes() {
        return R.layout.sut_modify_success;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The button closes only this screen; any other click goes to the superclass.
        if (id == R.id.btn){
            closeSelf();
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read under the same key that newIntent uses for the account.
        text = getArguments().getString("text");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.success);
        // Registers this fragment as the button's listener, so clicks reach onClick and closeSelf.
        view.findViewById(R.id.btn).setOnClickListener(this);
    }

}

/*
 * Uses OemBaseFragment's behaviour unchanged and only sets the tab title to the app's name.
 */
package cn.soldalix.oem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.oem.base.OemBaseFragment;

/**
 * The main screen's home tab in the OEM home style: all the user's groups under the app's name;
 * a tap opens the group's messages.
 */
public class OemHomeFragment extends OemBaseFragment {

    public static OemHomeFragment newInstance() {
        OemHomeFragment fragment = new OemHomeFragment();
        // An empty bundle, so the fragment always has an arguments object.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applied after the base class has set up the view.
        setTitleRes(R.string.app_name);
    }
}

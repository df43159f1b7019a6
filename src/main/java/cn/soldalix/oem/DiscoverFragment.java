/*
 * Reuses the subscriber search screen as a main-screen tab, changing only its title and hiding the
 * back button once the base view exists.
 */
package cn.soldalix.oem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.SearchSubscriberFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * The main screen's discover tab (OEM and portal styles): the subscription accounts the server
 * offers, searchable and subscribable (the subscriber search screen shown as a tab, without a back
 * button).
 */
public class DiscoverFragment extends SearchSubscriberFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setFragmentTitleRes(this, R.string.home_page_discover);
        // Relies on the inherited layout containing title_left_img_btn; otherwise findViewById
        // returns null.
        view.findViewById(R.id.title_left_img_btn).setVisibility(View.GONE);
    }
}

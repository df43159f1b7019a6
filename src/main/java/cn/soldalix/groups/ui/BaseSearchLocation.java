/*
 * Launcher for the location search screen. newIntent adds no extras, so SearchLocationFragment
 * starts from a bare intent unless the caller adds some.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SearchLocationFragment;

public class BaseSearchLocation extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, BaseSearchLocation.class);
    }

    public static SearchLocationFragment getFragment(Intent intent) {
        return createFragment(SearchLocationFragment.class, intent);
    }
    /**
     * Creates the fragment from whatever intent started the activity.
     */
    @Override
    protected Fragment createContentFragment(){
        return getFragment(getIntent());
    }
}

/*
 * Opens the address-picking screen at a known point. newIntent packs the coordinates and address
 * text, and createContentFragment gives that intent to LocationFragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.LocationFragment;

/**
 * 地址选择
 */
public class BaseLocation extends MGBaseFragmentActivity {


    /**
     * Note the parameter order: longitude comes before latitude, and each is stored under its own
     * key. "need_locate" is always false for intents built here.
     */
    public static Intent newIntent(Context context, double longitude,double latitude,String value) {
        return new Intent(context, BaseLocation.class)
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude)
                .putExtra("address", value)
                .putExtra("need_locate", false);
    }

    public static LocationFragment getFragment(Intent intent) {
        return createFragment(LocationFragment.class, intent);
    }

    /**
     * The fragment receives the launching intent's extras.
     */
    @Override
    protected Fragment createContentFragment() {
        return getFragment(getIntent());
    }

}

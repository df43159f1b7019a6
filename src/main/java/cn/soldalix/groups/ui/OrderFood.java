/*
 * Activity that hosts the cook-book ordering fragment, built from its own launch intent.
 */
package cn.soldalix.groups.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.architecture.cook_book.CookBookOrderFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * 菜谱 - 点餐
 */

public class OrderFood extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static CookBookOrderFragment createFragment(Intent intent) {
        return createFragment(CookBookOrderFragment.class, intent);
    }
}

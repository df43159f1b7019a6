/*
 * Builds Intents that open NormalActivity and name the fragment it should show by putting the
 * class name under "na_zz".
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.NormalActivity;

/**
 * 创建Intent的工具类
 *
 */
public class NormalActivityIntents {

    public static Intent createIntent(Context context, Class<? extends Fragment> clazz) {
        return createIntent(context, clazz, null);
    }

    public static Intent createIntent(Context context, Class<? extends Fragment> clazz, Bundle extras) {
        Intent intent = new Intent(context, NormalActivity.class);
        // Null extras are skipped.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Put after the extras, so it replaces any "na_zz" that the extras already held.
        intent.putExtra("na_zz", clazz.getName());
        return intent;
    }
}

/*
 * Concrete SimpleAdapter that adds nothing, for binding rows through a listener alone.
 */
package cn.soldalix.groups.ui.adapter;

import android.support.annotation.Nullable;

import java.util.List;

public class SimpleAdapterWrapper<T> extends SimpleAdapter<T> {

    public SimpleAdapterWrapper(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

}

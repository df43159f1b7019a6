/*
 * Routes clicks on many item views through one shared listener, reading the item back from the
 * view's tag at tap time.
 */
package cn.soldalix.groups.utils;

import android.view.View;

/**
 * Binds item views to the objects they show and reports a tap on one as
 * {@link Listener#onItemClicked(Object, View, ItemClickHelper)} with that object.
 */
public class ItemClickHelper implements View.OnClickListener {

    /**
     * Receives taps on the bound views.
     */
    public interface Listener {
        void onItemClicked(Object ext, View view, ItemClickHelper helper);
    }

    private final Listener listener;

    public ItemClickHelper(Listener listener) {
        this.listener = listener;
    }

    /**
     * Makes the view report taps with {@code ext}.
     */
    public void bind(View view, Object ext) {
        // The tag is read again in onClick, so rebinding a recycled view reports the new object.
        view.setTag(ext);
        // A null object also removes the click listener, so the view stops reporting taps.
        view.setOnClickListener(ext != null ? this : null);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClicked(v.getTag(), v, this);
        }
    }
}

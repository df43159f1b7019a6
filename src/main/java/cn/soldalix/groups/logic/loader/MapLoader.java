/*
 * Follows the same lifecycle as ListLoader, but for HashMap results. The last map is cached in
 * data and redelivered on start, and a new load runs only when content changed or nothing is
 * cached. The observer from createObserver is registered once and unregistered on reset. Maps that
 * are cancelled, delivered after reset or held at reset are cleared in place.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import java.util.HashMap;

public abstract class MapLoader<K, V> extends ChangeTrackingLoader {
    private HashMap<K, V> data;
    private Loader<HashMap<K, V>>.ForceLoadContentObserver observer;

    public MapLoader(Context context) {
        super(context);
    }

    public void releaseData(HashMap<K, V> data) {
        super.onCanceled(data);
        if (data != null) {
            data.clear();
        }
    }

    protected Loader<HashMap<K, V>>.ForceLoadContentObserver createObserver() {
        return null;
    }

    public void deliverData(HashMap<K, V> data) {
        // A map that arrives after reset is cleared and dropped. One that arrives while stopped is
        // cached and delivered only on the next start.
        if (isReset()) {
            if (data != null) {
                data.clear();
            }
        } else {
            this.data = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }
    }

    protected boolean isLoadNeeded() {
        return takeContentChanged() || data == null;
    }

    @Override
    public void deliverResult(Object data) {
        deliverData((HashMap<K, V>) data);
    }

    @Override
    public void onCanceled(Object data) {
        releaseData((HashMap<K, V>) data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        stopLoading();
        if (data != null) {
            data.clear();
        }
        data = null;
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverData(data);
        }
        if (observer == null) {
            observer = createObserver();
        }
        if (isLoadNeeded()) {
            forceLoad();
        }
    }
}

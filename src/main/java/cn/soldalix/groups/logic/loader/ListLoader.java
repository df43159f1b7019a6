/*
 * Base for loaders whose result is an ArrayList. It caches the last result in data, redelivers it
 * on start, and loads again only when content changed or nothing is cached. Subclasses supply
 * loadInBackground and may return an observer from createObserver. That observer is created on the
 * first start after construction or reset, and unregistered on reset. Lists that are cancelled,
 * delivered after reset or held at reset are cleared in place, so consumers must not keep them
 * afterwards.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import java.util.ArrayList;

public abstract class ListLoader<D> extends ChangeTrackingLoader {
    private Loader<ArrayList<D>>.ForceLoadContentObserver observer;
    protected ArrayList<D> data;

    public ListLoader(Context context) {
        super(context);
    }

    public void setData(ArrayList<D> data) {
        this.data = data;
    }

    protected Loader<ArrayList<D>>.ForceLoadContentObserver createObserver() {
        // The default returns null, so no content changes are watched and only a missing cached
        // list triggers a load.
        return null;
    }

    public void releaseData(ArrayList<D> data) {
        super.onCanceled(data);
        if (data != null) {
            data.clear();
        }
    }

    public void deliverData(ArrayList<D> data) {
        // A result that arrives after reset is cleared and dropped. One that arrives while stopped
        // is cached and delivered on the next start.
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

    @Override
    public void deliverResult(Object data) {
        deliverData((ArrayList<D>) data);
    }

    protected boolean isLoadNeeded() {
        return takeContentChanged() || data == null;
    }

    @Override
    public void onCanceled(Object data) {
        releaseData((ArrayList<D>) data);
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

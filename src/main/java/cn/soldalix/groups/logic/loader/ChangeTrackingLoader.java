/*
 * Adds two behaviours to AsyncTaskLoader. Stopping cancels any load in progress. A rolled-back
 * content change is remembered in forceChanged, so the next takeContentChanged reports it once.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class ChangeTrackingLoader<D> extends AsyncTaskLoader<D> {
    private boolean forceChanged;

    public ChangeTrackingLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    /**
     * @see android.support.v4.content.Loader#rollbackContentChanged()
     */
    @Override
    public void rollbackContentChanged() {
        super.rollbackContentChanged();
        forceChanged = true;
    }

    /**
     * @see android.support.v4.content.Loader#takeContentChanged()
     */
    @Override
    public boolean takeContentChanged() {
        // When forceChanged is set, the || short-circuits, so the superclass flag is neither read
        // nor cleared on that call; forceChanged itself is cleared every time.
        boolean ret = forceChanged || super.takeContentChanged();
        forceChanged = false;
        return ret;
    }
}

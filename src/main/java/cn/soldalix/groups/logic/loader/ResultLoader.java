/*
 * Keeps the latest result of type D and hands it to the loader framework. deliverResult stores it
 * and passes it on while started; onStartLoading redelivers it and forces a load when content
 * changed or nothing is cached; onReset unregisters any observer createObserver returned and drops
 * the result. releaseResult is called for results that are discarded: ones arriving after reset,
 * ones from canceled loads, and the cached one on reset; the base does nothing.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.support.v4.content.Loader;

public abstract class ResultLoader<D> extends ChangeTrackingLoader<D> {

    protected D result;
    private Loader<D>.ForceLoadContentObserver observer;

    public ResultLoader(Context context) {
        super(context);
    }

    protected void releaseResult(D result) {

    }

    protected Loader<D>.ForceLoadContentObserver createObserver() {
        return null;
    }

    protected boolean isLoadNeeded() {
        return takeContentChanged() || result == null;
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            if (data != null) {
                releaseResult(data);
            }
            return;
        }

        result = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public void onCanceled(D data) {
        super.onCanceled(data);

        if (data != null) {
            releaseResult(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        stopLoading();

        if (result != null) {
            releaseResult(result);
        }

        result = null;
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            // Goes through deliverResult, so the cached result is stored again and redelivered at
            // once without being released.
            deliverResult(result);
        }

        if (observer == null) {
            observer = createObserver();
        }

        if (isLoadNeeded()) {
            forceLoad();
        }
    }
}

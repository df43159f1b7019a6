/*
 * Loads a single ContentQueries.GroupInfo2 for key and scope. It reloads when the matching Group2
 * row, the GroupRecord table or the MessageDetail table changes. Unlike ListLoader, it keeps no
 * copy of the result; the delivered flag alone decides whether a start must load. The observer is
 * registered on the first start and unregistered on reset.
 */
package cn.soldalix.groups.logic.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;

/**
 * Single item loader
 * 
 */
public class ItemLoader extends ChangeTrackingLoader {
    private String key, extra, scope;
    private Loader<ContentQueries.GroupInfo2>.ForceLoadContentObserver observer;
    /**
     * Set by each delivery and cleared on reset, so the first start after a reset always loads
     * again.
     */
    private boolean delivered;

    public ItemLoader(Context context, String key, String extra, String scope) {
        super(context);
        this.key = key;
        this.extra = extra;
        this.scope = scope;
        setUpdateThrottle(500);
    }

    public ContentQueries.GroupInfo2 loadItem() {
        return ContentQueries.GroupInfo2.exists(getContext(), ProviderUris.Group2.uri, key, scope);
    }

    public void deliverItem(ContentQueries.GroupInfo2 data) {
        delivered = true;
        super.deliverResult(data);
    }

    @Override
    public void deliverResult(Object data) {
        deliverItem((ContentQueries.GroupInfo2) data);
    }

    @Override
    public Object loadInBackground() {
        return loadItem();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onReset() {
        super.onReset();
        delivered = false;
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        // After reset, stopLoading reaches ChangeTrackingLoader.onStopLoading, which cancels any
        // load still running.
        stopLoading();
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            ContentResolver resolver = getContext().getContentResolver();
            // Registered without descendants, so only notifications for exactly these three URIs
            // trigger a reload.
            resolver.registerContentObserver(
                    Uri.withAppendedPath(ProviderUris.Group2.uri, key), false, observer);
            resolver.registerContentObserver(ProviderUris.GroupRecord.uri, false, observer);
            resolver.registerContentObserver(ProviderUris.MessageDetail.uri, false, observer);
        }
        // Reloads if nothing was delivered yet, or if a change arrived while stopped or was
        // rolled back. Otherwise the previous result is kept.
        if (takeContentChanged() || !delivered) {
            forceLoad();
        }
    }
}

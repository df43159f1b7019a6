/*
 * Loads a list of strings from ContentQueries.GroupInfo2.queryNumbersNotChat for the given key. It
 * reloads, at most every 500 ms, when Group2 content or its descendants change. Caching and
 * delivery come from ListLoader.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;

import java.util.ArrayList;

/**
 * ID Utility loader
 * 
 */
public class IdListLoader extends ListLoader {
    protected String key;

    public IdListLoader(Context context, String key) {
        super(context);
        this.key = key;
        setUpdateThrottle(500);
    }

    public ArrayList<String> loadIds() {
        // Whatever the query returns, including null, becomes the cached data; a null result makes
        // ListLoader load again on the next start.
        return ContentQueries.GroupInfo2.queryNumbersNotChat(getContext(), key);
    }

    @Override
    protected Loader<ArrayList<String>>.ForceLoadContentObserver createObserver() {
        ForceLoadContentObserver observer = new ForceLoadContentObserver();
        getContext().getContentResolver().registerContentObserver(ProviderUris.Group2.uri,
                true, observer);
        return observer;
    }

    @Override
    public Object loadInBackground() {
        return loadIds();
    }
}

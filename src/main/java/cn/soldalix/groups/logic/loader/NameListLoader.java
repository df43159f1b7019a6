/*
 * Loads a list of strings from ContentQueries.MsgExtRecord.queryDisturbIds for key. It reloads, at
 * most every 500 ms, when MessageDetail content or its descendants change. Caching, redelivery and
 * clearing come from ListLoader.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;

import java.util.ArrayList;

public class NameListLoader extends ListLoader {

    protected String key;

    public NameListLoader(Context context, String key) {
        super(context);
        this.key = key;
        setUpdateThrottle(500);
    }

    public ArrayList<String> loadNames() {
        return ContentQueries.MsgExtRecord.queryDisturbIds(getContext(), key);
    }

    @Override
    protected Loader<ArrayList<String>>.ForceLoadContentObserver createObserver() {
        ForceLoadContentObserver observer = new ForceLoadContentObserver();
        // ListLoader calls this on the first start and unregisters the observer on reset.
        getContext().getContentResolver().registerContentObserver(
                ProviderUris.MessageDetail.uri, true, observer);
        return observer;
    }

    @Override
    public Object loadInBackground() {
        return loadNames();
    }
}

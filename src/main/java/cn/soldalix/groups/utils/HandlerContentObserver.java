/*
 * Passes the handler and message code to ContentChangeObserver and adds no behaviour of its own.
 */
package cn.soldalix.groups.utils;

import android.os.Handler;

/**
 * A provider observer: on a change it sends the given message code to the handler
 * (ContentChangeObserver does the work).
 */
public class HandlerContentObserver extends ContentChangeObserver {

    public HandlerContentObserver(Handler handler, int what) {
        super(handler, what);
    }
}

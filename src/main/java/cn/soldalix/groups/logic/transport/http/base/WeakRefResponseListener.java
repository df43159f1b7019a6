/*
 * Wraps a response listener in a weak reference, so a pending request does not keep that listener
 * reachable.
 */
package cn.soldalix.groups.logic.transport.http.base;

import java.lang.ref.WeakReference;

public class WeakRefResponseListener<T extends Response.ResponseListener> implements Response.ResponseListener {
    private WeakReference<T> mResponseListenerRef;

    public WeakRefResponseListener(T l) {
        mResponseListenerRef = new WeakReference<>(l);
    }
    @Override
    public void onResponse(Response response) {
        // Once the listener has been garbage-collected, get returns null and the response is
        // silently dropped.
        Response.ResponseListener responseListener = mResponseListenerRef.get();
        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }
}

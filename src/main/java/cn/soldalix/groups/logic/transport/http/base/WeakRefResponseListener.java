package cn.soldalix.groups.logic.transport.http.base;

import java.lang.ref.WeakReference;

public class WeakRefResponseListener implements Response.ResponseListener {
    private WeakReference<Response.ResponseListener> mResponseListenerRef;

    public WeakRefResponseListener(Response.ResponseListener l) {
        mResponseListenerRef = new WeakReference<>(l);
    }
    @Override
    public void onResponse(Response response) {
        Response.ResponseListener responseListener = mResponseListenerRef.get();
        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }
}

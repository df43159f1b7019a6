/*
 * Handler that passes each delivered message to a weakly held Callback, so queued messages do not
 * keep it reachable; messages arriving after it is collected are dropped.
 */
package cn.soldalix.groups.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class RefreshHelper extends Handler {

	private WeakReference<Callback> callbackRef;
	
	public RefreshHelper(Callback callback) {
		callbackRef = new WeakReference<Callback>(callback);
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (callbackRef == null || callbackRef.get() == null) {
			return;
		}
		callbackRef.get().handleMessage(msg);
		
		
	}
}

/*
 * Connects a fragment to in-process broadcasts through LocalBroadcastManager. Each constructor
 * registers the receiver for the given actions at once, and each matching intent goes to the
 * callback with the stored request code, or 0 when none was given. Static helpers send local
 * broadcasts through the application instance: an int or a string under the "text" extra, or an
 * intent filled by a callback. Both the constructors and unregister call fragment.getActivity(),
 * so the fragment must be attached at those points.
 */
package cn.soldalix.groups.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.ui.base.BaseResponseFragment;

public class MGReceiver extends BroadcastReceiver {

	private final ReceiverCallback listener;
    private Integer requestCode;
	private BaseResponseFragment fragment;

	/**
	 * 创建一个 MGReceiver 实例
	 * @param fragment 宿主 fragment
	 * @param listener 接收回调
	 * @param actions 需要接收的事件
	 */
	public MGReceiver(BaseResponseFragment fragment, ReceiverCallback listener, String...actions) {
		this.fragment = fragment;
		this.listener = listener;
		IntentFilter intentFilter = new IntentFilter();

		for (String action : actions) {
			intentFilter.addAction(action);
		}

		// Registration happens here, so each instance stays registered until unregister is called.
		LocalBroadcastManager.getInstance(fragment.getActivity()).registerReceiver(this, intentFilter);
	}

    public MGReceiver(BaseResponseFragment fragment, Integer requestCode, ReceiverCallback listener, String...actions) {
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.listener = listener;
        IntentFilter intentFilter = new IntentFilter();

        for (String action : actions) {
            intentFilter.addAction(action);
        }

        LocalBroadcastManager.getInstance(fragment.getActivity()).registerReceiver(this, intentFilter);
    }

	/**
	 * 发送一个信息
	 * @param action 事件的action
	 * @param text 发送的信息
	 */
	public static void sendIntBroadcast(String action, int text) {
		Intent intent = new Intent(action);
		// The int and string senders both use the "text" key, so receivers must read the extra
		// with the matching type.
		intent.putExtra("text", text);
		LocalBroadcastManager.getInstance(MGApp.getInstance()).sendBroadcast(intent);
	}

	/**
	 * 发送一个事件
	 * @param action 事件的action
	 * @param callback 可以在这里添加intent
	 */
	public static void sendConfiguredBroadcast(String action, ActionCallback callback) {
		Intent intent = new Intent(action);
		// A null callback sends the bare action intent.
		if (callback != null) {
			callback.configure(intent);
		}
		LocalBroadcastManager.getInstance(MGApp.getInstance()).sendBroadcast(intent);
	}

	/**
	 * 发送一个信息
	 * @param action 事件的action
	 * @param text 发送的信息
	 */
	public static void sendTextBroadcast(String action, String text) {
		Intent intent = new Intent(action);
		intent.putExtra("text", text);
		LocalBroadcastManager.getInstance(MGApp.getInstance()).sendBroadcast(intent);
	}

	/** Fills the broadcast's intent before it is sent. */
	public interface IntentFiller {
		void fill(Intent intent);
	}

	/**
	 * Adapts IntentFiller to ActionCallback; the filler is called without a null check.
	 */
	public static void send(String action, final IntentFiller filler) {
		sendConfiguredBroadcast(action, new ActionCallback() {
			@Override
			public void configure(Intent intent) {
				filler.fill(intent);
			}
		});
	}

	/**
	 * 取消注册事件广播
	 */
	public void unregister() {
		LocalBroadcastManager.getInstance(fragment.getActivity()).unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (fragment != null && listener != null) {
			// A receiver built without a request code reports 0.
			listener.onReceive(intent, requestCode == null ? 0 : requestCode);
		}
	}

	public interface ReceiverCallback {
		public void onReceive(Intent intent, int requestCode);
	}

    /**
     * 可以通过此接口得到当前 intent 并添加 flag、extra
     */
    public static interface ActionCallback {
        public void configure(Intent intent);
    }
}

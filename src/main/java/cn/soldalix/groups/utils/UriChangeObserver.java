/*
 * A ContentObserver that registers itself for a URI and its descendants when constructed, and
 * forwards each change to an OnChangeListener. Registration lasts until unregister is called.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

/**
 * 用于监听uri变化的{@link ContentObserver}的实现
 * <p/>
 * 将要监听的catagory注册一个{@link OnChangeListener}
 */
public class UriChangeObserver extends ContentObserver {

    private OnChangeListener callback;

    private final Context context;

    public UriChangeObserver(Context context, Uri uri, OnChangeListener callback) {
        // With a null handler, onChange is called directly on a binder thread rather than the main
        // thread.
        super(null);
        this.callback = callback;
        this.context = context;
        // Passing true also reports changes to URIs below the given one.
        context.getContentResolver().registerContentObserver(uri, true, this);
    }

    /**
     * 取消注册
     */
    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (callback != null) callback.onChanged(selfChange);
    }

    public interface OnChangeListener {
        /**
         * 当内容变化的时候回调
         *
         * @param selfChange 是否是自身引起的变化
         */
        void onChanged(boolean selfChange);
    }
}

/*
 * Turns content change notifications into one message on the given handler, identified by the what
 * code. Pending messages with that code are removed first, so a burst of changes collapses into a
 * single message, sent at once or after the given delay in milliseconds.
 */
package cn.soldalix.groups.utils;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 内容提供者的内容观察者
 *
 */
public class ContentChangeObserver extends ContentObserver {

    private Handler handler;
    private int what;
    private int delayed;

    public ContentChangeObserver(Handler handler, int what) {
        super(null);
        this.handler = handler;
        this.what = what;
    }

    public ContentChangeObserver(Handler handler, int what, int delayed) {
        this(handler, what);
        this.delayed = delayed;
    }

    @Override
    public void onChange(boolean selfChange) {
        handler.removeMessages(what);
        if (delayed > 0) {
            handler.sendEmptyMessageDelayed(what, delayed);
        } else {
            handler.sendEmptyMessage(what);
        }
    }
}

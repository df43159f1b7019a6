/*
 * Shows the send progress of one task as a percentage. setTaskProgress picks the task and sets a
 * starting value from cached progress or the send process. After register, app-wide progress
 * callbacks for that task arrive on any thread. They are posted to a Handler and applied on the
 * thread that called register, capped at 99. Detaching from the window unregisters the listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.SendMessageProcess;
import cn.soldalix.groups.utils.ProgressListener;
import cn.soldalix.groups.utils.ProgressUtils;

/**
 * 消息发送进度
 */
public class IMProgressBar extends ProgressBar implements Handler.Callback, ProgressListener {

    /**
     * Task this bar follows; updates for any other id are dropped, both on arrival and again when
     * handled.
     */
    private long currentId;

    private Handler handler;
    private boolean registered;

    public IMProgressBar(Context context) {
        super(context);
    }

    public IMProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IMProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns done divided by total as a percentage.
     * Example: 30 of 120 gives 25. A total of 0 makes the float division infinite and the cast
     * gives Integer.MAX_VALUE.
     */
    private static int percent(long done, long total) {
        return (int)((((float) done) / total) * 100f);
    }

    /**
     * Safe to call repeatedly; the flag keeps the listener added once. The Handler binds to the
     * calling thread's Looper, so that thread must have one, and updates are dropped until this
     * runs.
     */
    public void register() {
        if (!registered) {
            MGApp.addProgressListener(this);
            registered = true;
            if (handler == null) {
                handler = new Handler(this);
            }
        }
    }

    /**
     * A taskId or total of 0 or less shows 0; any exception while reading progress falls back
     * to 0 too.
     */
    public void setTaskProgress(long taskId, long total) {
        // The id is stored before any check, so even a rejected id stops updates for the previous
        // task.
        currentId = taskId;
        if (taskId > 0 && total > 0) {
            try {
                long v = ProgressUtils.getProgress(taskId);
                if (v == 0) {
                    // 没有缓存的进度时从发送进程读取
                    v = SendMessageProcess.getInstance(getContext()).getSentTime(taskId);
                }
                setProgress(percent(v, total));
                return;
            } catch (Exception ignored) {
            }
        }
        setProgress(0);
    }

    @Override
    public void onProgress(String note, long taskId, long done, long total) {
        // The callback may come from a worker thread, so only the id filter and the percentage run
        // here; the view is changed in handleMessage.
        if (taskId <= 0 || taskId != currentId ) {
            return;
        }
        int percent = percent(done, total);
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(0, percent, 0, taskId).sendToTarget();
        }
    }

    public void unregister() {
        if (registered) {
            MGApp.removeProgressListener(this);
            registered = false;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The id is checked again because setTaskProgress may switch tasks between posting and
        // handling.
        long taskId = (Long)msg.obj;
        if (taskId != currentId) {
            return false;
        }
        // Example: 120 of 120 gives 100 and shows 99; the Integer.MAX_VALUE from a zero total also
        // shows 99.
        if (msg.arg1 >= 99) {
            msg.arg1 = 99;
        }
        setProgress(msg.arg1);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregister();
    }
}

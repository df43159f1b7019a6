/*
 * Shows the send progress of one task as formatted text. setTaskText picks the task and the format
 * string, and sets a starting value from cached progress or the send process. After register,
 * app-wide progress callbacks for that task arrive on any thread. They are posted to a Handler and
 * rendered on the thread that called register, capped at 99. Detaching from the window unregisters
 * the listener.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.SendMessageProcess;
import cn.soldalix.groups.utils.ProgressListener;
import cn.soldalix.groups.utils.ProgressUtils;

/**
 * 消息发送进度
 */
public class IMProgressTextView extends TextView implements Handler.Callback, ProgressListener {

    private long currentId;
    /**
     * String resource formatted with the percentage as its single argument; 0 selects a plain
     * percent text in handleMessage.
     */
    private int textResId;

    private Handler handler;
    private boolean registered;

    public IMProgressTextView(Context context) {
        super(context);
    }

    public IMProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMProgressTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IMProgressTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Percentage of done over total. Example: 45 of 90 gives 50; a total of 0 gives
     * Integer.MAX_VALUE.
     */
    private static int percent(long done, long total) {
        return (int)((((float) done) / total) * 100f);
    }

    /**
     * Adds the listener only once. The Handler binds to the calling thread's Looper, and progress
     * updates are dropped until this has run.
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
     * A taskId or total of 0 or less, or any exception while reading progress, shows the format
     * filled with 0.
     */
    public void setTaskText(long taskId, long total, int format) {
        textResId = format;
        currentId = taskId;
        if (taskId > 0 && total > 0) {
            try {
                long v = ProgressUtils.getProgress(taskId);
                if (v == 0) {
                    // 没有缓存的进度时从发送进程读取
                    v = SendMessageProcess.getInstance(getContext()).getSentTime(taskId);
                }
                // Example: 45 sent of 90 fills the format with 50.
                String s = getContext().getString(format, percent(v, total));
                setText(s);
                return;
            } catch (Exception ignored) {
            }
        }
        String s = getContext().getString(format, 0);
        setText(s);
    }

    @Override
    public void onProgress(String note, long taskId, long done, long total) {
        // Runs on whatever thread reports progress; only the id filter and the arithmetic happen
        // here before handing off to the Handler.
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
        // The id is checked again because setTaskText may switch tasks between posting and
        // handling.
        long taskId = (Long)msg.obj;
        if (taskId != currentId) {
            return false;
        }
        // Values of 100 or more, including Integer.MAX_VALUE from a zero total, are shown as 99.
        if (msg.arg1 >= 99) {
            msg.arg1 = 99;
        }

        // Example: with no format resource, 42 becomes "42%".
        if (textResId == 0) {
            setText(String.format("%d%%", msg.arg1));
        } else {
            String s = getContext().getString(textResId, msg.arg1);
            setText(s);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregister();
    }
}

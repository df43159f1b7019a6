/*
 * Holds one RecordView, created in code and centred, and passes two listeners to it. A Callback
 * hears button touches, and a RecordView.Callback gets finished recordings. setCallback binds the
 * Callback to this panel first, so its onPress can hand the panel to onStartRecord.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.soldalix.groups.utils.RecordView;

/**
 * The record panel below a reply bar: a press-to-talk {@link RecordView} in the middle. Its
 * {@link Callback} hears the presses on the button and may stop a recording before it starts.
 */
public class RecordPanel extends FrameLayout {

    /**
     * Hears the touches of the panel's record button. {@link #onStartRecord(RecordPanel)} is
     * asked first on each press: returning true takes the press over and no recording starts.
     */
    public abstract static class Callback extends SwipeTouchListener.SwipeCallbackAdapter {

        /**
         * Set only through attach() from setCallback. Until then onPress passes null to
         * onStartRecord.
         */
        private RecordPanel panel;

        void attach(RecordPanel panel) {
            this.panel = panel;
        }

        public RecordPanel getPanel() {
            return panel;
        }

        /**
         * A recording is about to start on {@code panel}.
         *
         * @return true to keep it from starting
         */
        public abstract boolean onStartRecord(RecordPanel panel);

        @Override
        public boolean onPress(SwipeTouchListener touch) {
            // The press is fully delegated: the SwipeTouchListener receives exactly what
            // onStartRecord returns.
            return onStartRecord(panel);
        }
    }

    private RecordView recordView;

    public RecordPanel(Context context) {
        super(context);
        init();
    }

    public RecordPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Built in init(), which both constructors call, so every panel holds exactly one
        // RecordView from construction on.
        recordView = new RecordView(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(recordView, params);
        recordView.initTouchHelper();
    }

    public RecordView getRecordView() {
        return recordView;
    }

    public void setCallback(Callback callback) {
        // A null callback skips attach() but is still handed to the RecordView.
        if (callback != null) {
            callback.attach(this);
        }
        recordView.setViewCallback(callback);
    }

    /** Finished recordings go to {@code callback}. */
    public void setRecordCallback(RecordView.Callback callback) {
        recordView.setCallback(callback);
    }
}

/*
 * Extends the long-press record button so a finished recording reaches a screen through a single
 * Callback. The button's own finish handling always runs first, and the callback hears only of
 * recordings of at least one second. Callback doubles as the recorder's listener and turns a
 * recorder-level event into the view-level one with a null view.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.ui.view.LongPressRecordButton;

/**
 * The press-to-talk button of a reply footer ({@link LongPressRecordButton}) that hands each
 * finished recording to its {@link Callback} with itself as the source.
 */
public class RecordView extends LongPressRecordButton {

    /**
     * Receives finished recordings. It also serves as the footer's plain
     * {@link AudioRecorder.RecordFinishListener}, for recordings that come without a view.
     */
    public interface Callback extends AudioRecorder.RecordFinishListener {

        /**
         * @param recordView the view that recorded, or null when the recording came straight
         *                   from the recorder
         * @param playing    whether the recording stopped at its longest allowed length
         */
        void onRecordFinished(RecordView recordView, String audioPath, long duration, boolean playing);

        @Override
        default void onRecordFinished(AudioRecorder recorder, String filePath, long duration, boolean maxDuration) {
            // The cast picks the RecordView overload; a bare null would match both overloads and
            // not compile.
            onRecordFinished((RecordView) null, filePath, duration, maxDuration);
        }
    }

    private Callback callback;

    public RecordView(Context context) {
        super(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onRecordFinished(AudioRecorder audioRecorder, String filePath, long duration, boolean canceled) {
        // The parent handles the finish first, whatever the duration and before any callback.
        super.onRecordFinished(audioRecorder, filePath, duration, canceled);
        // Recordings under a second are refused by the button itself.
        if (callback != null && duration >= 1000) {
            // Durations are in milliseconds, so 999 never reaches the callback and 1000 does; the
            // last argument is passed on as received.
            callback.onRecordFinished(this, filePath, duration, canceled);
        }
    }
}

/*
 * Stand-in for the Android-PickerView library's TimePickerBuilder (com.bigkoo.pickerview,
 * repackaged by the app under cn.soldalix.ui.comm_view.picker), which no registry here serves.
 * Only the members the app calls: the fields shown, the title, the starting date, build().
 */
package cn.soldalix.ui.comm_view.picker.builder;

import android.content.Context;

import cn.soldalix.ui.comm_view.picker.listener.OnTimeSelectListener;
import cn.soldalix.ui.comm_view.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    /** Year, month, day, hours, minutes, seconds: which fields the picker shows. */
    private boolean[] type = new boolean[]{true, true, true, false, false, false};
    private String title;
    private Calendar date;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, type, title,
                date != null ? date : Calendar.getInstance());
    }
}

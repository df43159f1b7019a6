/*
 * Stand-in for the Android-PickerView library's OnTimeSelectListener (com.bigkoo.pickerview,
 * repackaged by the app under cn.soldalix.ui.comm_view.picker), which no registry here serves.
 */
package cn.soldalix.ui.comm_view.picker.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** Called with the picked time when the picker is confirmed. */
    void onTimeSelect(Date date, View v);
}

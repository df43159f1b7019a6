/*
 * Stand-in for the Android-PickerView library's TimePickerView (com.bigkoo.pickerview, repackaged
 * by the app under cn.soldalix.ui.comm_view.pickerview), which no registry here serves. A dialog
 * with one NumberPicker per field shown (year, month, day, hours, minutes, seconds) that reports
 * the picked Date to the OnTimeSelectListener on confirm; fields not shown keep the start date's
 * value. The dialog keeps its state between shows, as the library's view does.
 */
package cn.soldalix.ui.comm_view.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.soldalix.ui.comm_view.picker.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Calendar calendar;
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final LinearLayout content;
    private final AlertDialog dialog;

    public TimePickerView(Context context, final OnTimeSelectListener listener, boolean[] type,
                          String title, Calendar date) {
        calendar = (Calendar) date.clone();
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < FIELDS.length; i++) {
            if (type == null || i >= type.length || !type[i]) {
                continue;
            }
            NumberPicker picker = new NumberPicker(context);
            pickers[i] = picker;
            content.addView(picker, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        updateRanges();
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] == null) {
                continue;
            }
            final int field = FIELDS[i];
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    calendar.set(field, field == Calendar.MONTH ? newVal - 1 : newVal);
                    updateRanges();
                }
            });
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // The v passed here is the row of pickers; the Android-PickerView
                            // library passes the view given to show(View), which is null after a
                            // plain show().
                            listener.onTimeSelect(calendar.getTime(), content);
                        }
                    }
                })
                .create();
    }

    /** Sets each picker's range and value from the calendar (the day range follows the month). */
    private void updateRanges() {
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker picker = pickers[i];
            if (picker == null) {
                continue;
            }
            int field = FIELDS[i];
            int min;
            int max;
            int value = calendar.get(field);
            if (field == Calendar.YEAR) {
                // The year range is fixed here, while the library lets a caller change its default
                // 1900 to 2100 range with setRangDate.
                min = 1900;
                max = 2100;
            } else if (field == Calendar.MONTH) {
                min = 1;
                max = 12;
                value += 1;
            } else {
                min = calendar.getActualMinimum(field);
                max = calendar.getActualMaximum(field);
            }
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(value);
        }
    }

    public void show() {
        updateRanges();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}

/*
 * Base layout for the wheel pickers. Subclasses attach a header with title_text, cancel and ok
 * plus a wheel group, then call bindViews so the two buttons report through onClick to one
 * PickerEventListener. createWheel gives each wheel the same text size, colours, non-cyclic
 * scrolling and change listener. Showing and hiding work purely through visibility.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.OnWheelChangedListener;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

public class PickerBase extends LinearLayout
    implements View.OnClickListener {

    public PickerBase(Context context) {
        super(context);
    }

    public PickerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PickerBase(Context context, AttributeSet attrs, int defStyleAttr,
                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Finds the wheel by id under root and styles it; the id must name a WheelNumTextView, or the
     * cast fails.
     */
    public static WheelNumTextView createWheel(View root, int id,
                                                  OnWheelChangedListener listener, Resources res) {
        WheelNumTextView wheel = (WheelNumTextView) root.findViewById(id);
        wheel.setTextSize(res.getDimensionPixelSize(R.dimen.ts_32));
        // Rows stop at the ends rather than wrapping around.
        wheel.setCyclic(false);
        wheel.setItemTextColor(res
                .getColor(R.color.wheel_item_text));
        wheel
                .setValueTextColor(res.getColor(R.color.wheel_value_text));
        wheel.addOnWheelChangedListener(listener);
        return wheel;
    }

    /**
     * 显示（先隐藏键盘）
     */
    public void showAfterHidingKeyboard() {
        // If a view in this window has focus and the keyboard hide call returns true, the picker
        // appears 100 ms later so the keyboard can get out of the way; otherwise it appears at
        // once.
        final View activityView = getRootView();
        View currentFocusView = null;
        if (activityView != null && (currentFocusView = activityView.findFocus()) != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(View.VISIBLE);
                    }
                }, 100);
                return;
            }
        }
        setVisibility(View.VISIBLE);
    }


    /**
     * Raw button events: onConfirm for ok, onCancel2 for cancel.
     */
    public interface PickerEventListener {

        public void onConfirm();

        public void onCancel2();
    }

    /**
     * A picker listener told of a confirm through onPickerDone and the methods after it down to
     * onPick (each passing it on to the next), and of a cancel through onCancel.
     */
    public interface PickerListener extends PickerEventListener {
        @Override
        default void onConfirm() {
            onPickerDone();
        }

        @Override
        default void onCancel2() {
            onCancel();
        }

        default void onPickerDone() {
            onPickerConfirm();
        }

        default void onPickerConfirm() {
            onDateConfirmed();
        }

        default void onDateConfirmed() {
            onDateSelected();
        }

        default void onDateSelected() {
            onPicked();
        }

        default void onPicked() {
            onPick();
        }

        default void onPick() {
        }

        default void onCancel() {
            // A cancel always reaches onPickerCancel with 0.
            onPickerCancel(0);
        }

        default void onPickerCancel(int ev) {
        }
    }

    /**
     * The single receiver of button events; with none set, clicks do nothing.
     */
    private PickerEventListener eventListener;

    private TextView titleView;

    /**
     * Must run after the header is attached to this view, since the ids are found under it;
     * setTitleText does nothing until then.
     */
    protected void bindViews() {

        titleView = (TextView) findViewById(R.id.title_text);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);

    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE and GONE both count as hidden.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Hides on a later pass of the message queue and checks again then, so a show made in between
     * is not undone.
     */
    public void hideDeferred() {
        if (isShowing()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        hide();
                    }
                }
            });
        }
    }

    /**
     * Only the cancel and ok ids are handled.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            if (eventListener != null) {
                eventListener.onCancel2();
            }
        } else if (id == R.id.ok) {
            if (eventListener != null) {
                eventListener.onConfirm();
            }
        }
    }

    public void setPickerEventListener(PickerEventListener pickerEventListener) {
        this.eventListener = pickerEventListener;
    }

    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}

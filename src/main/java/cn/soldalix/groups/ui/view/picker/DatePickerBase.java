/*
 * Holds the state shared by the date pickers, a flag for whether future dates may be chosen, and
 * declares getDate and setDate, which subclasses implement on their own wheels. Subclasses
 * override setSelectFutureEnabled to recompute their ranges, and call this version to store the
 * flag.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;

public abstract class DatePickerBase extends PickerBase {

	/**
	 * False until a setter runs.
	 */
	private boolean selectFutureEnabled;
	
	public DatePickerBase(Context context) {
		super(context);
		// Clickable, so the picker consumes touches itself instead of letting them reach the views
		// underneath.
		setClickable(true);
	}
	
	public DatePickerBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public DatePickerBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	public DatePickerBase(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setClickable(true);
	}
	
	/**
	 * @return 是否可以选择当前时间（未来时间）
	 */
	public boolean isSelectFutureEnabled() {
		return selectFutureEnabled;
	}
	
	/**
	 * 获得Date类型
	 * @return Date
	 */
	public abstract Date getDate();
	
	public abstract void setDate(Date date);
	
	public void setSelectFutureEnabled(boolean selectFutureEnabled){
		this.selectFutureEnabled = selectFutureEnabled;
	}

	/** Shows the picker; same as show. */
	public void showPicker() {
		showAfterHidingKeyboard();
	}
}

/*
 * Keeps a LinearLayout's selected state fixed to a flag set in code, so selection changes from
 * outside are ignored. setSelectedFlag stores the flag and applies it. Both overrides then replace
 * any incoming value with the stored flag, for this view and for its children.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 在ListView中需要自行控制选中态时使用到该类
 */
public class SelectedLinearLayoutInListView extends LinearLayout {

    /**
     * Only setSelectedFlag changes this. It starts false, so the view stays unselected until that
     * call.
     */
    private boolean selectedFlag;

	public SelectedLinearLayoutInListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelectedLinearLayoutInListView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public SelectedLinearLayoutInListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectedLinearLayoutInListView(Context context) {
		super(context);
	}
    
    /**
     * 给选中状态赋值并应用
     */
    public void setSelectedFlag(boolean flag) {
        selectedFlag = flag;
        // Must follow the assignment, because the overridden setSelected reads the field, not its
        // argument.
        this.setSelected(flag);
    }
    
    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selectedFlag);
    }
    
    /* 
     * 覆写setSelected()方法
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selectedFlag);    
    }
}

/*
 * A LinearLayout whose checked state is kept by a CheckableItemViews helper. isChecked,
 * setChecked, toggle and setCheckableChild all pass straight through to it. onCreateDrawableState
 * adds the checked state, so state-list backgrounds show the checked look.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * 可选中的
 */
public class CheckableLinearLayout extends LinearLayout implements CheckableItemViews.CheckableLayout {

    /**
     * Created in both constructors; it holds the checked state.
     */
    protected CheckableItemViews checkableHelper;

    /************************************************************************/
  /* 构造方法 */
  /**********************************************************************/
    public CheckableLinearLayout(Context context) {
        super(context);
        checkableHelper = new CheckableItemViews(this);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkableHelper = new CheckableItemViews(this);
    }

    @Override
    public boolean isChecked() {
        return checkableHelper.isChecked();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The null check covers any call made before a constructor assigns the helper. An
        // unchecked layout reports the plain state set.
        if (checkableHelper == null || !isChecked()) {
            return super.onCreateDrawableState(extraSpace);
        }
        // Reserves one extra slot for the checked state that is merged in next.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        return drawableState;
    }

    @Override
    public void setCheckableChild(Checkable childView) {
        checkableHelper.setCheckableChild(childView);
    }

    @Override
    public void setChecked(boolean checked) {
        checkableHelper.setChecked(checked);
    }

    @Override
    public void toggle() {
        checkableHelper.toggle();
    }

}

package cn.soldalix.ui.comm_view;

import android.view.View;
import android.widget.Checkable;

/**
 * Holds the checked state of a checkable list row (a layout that implements
 * {@link CheckableLayout}): setting it also sets the row's check box and refreshes the row's
 * drawable state, so a selector background can show it.
 */
public class CheckableItemViews implements Checkable {

    /** A layout that can be checked, with a child (a check box) that shows the state. */
    public interface CheckableLayout extends Checkable {
        int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

        void setCheckableChild(Checkable childView);
    }

    private final View host;
    private Checkable checkableChild;
    private boolean checked;

    public CheckableItemViews(View host) {
        this.host = host;
    }

    public void setCheckableChild(Checkable childView) {
        checkableChild = childView;
        if (checkableChild != null) {
            checkableChild.setChecked(checked);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            host.refreshDrawableState();
        }
        if (checkableChild != null) {
            checkableChild.setChecked(checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}

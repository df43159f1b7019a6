/*
 * Base of the title bar screens. onCreateContentView inflates getLayoutRes, onCreate fills
 * annotated fields from the arguments, and onViewCreated sets up the title bar and the pull list.
 * A screen inside a pager hides the whole title bar; other screens get a back button when both
 * hasTitleBar and isBackEnabled allow it. onClick routes the title bar buttons by view id to their
 * hooks, and the title and row helpers work on views of the inflated layout.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.soldalix.groups.utils.IntentAutowire;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.UIAction;

/**
 * A screen whose layout ({@link #getLayoutRes()}) holds the title bar (title_bar with title_text,
 * title_left_img_btn, title_right_img_btn, title_right_btn, title_left_btn). Each button has one
 * hook: the back button {@link #onBackClick} (goes back), the right image button (the tick)
 * {@link #onLeftButtonClick}, the right text button {@link #onRightButtonClick}, the left text
 * button {@link #onViewReady}; rows of the layout (a key and a value TextView) are filled with
 * {@link #addTitleText}.
 */
public abstract class TitleBarFragment extends BaseResponseFragment {

    /** The screen's layout; 0 for a screen that makes its view in createContentView. */
    protected int getLayoutRes() {
        return 0;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getLayoutRes();
        // With 0 the base class makes the view, so a screen that overrides neither method gets the
        // base class's default content.
        return layout != 0 ? inflater.inflate(layout, container, false) : super.onCreateContentView(inflater, container, savedInstanceState);
    }

    /** Fills the screen's @SimpleAutowire fields from its arguments. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before any view exists, so the fields are ready by
        // onViewCreated.
        IntentAutowire.injectFromBundle(getArguments(), this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pager check wins: a paged screen gets no back button, whatever isBackEnabled
        // returns.
        if (isFromViewPager()) {
            View titleBar = view.findViewById(R.id.title_bar);
            if (titleBar != null) {
                titleBar.setVisibility(View.GONE);
            }
        } else if (hasTitleBar() && isBackEnabled()) {
            // The back button is set only on this path; hasTitleBar false skips it for layouts
            // that have no bar.
            UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        }
        View pullList = view.findViewById(R.id.pull_list);
        // Refresh is turned off only when the view with that id is an MGSwipeRefreshListView; any
        // other view is left as it is.
        if (pullList instanceof MGSwipeRefreshListView && !isRefreshEnabled()) {
            ((MGSwipeRefreshListView) pullList).setCanRefresh(false);
        }
    }

    /** Whether the layout's pull list (R.id.pull_list) may be pulled to refresh; on by default. */
    protected boolean isRefreshEnabled() {
        return true;
    }

    /** Whether the screen's layout has the title bar; a screen without one gets no back button. */
    protected boolean hasTitleBar() {
        return true;
    }

    /** Whether the title bar shows the back button (screens shown inside a pager never do). */
    protected boolean isBackEnabled() {
        return true;
    }

    protected TextView setTitleRes(int resId) {
        return UIAction.setFragmentTitleRes(this, resId);
    }

    /**
     * setTitle does the same as setTitleRes but drops the returned TextView.
     */
    protected void setTitle(int resId) {
        setTitleRes(resId);
    }

    protected TextView setTitle2(CharSequence title) {
        return UIAction.setFragmentTitle(this, title);
    }

    protected void setSubTitleText(CharSequence text) {
        UIAction.setSubTitleText(this, text);
    }

    /** The title and the subtitle. */
    protected void setTitles(int titleRes, int subTitleRes) {
        setTitleRes(titleRes);
        UIAction.setSubTitleRes(this, subTitleRes);
    }

    /**
     * The row with the id gets the title in its key; returns the row.
     */
    protected View findTitleView(int rowId, int titleRes) {
        // findContentView may give null for an id that is not in the layout; the key is then left
        // untouched and null is returned.
        View row = findContentView(rowId);
        if (row != null) {
            TextView key = (TextView) row.findViewById(R.id.key);
            if (key != null) {
                key.setText(titleRes);
            }
        }
        return row;
    }

    /**
     * Fills the row's key with the title and returns its value view; a clickable row calls
     * {@link #onClick(View)}.
     */
    protected TextView addTitleText(int rowId, int titleRes, boolean clickable) {
        View row = findTitleView(rowId, titleRes);
        // Callers must check the result for null. A missing row gives null, and so does a row
        // without a value view.
        if (row == null) {
            return null;
        }
        if (clickable) {
            // The listener goes on the row, not on the value view, and onClick below does not
            // route the row's id, so a subclass handles it in its own onClick.
            row.setOnClickListener(this);
        }
        return (TextView) row.findViewById(R.id.value);
    }

    protected TextView addTitleButton(int rowId, int titleRes) {
        return addTitleText(rowId, titleRes, true);
    }

    protected TextView addTitleTextNoListener(int rowId, int titleRes) {
        return addTitleText(rowId, titleRes, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are checked in this order, and any other id does nothing here. Subclasses therefore
        // handle their own views first and pass the rest on.
        if (id == R.id.title_left_img_btn) {
            onBackClick(v, id);
        } else if (id == R.id.title_right_img_btn) {
            onLeftButtonClick(v, id);
        } else if (id == R.id.title_right_btn) {
            onRightButtonClick(v, id);
        } else if (id == R.id.title_left_btn) {
            onViewReady(v, id);
        }
    }

    /** The title bar's left text button. */
    protected void onViewReady(View v, int id) {
    }

    protected void onBackClick(View v, int id) {
        // getActivity is null once the fragment is detached, and then the tap is ignored.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /** The title bar's tick (right image button). */
    protected void onLeftButtonClick(View v, int id) {
    }

    /** The title bar's right text button. */
    protected void onRightButtonClick(View v, int id) {
    }
}

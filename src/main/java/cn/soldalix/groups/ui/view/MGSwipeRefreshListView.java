/*
 * Wraps the pull-to-refresh list so that pulling down starts a refresh, while further pages are
 * loaded through a footer row instead of a pull-up gesture. The footer shows one of three states:
 * a clickable load-more prompt, a spinner while loading, or a disabled no-more label. The
 * loadingMore flag, together with the footer's visibility and clickability, decides whether
 * another load may begin. A load starts either from a tap on the footer or from the internal
 * scroll listener once the list nears its end. Both paths reach triggerLoadMore, which calls the
 * app's OnRefreshListener.onLoadMore. The receiver must then call setLoadMore, setNoMore or
 * finishRefresh, or hide the footer, because until then no further load can start.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.FlipLoadingLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Pull to refresh list view with load more view
 *
 */
public class MGSwipeRefreshListView extends PullToRefreshListView implements View.OnClickListener,
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnPullEventListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Footer labels used whenever the matching setter is passed null: load-more prompt, no-more
     * label and loading label.
     */
    private CharSequence loadMoreText;
    /**
     * Set when a load starts, or when a refresh is mirrored in the footer. It is cleared only by
     * setLoadMore, setNoMore or hiding the footer, and triggerLoadMore refuses to start while it
     * is set.
     */
    private boolean loadingMore;
    private CharSequence noMoreText;
    private CharSequence loadingMoreText;

    private TextView footerTextView;
    private ProgressBar footerProgressBar;
    private View footerLoadingView;
    private View footerView;
    /**
     * The mode last requested through setMode, kept because the base class is given a translated
     * mode; getMode reports this one instead.
     */
    private Mode mode;
    /**
     * Proxy for the header loading layout only; initView assigns it before the label setters write
     * through it.
     */
    private ILoadingLayout headerLayout;
    private CharSequence refreshingText;
    /**
     * When true, a refresh that starts while the footer is visible also shows refreshingText in
     * the footer and blocks load-more until the refresh ends.
     */
    private boolean showRefreshTextAtFooter;

    private boolean canRefresh;
    /**
     * Gates only the scroll-triggered load; footer taps are gated by the footer's visibility and
     * clickability instead.
     */
    private boolean canLoadMore;

    /**
     * App-facing listeners, kept apart from the library listeners that this class registers as
     * itself.
     */
    private LastItemVisibleListener lastItemVisibleListener;
    private AbsListView.OnScrollListener scrollListener;
    private OnRefreshListener refreshListener;
    private PullEventListener pullEventListener;

    /**
     * -1 turns scroll-triggered loading off; ScrollListener.onScroll shows how a non-negative
     * value sets the threshold.
     */
    private int callPullUpPosition = -1;

    public MGSwipeRefreshListView(Context context, Mode mode) {
        super(context, mode);
        initView();
    }

    public MGSwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MGSwipeRefreshListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setPullToRefreshOverScrollEnabled(false);
        setShowViewWhileRefreshing(true);
        setScrollingWhileRefreshingEnabled(true);

        // Goes through super because this class overloads or overrides these setters to store app
        // listeners instead. The internal ScrollListener must stay installed, and it forwards
        // every event to the app's scroll listener.
        super.setOnLastItemVisibleListener(this);
        super.setOnScrollListener(new ScrollListener());
        setShowIndicator(false);
        // Here this resolves to the library listener types, so the base class calls
        // onPullDownToRefresh and onPullEvent, which forward to the app's listeners.
        setOnRefreshListener(this);
        setOnPullEventListener(this);

        Context context = getContext();
        // Labels are read before initFooterView because it sets the footer text to loadMoreText.
        loadingMoreText = context.getString(R.string.loading_more);
        loadMoreText = context.getString(R.string.load_more);
        noMoreText = context.getString(R.string.load_to_end);

        initFooterView();

        // Must be assigned before the three label setters below, which write through it.
        headerLayout = getLoadingLayoutProxy(true, false);
        setRefreshText(context.getString(R.string.pull_to_refresh_pull_label));
        setRefreshingText(context.getString(R.string.pull_to_refresh_refreshing_label));
        setReleaseToRefreshText(context.getString(R.string.pull_to_refresh_release_label));
    }

    private void initFooterView() {
        // Inflated with the list as parent only to get layout params, then added as a
        // non-selectable footer so item clicks skip it.
        footerView = LayoutInflater.from(getContext())
                .inflate(R.layout.footer_loading_view, (ViewGroup) getRefreshableView(), false);
        footerLoadingView = footerView.findViewById(R.id.footer_loading_view);
        footerLoadingView.setOnClickListener(this);
        // Hidden at first. triggerLoadMore only fires while the footer is visible, so load-more
        // stays off until setCanLoadMore(true), setLoadMoreVisible(true) or a BOTH or
        // PULL_FROM_END mode shows it.
        footerLoadingView.setVisibility(View.GONE);

        footerTextView = (TextView) footerView.findViewById(R.id.text);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.progress);

        getRefreshableView().addFooterView(footerView, null, false);
        footerTextView.setText(loadMoreText);
    }

    /**
     * Starts a load only when none is running, the footer is visible and clickable (so not in the
     * loading or no-more state), and no pull refresh is running. It marks loadingMore and switches
     * the footer to the spinner before calling onLoadMore, so a second tap or scroll event during
     * the callback is rejected.
     */
    private synchronized void triggerLoadMore() {
        if (!loadingMore && footerLoadingView != null && footerLoadingView.getVisibility() == View.VISIBLE &&
                footerLoadingView.isClickable() && !isRefreshing()) {
            loadingMore = true;
            setLoadingMore(null);
            if (refreshListener != null) {
                refreshListener.onLoadMore(this);
            }
        }
    }

    @Override
    protected LoadingLayout createLoadingLayout(Context context,
                                                Mode mode, TypedArray attrs) {
        // Header indicator uses a flip layout that draws this app's own arrow drawable.
        return new FlipArrowLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
    }

    public void removeFooter() {
        // The footer views stay referenced, so the footer setters keep working on the detached
        // views.
        getRefreshableView().removeFooterView(footerView);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    @Override
    public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, Mode direction) {
        if (pullEventListener != null) {
            State s;
            switch (state) {
                case PULL_TO_REFRESH:
                    s = State.PULL_TO_REFRESH;
                    break;

                case RELEASE_TO_REFRESH:
                    s = State.RELEASE_TO_REFRESH;
                    break;

                case REFRESHING:
                    s = State.REFRESHING;
                    break;

                case MANUAL_REFRESHING:
                    s = State.MANUAL_REFRESHING;
                    break;

                case OVERSCROLLING:
                    s = State.OVERSCROLLING;
                    break;

                case RESET:
                default:
                    s = State.RESET;
                    break;
            }
            pullEventListener.onPullStateChanged(this, direction == Mode.PULL_FROM_START, s);
        }
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);
        // Setting loadingMore keeps triggerLoadMore blocked until finishRefresh resets the footer
        // through setLoadMore(null). Nothing changes when refreshingText is null.
        if (showRefreshTextAtFooter && footerLoadingView != null &&
                footerLoadingView.getVisibility() == View.VISIBLE) {
            if (refreshingText != null) {
                loadingMore = true;
                footerTextView.setText(refreshingText);
            }
        }
    }

    /** Shows the list as refreshing. */
    public void startRefreshing() {
        setRefreshing();
    }

    /** True while the footer is loading more. */
    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Ends the pull refresh and returns the footer to its clickable load-more prompt. This happens
     * even if the footer was showing the no-more label, since setLoadMore overwrites it.
     */
    public void finishRefresh() {
        super.onRefreshComplete();
        setLoadMore(null);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onLastItemVisible() {
        if (lastItemVisibleListener != null) {
            lastItemVisibleListener.onLastItemVisible(this);
        }
    }

    public View getFooterLoadingView() {
        return footerLoadingView;
    }

    @Override
    public Mode getMode() {
        // Reports the requested mode, e.g. BOTH after setMode(BOTH) although the base class runs
        // PULL_FROM_START; until setMode runs here it falls back to the base value.
        return mode != null ? mode : super.getMode();
    }

    @Override
    public void onClick(View v) {
        triggerLoadMore();
    }

    /**
     * 设置当列表已经滚到底部时自动加载更多
     * @param position 从底部开始的 position 大于等于此值时，表示底部已经到来
     */
    public void setCallPullUpWhileScrollTo(int position) {
        // Example: with position 2 and 20 entries (footer included), loading begins once index 16
        // is visible, three entries before the last.
        callPullUpPosition = position;
    }

    /**
     * Puts the list in its starting state: pull-to-refresh on, and the load-more footer hidden
     * until a page says that more can be loaded.
     */
    public void setup() {
        setCanRefresh(true);
        setCanLoadMore(false);
    }

    /** Ends any running refresh or load and hides the load-more footer. */
    public void clear() {
        onRefreshComplete();
        setLoadMore(null);
        setCanLoadMore(false);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        // Hiding the footer here also clears loadingMore through setLoadMoreVisible.
        this.canLoadMore = canLoadMore;
        setLoadMoreVisible(canLoadMore);
    }

    public void setCanRefresh(boolean canRefresh) {
        // Applied through the overridden setMode, so DISABLED turns the header off, while
        // PULL_FROM_START leaves the footer as it was.
        this.canRefresh = canRefresh;
        if (!canRefresh) {
            setMode(Mode.DISABLED);
        } else {
            setMode(Mode.PULL_FROM_START);
        }
    }

    /**
     * 显示加载按钮，或文字
     *
     * @param text 显示的文字，为 null 表示显示默认的
     */
    public void setLoadMore(CharSequence text) {
        // Makes the footer clickable again and clears loadingMore, but leaves its visibility
        // alone, so a hidden footer stays hidden.
        footerProgressBar.setVisibility(View.GONE);
        if (text != null) {
            footerTextView.setText(text);
        } else {
            footerTextView.setText(loadMoreText);
        }
        footerLoadingView.setClickable(true);
        loadingMore = false;
    }

    public void setLoadMoreText(CharSequence text) {
        this.loadMoreText = text;
    }

    public void setLoadMoreVisible(boolean visible) {
        if (visible) {
            footerLoadingView.setVisibility(View.VISIBLE);
        } else {
            footerLoadingView.setVisibility(View.GONE);
            // Hiding clears loadingMore, so a load cut off by hiding the footer does not block the
            // next one.
            loadingMore = false;
        }
    }

    /**
     * 显示“正在加载”，加载按钮变为无效
     *
     * @param text 显示的文字，为 null 表示显示默认的
     */
    public void setLoadingMore(CharSequence text) {
        if (text != null) {
            footerTextView.setText(text);
        } else {
            footerTextView.setText(loadingMoreText);
        }
        // Not clickable while loading, which is one of the conditions triggerLoadMore checks;
        // loadingMore itself is left to the caller.
        footerLoadingView.setClickable(false);
        footerProgressBar.setVisibility(View.VISIBLE);
    }

    public void setLoadingMoreText(CharSequence text) {
        this.loadingMoreText = text;
    }

    @Override
    public void setMode(Mode mode) {
        // Stores the requested mode for getMode and shows the footer for BOTH or PULL_FROM_END.
        // The base class then gets only the header part: BOTH becomes PULL_FROM_START and
        // PULL_FROM_END becomes DISABLED, so no pull-up gesture is ever active.
        this.mode = mode;
        if (mode == Mode.BOTH || mode == Mode.PULL_FROM_END) {
            setLoadMoreVisible(true);
        }
        if (mode == Mode.BOTH) {
            mode = Mode.PULL_FROM_START;
        } else if (mode == Mode.PULL_FROM_END) {
            mode = Mode.DISABLED;
        }
        super.setMode(mode);
    }

    /**
     * 显示“到底了，没有数据了”，加载按钮变为无效
     *
     * @param text 显示的文字，为 null 表示显示默认的
     */
    public void setNoMore(CharSequence text) {
        footerProgressBar.setVisibility(View.GONE);
        if (text != null) {
            footerTextView.setText(text);
        } else {
            footerTextView.setText(noMoreText);
        }
        // Shown but not clickable, so triggerLoadMore rejects both taps and scroll triggers until
        // setLoadMore runs again.
        footerLoadingView.setClickable(false);
        footerLoadingView.setVisibility(View.VISIBLE);
        loadingMore = false;
    }

    public void setNoMoreText(CharSequence text) {
        this.noMoreText = text;
    }

    public void setOnLastItemVisibleListener(LastItemVisibleListener listener) {
        this.lastItemVisibleListener = listener;
    }

    public void setOnPullEventListener(PullEventListener listener) {
        this.pullEventListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Stored rather than passed to the base class, so the internal ScrollListener stays
        // installed and forwards every event here.
        this.scrollListener = listener;
    }

    public void setRefreshText(CharSequence text) {
        headerLayout.setPullLabel(text);
    }

    public void setRefreshingText(CharSequence text) {
        // Also kept for the footer text that onRefreshing shows.
        this.refreshingText = text;
        headerLayout.setRefreshingLabel(text);
    }

    public void setReleaseToRefreshText(CharSequence text) {
        headerLayout.setReleaseLabel(text);
    }

    public void setShowRefreshTextWhileRefreshingAtFooter(boolean show) {
        this.showRefreshTextAtFooter = show;
    }

    public static enum State {
        RESET(0x0), PULL_TO_REFRESH(0x1), RELEASE_TO_REFRESH(0x2), REFRESHING(0x8), MANUAL_REFRESHING(0x9), OVERSCROLLING(0x10);

        private int mIntValue;

        State(int intValue) {
            mIntValue = intValue;
        }
    }

    public interface LastItemVisibleListener {
        public void onLastItemVisible(MGSwipeRefreshListView view);
    }

    public interface PullEventListener {
        public void onPullStateChanged(MGSwipeRefreshListView view, boolean fromHeader, State state);
    }

    /**
     * onLoadMore runs with the footer already in its loading state. The receiver must finish with
     * setLoadMore, setNoMore or finishRefresh, or by hiding the footer.
     */
    public interface OnRefreshListener {
        public void onRefresh(MGSwipeRefreshListView view);
        public void onLoadMore(MGSwipeRefreshListView view);
    }

    private class ScrollListener implements AbsListView.OnScrollListener {
        private boolean isScrolling;
        /**
         * Latches once a scroll-triggered load has fired, or once the last entry was reached, so
         * the same approach to the bottom fires only once. It is cleared when the list scrolls
         * back above the threshold.
         */
        private boolean reachedBottom;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (callPullUpPosition > -1) {
                // Trace with callPullUpPosition 2 and 20 entries: the threshold is 17, so first 10
                // plus 7 visible passes. 17 is below 19, so reachedBottom stays false, and a user
                // scroll with canLoadMore set then latches it and triggers the load.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 - callPullUpPosition) {
                    if (!reachedBottom) {
                        // Reaching the last entry without a user scroll latches the flag without
                        // loading; only leaving the threshold area re-arms it.
                        if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                            reachedBottom = true;
                        } else {
                            reachedBottom = false;
                        }
                        if (isScrolling && canLoadMore) {
                            reachedBottom = true;
                            triggerLoadMore();
                        }
                    }
                } else {
                    reachedBottom = false;
                }
            }
            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only finger drags and flings count as user scrolling, so an idle list shifted by new
            // data never triggers a load.
            isScrolling = scrollState == SCROLL_STATE_FLING ||  scrollState == SCROLL_STATE_TOUCH_SCROLL;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }
        }
    }

    @SuppressLint("ViewConstructor")
    private static class FlipArrowLoadingLayout extends FlipLoadingLayout {

        public FlipArrowLoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
            super(context, mode, scrollDirection, attrs);
        }

        @Override
        protected int getDefaultDrawableResId() {
            return R.drawable.ic_ptr_flip_top;
        }

    }
}

/*
 * Shows one child at a time as a bottom panel that takes the soft keyboard's place, and hides
 * those children whenever the keyboard appears. Keyboard events arrive through ViewStateListener:
 * onPageChanged (shown) hides everything and drops the placeholder, while isSelectable (hidden)
 * either sizes a placeholder and the children to the keyboard height when a show is pending, or
 * only resizes the children. requestShowChild shows at once when the keyboard is down; otherwise
 * it records the index and posts message 0 after 300 ms, which handleMessage turns into
 * showChildAt. ViewStub children are inflated on first show, and the inflate, show and hide
 * listeners are told of each step.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;

/**
 * 一个用来检测键盘,并自动隐藏内部子View的控件
 */
public class DetectKeyboardFooterPanel extends FrameLayout implements Handler.Callback, ViewStateListener {

    /**
     * Message what 0 on this handler is the delayed show request; hideAll and hideOthers cancel
     * it.
     */
    private Handler handler;

    // 待显示的子View索引，-1 表示没有要显示的子View
    private int showViewIndex = -1;
    /**
     * Set true by onPageChanged and false by isSelectable; requestShowChild reads it to choose
     * between showing now and showing after a delay.
     */
    private boolean keyboardVisible;
    /**
     * Created on first use; holds the keyboard-height space while a delayed show is pending so the
     * content above does not jump, and is always added as the last child.
     */
    private ImageView placeholderView;

    private DetectKeyboardRelativeLayout keyboardLayout;

    private OnInflateListener onInflateListener;
    private OnShowListener onShowListener;
    private OnHideListener onHideListener;

    public DetectKeyboardFooterPanel(Context context) {
        super(context);
        init();
    }

    public DetectKeyboardFooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetectKeyboardFooterPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DetectKeyboardFooterPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Handler(Callback) binds to the looper of the constructing thread, so messages come back
     * through handleMessage on that thread.
     */
    private void init() {
        handler = new Handler(this);
    }

    /**
     * Returns false only when a ViewStub inflates to null; after inflation the stub is replaced by
     * the real view, so later calls skip this branch. With a single input method, a positive
     * layout height below the cached keyboard height is raised to it, e.g. 200 px with a cached
     * 800 px becomes 800 px; MATCH_PARENT and WRAP_CONTENT are negative and left unchanged. The
     * show listener runs before the view turns visible.
     */
    private boolean showChildAt(int index) {
        View view = getChildAt(index);
        if (view instanceof ViewStub) {
            // The id is read before inflate because the stub leaves the hierarchy once inflated,
            // and the listener is given the stub's id.
            final int viewStubId = view.getId();
            view = ((ViewStub) view).inflate();
            if (view == null) {
                // 如果真的没有这个View，移除掉占位来显示输入
                removePlaceholder();
                return false; // 没有可以显示的View
            }
            if (onInflateListener != null) {
                onInflateListener.onChildInflated(this, view, index, viewStubId);
            }
            if (InputMethodUtil.hasSingleInputMethod(getContext())) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // 高度不小于缓存的高度
                int cacheHeight = InputMethodUtil.getImeCount();
                if (layoutParams.height > 0 && layoutParams.height < cacheHeight) {
                    layoutParams.height = cacheHeight;
                }
            }
        }

        if (onShowListener != null) {
            onShowListener.onChildShown(this, view, index);
        }

        view.setVisibility(View.VISIBLE);

        // The placeholder goes only after the real child is visible, so the space passes straight
        // from one to the other.
        removePlaceholder();
        return true;
    }

    /**
     * Only the first child's height is compared; when it already matches, no child is touched, so
     * all children are expected to share one height. getChildAt(0) means the panel needs at least
     * one child.
     */
    private void setChildrenHeight(int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getChildAt(0).getLayoutParams();
        if (layoutParams.height != height) {
            // 高度不一致，把子View的高度改了
            for (int i = 0, c = getChildCount(); i < c; i++) {
                // 设置全部控件的高度
                View c2 = getChildAt(i);
                layoutParams = (FrameLayout.LayoutParams) c2.getLayoutParams();
                layoutParams.height = height;
                c2.setLayoutParams(layoutParams);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////public method区//////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void setDetectKeyboardRelativeLayout(DetectKeyboardRelativeLayout keyboardLayout) {
        this.keyboardLayout = keyboardLayout;
    }

    public void setOnHideListener(OnHideListener listener) {
        onHideListener = listener;
    }

    public void setOnInflateListener(OnInflateListener listener) {
        onInflateListener = listener;
    }

    public void setOnShowListener(OnShowListener listener) {
        onShowListener = listener;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////键盘 Listener区//////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPageChanged(int keyboardHeight) {
        // The height argument is not needed here: hideAll also clears any pending show, and the
        // in-layout removal avoids requesting another layout while the parent is still in its
        // layout pass.
        keyboardVisible = true;
        // 键盘显示，隐藏当前显示的子View并移除占位
        hideAll();
        removePlaceholderInLayout();
    }

    @Override
    public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    public boolean isReady() {
        // Always ready, so the parent layout never skips reporting a keyboard show.
        return true;
    }

    /**
     * 键盘隐藏时调用
     *
     * @param kbHeight 用来设置子View与占位的高度
     * @return 始终为 false
     */
    @Override
    public boolean isSelectable(int kbHeight) {
        // The result is always false, which tells the parent to mark the keyboard as hidden. With
        // a pending show and no visible child, the placeholder and children are set to kbHeight
        // before the delayed message shows the child; if a child is already visible, nothing
        // changes.
        keyboardVisible = false;
        // 键盘隐藏，如果有要显示的，需要先设置占位；如果没有要显示的，只调整子View的高度
        if (showViewIndex > -1) {
            int i, c;
            for (i = 0, c = getChildCount(); i < c; i++) {
                if (getChildAt(i).getVisibility() == View.VISIBLE) {
                    break;
                }
            }
            if (i < c) {
                // 存在可见的直接返回
                return false;
            }
            resizePanel(kbHeight); // 延时显示，需要先设置占位
        } else {
            setChildrenHeight(kbHeight);
        }
        return false;
    }

    /**
     * Returns true if at least one child went from VISIBLE to GONE; clearing showViewIndex means a
     * later keyboard hide only resizes children.
     */
    public boolean hideAll() {
        boolean hasHidden = false;
        // 移除消息、全部隐藏、清空显示状态
        handler.removeMessages(0);
        showViewIndex = -1;

        View child;
        for (int i = 0, c = getChildCount(); i < c; i++) {
            child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.setVisibility(View.GONE);
                if (onHideListener != null) {
                    onHideListener.onChildHidden(this, child, i);
                }
                hasHidden = true;
            }
        }
        return hasHidden;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////Handler Listener区///////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean handleMessage(Message msg) {
        // Only what 0 is handled, and it acts only while showViewIndex is still set; other
        // messages return false.
        switch (msg.what) {
            case 0: // 显示View
                if (showViewIndex > -1) {
                    showChildAt(showViewIndex);
                    return true;
                }
                break;
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////占位处理与显隐区//////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void removePlaceholderInLayout() {
        if (placeholderView != null && placeholderView.getParent() != null) {
            removeViewInLayout(placeholderView);
        }
    }

    public void removePlaceholder() {
        if (placeholderView != null && placeholderView.getParent() != null) {
            removeView(placeholderView);
        }
    }

    /**
     * 显示子View
     *
     * @param index 第几个子View
     */
    public void requestShowChild(int index) {
        // A direct show does not set showViewIndex; only the delayed path records it, which
        // resizePanel and handleMessage depend on.
        if (!keyboardVisible) {
            // 键盘已经隐藏
            showChildAt(index);
        } else {
            // 键盘未隐藏，发送延时消息并记录延时索引
            handler.sendEmptyMessageDelayed(0, 300);
            showViewIndex = index;
        }
    }

    /**
     * 隐藏其它
     *
     * @param exclusion 排除不隐藏的控件索引
     */
    public void hideOthers(int exclusion) {
        // Cancels the delayed show but leaves showViewIndex as it is, and skips the child at
        // exclusion even if it is visible.
        handler.removeMessages(0);

        View view;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            if (i != exclusion) {
                view = getChildAt(i);
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                    if (onHideListener != null) {
                        onHideListener.onChildHidden(this, view, i);
                    }
                }
            }
        }
    }

    /**
     * The placeholder is removed first if attached, so each call moves it to the last position
     * with the new height instead of adding it twice.
     */
    public void showPlaceholder(int height) {
        if (placeholderView == null) {
            placeholderView = new ImageView(getContext());
            placeholderView.setBackgroundResource(R.drawable.bg_content);
        }

        if (placeholderView.getParent() != null) {
            removeViewInLayout(placeholderView);
        }

        addViewInLayout(placeholderView, this.getChildCount(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Does nothing unless a show is pending, so the placeholder appears only while a child is
     * waiting for the keyboard to go.
     */
    public void resizePanel(int kbHeight) {
        if (showViewIndex >= 0) {
            showPlaceholder(kbHeight);
            setChildrenHeight(kbHeight);
        }
    }

    /**
     * -1 means no show is pending.
     */
    public int getShowViewIndex() {
        return showViewIndex;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////interface区////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public interface OnInflateListener {
        void onChildInflated(DetectKeyboardFooterPanel parent, View child, int index, int viewStubId);
    }

    public interface OnShowListener {
        void onChildShown(DetectKeyboardFooterPanel parent, View child, int index);
    }

    public interface OnHideListener {
        void onChildHidden(DetectKeyboardFooterPanel parent, View child, int index);
    }
}

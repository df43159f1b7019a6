/*
 * Detects the soft keyboard showing and hiding from three signals and forwards them to a
 * ViewStateListener: growth of the system window inset bottom (fitSystemWindows), a shrinking
 * layout bottom (onLayout), and a shrinking measure height (onMeasure, only when detectOnMeasure
 * is on). All three share keyboardShowing, so each change is reported once: onPageChanged(height)
 * on show, isSelectable(height) on hide, with a hide accepted only when isSelectable returns
 * false. Each reported show height is also cached through InputMethodUtil.setImeCount. setCallback
 * should come first, since it sets the 120 dp threshold every detector compares against.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.utils.KeyboardUtils;

/**
 * 一个监听键盘显示或隐藏事件的容器控件
 */
public class DetectKeyboardRelativeLayout extends MGRelativeLayout {

    /**
     * Bottom edge from the previous onLayout, 0 until the first layout.
     */
    private int lastLayoutBottom;
    /**
     * Inset bottom from the previous fitSystemWindows call.
     */
    private int previousBottom;

    private boolean keyboardShowing;
    private boolean detectOnMeasure;
    private int keyboardHeight;

    /**
     * Inset bottom seen on the first fitSystemWindows call, added to every height computed from
     * insets.
     */
    private int initialBottom = -1;
    /**
     * One-time difference between the layout bottom change and the inset change; -1 until onLayout
     * measures it.
     */
    private int heightOffset = -1;
    private ViewStateListener listener;

    private int minKeyboardHeight;
    /**
     * Largest height seen in onMeasure; a smaller height is read against it.
     */
    private int maxHeight;
    private boolean callOnKeyboardShowing;

    public DetectKeyboardRelativeLayout(Context context) {
        super(context);
    }

    public DetectKeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectKeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DetectKeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 通过系统窗口区域底部的变化检测键盘的显示与隐藏
     *
     * @param insets
     *         The bounds represented by this window.
     */
    @Override@SuppressLint("NewApi")
    protected boolean fitSystemWindows(Rect insets) {
        // Example with a 360 px threshold: initialBottom 96, previousBottom 96, new inset 896; the
        // rise of 800 reaches the threshold, so the reported height is 96 + 800 + 0 = 896 while
        // heightOffset is still -1.
        if (initialBottom == -1) {
            // 第一次获取
            initialBottom = insets.bottom;
        }

        // 当前高度大于上一个高度并到达阀值，那么键盘是显示的
        if (insets.bottom - previousBottom >= minKeyboardHeight && !keyboardShowing) {
            if (listener != null && listener.isReady()) {
                keyboardShowing = true;
                keyboardHeight = initialBottom + (insets.bottom - previousBottom) + (heightOffset == -1 ? 0 : heightOffset);
                listener.onPageChanged(keyboardHeight);
                InputMethodUtil.setImeCount(keyboardHeight);
            }
        } else if (previousBottom - insets.bottom >= minKeyboardHeight && keyboardShowing) {
            // The hide height is built the same way from the drop in inset; keyboardShowing is
            // cleared only if the listener returns false.
            if (listener != null && !listener.isSelectable(initialBottom + (previousBottom - insets.bottom) + (heightOffset == -1 ? 0 : heightOffset))) {
                keyboardShowing = false;
            }
        }

        // Updated on every call, even when no event fires, so each comparison is against the
        // immediately preceding inset.
        previousBottom = insets.bottom;

        return super.fitSystemWindows(insets);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // 通过对比前面的状态来判断键盘是否隐藏或显示
            if (lastLayoutBottom - bottom > minKeyboardHeight && !keyboardShowing) {
                if (listener != null && listener.isReady()) {
                    keyboardShowing = true;
                    keyboardHeight = lastLayoutBottom - bottom; // 表示键盘显示的高度
                    listener.onPageChanged(keyboardHeight);
                    InputMethodUtil.setImeCount(keyboardHeight);
                }
            } else if (bottom - lastLayoutBottom > minKeyboardHeight && keyboardShowing) {
                if (listener != null && !listener.isSelectable(bottom - lastLayoutBottom)) {
                    keyboardShowing = false;
                }
            }

            // Runs once, on the first changed layout after both an inset and a layout bottom are
            // known. If the offset's size equals the keyboard height, the insets already covered
            // it and the offset becomes 0; otherwise, when callOnKeyboardShowing is on and the
            // keyboard is showing, it is added to the height and the listener is told again.
            if (heightOffset == -1 && previousBottom > 0 && lastLayoutBottom > 0) {
                heightOffset = lastLayoutBottom - bottom;
                if (Math.abs(heightOffset) == keyboardHeight) {
                    // 与键盘高度一致，不需要额外的偏移
                    heightOffset = 0;
                } else if (callOnKeyboardShowing && keyboardShowing && listener != null) {
                    // 键盘处于显示状态，加上此处的高度才算是键盘的完整高度
                    keyboardHeight += heightOffset;
                    listener.onPageChanged(keyboardHeight);
                    InputMethodUtil.setImeCount(keyboardHeight);
                }
            }
        }

        // lastLayoutBottom is saved only after super.onLayout, so the next pass compares against
        // this one.
        super.onLayout(changed, left, top, right, bottom);

        lastLayoutBottom = bottom;

        if (listener != null) {
            listener.onLayoutChanged(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: maxHeight 1800, measure height 1000, threshold 360; the gap of 800 reports a
        // show with 800, and a later height of 1800 reports a hide.
        if (detectOnMeasure) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (height > maxHeight) {
                maxHeight = height;
            }

            if (height > 0 && height < maxHeight && (maxHeight - height) >= minKeyboardHeight) {
                // 测量高度变小就认定是键盘显示或改变
                if (!keyboardShowing && listener != null) {
                    keyboardShowing = true;
                    keyboardHeight = maxHeight - height;
                    listener.onPageChanged(keyboardHeight);
                    InputMethodUtil.setImeCount(keyboardHeight);
                }
            } else if (height > 0 && height == maxHeight) {
                // 测量高度恢复到最大就认定是键盘隐藏
                if (keyboardShowing && listener != null
                        && !listener.isSelectable(keyboardHeight)) {
                    keyboardShowing = false;
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measured height after super also feeds maxHeight, so a full-height measure can raise
        // the baseline.
        if (detectOnMeasure) {
            int measuredHeight = getMeasuredHeight();
            if (measuredHeight > maxHeight) {
                maxHeight = measuredHeight;
            }
        }
    }

    public void setCallOnKeyboardShowingWhileFixFitSystemWindows(boolean call) {
        callOnKeyboardShowing = call;
    }

    /////////////////////////////////////////////////////////
    ////////////////////////public//////////////////////////
    ////////////////////////////////////////////////////////


    public void setCallback(ViewStateListener listener) {
        this.listener = listener;
        // fitSystemWindows only fires when fitsSystemWindows is on; this method leaves it
        // unchanged when the listener is a CardMessageListFragment.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && !(listener instanceof CardMessageListFragment)) {
            // 需要设置这个属性去监听键盘的弹出和隐藏
            setFitsSystemWindows(true);
        }
        minKeyboardHeight = KeyboardUtils.dpToPx(getContext(), 120f);
    }

    public void setDetectOnMeasure(boolean detect) {
        detectOnMeasure = detect;
    }

    /**
     * Overwrites the flag shared by all three detectors, which decides whether the next change
     * counts as a show or a hide.
     */
    public void setKeyboardShowing(boolean keyboardShowing) {
        this.keyboardShowing = keyboardShowing;
    }
}

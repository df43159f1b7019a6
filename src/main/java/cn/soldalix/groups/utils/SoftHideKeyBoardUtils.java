/*
 * Resizes an activity's content view as the soft keyboard shows and hides. attachTo builds an
 * instance that registers a global layout listener on the first child of the content frame. The
 * first layout stores the view's full height, and each later layout compares the window's visible
 * height with the last one seen. While the keyboard is up the view's layout params height is set
 * to the visible area, and when it hides the height goes back to the stored full height.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 屏幕内容根据键盘弹出位置调整大小
 *
 */
public class SoftHideKeyBoardUtils {
    private View contentView;        //Activity根布局
    private boolean firstLayout = true;
    private int fullHeight;            //初始记录的实际高度
    private FrameLayout.LayoutParams contentLayoutParams;
    private int previousVisibleHeight;    //上次显示高度

    private SoftHideKeyBoardUtils(Activity activity) {
        // The content frame must already hold a child, so this runs after the layout is set; that
        // child's layout params are later cast to FrameLayout.LayoutParams.
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 首次布局
                if (firstLayout) {
                    // 高度赋值
                    fullHeight = contentView.getHeight();
                    firstLayout = false;
                }
                adjustLayoutForKeyboard(activity);
            }
        });

        //获取Activity根布局的布局参数
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * 获取当前屏幕显示的高度
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The height of the visible window area, which shrinks while the soft keyboard covers part
        // of the window.
        return r.bottom - r.top;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        Resources res = context.getResources();
        // The platform dimension is looked up by name; if it is not found, or reading it fails and
        // is logged, the height stays 0.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            try {
                statusBarHeight = res.getDimensionPixelSize(resourceId);
            } catch (Resources.NotFoundException e) {
                FileLogger.logError("SoftHideKeyBoardUtils" , "getStatusBarHeight error", e);
            }
        }
        return statusBarHeight;
    }

    /**
     * 向Activity根布局添加键盘改变状态监听：
     */
    public static void attachTo(Activity activity) {
        new SoftHideKeyBoardUtils(activity);
    }

    private void adjustLayoutForKeyboard(Activity activity) {
        int currentVisibleHeight = getVisibleHeight();
        // previousVisibleHeight starts at 0, so the first layout always takes this branch.
        if (currentVisibleHeight != previousVisibleHeight) { //如果两次显示高度不同，说明软件盘状态改变
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - currentVisibleHeight;
            // With a root of 1920 and a visible height of 1000, the difference of 920 exceeds 480,
            // so the keyboard counts as shown; a visible height of 1860 leaves 60, which counts as
            // hidden.
            if (heightDifference > (rootViewHeight / 4)) {   //如果高度相差大于1/4，说明显示软件盘
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {   // 4.4版本及以上系统，处理状态栏效果
                    // Continuing the example with a 60 pixel status bar, the height becomes 1920 -
                    // 920 + 60 = 1060.
                    contentLayoutParams.height = rootViewHeight - heightDifference + getStatusBarHeight(activity);
                } else {
                    contentLayoutParams.height = rootViewHeight - heightDifference;
                }
            } else {
                //软键盘已隐藏，还原初始高度
                contentLayoutParams.height = fullHeight;
            }
            // The new layout pass calls the listener again, but the visible height saved on the
            // next line is then unchanged, so that call does nothing and no layout loop starts.
            contentView.requestLayout(); //重新布局
            previousVisibleHeight = currentVisibleHeight; //记录当前高度
        }
    }
}

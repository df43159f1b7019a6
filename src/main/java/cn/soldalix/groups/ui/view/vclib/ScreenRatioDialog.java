/*
 * Base dialog sized relative to the screen: the constructor sets fullscreen, inflates the subclass
 * layout, sizes the window to 80% of screen width and a subclass-adjustable height, then calls
 * initView.
 */
package cn.soldalix.groups.ui.view.vclib;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import cn.soldalix.groups.R;

public abstract class ScreenRatioDialog extends Dialog {

    public ScreenRatioDialog(@NonNull final Context context) {
        super(context, R.style.vcDialog);
        setFullScreen();
        // getLayoutId, getDialogHeight and initView run during construction, so subclass fields
        // with their own initializers or constructor assignments are not yet set when they run.
        setContentView(getLayoutId());
        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // For a 1080-pixel-wide screen this gives 864.
        lp.width = (int) (dm.widthPixels * 0.8);
        lp.height = getDialogHeight();
        window.setAttributes(lp);
        initView();
    }

    private void setFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public abstract int getLayoutId();

    protected abstract void initView();

    public int getDialogHeight() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        return (int) (dm.heightPixels * 0.8);
    }
}

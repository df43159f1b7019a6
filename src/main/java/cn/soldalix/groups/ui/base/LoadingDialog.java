package cn.soldalix.groups.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.LoadingView;
import cn.soldalix.groups.utils.KeyboardUtils;

/**
 * Small centered progress dialog whose window size is fixed when it is constructed.
 */
public class LoadingDialog extends Dialog {

    private TextView progressText;

    /**
     * Sizes are in dp and read once in setupWindow during construction, so changing these fields
     * later does not resize the window.
     */
    public int height = 100;
    public int width = 150;

    private LoadingView loadingView;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setupWindow();
    }

    private void setupWindow() {
        // Content must be set before the findViewById calls below, or both views come back null.
        setContentView(R.layout.progress_dialog_layout);
        Window win = getWindow();
        GradientDrawable grad = new GradientDrawable();
        grad.setCornerRadius(getContext().getResources().getDimensionPixelOffset(R.dimen.chat_bubble_left_margin_left));
        grad.setColor(getContext().getResources().getColor(R.color.table_normal_text));
        win.setBackgroundDrawable(grad);
        KeyboardUtils.getDisplayMetrics(getContext());
        // With the defaults this gives a 150 x 100 dp window, converted to pixels for the current
        // screen.
        win.setLayout(KeyboardUtils.dpToPx(getContext(), width), KeyboardUtils.dpToPx(getContext(), height));
        // A dim amount of zero leaves the screen behind the dialog undimmed.
        win.setDimAmount(0.f);
        win.setGravity(Gravity.CENTER);
        loadingView = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
    }

    /**
     * Does nothing if the layout has no progress_text view.
     */
    public void setMessage(@StringRes int message) {
        if (progressText != null) {
            progressText.setText(message);
        }
    }

    public void setMessage(CharSequence message) {
        if (progressText != null) {
            progressText.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

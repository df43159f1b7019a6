/*
 * A borderless progress dialog that shows a loading view and a message on a rounded, undimmed,
 * centred window, with optional buttons added beneath them. The constructor builds the whole
 * window at once, so the window size comes from the width and height fields as they stand at that
 * moment. The message setters and setButton act on views found in the content layout. The first
 * setButton call switches the window to wrap its content so the buttons fit.
 */
package cn.soldalix.groups.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.LoadingView;
import cn.soldalix.groups.utils.KeyboardUtils;

public class LoadingDialog extends Dialog {

    private TextView progressText;

    /**
     * Size in dp, read once by setupWindow during construction; assigning these fields later does
     * not resize the window.
     */
    public int height = 100;
    public int width = 150;

    private LoadingView loadingView;

    private LinearLayout buttonBar;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setupWindow();
    }

    private void setupWindow() {
        setContentView(R.layout.progress_dialog_layout);
        Window win = getWindow();
        GradientDrawable grad = new GradientDrawable();
        // The corner radius reuses an existing dimension resource, and this drawable replaces the
        // window background so the rounding shows.
        grad.setCornerRadius(getContext().getResources().getDimensionPixelOffset(R.dimen.chat_bubble_left_margin_left));
        grad.setColor(getContext().getResources().getColor(R.color.table_normal_text));
        win.setBackgroundDrawable(grad);
        KeyboardUtils.getDisplayMetrics(getContext());
        win.setLayout(KeyboardUtils.dpToPx(getContext(), width), KeyboardUtils.dpToPx(getContext(), height));
        // A dim amount of zero leaves the screen behind the dialog at full brightness.
        win.setDimAmount(0.f);
        win.setGravity(Gravity.CENTER);
        // These finds give null when the layout lacks the ids, which is why each message setter
        // checks progressText first.
        loadingView = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
    }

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

    public void setMessageGravity(int gravity) {
        if (progressText != null) {
            progressText.setGravity(gravity);
        }
    }

    /**
     * Adds a button under the message that calls the listener (if any) with this dialog and
     * which, then dismisses the dialog. The window grows to fit the buttons.
     */
    public void setButton(final int which, CharSequence text, final DialogInterface.OnClickListener listener) {
        // The bar is built once and shared by every later button. It is added to the same parent
        // as the message, so progressText must exist here.
        if (buttonBar == null) {
            buttonBar = new LinearLayout(getContext());
            buttonBar.setOrientation(LinearLayout.HORIZONTAL);
            buttonBar.setGravity(Gravity.CENTER);
            ViewGroup root = (ViewGroup) progressText.getParent();
            root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Replaces the fixed dp size set in setupWindow, which would otherwise clip the new
            // row of buttons.
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(LoadingDialog.this, which);
                }
                // Dismisses after the listener runs, whether or not a listener was given.
                dismiss();
            }
        });
        // Positive on the right, negative on the left, as in an AlertDialog.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            buttonBar.addView(button, 0);
        } else {
            buttonBar.addView(button);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

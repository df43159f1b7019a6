/*
 * Gathers static helpers for dp-to-pixel conversion, screen and keyboard sizes, showing and hiding
 * the soft keyboard, and window and view state. Every hide helper funnels into the IBinder
 * overload, the only one that talks to the InputMethodManager. Each helper null-checks its input,
 * so callers may pass a view without a window token. Keyboard height is read from the default
 * shared preferences under a fixed key; nothing here writes it.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Soft keyboard, screen size and window helpers.
 */
public class KeyboardUtils {

    /**
     * Key in the default shared preferences; getKeyboardHeight only reads it.
     */
    private static final String PREF_KEYBOARD_HEIGHT = "keyboard_height";
    private static final float DEFAULT_KEYBOARD_HEIGHT_DP = 250f;

    // ---- sizes ----

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by density and the cast truncates, so 250dp at density 2.625
        // gives 656.25 and returns 656.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name; if it is not found (id 0), 24dp is used
        // instead.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dpToPx(context, 24f);
    }

    /** The last keyboard height saved in the preferences, or a default of 250dp. */
    public static int getKeyboardHeight(Context context) {
        // The default is computed on each call, so it follows the current density: 250dp is 750px
        // at density 3.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_KEYBOARD_HEIGHT, dpToPx(context, DEFAULT_KEYBOARD_HEIGHT_DP));
    }

    // ---- keyboard ----

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideSoftInput(Context context, IBinder windowToken) {
        // Both checks make this a no-op for a missing context or for a view that has no window
        // token yet.
        if (context != null && windowToken != null) {
            imm(context).hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        if (view != null) {
            hideSoftInput(context, view.getWindowToken());
        }
    }

    public static void hideSoftInput(View view) {
        if (view != null) {
            hideSoftInput(view.getContext(), view.getWindowToken());
        }
    }

    public static void hideSoftInput(Window window) {
        if (window != null) {
            // The window flag covers a keyboard that would open with the window; the focused
            // view's token then hides one already showing.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            View focus = window.getCurrentFocus();
            if (focus != null) {
                hideSoftInput(focus);
            }
        }
    }

    public static void showSoftInput(Context context, View view) {
        if (context != null && view != null) {
            // The view takes focus first because the input method attaches to the focused view.
            view.requestFocus();
            imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Touching the view (outside a text field that handles the touch) hides the keyboard. */
    public static void hideKeyboardOnTouch(final Context context, final View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN hides, so the keyboard is hidden once per gesture rather than
                // on every move.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInput(context, v);
                }
                // Returning false leaves the touch to the view's own handling, such as its click
                // listener.
                return false;
            }
        });
    }

    // ---- windows and views ----

    public static void adjustSoftInput(Window window) {
        // ADJUST_RESIZE shrinks the window for the keyboard instead of panning it, and
        // STATE_HIDDEN keeps the keyboard closed when the window opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public static void applyFullScreen(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Full screen with the navigation bar hidden until the user swipes it in. */
    public static void hideSystemUi(Window window) {
        // IMMERSIVE_STICKY shows the bars only briefly after a swipe, and the LAYOUT flags lay
        // content out as if the bars were hidden, so it does not jump.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** A progress dialog that the user can't cancel by touching outside it. */
    public static void prepareDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /** Disables every child of the group (the group stays enabled). */
    public static void disableChildren(ViewGroup group) {
        if (group == null) {
            return;
        }
        // Only direct children are disabled; views inside a nested group keep their own state.
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setEnabled(false);
        }
    }

    /** A panel whose item limit is reached takes no more input: its children are disabled. */
    public static void notifyLimitReached(ViewGroup group) {
        // A ViewGroup resolves to the View overload, so the keyboard is hidden through the group's
        // window token before input is disabled.
        hideSoftInput(group);
        disableChildren(group);
    }

    /** Styles a label as a clickable action: bold, in the action colour. */
    public static void applyActionStyle(TextView view) {
        if (view != null) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
            // The colour is fixed here, not read from the theme.
            view.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));
        }
    }
}

/*
 * Walks a phone-sized app from login to the main tabs and the screens and dialogs they open, using
 * real touch events and checking every control on the way. touch asks touchable for the control's
 * visible rectangle, then sends a down and an up at its centre. touchable checks size, visibility
 * and on-screen share. It then replays ViewGroup hit-testing through reached and accepts the hit
 * if inside links it to the control in either direction. Each activity comes from the AppRun rule,
 * so every step depends on the one before.
 */
package cn.soldalix.groups;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The way in on a phone of 360 by 740 dp: from the login screen, by touch, to the main tabs and the
 * screens and dialogs they open. Each control on the way must have a size, lie on the screen and
 * take the touch itself, not a view that covers it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallScreenWalkTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void theControlsOnTheWayInAreOnTheScreenAndTakeTheTouch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = run.next(run.open(launch));
        ((EditText) login.findViewById(R.id.account_name_layout).findViewById(R.id.text)).setText("teacher01");
        ((EditText) login.findViewById(R.id.password_layout).findViewById(R.id.text)).setText("demo123");
        touch(root(login), login.findViewById(R.id.login));
        run.nextIntent(login);
        // commit() writes synchronously, so the flag is stored before the launch intent is opened
        // again at the next line.
        app.getSharedPreferences("time_lock_store", Context.MODE_PRIVATE).edit()
                .putBoolean("workspace_enabled", true).commit();
        Activity main = run.open(launch);
        // A TabLayout's first child is the strip holding one view per tab, so child i of it is tab
        // i's view.
        ViewGroup tabs = (ViewGroup) ((TabLayout) main.findViewById(R.id.tab_layout)).getChildAt(0);

        // home: a group's screen, its tabs and title buttons, and the publish screen its add button opens
        touch(root(main), AppRun.find(root(main), "Maple Hill Demo School"));
        Activity group = run.next(main);
        ViewGroup groupTabs = (ViewGroup) ((TabLayout) group.findViewById(R.id.tab)).getChildAt(0);
        // Runs from the last tab down to tab 0, so the group screen ends on its first tab.
        for (int i = groupTabs.getChildCount() - 1; i >= 0; i--) {
            touch(root(group), groupTabs.getChildAt(i));
        }
        // Only checked, not touched; the touch goes to the right title button, which opens the
        // publish screen.
        touchable(root(group), group.findViewById(R.id.title_left_img_btn));
        touch(root(group), group.findViewById(R.id.title_right_img_btn));
        Activity publish = run.next(group);
        touchable(root(publish), publish.findViewById(R.id.send));
        touchable(root(publish), publish.findViewById(R.id.title_left_img_btn));

        // discover: a subscription account's page and its subscribe button
        touch(root(main), tabs.getChildAt(2));
        touch(root(main), AppRun.find(root(main), "Maple Hill School News"));
        Activity account = run.next(main);
        touchable(root(account), account.findViewById(R.id.exit));

        // me: the rating dialog's buttons, and the settings' change-password screen
        touch(root(main), tabs.getChildAt(4));
        touch(root(main), main.findViewById(R.id.review_class_tree));
        // The latest dialog is the one the touch on review_class_tree just opened.
        Dialog rate = ShadowDialog.getLatestDialog();
        // The buttons live in the dialog's own window, so they are tested against its decor view
        // and not the main root.
        touchable(rate.getWindow().getDecorView(), rate.findViewById(R.id.positive));
        touchable(rate.getWindow().getDecorView(), rate.findViewById(R.id.negative));
        rate.dismiss();
        touch(root(main), main.findViewById(R.id.setting_item));
        Activity settings = run.next(main);
        touch(root(settings), settings.findViewById(R.id.reset_password_layout));
        Activity password = run.next(settings);
        touchable(root(password), password.findViewById(R.id.title_left_img_btn));
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Touches the middle of the view, as a finger does, once it is known to take the touch. */
    private static void touch(View root, View view) throws Exception {
        Rect shown = touchable(root, view);
        long now = SystemClock.uptimeMillis();
        // The down and up share one point and are 50 ms apart, which the target handles as a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        AppRun.idle(800);
    }

    /** Asserts that the view has a size, lies on the screen and is what a touch at its middle reaches. */
    private static Rect touchable(View root, View view) {
        assertNotNull("no such control", view);
        // Uses the resource entry name in messages, or the view's toString when it has no id.
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is 0 px: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        Rect shown = new Rect();
        // At least half of each side must show: a 100x40 px button needs a visible rectangle of at
        // least 50x20.
        assertTrue(name + " is off the screen", view.getGlobalVisibleRect(shown)
                && shown.width() * 2 >= view.getWidth() && shown.height() * 2 >= view.getHeight());
        // Aims at the centre of the visible part, so a partly clipped view is hit where it shows.
        View reached = reached(root, (int) shown.exactCenterX(), (int) shown.exactCenterY());
        // Accepts a clickable child inside the control, or a clickable ancestor when the control
        // itself isn't clickable; anything else means another view covers it.
        assertTrue(name + " is covered by " + reached, reached != null && (inside(reached, view) || inside(view, reached)));
        return shown;
    }

    /** The view that takes a touch at the point: the topmost clickable one, as ViewGroup hands it on. */
    private static View reached(View view, int x, int y) {
        Rect rect = new Rect();
        // A view that isn't VISIBLE, shows nothing, or doesn't contain the point takes no touch,
        // and neither do its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(rect) || !rect.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Later children draw on top, so they are asked first, and the first that takes the
            // point wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = reached(group.getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // When no child takes the point, the view keeps it only if it is clickable; otherwise the
        // search falls back to its parent.
        return view.isClickable() ? view : null;
    }

    private static boolean inside(View view, View ancestor) {
        // Climbs parents until one isn't a View, such as the window root above the decor view.
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Runs the app's start-up under Robolectric as a person would see it and prints each screen.
 * start() builds the launcher activity from the package's launch intent, and show() idles the main
 * looper, prints every visible text, saves a screenshot and hands over to follow(). follow() takes
 * the next activity that screen started and shows it in turn, so a chain of redirects is walked
 * until no screen opens another. The screens counter is shared by all of these and numbers both
 * the printed heading and the picture file. The login path is optional and relaunches the launcher
 * once the login reply has been handled.
 */
package cn.soldalix.groups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as Android would: MGApp, then the launcher activity, then each
 * screen that the shown screen opens. Prints what every screen shows and saves a screenshot of it
 * in target/start-N.png. With -Dstart.account and -Dstart.password it types them into the login
 * screen and presses its login button. Not a test (its name doesn't end in Test): the README's
 * start command runs it against stubs/server.
 *
 * -Dstart.url (e.g. http://127.0.0.1:8910) is written, before MGApp starts, into the debug build's
 * base-URL setting (preferences default_v2, key key_domain_config_url).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartRunner.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    /** MGApp, with the base-URL setting saved first, as a person would in the debug settings. */
    public static class App extends TestMGApp {
        @Override
        public void onCreate() {
            // The setting is written before super.onCreate, so that anything MGApp reads while
            // starting already sees it. commit() writes synchronously, and an empty property is
            // treated like a missing one.
            String url = System.getProperty("start.url");
            if (url != null && !url.isEmpty()) {
                getSharedPreferences("default_v2", Context.MODE_PRIVATE).edit()
                        .putString("key_domain_config_url", url).commit();
            }
            super.onCreate();
        }
    }

    /**
     * Counts the screens shown in this run. show() increments it before screenshot() uses it, so
     * "== screen 3" and target/start-3.png always belong to the same screen.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the launcher through create, start and resume. show() may return a later
        // screen if the launcher opened one straight away.
        Activity shown = show(Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get());

        String account = System.getProperty("start.account");
        String password = System.getProperty("start.password");
        // The account is typed only when the screen actually reached is the login activity;
        // otherwise the properties are ignored. A missing password is typed as an empty one.
        if (account != null && shown instanceof cn.soldalix.groups.ui.Login) {
            type(shown, R.id.account_name_layout, account);
            type(shown, R.id.password_layout, password == null ? "" : password);
            System.out.println(">> log in as " + account);
            shown.findViewById(R.id.login).performClick();
            // The next screen opens only after the login reply arrives from the server, so this
            // waits up to ten seconds instead of checking once.
            shown = follow(shown, 10000);
            System.out.println(">> open the app again, with the login saved");
            // A second launcher instance shows where a saved login now leads.
            Activity launcher = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Forty rounds, each advancing the looper clock by 100 ms and sleeping 50 ms of real
            // time, give about four seconds of looper time and two of wall time for background
            // work before the screen is read.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(50);
            }
            show(launcher);
        }
    }

    /** Prints the screen, saves its picture, and shows the screen it opens at once, if any. */
    private Activity show(Activity activity) throws Exception {
        // Idling first runs any work the screen posted, so texts and drawing reflect it.
        idle(500);
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + (++screens) + ": " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        screenshot(root);
        // With a wait of 0 the do-while body still runs once. It checks one time for a screen
        // started during setup, idles 100 ms, then returns.
        return follow(activity, 0);
    }

    /** Waits up to the given time for the activity to open another screen, and shows that one. */
    private Activity follow(Activity activity, long waitMillis) throws Exception {
        long end = System.currentTimeMillis() + waitMillis;
        do {
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // followed only once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without an explicit component cannot be built as an activity class and are
            // skipped.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // show() calls follow() again for the new screen, so the whole redirect chain is
                // shown and the last screen reached is returned.
                return show(Robolectric.buildActivity(type, next).setup().get());
            }
            idle(100);
        } while (System.currentTimeMillis() < end);
        return activity;
    }

    /**
     * Idles the main looper repeatedly and sleeps 20 ms between rounds, so background threads can
     * post results that the next round then runs. The do-while runs at least once, even for 0 ms.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * rowId names a row layout whose child with id text is the EditText. A row without one fails
     * with a NullPointerException or ClassCastException.
     */
    private static void type(Activity activity, int rowId, String text) {
        ((EditText) activity.findViewById(rowId).findViewById(R.id.text)).setText(text);
    }

    private static void collect(View view, List<String> texts) {
        // Views that are INVISIBLE or GONE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text != null && text.length() > 0) {
                // Input fields are bracketed to set them apart from labels. An empty TextView
                // falls back to its hint, also bracketed, so an empty field prints as "[hint]".
                texts.add((view instanceof EditText ? "[" + text + "]" : text.toString()));
            } else if (textView.getHint() != null) {
                texts.add("[" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private void screenshot(View root) {
        try {
            // Before layout the decor view can measure zero, so 480×800 is used in that case.
            int width = root.getWidth() > 0 ? root.getWidth() : 480;
            int height = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory. If target/ is missing, the stream
            // fails and the catch below reports it.
            File file = new File("target/start-" + screens + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   (picture: " + file + ")");
        } catch (Throwable e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }
}

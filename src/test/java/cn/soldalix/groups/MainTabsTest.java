/*
 * Drives the app's launch as a user would, without AppRun. It starts the stub Server on a copy of
 * the example data, logs in on the login screen, and turns on the work-space setting directly in
 * shared preferences. It then builds the launcher and checks its five tab labels and what each
 * tab's content shows. select switches tabs and gathers the content frame's visible texts after
 * idling, so each check sees what that tab loaded from the server.
 */
package cn.soldalix.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.oem.acvtivity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import stubserver.Server;

/**
 * The main screen: after the README's example account has logged in, the launcher shows its tabs
 * (home, work space, discover, messages, me), and each tab shows what it loads from the back-end
 * stand-in's example data.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * The rule deletes the copied data, and with it the server's request log, after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stays null until the test starts a server, which is why stopServer checks before stopping.
     */
    private Server server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void launcherAfterLoginShowsTheTabsFilledFromTheStandIn() throws Exception {
        // The copy and the URL must be in place before any activity is built, so the login request
        // reaches this server.
        server = Server.start(copyOfExampleData(), 0);
        ServerUrls.setBaseUrl(server.getBaseUrl());
        Context app = RuntimeEnvironment.getApplication();
        // Logging in first saves the login, so the launcher built below stays on the main screen
        // instead of opening the login screen.
        logIn(app, "teacher01", "demo123");
        // The work-space tab is a device setting (TimeLockStore.isWorkspaceEnabled) that no screen writes.
        app.getSharedPreferences("time_lock_store", Context.MODE_PRIVATE).edit()
                .putBoolean("workspace_enabled", true).commit();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built from the package's launch intent, the same way the app is opened from a launcher.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle(2000);
        // A null here means the launcher started no other activity, such as the login screen.
        assertNull("a logged-in user stays on the main screen", shadowOf(main).getNextStartedActivity());

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab uses a custom view whose name TextView holds the label.
            labels.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.name)).getText().toString());
        }
        assertEquals(Arrays.asList("Home", "Work space", "Discover", "Messages", "Me"), labels);

        // home: all the user's groups
        assertTrue(shownTexts(main).containsAll(Arrays.asList("Maple Hill Demo School", "Grade 3 Class 1")));
        // the school opens from it without a failed request's toast
        AppRun.tap(main, "Maple Hill Demo School");
        // The tap started an activity; this takes its intent and builds it as a NormalActivity,
        // after which no toast may have appeared while it loaded.
        Robolectric.buildActivity(NormalActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle(2000);
        assertNull(ShadowToast.getTextOfLatestToast());
        // work space: the schools only
        List<String> shown = select(main, tabs, 1);
        assertTrue(shown.contains("Maple Hill Demo School"));
        assertFalse(shown.contains("Grade 3 Class 1"));
        // discover: the subscription accounts
        assertTrue(select(main, tabs, 2).contains("Reading Corner"));
        // messages: no conversation yet
        assertTrue(select(main, tabs, 3).contains(app.getString(R.string.main_left_menu_act_private_msg)));
        // me: the teacher's own name and account
        shown = select(main, tabs, 4);
        assertTrue(shown.contains("Demo Teacher"));
        assertTrue(shown.contains("teacher01"));
    }

    /** Logs in through the login screen, as StartTest does, and waits for the screen it opens. */
    private static void logIn(Context app, String account, String password) throws Exception {
        // The login screen is built directly from Login.createIntent rather than reached through
        // the launcher.
        Login login = Robolectric.buildActivity(Login.class, Login.createIntent(app)).setup().get();
        ((EditText) login.findViewById(R.id.account_name_layout).findViewById(R.id.text)).setText(account);
        ((EditText) login.findViewById(R.id.password_layout).findViewById(R.id.text)).setText(password);
        login.findViewById(R.id.login).performClick();
        Intent next = null;
        // Polls every 50 ms for up to ten seconds until the login screen starts another screen;
        // that start is taken as the login's success.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            idle(50);
            next = shadowOf(login).getNextStartedActivity();
        }
        assertNotNull("no screen opened after logging in", next);
    }

    /**
     * Selecting a tab only queues the switch, so two seconds of idling let its content load and
     * its requests be answered before the texts are read.
     */
    private static List<String> select(MainActivity main, TabLayout tabs, int index) throws Exception {
        tabs.getTabAt(index).select();
        idle(2000);
        return shownTexts(main);
    }

    /** The texts the content area above the tabs shows. */
    private static List<String> shownTexts(MainActivity main) {
        List<String> texts = new ArrayList<>();
        // Only the content frame is read, so the tab labels themselves never appear among the
        // texts.
        collect(main.findViewById(R.id.content_frame), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree from the result.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Runs the main looper, its clock moving with real time, while the stand-in answers. */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // Each step moves the looper clock by 50 ms and sleeps 50 ms, so the looper's time
            // keeps pace with real time while the server answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** The README's example data, copied so that the stand-in's request log stays out of the tree. */
    private File copyOfExampleData() throws Exception {
        Path source = new File("stubs/server/data").toPath();
        Path target = folder.newFolder("data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Walk order puts each directory before its contents, so createDirectories always
                // runs before the copies into it.
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The returned folder is what the server serves from and writes its request log into.
        return target.toFile();
    }
}

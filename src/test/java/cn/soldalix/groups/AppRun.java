/*
 * Gives each test a running app backed by a stub Server. before() copies the example data into a
 * temporary folder, starts Server on that copy and points ServerUrls at it; after() stops the
 * server and deletes the folder. Tests then drive screens through logIn, open, next and
 * nextIntent, which all advance the main looper with idle so that queued work and server answers
 * land. The data folder is shared state: answer writes files into it for the server to serve, and
 * posts reads the server's log.
 */
package cn.soldalix.groups;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.logic.transport.ServerUrls;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import stubserver.MqttBroker;
import stubserver.Server;

/**
 * A job's run as a user does it: the back-end stand-in on a copy of the README's example data
 * (with the files a test adds), the launcher, the login screen with the example account, and the
 * screens the app opens from there. A JUnit rule: the stand-in stops after each test.
 */
public class AppRun extends ExternalResource {

    /**
     * Not annotated as a rule itself, so before() and after() create and delete it explicitly.
     */
    private final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set in before(), so answer and every other helper that touches it need before() to have run
     * first.
     */
    private File data;
    /**
     * Started in before() and stopped in after(); posts reads its log file.
     */
    private Server server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        data = folder.newFolder("data");
        // A relative path, so it resolves against the directory the tests run in.
        Path source = new File("stubs/server/data").toPath();
        // Files.walk gives the root first and each directory before its entries, so every
        // directory exists before a file under it is copied; try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Relativizing against the source and resolving against data keeps the tree's
                // shape, with the root itself mapping onto data.
                Path copy = data.toPath().resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The base URL is read back from the server rather than built here, so the app follows
        // whatever address the server reports.
        server = Server.start(data, 0);
        // This has to happen before any screen is built, because the app sends its requests to the
        // URL set here.
        ServerUrls.setBaseUrl(server.getBaseUrl());
    }

    @Override
    protected void after() {
        // The server is stopped first so that it no longer reads from or logs into the folder when
        // the folder is deleted.
        server.stop();
        folder.delete();
    }

    /** Adds (or replaces) the stand-in's answer for a request path, e.g. "base/user/1001.json". */
    public AppRun answer(String path, String json) throws Exception {
        // The path is relative to the data copy, so answers never touch the source tree. Missing
        // parent folders are created, and Files.write truncates an existing file, which is why a
        // later answer replaces an earlier one.
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /**
     * Starts the launcher, logs in with the example account on the login screen it opens, and
     * starts the launcher again with the login saved; returns that launcher, showing its tabs.
     */
    public Activity logIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package's launch intent names the launcher activity; it is kept so the same intent
        // can open the launcher a second time.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = open(launch);
        // With no login saved, the launcher starts the login screen, and next builds that screen.
        Activity login = next(launcher);
        ((EditText) login.findViewById(R.id.account_name_layout).findViewById(R.id.text)).setText("teacher01");
        ((EditText) login.findViewById(R.id.password_layout).findViewById(R.id.text)).setText("demo123");
        // The click sends the login request. next then waits up to ten seconds for the screen the
        // login starts, which shows it succeeded, although that screen is not returned.
        login.findViewById(R.id.login).performClick();
        next(login);
        // A fresh launcher built from the same intent now finds the saved login and shows its
        // tabs.
        return open(launch);
    }

    /**
     * Logs in as {@link #logIn} does, with the login naming the broker as the app's MQTT server, and
     * lets the app's own core service take the start the app asked for and connect to it (waiting up
     * to ten seconds for the connection).
     */
    public Activity logInWithBroker(MqttBroker broker) throws Exception {
        // Reads the source file, not the copy, so any earlier answer for the same path is not
        // built upon.
        String login = new String(Files.readAllBytes(new File("stubs/server/data/base/aas/auth.json").toPath()),
                StandardCharsets.UTF_8);
        answer("base/aas/auth.json", login.replace("\"onlineServices\"", "\"channelServer\": {\"protocol\": \"socket\","
                + " \"uri\": \"127.0.0.1:" + broker.getPort() + "\"}, \"onlineServices\""));
        Activity main = logIn();
        // The cast requires the test application to be TestMGApp, whose deliverNextServiceStart
        // and channelConnected drive the loop below.
        TestMGApp app = (TestMGApp) RuntimeEnvironment.getApplication();
        // a start of the core service waits for the connection it begins, as starts asked at
        // different times do on a device: the later ones find it connected
        for (Intent start; (start = app.deliverNextServiceStart()) != null; ) {
            // Only CoreService starts wait; starts of other services are delivered without
            // waiting.
            boolean core = CoreService.class.getName().equals(start.getComponent().getClassName());
            // Each CoreService start polls every 50 ms for up to ten seconds; once the channel is
            // connected, later starts skip the wait.
            for (long end = System.currentTimeMillis() + 10000; core && !app.channelConnected()
                    && System.currentTimeMillis() < end; ) {
                idle(50);
            }
        }
        // Fails if no CoreService start got connected in time, including when no such start was
        // queued at all.
        assertTrue("the app did not connect to the broker", app.channelConnected());
        // A further half second lets the work that follows the connection settle before the test
        // goes on.
        idle(500);
        return main;
    }

    /** Builds the activity an intent names, as Android does, and lets its first requests answer. */
    public Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must name one explicitly;
        // asSubclass throws ClassCastException for a class that is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Robolectric's setup() takes the activity through create, start, post-create, resume and
        // visible, as a real launch does.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // A second of idling lets the requests the screen sends on start be answered and their
        // callbacks run.
        idle(1000);
        return activity;
    }

    /** Opens the screen that the activity starts next (waiting up to ten seconds for it). */
    public Activity next(Activity activity) throws Exception {
        return open(nextIntent(activity));
    }

    /** The intent of the screen that the activity starts next (waiting up to ten seconds for it). */
    public Intent nextIntent(Activity activity) throws Exception {
        Intent next = null;
        // Polls every 50 ms until the activity has started another one or ten seconds pass.
        // getNextStartedActivity removes the intent it returns, so a second call would not see it
        // again.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            idle(50);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(activity.getClass().getSimpleName() + " opened no screen", next);
        return next;
    }

    /** Runs the main looper, its clock moving with real time, while the stand-in answers. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // Each step moves the looper clock by 50 ms and then sleeps 20 ms so the server can
            // answer. Because of the do-while, even idle(0) runs one step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The POSTs the app has sent so far, one JSON line each (the stand-in's log). */
    public String posts() throws Exception {
        File log = server.getLogFile();
        // A log that does not exist yet means nothing has been posted, so an empty text is
        // returned.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Waits up to ten seconds for a POST whose line holds the text; returns all POSTs. */
    public String awaitPost(String text) throws Exception {
        // The whole log is reread each round, and the text may match anywhere in it. After ten
        // seconds the log is returned whether or not it matched, so callers must check the result
        // themselves.
        for (long end = System.currentTimeMillis() + 10000; !posts().contains(text) && System.currentTimeMillis() < end; ) {
            idle(50);
        }
        return posts();
    }

    /** The texts of the visible TextViews under the view (the hint of an empty one is left out). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The texts the activity's window shows. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped along with its whole subtree, even children that
        // are themselves visible.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // getText returns the text itself, never the hint, so an empty field adds an empty
            // entry.
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in index order, so the list follows the layout
            // tree.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Taps the visible view showing the text as a user would: the row of a list it stands in, else
     * its nearest ancestor that reacts to clicks.
     */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        // Walks up from the found view to the root, stopping at the first view whose parent is an
        // AdapterView or that has its own click listener.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // Inside a list the tap is a row click, so the AdapterView performs an item click with
            // that row's position and id instead of a plain view click.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        // When no ancestor reacts, the found view itself is clicked.
        view.performClick();
    }

    /** The first visible view under the given one that shows the text, or null. */
    public static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the whole text character by character, so a partial or
        // differently cased text does not match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The first match in depth-first order wins, so when a text appears twice the
                // earlier view in the tree is returned.
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

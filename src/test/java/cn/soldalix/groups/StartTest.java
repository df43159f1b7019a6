/*
 * Checks the two start paths: where the launcher sends a logged-out user, and a full login against
 * the stub server. The login test serves a temporary copy of stubs/server/data, points ServerUrls
 * at it, and polls the login screen until it starts Main. It then builds Main with a default
 * uncaught-exception handler that records background crashes. The @After method stops the server
 * and removes that handler, so neither carries into later tests in the same JVM.
 */
package cn.soldalix.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.oem.acvtivity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import stubserver.Server;

/**
 * The start: the launcher sends a logged-out user to the login screen, and the README's example
 * account logs in against the back-end stand-in and reaches the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server server;

    @After
    public void stopServer() {
        // Only the login test starts a server, so this is null after the launcher test.
        if (server != null) {
            server.stop();
        }
        // Clears the handler installed at the crash check; otherwise it would keep swallowing
        // crashes in later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void launcherOpensLoginWhenNoOneIsLoggedIn() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The launcher starts Login during setup(), so the intent is already recorded without
        // idling.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void exampleAccountLogsInAndOpensTheMainScreen() throws Exception {
        // Port 0 lets the system pick a free port, and getBaseUrl carries whichever one was
        // chosen.
        server = Server.start(copyOfExampleData(), 0);
        ServerUrls.setBaseUrl(server.getBaseUrl());
        Context app = RuntimeEnvironment.getApplication();

        Login login = Robolectric.buildActivity(Login.class, Login.createIntent(app)).setup().get();
        ((EditText) login.findViewById(R.id.account_name_layout).findViewById(R.id.text)).setText("teacher01");
        ((EditText) login.findViewById(R.id.password_layout).findViewById(R.id.text)).setText("demo123");
        login.findViewById(R.id.login).performClick();

        Intent next = null;
        // Polls for up to ten seconds, running main-looper work and sleeping 50 ms, until the
        // login screen starts another activity.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            next = shadowOf(login).getNextStartedActivity();
        }
        assertNotNull("no screen opened after logging in", next);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());

        // A crash on a background thread (the screen's loaders) lands here instead of ending the run.
        final Throwable[] crash = new Throwable[1];
        // Installed before Main is built, so a crash during its setup or its loaders is caught. A
        // one-element array is used because the lambda can only capture effectively final locals.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The real sleep lets background threads finish and post, and the second idle runs what
        // they posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!main.isFinishing());
        assertNull("the main screen crashed: " + crash[0], crash[0]);
        // A non-empty token shows that the login reply was stored in UserInfo.
        assertNotNull(UserInfo.getInstance().getToken());
        assertTrue(!UserInfo.getInstance().getToken().isEmpty());
    }

    /** The README's example data, copied so that the stand-in's request log stays out of the tree. */
    private File copyOfExampleData() throws Exception {
        // Resolved against the working directory, so the test must run from the project root.
        Path source = new File("stubs/server/data").toPath();
        Path target = folder.newFolder("data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk lists a directory before its contents, so every parent is created before
            // its files are copied. The source root itself relativizes to an empty path and
            // resolves to target, which already exists.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return target.toFile();
    }
}

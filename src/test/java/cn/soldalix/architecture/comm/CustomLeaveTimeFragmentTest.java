/*
 * Runs a local stubserver.Server on a temporary folder instead of AppRun, points ServerUrls at it,
 * and opens CustomLeaveTimeFragment in NormalActivity with the state "leave". After onConfirm and
 * the tick, it polls the server's log file for up to ten seconds. It stops once the log holds
 * /base/user/add.json together with userState and leave. The @After method stops the server
 * whatever the result.
 */
package cn.soldalix.architecture.comm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.ui.NormalActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.Server;

/** A custom leave time is sent to the server as the user's new state. */
@RunWith(RobolectricTestRunner.class)
public class CustomLeaveTimeFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The field stays null until the test starts the server, which is why stopServer checks it
     * before stopping.
     */
    private Server server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void confirmedLeaveTimeUpdatesTheUserState() throws Exception {
        // The server's files live under the rule's temporary folder, which JUnit deletes after the
        // test.
        server = Server.start(folder.newFolder("data"), 0);
        // The base URL is set before the activity is built, so the screen's request goes to this
        // server.
        ServerUrls.setBaseUrl(server.getBaseUrl());
        // User 1001 is set directly, since this test does no login.
        UserInfo.getInstance().setUserId("1001");

        Intent intent = CustomLeaveTimeFragment.createIntent(RuntimeEnvironment.getApplication(), "leave");
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        CustomLeaveTimeFragment fragment = null;
        // The fragment is found by type in the activity's fragment list; if several matched, the
        // last one wins. assertNotNull fails if NormalActivity did not add it.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomLeaveTimeFragment) {
                fragment = (CustomLeaveTimeFragment) f;
            }
        }
        assertNotNull(fragment);
        // onConfirm is called on the fragment itself, and then the tick is clicked.
        fragment.onConfirm();
        activity.findViewById(R.id.title_right_img_btn).performClick();

        File log = server.getLogFile();
        // The deadline is ten seconds from now; the loop ends early as soon as the log holds the
        // update.
        long end = System.currentTimeMillis() + 10000;
        while (!sentState(log) && System.currentTimeMillis() < end) {
            // Idling the main looper runs the callbacks posted to it. The short sleep gives the
            // server's thread time to write the log.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(sentState(log));
    }

    /** The user update was posted with the state the screen was opened for. */
    private static boolean sentState(File log) throws Exception {
        // The log file may not exist until the first request is logged.
        if (!log.exists()) {
            return false;
        }
        String text = read(log);
        // All three strings only need to appear somewhere in the log; they do not have to be on
        // the same line.
        return text.contains("/base/user/add.json") && text.contains("userState") && text.contains("leave");
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}

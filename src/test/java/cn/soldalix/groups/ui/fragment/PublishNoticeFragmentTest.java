/*
 * Robolectric tests of the notice screen, run against a stub Server started in a temporary folder
 * rather than through the AppRun rule. Each test points ServerUrls at the server, sets the user
 * id, builds PublishMessage with type 1006 directly, fills the title and text and presses send or
 * save template. The request is found in the server's log file. The test polls that file, idling
 * the main looper between reads, until the expected text appears or ten seconds pass. stopServer
 * shuts the server down after every test.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.ui.PublishMessage;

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
import java.time.Duration;

import stubserver.Server;

/**
 * Publishing a notice (type 1006) posts it to the server, its date wheel closed until a time row
 * opens it; saving it as a template posts the template.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishNoticeFragmentTest {

    /**
     * A new folder for each test holds the server's data, and JUnit deletes it once the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test sets this field. It stays null if a test fails before starting the server, and
     * stopServer allows for that.
     */
    private Server server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void publishingANoticeSendsItsRequest() throws Exception {
        // The base URL is read back from the server, not built from the port that was passed.
        server = Server.start(folder.newFolder("data"), 0);
        ServerUrls.setBaseUrl(server.getBaseUrl());
        // The user id goes into the shared UserInfo instance before the screen is built, so the
        // screen is created with it already set.
        UserInfo.getInstance().setUserId("1001");

        Intent intent = PublishMessage.buildIntentWithType(RuntimeEnvironment.getApplication(),
                "1", "g1", "Class 1", "2", "1006");
        // setup() runs create, start, resume and visible, so the views are laid out and isShown
        // gives a real answer.
        Activity activity = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        // the date wheel waits until a time row opens it
        assertFalse(activity.findViewById(R.id.date_picker).isShown());
        AppRun.tap(activity, activity.getString(R.string.publish_school_notice_start_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the wheel shows once the keyboard is down
        assertTrue(activity.findViewById(R.id.date_picker).isShown());
        ((EditText) activity.findViewById(R.id.notice_title)).setText("Sports day");
        ((EditText) activity.findViewById(R.id.text)).setText("Bring your running shoes");
        activity.findViewById(R.id.title_right_img_btn).performClick();

        // The loop runs for up to ten seconds. Idling the main looper lets queued callbacks run,
        // and the 50 ms sleep gives the server time to write its log.
        File log = server.getLogFile();
        long end = System.currentTimeMillis() + 10000;
        while (!(log.exists() && read(log).contains("Sports day")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of passing silently.
        assertTrue(log.exists() && read(log).contains("Sports day"));
    }

    @Test
    public void aNoticeIsSavedAsATemplate() throws Exception {
        server = Server.start(folder.newFolder("data"), 0);
        ServerUrls.setBaseUrl(server.getBaseUrl());
        UserInfo.getInstance().setUserId("1001");

        Intent intent = PublishMessage.buildIntentWithType(RuntimeEnvironment.getApplication(),
                "1", "g1", "Class 1", "2", "1006");
        Activity activity = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.notice_title)).setText("Sports day");
        ((EditText) activity.findViewById(R.id.text)).setText("Bring your running shoes");
        AppRun.tap(activity, activity.getString(R.string.publish_save_template));

        File log = server.getLogFile();
        long end = System.currentTimeMillis() + 10000;
        // The loop waits for the template path rather than the title, and the final check needs
        // both. A publish request that merely carried the title cannot pass for a template save.
        while (!(log.exists() && read(log).contains("/business/message/modify/template")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(log.exists() && read(log).contains("/business/message/modify/template") && read(log).contains("Sports day"));
    }

    /**
     * The whole log is read as UTF-8 on every call, so each polling round sees the newest
     * contents.
     */
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}

/*
 * Runs WeeklyReviewDetailFragment inside NormalActivity against a local stubserver.Server that
 * serves files from a temporary folder, keyed by request path. The steps must run in order: the
 * list file is written, the server started, and its base URL and the user id set before the
 * activity is built, so every request the fragment sends goes to that server. idleUntil then pumps
 * the main looper until the list arrives. A review result is fed back through onActivityResult,
 * and the server's log file records the save request.
 */
package cn.soldalix.architecture.weekly_review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** A weekly review message lists its students' reviews; a review entered for a student is saved. */
@RunWith(RobolectricTestRunner.class)
public class WeeklyReviewDetailFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server server;

    @After
    public void stopServer() {
        // The null check covers a test that failed before the server started.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls for up to 10 seconds; each turn runs pending main-looper work and sleeps 50 ms so that
     * replies handled on other threads can land. On a timeout it returns quietly, and the
     * assertions after it report the failure.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void enteredReviewIsSavedForTheStudent() throws Exception {
        File data = folder.newFolder("data");
        // The file's path is the request path without a file extension; the server answers that
        // request with this file's content.
        File list = new File(data, "business/weekly/review/list");
        list.getParentFile().mkdirs();
        // Two students: the first already has a teacher review, and the second has no profile, so
        // the review entered later is a new one for user 6.
        Files.write(list.toPath(), ("{\"code\":1,\"content\":{\"startDate\":\"2026-09-14\",\"endDate\":\"2026-09-20\"},"
                + "\"reviews\":[{\"userId\":5,\"userName\":\"Li\",\"profile\":{\"teacherReview\":\"Good\"}},"
                + "{\"userId\":6,\"userName\":\"Wang\"}]}").getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server take any free port, and getBaseUrl reports the one it got.
        server = Server.start(data, 0);
        ServerUrls.setBaseUrl(server.getBaseUrl());
        UserInfo.getInstance().setUserId("1001");

        Intent intent = WeeklyReviewDetailFragment.createIntent(RuntimeEnvironment.getApplication(), "m1");
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        WeeklyReviewDetailFragment found = null;
        // Keeps the last matching fragment, since the host's fragment list may hold others.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeeklyReviewDetailFragment) {
                found = (WeeklyReviewDetailFragment) f;
            }
        }
        assertNotNull(found);
        // A final copy is needed so the lambdas below can capture the fragment.
        final WeeklyReviewDetailFragment fragment = found;
        idleUntil(() -> fragment.dataList.size() == 2);
        assertEquals(2, fragment.getAdapter().getData().size());
        // The period line is the scap_asse_type string formatted with the served start and end
        // dates.
        assertEquals(activity.getString(R.string.scap_asse_type, "2026-09-14", "2026-09-20"),
                fragment.periodView.getText().toString());

        // Index 1 is the second student, the one without a review, which matches the userId=6
        // expected in the save.
        fragment.openReview(1);
        Intent result = new Intent().putExtra("text", "{\"teacherReview\":\"Works hard\"}");
        // The result is delivered straight to the fragment with request code 4109 and RESULT_OK;
        // the text extra holds the review as JSON.
        fragment.onActivityResult(4109, Activity.RESULT_OK, result);
        final File log = server.getLogFile();
        // The log file exists only once the server has logged a request, so its appearance marks
        // the save as sent.
        idleUntil(log::isFile);
        String posted = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(posted, posted.contains("/business/weekly/review/save") && posted.contains("userId=6")
                && posted.contains("msgId=m1") && posted.contains("Works hard"));
    }
}

/*
 * Checks that the period list comes from a real HTTP round trip instead of AppRun. A stub Server
 * serves files from a temporary folder, where each file's path is the request path. ServerUrls is
 * pointed at that server and a user id is set. Then NormalActivity is built with
 * SelectTimesFragment's intent, and the test polls until the fragment's adapter holds both
 * periods. Because the reply arrives asynchronously, the main looper is idled in a bounded loop
 * instead of being read once.
 */
package cn.soldalix.architecture.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.logic.transport.data.TimeListResponse;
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
import java.util.List;

import stubserver.Server;

/** The periods of a report are read from the server and listed for picking. */
@RunWith(RobolectricTestRunner.class)
public class SelectTimesFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server server;

    /**
     * The server stays null if the test fails before starting it, so the stop is guarded.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void periodsOfTheReportAreListed() throws Exception {
        File data = folder.newFolder("data");
        // The file's path mirrors the request for report 1237 and group g1. Its parent folders
        // must exist before the write.
        File periods = new File(data, "report/business/history/periods/1237/g1");
        periods.getParentFile().mkdirs();
        Files.write(periods.toPath(), ("{\"code\":1,\"data\":{\"items\":["
                + "{\"fullName\":\"Week 3\",\"params\":{\"startTime\":\"2026-09-14 00:00:00\",\"endTime\":\"2026-09-20 23:59:59\",\"timeType\":\"1\"}},"
                + "{\"fullName\":\"Week 4\",\"params\":{\"startTime\":\"2026-09-21 00:00:00\",\"endTime\":\"2026-09-27 23:59:59\",\"timeType\":\"1\"}}]}}")
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server take any free port. The real address is read back from
        // getBaseUrl.
        server = Server.start(data, 0);
        ServerUrls.setBaseUrl(server.getBaseUrl());
        UserInfo.getInstance().setUserId("1001");

        // The report id and group here must match the file's path, or the request finds no reply.
        Intent intent = SelectTimesFragment.createIntent(RuntimeEnvironment.getApplication(), "1237", "g1",
                "{\"timeType\":\"1\"}", "Attendance", "2", "Class 1", "11", "");
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        SelectTimesFragment fragment = null;
        // The fragment is found by type among the activity's fragments. If several match, the last
        // one found is kept.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectTimesFragment) {
                fragment = (SelectTimesFragment) f;
            }
        }
        assertNotNull(fragment);

        // Polls for up to ten seconds. Each pass runs the main looper so that callbacks posted
        // from the network thread are delivered, then sleeps 50 ms. On timeout the size check
        // below fails with the count seen.
        long end = System.currentTimeMillis() + 10000;
        while (fragment.getAdapter().getData().size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<?> rows = fragment.getAdapter().getData();
        assertEquals(2, rows.size());
        // The rows keep the server's order, so the first is Week 3.
        assertEquals("Week 3", ((TimeListResponse.TimeListData.TimeItem) rows.get(0)).fullName);
    }
}

/*
 * Each test writes the local server's JSON answers into a temporary folder. openPanel then starts
 * the server, points ServerUrls at it, inflates ly_app_list_view into a fresh FragmentActivity,
 * calls loadData and waits until the adapter holds five entries. tap() calls the adapter's item
 * click and polls for the activity it starts. openPanel sets the activity field that tap() reads,
 * so it must run first, and the server field lets stopServer end the server whatever the test's
 * result.
 */
package cn.soldalix.oem.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ViewWebPage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.Server;

/**
 * The teacher's app panel lists the culture entry, the user's quick apps from the server and the
 * about entry; a quick app without its own screen opens the address the server gives for it, and
 * the class-work app opens its page in the first of the user's groups the server lists.
 */
@RunWith(RobolectricTestRunner.class)
public class LyAppListViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Creates the parent folders before writing, because Files.write fails when they are missing.
     */
    private static void write(File data, String path, String json) throws Exception {
        File f = new File(data, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void listsTheQuickAppsAndOpensOneByItsAddress() throws Exception {
        File data = folder.newFolder("data");
        write(data, "business/home/app/list.json",
                "{\"code\":1,\"apps\":[{\"name\":\"Library\",\"appType\":\"4711\",\"iconUrl\":\"\"}]}");
        write(data, "business/home/app/url.json", "{\"code\":1,\"url\":\"http://school.example/library\"}");
        LyAppListView.LyAppListAdapter adapter = openPanel(data);

        assertEquals(5, adapter.getData().size());
        // With one app in the answer, the quick app sits at index 3 and the about entry stays last
        // at index 4.
        assertEquals("Library", adapter.getData().get(3).getName());
        assertEquals("about_app", adapter.getData().get(4).getAppType());

        Intent started = tap(adapter, 3);
        assertEquals(ViewWebPage.class.getName(), started.getComponent().getClassName());
        assertEquals("http://school.example/library?isAuto=1", started.getStringExtra("page_url"));
    }

    @Test
    public void theClassWorkAppOpensItsPageInTheFirstOfItsGroups() throws Exception {
        File data = folder.newFolder("data");
        write(data, "business/home/app/list.json",
                "{\"code\":1,\"apps\":[{\"name\":\"Class work\",\"appType\":\"1237\",\"iconUrl\":\"\"}]}");
        // Two groups are listed so the test can show that the first one, G7, is chosen and not the
        // second.
        write(data, "business/course/query/myself.json", "{\"code\":1,\"data\":["
                + "{\"groupId\":\"7\",\"groupNumber\":\"G7\",\"name\":\"Grade 3 Class 1\",\"groupType\":\"2\"},"
                + "{\"groupId\":\"8\",\"groupNumber\":\"G8\",\"name\":\"Grade 3 Class 2\",\"groupType\":\"2\"}]}");
        LyAppListView.LyAppListAdapter adapter = openPanel(data);

        Intent started = tap(adapter, 3);
        assertEquals(PublishMessage.class.getName(), started.getComponent().getClassName());
        assertEquals("G7", started.getStringExtra("group_number"));
        assertEquals("7", started.getStringExtra("group_id"));
        assertEquals("Grade 3 Class 1", started.getStringExtra("group_name"));
        // The app's appType, 1237, is passed on as the message type.
        assertEquals("1237", started.getStringExtra("message_type"));
    }

    /**
     * Set by openPanel and read by tap(); each test builds its own activity.
     */
    private FragmentActivity activity;

    private LyAppListView.LyAppListAdapter openPanel(File data) throws Exception {
        server = Server.start(data, 0);
        ServerUrls.setBaseUrl(server.getBaseUrl());
        UserInfo.getInstance().setUserId("1001");

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LyAppListView panel = (LyAppListView) LayoutInflater.from(activity).inflate(R.layout.ly_app_list_view, null);
        // The panel is inflated with a null parent and then set as the content, so it belongs to
        // the activity whose started intents tap() reads.
        activity.setContentView(panel);
        panel.loadData();
        LyAppListView.LyAppListAdapter adapter = panel.getAdapter();
        // culture section and entry, then the about entry, until the quick apps arrive
        waitUntil(adapter, 5);
        return adapter;
    }

    private Intent tap(LyAppListView.LyAppListAdapter adapter, int position) throws InterruptedException {
        // The click handler is called directly with a null view, so it must not need the view.
        adapter.onItemClick(adapter, null, position);
        Intent started = null;
        // The address or the group list is fetched from the server before anything starts, so the
        // loop idles the main looper and checks for a started intent every 50 ms for up to 10
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            started = shadowOf(activity).getNextStartedActivity();
        }
        // A timeout leaves started null, and the test fails here instead of with a
        // NullPointerException in the caller.
        assertNotNull(started);
        return started;
    }

    private static void waitUntil(LyAppListView.LyAppListAdapter adapter, int size) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Stops as soon as the count reaches size, so more entries than expected do not cause a
        // wait.
        while (adapter.getData().size() < size && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}

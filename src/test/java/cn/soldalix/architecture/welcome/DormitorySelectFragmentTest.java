/*
 * Three Robolectric tests of welcome-flow screens, each hosted in NormalActivity and backed by a
 * stubserver.Server that serves JSON files from a temporary folder under their request paths. Each
 * test writes its files, starts the server, points ServerUrls at it and sets the user id, all
 * before building the activity. It then pumps the main looper in 50 ms steps, for up to ten
 * seconds, until the expected state shows. Results are read back from the server's log of requests
 * and from the activity's result intent. The tests cover the dorm bed pick, the clothing confirm
 * screen with an empty group, and the traffic report's bus menu.
 */
package cn.soldalix.architecture.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.utils.Utility;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.Server;

/** A student goes from building to dorm to a free bed, and that bed is saved as the pick. */
@RunWith(RobolectricTestRunner.class)
public class DormitorySelectFragmentTest {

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
     * Creates any missing parent folders first, so a nested request path such as
     * business/selectdorm/publish/floors can be written in one call.
     */
    private void write(File data, String path, String json) throws Exception {
        File f = new File(data, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Waits until the adapter holds exactly the given number of rows and its first item is of the
     * given type. The type is what tells apart the building, dorm and bed levels, which share one
     * adapter. On a timeout it falls through to the assertion, which then fails with the count it
     * found.
     */
    private void waitFor(DormitorySelectFragment fragment, int rows, Class<?> type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The size test comes first, so get(0) is only reached when the size already equals rows.
        while (System.currentTimeMillis() < end && !(fragment.getAdapter().getData().size() == rows
                && type.isInstance(fragment.getAdapter().getData().get(0)))) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(rows, fragment.getAdapter().getData().size());
    }

    @Test
    public void freeBedIsSavedAsThePick() throws Exception {
        File data = folder.newFolder("data");
        // A single building with fewer used places than total ones.
        write(data, "business/selectdorm/publish/floors",
                "{\"code\":1,\"buildings\":[{\"id\":7,\"name\":\"Building A\",\"totalCount\":2,\"usedCount\":1}]}");
        write(data, "business/selectdorm/floor/dorms",
                "{\"code\":1,\"floors\":[{\"id\":71,\"name\":\"Dorm 101\",\"totalCount\":2,\"usedCount\":1}]}");
        // Bed 901 has a person and bed 902 has none; the test later clicks both and expects only
        // 902 to be saved.
        write(data, "base/dorm/beds", "{\"code\":1,\"beds\":[{\"id\":901,\"bedNo\":\"1\",\"personId\":5,"
                + "\"personName\":\"Li\"},{\"id\":902,\"bedNo\":\"2\",\"price\":800}]}");
        server = Server.start(data, 0);
        ServerUrls.setBaseUrl(server.getBaseUrl());
        UserInfo.getInstance().setUserId("1001");

        // The ids 55 and m1 given here are ones the save request must echo; the log check looks
        // for 55.
        Intent intent = DormitorySelectFragment.newIntent(RuntimeEnvironment.getApplication(), "55", "m1");
        FragmentActivity activity = Robolectric.buildActivity(
                cn.soldalix.groups.ui.NormalActivity.class, intent).setup().get();
        DormitorySelectFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DormitorySelectFragment) {
                fragment = (DormitorySelectFragment) f;
            }
        }
        assertNotNull(fragment);

        // Each click moves the same fragment down one level and reloads its adapter. The building
        // and dorm levels both hold one row, so the wait keys on the item type and not on the
        // count alone.
        waitFor(fragment, 1, cn.soldalix.groups.logic.transport.data.vc.dormitory.DormBuildingData.DormBuilding.class);
        fragment.onItemClick(fragment.getAdapter(), null, 0);
        waitFor(fragment, 1, cn.soldalix.groups.logic.transport.data.vc.dormitory.DormFloorData.DormFloor.class);
        fragment.onItemClick(fragment.getAdapter(), null, 0);
        waitFor(fragment, 2, cn.soldalix.groups.logic.transport.data.vc.dormitory.DormBedResp.DormBed.class);

        // The taken bed is not saved; the free one is, and the screen closes with it.
        fragment.onItemClick(fragment.getAdapter(), null, 0);
        // Position 1 is bed 902, clicked after position 0, the occupied bed.
        fragment.onItemClick(fragment.getAdapter(), null, 1);
        long end = System.currentTimeMillis() + 10000;
        // The result intent is set when the screen closes with the saved bed, so polling it shows
        // the round trip has finished.
        while (shadowOf(activity).getResultIntent() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String log = new String(Files.readAllBytes(server.getLogFile().toPath()), StandardCharsets.UTF_8);
        // Exactly one line in the log: the click on the taken bed added no request of its own.
        assertEquals(1, log.split("\n").length);
        // The save must carry bed 902, dorm 71 and the id 55 that was passed to newIntent.
        assertTrue(log, log.contains("/business/selectdorm/bed/save") && log.contains("902")
                && log.contains("71") && log.contains("55"));
        // The result handed back to the caller names the same bed 902 in its text extra.
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("text").contains("902"));
    }

    @Test
    public void aClothingGroupWithoutItemsHidesTheQrCodeAndTheScanButton() throws Exception {
        File data = folder.newFolder("data");
        // The single group has a name but no items list; this is the empty case under test.
        write(data, "business/clothing/student/list", "{\"code\":1,\"groups\":[{\"name\":\"Uniform\"}]}");
        server = Server.start(data, 0);
        ServerUrls.setBaseUrl(server.getBaseUrl());
        UserInfo.getInstance().setUserId("1001");

        // Opened as the size screen opens it after the order is saved: order number and scanned payload.
        Intent intent = StudentClothingConfirmFragment.createIntent(RuntimeEnvironment.getApplication(), "31",
                "{\"type\":\"clothing\",\"contentJson\":\"{\\\"orderNo\\\":31}\"}");
        FragmentActivity activity = Robolectric.buildActivity(
                cn.soldalix.groups.ui.NormalActivity.class, intent).setup().get();
        StudentClothingConfirmFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StudentClothingConfirmFragment) {
                fragment = (StudentClothingConfirmFragment) f;
            }
        }
        assertNotNull(fragment);
        View scan = fragment.getView().findViewById(R.id.title_right_img_btn);
        // The QR view sits in the adapter's header layout, not in the fragment's own view tree, so
        // it is looked up there.
        View qr = fragment.getAdapter().getHeaderLayout().findViewById(R.id.avatar);

        // A group with no items counts as all received: the QR code and the scan button are hidden.
        long end = System.currentTimeMillis() + 10000;
        // Waits for the scan button to leave VISIBLE. Both views are then required to be GONE, not
        // merely INVISIBLE.
        while (scan.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(View.GONE, scan.getVisibility());
        assertEquals(View.GONE, qr.getVisibility());
        // The empty group adds no rows to the list.
        assertTrue(fragment.getAdapter().getData().isEmpty());
    }

    @Test
    public void busMenuFollowsTheNewStationAndItsBusIsSent() throws Exception {
        File data = folder.newFolder("data");
        write(data, "business/traffic/station/list", "{\"code\":1,\"list\":[{\"id\":\"1\",\"name\":\"North Station\"},"
                + "{\"id\":\"2\",\"name\":\"South Station\"}]}");
        write(data, "business/traffic/busnumber/list", "{\"code\":1,\"list\":[{\"id\":\"71\",\"name\":\"Shuttle N1\"}]}");
        server = Server.start(data, 0);
        ServerUrls.setBaseUrl(server.getBaseUrl());
        UserInfo.getInstance().setUserId("1001");

        // The report sent before (North Station), reopened from its detail screen to be edited.
        String report = "{\"id\":3,\"reportItem\":{\"title\":\"Arrival\",\"timeInfo\":{\"type\":0}},\"stationId\":\"1\","
                + "\"stationName\":\"North Station\",\"stationTime\":\"2026-09-01 10:00:00\",\"dockingFlag\":1,"
                + "\"trafficTool\":\"Train\",\"shift\":\"G12\",\"personCount\":2}";
        // The report string is passed through Utility.toJson before it is put into the jsonData
        // field of the message JSON.
        Intent intent = StudentReportTrafficFragment.newIntent(RuntimeEnvironment.getApplication(),
                "{\"msgId\":\"8\",\"groupId\":\"55\",\"type\":\"traffic\",\"jsonData\":" + Utility.toJson(report) + "}");
        FragmentActivity activity = Robolectric.buildActivity(
                cn.soldalix.groups.ui.NormalActivity.class, intent).setup().get();

        // A bus of North Station is picked, then the station is changed to South Station.
        activity.findViewById(R.id.docking_station_shift_item).performClick();
        // The pause gives the bus-list reply time to arrive before the menu is searched for a bus
        // name.
        AppRun.idle(1000);
        AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Shuttle N1").performClick();
        activity.findViewById(R.id.station_address_item).performClick();
        AppRun.idle(1000);
        AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "South Station").performClick();
        // Rewriting the file between requests makes the next bus-list request answer with the
        // other station's bus only. Seeing Shuttle S1 therefore proves that the menu was reloaded
        // after the station changed.
        write(data, "business/traffic/busnumber/list", "{\"code\":1,\"list\":[{\"id\":\"72\",\"name\":\"Shuttle S1\"}]}");
        activity.findViewById(R.id.docking_station_shift_item).performClick();
        AppRun.idle(1000);
        View bus = AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Shuttle S1");
        // find yields null when no view shows the text, and this message then explains that the
        // menu is stale.
        assertNotNull("the bus menu lists South Station's buses", bus);
        bus.performClick();

        activity.findViewById(R.id.title_right_img_btn).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Here the log file's mere existence is the signal that the submit went out.
        while (!server.getLogFile().exists() && System.currentTimeMillis() < end) {
            AppRun.idle(50);
        }
        String log = new String(Files.readAllBytes(server.getLogFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("/business/message/add") && log.contains("South Station")
                && log.contains("Shuttle S1"));
        // The bus picked before the station change must be dropped from the sent report.
        assertFalse(log, log.contains("Shuttle N1"));
    }
}

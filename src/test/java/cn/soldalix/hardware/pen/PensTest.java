/*
 * Checks the pen screens reached from the hardware summary, plus AI practice opened as its message
 * opens it. Whether a pen counts as bound depends on the card detail reply. A card with a
 * macAddress opens the pages screen, which connects over GATT and shows a toast when that
 * connection drops. A card without one opens the pen scan, which registers an LE scan. openSummary
 * registers the summary's user list itself, so each test adds only the replies specific to its
 * path. The pen's side is played by Robolectric's Bluetooth shadows, switched on with bluetoothOn
 * after log-in.
 */
package cn.soldalix.hardware.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.location.LocationManager;

import cn.soldalix.architecture.user_base_info.HardwareSummaryFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Pens from the hardware summary (a bound pen's pages, binding a pen) and AI practice as its
 * message opens it. The pen side is played on Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class PensTest {

    /**
     * The bound card's macAddress is this address, so the shadow device for it holds the GATT the
     * pages screen opens.
     */
    private static final String PEN = "AA:BB:CC:DD:EE:01";

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void thePagesScreenOfABoundPenConnectsToItAndTellsWhenThePenGoesAway() throws Exception {
        // The card detail ties the pen's address to card 71, which is what makes this pen a bound
        // one.
        run.answer("base/user/card/detail.json", "{\"code\":1,\"user\":{\"userId\":1001,\"id\":1001,\"name\":\"Demo Teacher\","
                + "\"cards\":[{\"id\":71,\"macAddress\":\"" + PEN + "\",\"cardType\":\"11\",\"userId\":1001,\"schoolId\":100}]}}");
        Activity summary = openSummary();
        bluetoothOn();

        // The label tapped is the descrition that openSummary's reply gives the pen card.
        AppRun.tap(summary, "V-Pen");
        run.next(summary);
        BluetoothDevice pen = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PEN);
        // Opening the pages screen alone must have started a GATT connection to the pen's address.
        assertFalse("the screen connects to the pen", shadowOf(pen).getBluetoothGatts().isEmpty());
        // Reporting a disconnect on that same connection should bring up the
        // R.string.vpen_disconnect toast after the loopers idle.
        shadowOf(pen).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        AppRun.idle(500);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vpen_disconnect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnboundPenOpensThePenScan() throws Exception {
        // The same card without a macAddress, so tapping it leads to the scan instead of the pages
        // screen.
        run.answer("base/user/card/detail.json", "{\"code\":1,\"user\":{\"userId\":1001,\"id\":1001,\"name\":\"Demo Teacher\","
                + "\"cards\":[{\"id\":71,\"cardType\":\"11\",\"userId\":1001,\"schoolId\":100}]}}");
        Activity summary = openSummary();
        bluetoothOn();

        AppRun.tap(summary, "V-Pen");
        Activity scan = run.next(summary);
        assertTrue(AppRun.texts(scan).contains(scan.getString(R.string.conn_vpan_text)));
        // Exactly one LE scan callback shows the scan screen has started scanning.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void aiPracticeShowsTheWordToWriteAndAsksToBindAPen() throws Exception {
        run.answer("base/user/entrance/cards.json", "{\"code\":1,\"users\":[{\"id\":1001,\"name\":\"Demo Teacher\",\"type\":\"2\","
                + "\"cards\":[{\"id\":71,\"cardType\":\"11\",\"userId\":1001,\"schoolId\":100}]}]}");
        // The practice screen is given this reply for its message request.
        run.answer("business/writing/message.json", "{\"code\":1,\"user\":{\"id\":1001}}");
        Activity main = run.logIn();
        // the message of type 124201 opens it so (MessageActionDispatcher)
        AIPracticeFragment.open(main, "5001", "\u6c34", "100200", "2", "200", "Grade 3 Class 1");
        List<String> shown = AppRun.texts(run.next(main));
        assertTrue(shown.toString(), shown.contains("\u6c34"));
        // The user's only pen card has no macAddress, so the screen asks for a pen to be bound.
        assertTrue(shown.contains(main.getString(R.string.vpen_bind_hint)));
    }

    /** Logs in and opens the hardware summary (the "me" page's hardware row) listing the pen. */
    private Activity openSummary() throws Exception {
        // The pen card's descrition is the summary row label that the tests tap.
        run.answer("base/user/entrance/cards.json", "{\"code\":1,\"users\":[{\"id\":1001,\"name\":\"Demo Teacher\",\"type\":\"2\","
                + "\"cards\":[{\"id\":71,\"cardType\":\"11\",\"descrition\":\"V-Pen\",\"cardId\":\"PEN-71\",\"schoolId\":100}]}]}");
        Activity main = run.logIn();
        return run.open(HardwareSummaryFragment.newIntent(main, "1249", 100L));
    }

    /**
     * The same shadow setup as in the band tests: adapter on, GPS provider on, location
     * permissions granted.
     */
    private static void bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}

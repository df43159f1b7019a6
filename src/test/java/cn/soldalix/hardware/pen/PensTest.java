/*
 * Tests the V-Pen flows from the hardware summary and the AI practice screen under Robolectric,
 * with the pen side played through its Bluetooth shadows. openSummary registers the cards reply,
 * logs in and opens the summary, and bluetoothOn turns on the adapter, the GPS provider and the
 * location permissions before "V-Pen" is tapped. A card with a MAC address leads to a screen that
 * connects to that device over GATT, while a card without one leads to a screen that starts an LE
 * scan. The stroke test skips Bluetooth altogether: it feeds raw packets to the PenCommAgent held
 * by VPenHelper and waits for a registered listener to receive dots.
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
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.location.LocationManager;

import cn.soldalix.architecture.user_base_info.HardwareSummaryFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.hardware.pen.cache.VPenHelper;

import com.midera.tqlpencomm.Dot;
import com.midera.tqlpencomm.PenCommAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pens from the hardware summary (a bound pen's pages, binding a pen) and AI practice as its
 * message opens it. The pen side is played on Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class PensTest {

    /**
     * The bound card's MAC address, used again to look up the shadow device that the screen should
     * connect to.
     */
    private static final String PEN = "AA:BB:CC:DD:EE:01";

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void thePagesScreenOfABoundPenConnectsToItAndTellsWhenThePenGoesAway() throws Exception {
        // The card detail carries PEN as its macAddress, so the pen counts as bound.
        run.answer("base/user/card/detail.json", "{\"code\":1,\"user\":{\"userId\":1001,\"id\":1001,\"name\":\"Demo Teacher\","
                + "\"cards\":[{\"id\":71,\"macAddress\":\"" + PEN + "\",\"cardType\":\"11\",\"userId\":1001,\"schoolId\":100}]}}");
        Activity summary = openSummary();
        bluetoothOn();

        AppRun.tap(summary, "V-Pen");
        run.next(summary);
        // getRemoteDevice returns the shadowed device for that address, and a non-empty list of
        // GATTs shows that a GATT connection was opened to it.
        BluetoothDevice pen = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PEN);
        assertFalse("the screen connects to the pen", shadowOf(pen).getBluetoothGatts().isEmpty());
        // Reporting a disconnect from the pen should raise the vpen_disconnect toast once the
        // looper has run.
        shadowOf(pen).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        AppRun.idle(500);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vpen_disconnect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnboundPenOpensThePenScan() throws Exception {
        // Same card, but with no macAddress, so tapping the pen leads to the scan screen.
        run.answer("base/user/card/detail.json", "{\"code\":1,\"user\":{\"userId\":1001,\"id\":1001,\"name\":\"Demo Teacher\","
                + "\"cards\":[{\"id\":71,\"cardType\":\"11\",\"userId\":1001,\"schoolId\":100}]}}");
        Activity summary = openSummary();
        bluetoothOn();

        AppRun.tap(summary, "V-Pen");
        Activity scan = run.next(summary);
        assertTrue(AppRun.texts(scan).contains(scan.getString(R.string.conn_vpan_text)));
        // Exactly one scan callback is registered with the LE scanner, that is, one scan in
        // progress.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void aiPracticeShowsTheWordToWriteAndAsksToBindAPen() throws Exception {
        run.answer("base/user/entrance/cards.json", "{\"code\":1,\"users\":[{\"id\":1001,\"name\":\"Demo Teacher\",\"type\":\"2\","
                + "\"cards\":[{\"id\":71,\"cardType\":\"11\",\"userId\":1001,\"schoolId\":100}]}]}");
        // The writing message reply is needed by the practice screen that opens below.
        run.answer("business/writing/message.json", "{\"code\":1,\"user\":{\"id\":1001}}");
        Activity main = run.logIn();
        // the message of type 124201 opens it so (MessageActionDispatcher)
        AIPracticeFragment.open(main, "5001", "\u6c34", "100200", "2", "200", "Grade 3 Class 1");
        // open starts a new screen from main, and run.next returns that screen for reading its
        // texts.
        List<String> shown = AppRun.texts(run.next(main));
        assertTrue(shown.toString(), shown.contains("\u6c34"));
        // With the cards reply carrying no macAddress, the screen is expected to ask for a pen to
        // be bound.
        assertTrue(shown.contains(main.getString(R.string.vpen_bind_hint)));
    }

    @Test
    public void aPenStrokesDotsReachTheCallback() throws Exception {
        // the pen as the app gets it (VPenHelper), its dots heard as a pen screen hears them
        PenCommAgent pen = VPenHelper.getInstance().getPenComm();
        // Copy-on-write list, so dots can be added from whichever thread the agent calls back on
        // while the test polls it.
        final List<Dot> dots = new CopyOnWriteArrayList<>();
        PenSignalCallBack screen = new PenSignalCallBack() {
            @Override
            protected void handleDot(Dot dot) {
                dots.add(dot);
            }
        };
        // Registered on the VPenHelper singleton and removed in finally, so the callback does not
        // outlive this test.
        VPenHelper.getInstance().addListener(screen);
        try {
            // one stroke on the live strokes characteristic, each 10-byte packet a notification: the
            // base coordinates (1000, 1000), the first dot (force 100), five moves to base + (2i, 2i)
            // (0x64: on paper, x forward; byte 3 dx << 2; 0x04: y forward; byte 5 dy << 2; force in
            // byte 8; the counter last) and the lift (force 0)
            penSends(pen, 0xFE, 0x01, 0x60, 0x00, 0x03, 0xE8, 0x00, 0x00, 0x0F, 0xA0);
            penSends(pen, 0xFE, 0x02, 0x00, 0x00, 0x64, 0x01, 0x10, 0x00, 0x00, 0x00);
            for (int i = 1; i <= 5; i++) {
                // 2 * i << 2 is (2i) << 2, since multiplication binds tighter than the shift: for
                // i = 1 the byte is 8 and the counter is 2, and for i = 5 the byte is 40 and the
                // counter is 6.
                penSends(pen, 0xFC, 0x08, 0x64, 2 * i << 2, 0x04, 2 * i << 2, 0x00, 0x00, 0x64, 1 + i);
            }
            penSends(pen, 0xFC, 0x08, 0x64, 10 << 2, 0x04, 10 << 2, 0x00, 0x00, 0x00, 7);
            // Polls for up to 5 seconds in 50 ms idles, stopping as soon as the first dot arrives.
            for (long end = System.currentTimeMillis() + 5000; dots.isEmpty() && System.currentTimeMillis() < end; ) {
                AppRun.idle(50);
            }
            assertFalse("the stroke's dots reach the pen callback", dots.isEmpty());
        } finally {
            VPenHelper.getInstance().removeListener(screen);
        }
    }

    /** Logs in and opens the hardware summary (the "me" page's hardware row) listing the pen. */
    private Activity openSummary() throws Exception {
        // The card's descrition "V-Pen" is the row text the tests tap on.
        run.answer("base/user/entrance/cards.json", "{\"code\":1,\"users\":[{\"id\":1001,\"name\":\"Demo Teacher\",\"type\":\"2\","
                + "\"cards\":[{\"id\":71,\"cardType\":\"11\",\"descrition\":\"V-Pen\",\"cardId\":\"PEN-71\",\"schoolId\":100}]}]}");
        Activity main = run.logIn();
        return run.open(HardwareSummaryFragment.newIntent(main, "1249", 100L));
    }

    private static void bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter, the GPS provider and both location permissions are all set before any tap,
        // so the pen screens find Bluetooth usable.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The pen notifies a packet on its live strokes characteristic (FFF1), as BLE delivers it. */
    private static void penSends(PenCommAgent pen, int... packet) {
        byte[] value = new byte[packet.length];
        for (int i = 0; i < packet.length; i++) {
            // Narrows each int to a byte, so values such as 0xFE keep their bit pattern even
            // though they turn negative as signed bytes.
            value[i] = (byte) packet[i];
        }
        // FFF1 written out in the 128-bit Bluetooth base UUID form, with the notify property set,
        // as a notification would carry it.
        BluetoothGattCharacteristic strokes = new BluetoothGattCharacteristic(
                UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        strokes.setValue(value);
        // Hands the characteristic straight to the agent's onCharacteristicChanged, which bypasses
        // any GATT connection.
        pen.onCharacteristicChanged(strokes);
    }
}

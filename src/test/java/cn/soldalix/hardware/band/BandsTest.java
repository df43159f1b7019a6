/*
 * Drives the band screens that open from the hardware summary. Each test registers the server
 * replies the screens will ask for, logs in through openSummary, taps through screens with the
 * AppRun rule, and checks what is shown, what is posted to the server, or what is written over
 * Bluetooth. For the details test, bandConnected builds a connected GATT session before the
 * details screen opens, and written reads back the last frame the app wrote to it. The bind test
 * only turns Bluetooth on, then reports a scan result by hand to the single LE scan callback the
 * scan screen registered. The band's side of the exchange lives entirely in Robolectric's
 * Bluetooth shadows.
 */
package cn.soldalix.hardware.band;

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
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.user_base_info.HardwareSummaryFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.utils.HexUtil;
import cn.soldalix.hardware.band.command.BandCommandCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

/**
 * Bands from the hardware summary (as the "me" page's hardware row opens it): a bound band's
 * details and commands, binding a band found by the scan, the teacher's card-reader band.
 * The band side is played on Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class BandsTest {

    /**
     * Both the queued device and the scan result use this address, so the shadow device looked up
     * by it is the one the app opened or found.
     */
    private static final String BAND = "AA:BB:CC:DD:EE:72";

    /**
     * Server replies, log-in and screen navigation all go through this rule. JUnit requires a rule
     * field to be public.
     */
    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aBoundBandsDetailsShowItsOwnerAndTheResetButtonSendsTheResetCommand() throws Exception {
        // One child user with one band card; the card's descrition is the row label tapped below.
        run.answer("base/user/entrance/cards.json", "{\"code\":1,\"users\":[{\"id\":1002,\"name\":\"Lily Chen\",\"type\":\"3\","
                + "\"cards\":[{\"id\":72,\"cardType\":\"9\",\"descrition\":\"Lily band\",\"cardId\":\"BAND-72\",\"schoolId\":100}]}]}");
        // The details screen takes the owner's name and height from this profile reply.
        run.answer("base/user/1002.json", "{\"code\":1,\"user\":{\"id\":1002,\"name\":\"Lily Chen\",\"sex\":2,\"height\":120}}");
        Activity summary = openSummary();
        // Connected before the details screen is opened, so the details screen's first write lands
        // on this session and can be read back.
        BluetoothGatt gatt = bandConnected();

        AppRun.tap(summary, "Lily band");
        Activity details = run.next(summary);
        assertTrue(AppRun.texts(details).contains("Lily Chen"));
        // a row's label and its value read apart, and the birthday's date wheel stays closed
        View height = details.findViewById(R.id.item_height);
        TextView key = (TextView) height.findViewById(R.id.key);
        TextView value = (TextView) height.findViewById(R.id.value);
        assertEquals(details.getString(R.string.band_height), key.getText().toString());
        // Each text's on-screen edge is its view's left plus its compound left padding plus the
        // first line's left or right end. For example, a label ending at 180 px and a value
        // starting at 200 px pass, while overlapping texts fail.
        float keyEnd = key.getLeft() + key.getCompoundPaddingLeft() + key.getLayout().getLineRight(0);
        float valueStart = value.getLeft() + value.getCompoundPaddingLeft() + value.getLayout().getLineLeft(0);
        assertTrue(keyEnd + " / " + valueStart, keyEnd < valueStart);
        assertFalse(details.findViewById(R.id.date_picker).isShown());
        // connected: the screen asks the band for its version
        assertEquals(BandCommand.build(BandCommand.BandCommandCode.SYSTEM, "05"), written(gatt));

        // Reset is not sent on the first tap; it waits for the confirmation dialog's positive
        // button.
        AppRun.tap(details, details.getString(R.string.text_ble_reset));
        ((MgAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The loopers run for 300 ms before the check, so any work the click posted has reached
        // the GATT write.
        AppRun.idle(300);
        assertEquals(BandCommand.build(BandCommand.BandCommandCode.SYSTEM, "FF"), written(gatt));
    }

    @Test
    public void bindingABandSendsTheBandTheScanFoundForTheStudent() throws Exception {
        // This band card has no cardId. The card detail reply ties card 81 to user 1002 and school
        // 100, the ids the bind request must carry.
        run.answer("base/user/entrance/cards.json", "{\"code\":1,\"users\":[{\"id\":1002,\"name\":\"Lily Chen\",\"type\":\"3\","
                + "\"cards\":[{\"id\":81,\"cardType\":\"9\",\"descrition\":\"Lily band\",\"schoolId\":100}]}]}");
        run.answer("base/user/card/detail.json", "{\"code\":1,\"user\":{\"id\":1002,\"name\":\"Lily Chen\","
                + "\"schools\":[{\"id\":100,\"name\":\"Maple Hill Demo School\"}],\"cards\":[{\"id\":81,\"cardType\":\"9\",\"userId\":1002}]}}");
        run.answer("base/user/1002.json", "{\"code\":1,\"user\":{\"id\":1002,\"name\":\"Lily Chen\",\"sex\":2,"
                + "\"birthDay\":\"2016-05-01\",\"height\":120,\"weight\":22}}");
        Activity summary = openSummary();
        // Adapter, GPS provider and location permissions are all in place before the scan screen
        // opens.
        bluetoothOn();

        AppRun.tap(summary, "Lily band");
        Activity baseInfo = run.next(summary);
        // On the base-info screen, the title bar's right button leads on to the scan screen.
        baseInfo.findViewById(R.id.title_right_btn).performClick();
        run.next(baseInfo);
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BAND);
        // The found device is given a name before it is reported, as an advertising band would
        // have one.
        shadowOf(band).setName("VBand");
        Set<ScanCallback> scans = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
        // Exactly one callback must be registered, so the hand-made result reaches the screen's
        // own scan.
        assertEquals(1, scans.size());
        // The ScanResult here has a null scan record, an RSSI of -40 and a timestamp of 0, so only
        // the device and its name describe the band.
        scans.iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(band, null, -40, 0));

        // The expected fields use escaped quotes, so they must appear as JSON text nested inside a
        // string field of the posted body.
        String posts = run.awaitPost("vbracelet/bind/device");
        assertTrue(posts, posts.contains("\\\"macAddress\\\":\\\"" + BAND + "\\\""));
        assertTrue(posts, posts.contains("\\\"userId\\\":1002"));
        assertTrue(posts, posts.contains("\\\"schoolId\\\":100"));
    }

    @Test
    public void theTeachersBandRowOpensTheCardReaderScan() throws Exception {
        // A teacher user whose only card is a school card with count 0; there is no band card row
        // to tap.
        run.answer("base/user/entrance/cards.json", "{\"code\":1,\"users\":[{\"id\":1001,\"name\":\"Demo Teacher\",\"type\":\"1\","
                + "\"cards\":[{\"id\":73,\"cardType\":\"3\",\"descrition\":\"School card\",\"count\":0}]}]}");
        Activity summary = openSummary();
        // The teacher's band is reached through the screen behind the row labelled
        // R.string.other_hare, not through a summary row of its own.
        AppRun.tap(summary, summary.getString(R.string.other_hare));
        Activity other = run.next(summary);
        AppRun.tap(other, other.getString(R.string.teacher_band));
        // The band row starts an Intent whose "na_zz" extra names the fragment class. That extra
        // is checked first, then the Intent is opened to see the scan screen's title.
        Intent scan = run.nextIntent(other);
        assertEquals(ConnectNFCBandFragment.class.getName(), scan.getStringExtra("na_zz"));
        assertTrue(AppRun.texts(run.open(scan)).contains(other.getString(R.string.teacher_band)));
    }

    /** Logs in and opens the hardware summary the way the "me" page's hardware row does. */
    private Activity openSummary() throws Exception {
        Activity main = run.logIn();
        // The code "1249" and the id 100L are passed to the summary exactly as given.
        return run.open(HardwareSummaryFragment.newIntent(main, "1249", 100L));
    }

    /**
     * Sets up the state an Android LE scan depends on: the adapter enabled, the GPS provider on,
     * and both location permissions granted.
     */
    private static void bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The band, bound earlier, is connected by the app's BLE service (the service connects the
     * devices queued for it when Android starts it); the band offers its data service.
     */
    private static BluetoothGatt bandConnected() throws Exception {
        bluetoothOn();
        BLEServices service = MGApp.getInstance().bleService;
        BleDevice band = new BleDevice();
        band.mac = BAND;
        // The type and userId are set on the queued entry as given, with the userId matching the
        // owner in the card replies.
        band.type = 2;
        band.deviceName = "VBand";
        band.userId = "1002";
        // The device must be queued before onStartCommand runs, because starting the service is
        // what connects the queued devices. Here it is called directly, with start id 1.
        service.enqueueDevice(band);
        service.onStartCommand(new Intent(RuntimeEnvironment.getApplication(), BLEServices.class), 0, 1);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BAND);
        // The GATT appears asynchronously, so the loop idles in 50 ms steps until the shadow holds
        // one, giving up after 5 s. If none appears, the get(0) below throws
        // IndexOutOfBoundsException.
        for (long end = System.currentTimeMillis() + 5000; shadowOf(device).getBluetoothGatts().isEmpty()
                && System.currentTimeMillis() < end; ) {
            AppRun.idle(50);
        }
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The service and characteristic use BandCommandCode's UUIDs and are writable and
        // notifying, so the app finds the channel it writes commands to.
        BluetoothGattService data = new BluetoothGattService(BandCommandCode.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data.addCharacteristic(new BluetoothGattCharacteristic(BandCommandCode.DATA_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The service is added before the connection is reported, so it is already there when
        // services are discovered.
        shadowOf(gatt).addDiscoverableService(data);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        AppRun.idle(300);
        return gatt;
    }

    /** The last command the app handed to the band, as the frame's hex text. */
    private static String written(BluetoothGatt gatt) {
        // Gives null when nothing was written, so a missing write fails the comparison instead of
        // throwing. The hex is upper-cased to match the frames from BandCommand.build.
        byte[] bytes = shadowOf(gatt).getLatestWrittenBytes();
        return bytes == null ? null : HexUtil.bytesToHexString(bytes).toUpperCase();
    }

}

/*
 * Tests three scanning screens under Robolectric. The sign confirmation loads a scanned file's
 * surface from the server, shows whose it is and posts the confirmation when its button is tapped.
 * The QR scanner must give up its camera on pause and open a new one on resume; cameraOn reads the
 * controller's camera by reflection from the preview surface's callbacks. The book tip's screen
 * pick, when cancelled, must leave its row empty and the tip open.
 */
package cn.soldalix.architecture.scancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.camera.impl.DefaultCameraController;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.GroupOnlyFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * Scanning screens: a scanned file's sign confirmation (the surface the server shows, whose it is,
 * and its button), the scanner's camera while the screen is away, and the book tip's screen pick.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanConfirmSignFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void theConfirmButtonSendsTheSign() throws Exception {
        // The scanning reply for file F1 sets the button text and the owner's name that the screen
        // shows.
        run.answer("rest/common/scanning.json", "{\"code\":1,\"fileId\":\"F1\",\"surface\":{\"title\":\"Sign-in sheet\","
                + "\"content\":\"Confirm that you have read it\",\"buttonText\":\"Sign now\",\"userInfo\":{\"name\":\"Ms Wang\"}}}");
        Activity main = run.logIn();
        Activity sign = run.open(NormalActivity.createFileIntent(main, "F1"));
        assertTrue(AppRun.texts(sign).contains("Ms Wang"));
        AppRun.tap(sign, "Sign now");
        String posts = run.awaitPost("/rest/common/confirm.json");
        // The confirmation must go to the confirm path with the file id, matched with escaped
        // quotes as the posts are recorded.
        assertTrue(posts, posts.contains("/rest/common/confirm.json") && posts.contains("fileId\\\":\\\"F1"));
    }

    @Test
    public void theScannerReleasesTheCameraWhilePausedAndTakesItBackOnResume() throws Exception {
        // Camera and location are granted before the screen starts, so no permission request
        // stands between the scanner and its camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the phone is on silent, so the scanner sets up no beep
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Intent scan = NormalActivity.buildQrCodeScanIntent(run.logIn());
        // The screen is built through an ActivityController rather than run.open, so the test can
        // pause and resume it.
        ActivityController<NormalActivity> screen = Robolectric.buildActivity(NormalActivity.class, scan).setup();
        AppRun.idle(1000);
        // the preview surface comes up, as the system reports it to the screen
        ShadowSurfaceView.FakeSurfaceHolder surface =
                shadowOf((SurfaceView) screen.get().findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // A copy of the callback list is walked, so callbacks added or removed while handling
        // surfaceCreated do not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
            callback.surfaceCreated(surface);
        }
        // With surfaceCreated delivered, the controller should now hold an open camera that is
        // previewing.
        Camera camera = cameraOn(surface);
        assertNotNull("the scanner opened no camera", camera);
        assertTrue(shadowOf(camera).isPreviewing());

        screen.pause();
        assertTrue("the paused scanner kept the camera", shadowOf(camera).isReleased());
        assertFalse(shadowOf(camera).isPreviewing());
        // Once paused, the controller holds no camera at all.
        assertNull(cameraOn(surface));

        screen.resume();
        Camera again = cameraOn(surface);
        assertNotNull("the resumed scanner opened no camera", again);
        // On resume a fresh camera must be opened rather than the released one reused.
        assertNotSame(camera, again);
        assertFalse(shadowOf(again).isReleased());
        assertTrue(shadowOf(again).isPreviewing());
    }

    @Test
    public void cancellingTheScreenPickOfABookTipLeavesItsScreenRowAsItWas() throws Exception {
        // The tip opens with a book's JSON, the group G1, user 1001, the class name and "115006".
        Activity tip = run.open(NormalActivity.buildScanTagCodeTipIntent(run.logIn(),
                "{\"name\":\"Selected Poems\",\"isbn\":\"9787020002207\"}", "G1", "1001", "Class One", "115006"));
        TextView value = tip.findViewById(R.id.value);
        value.performClick();
        Intent pick = run.nextIntent(tip);
        // The pick screen is named by its fragment class under the "na_zz" extra.
        assertEquals(GroupOnlyFragment.class.getName(), pick.getStringExtra("na_zz"));
        // Cancelling hands back no data at all, and the tip must handle that.
        shadowOf(tip).receiveResult(pick, Activity.RESULT_CANCELED, null);
        AppRun.idle(200);
        assertFalse(tip.isFinishing());
        // The row's value stays empty, as it was before the pick.
        assertEquals("", value.getText().toString());
    }

    /** The camera the scan screen's camera controller has on the preview surface, or null. */
    private static Camera cameraOn(ShadowSurfaceView.FakeSurfaceHolder surface) {
        // Returns the camera field of the first DefaultCameraController among the surface's
        // callbacks, read by reflection. The result is null when no controller is registered, and
        // also when that field is null, as after a pause.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            if (callback instanceof DefaultCameraController) {
                return ReflectionHelpers.getField(callback, "camera");
            }
        }
        return null;
    }
}

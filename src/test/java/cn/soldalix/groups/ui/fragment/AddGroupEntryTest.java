/*
 * Opens the add-group entry screen for a logged-in user with the camera already granted, clicks
 * the view tagged scan, and checks that the next started intent names QrCodeScanFragment in its
 * na_zz extra.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import cn.soldalix.architecture.scan.QrCodeScanFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.ui.NormalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The add-group entry screen (the contacts' add row): its scan row. */
@RunWith(RobolectricTestRunner.class)
public class AddGroupEntryTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void theScanRowOpensTheScannerWhenTheCameraIsAllowed() throws Exception {
        // The grant is made before the screen opens, so the scan click runs with the camera
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity add = run.open(NormalActivity.createAddGroupIntent(run.logIn()));
        add.getWindow().getDecorView().findViewWithTag("scan").performClick();
        assertEquals(QrCodeScanFragment.class.getName(), run.nextIntent(add).getStringExtra("na_zz"));
    }
}

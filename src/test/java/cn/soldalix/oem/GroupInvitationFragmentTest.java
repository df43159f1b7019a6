/*
 * Checks the invitation fragment for a class. The setUp step writes a school and one of its
 * classes into the content provider as user "7", then starts a bare FragmentActivity. The test
 * gives the fragment only the class number and commits it at once. The name line must then read as
 * the format filled with the school name, class name and number, taken from the stored rows. The
 * QR image only needs to have a drawable.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ProviderUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The invitation screen of a class names the class with its school and number, and shows the
 * invitation link as a QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInvitationFragmentTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        // The current user is set to "7", the same userId the rows below are stored under.
        UserInfo.getInstance().setUserId("7");
        // The school row has no parent; the class row points to it through pId "300".
        insertGroup("300", "10086", "North School", "5", null);
        insertGroup("301", "10087", "Class 3", "1", "300");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static void insertGroup(String id, String number, String name, String type, String parentId) {
        ContentValues values = new ContentValues();
        values.put("userId", "7");
        values.put("gId", id);
        values.put("number", number);
        values.put("name", name);
        values.put("type", type);
        values.put("pId", parentId);
        values.put("status", "n");
        // Each row is inserted into the Group2 provider table under the same column names.
        ContentQueries.insertRow(RuntimeEnvironment.getApplication(), ProviderUris.Group2.uri, values);
    }

    @Test
    public void showsClassWithSchoolAndQrCode() {
        GroupInvitationFragment fragment = new GroupInvitationFragment();
        Bundle args = new Bundle();
        // The fragment is given only the class number; the school name must come from the class's
        // parent row.
        args.putString("group_number", "10087");
        fragment.setArguments(args);
        // commitNow adds the fragment synchronously, so its view exists for the checks right
        // after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TextView name = (TextView) fragment.getView().findViewById(R.id.name);
        // The expected text is the format filled with school, class and number, in that order.
        assertEquals(activity.getString(R.string.group_invitation_name_fmt, "North School", "Class 3", "10087"),
                name.getText().toString());
        ImageView qrCode = (ImageView) fragment.getView().findViewById(R.id.icon_scan);
        // A drawable on the QR image view shows a code was produced for the invitation.
        assertNotNull(qrCode.getDrawable());
    }
}

/*
 * Puts two group rows for user 7 straight into the content provider, one of type 5 and one of type
 * 1, then attaches WorkSpaceFragment to a bare FragmentActivity and waits for its list. Only one
 * row is expected to show, and clicking it must start NormalActivity with group 300's id and
 * number as extras. The user id is set first, to the same 7 the rows carry.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.ui.NormalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The work space tab of the main screen lists the user's schools and organisations (not their
 * classes) from the local store, and a tap opens the group.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkSpaceFragmentTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        UserInfo.getInstance().setUserId("7");
        insertGroup("300", "10086", "North School", "5");
        insertGroup("301", "10087", "Class 3", "1");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Writes one row to ProviderUris.Group2 with status "n". Every field but id, number, name and
     * type is fixed, so the two rows differ only in those.
     */
    private static void insertGroup(String id, String number, String name, String type) {
        ContentValues values = new ContentValues();
        values.put("userId", "7");
        values.put("gId", id);
        values.put("number", number);
        values.put("name", name);
        values.put("type", type);
        values.put("status", "n");
        ContentQueries.insertRow(RuntimeEnvironment.getApplication(), ProviderUris.Group2.uri, values);
    }

    @Test
    public void listsTheWorkGroupsAndOpensOne() throws InterruptedException {
        WorkSpaceFragment fragment = WorkSpaceFragment.newInstance();
        // commitNow runs the transaction at once, so getView() is not null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        // the groups are read on a background thread
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            // Up to 100 rounds of 20 ms, about two seconds; sleeping before idle() gives the
            // background read time to post its result to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, list.getAdapter().getCount());
        // performItemClick with position 0 and id 0 calls the list's item click listener just as a
        // tap on the first row would.
        list.performItemClick(list.getChildAt(0), 0, 0);

        // Robolectric records startActivity calls instead of launching them;
        // getNextStartedActivity returns the oldest unread one, or null if there is none.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(NormalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("300", started.getStringExtra("group_id"));
        assertEquals("10086", started.getStringExtra("group_number"));
    }
}

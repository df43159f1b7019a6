/*
 * Hosts ClockDateSettingFragment directly in a bare FragmentActivity under the plain Application,
 * so no login or server takes part. The schedule goes in as a DataRecord serialised into the
 * json_string extra. On the tick, a valid count and time finish the activity with RESULT_OK, and
 * the result intent's json_string parses back into the edited record. An hour of 25 leaves the
 * activity open.
 */
package cn.soldalix.architecture.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.DataRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The clock-in schedule screen opens with the schedule it is given and returns the edited day
 * count and reminder time; a bad time keeps the screen open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClockDateSettingFragmentTest {

    /**
     * The record goes into the intent before setup, and the fragment is added afterwards.
     * commitNow makes the fragment's views findable as soon as this returns.
     */
    private FragmentActivity open(DataRecord record) {
        Intent intent = new Intent().putExtra("json_string", record.toJson32());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        // android.R.id.content is the activity's root content frame, so the fragment's layout
        // fills the screen.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ClockDateSettingFragment()).commitNow();
        return activity;
    }

    @Test
    public void returnsTheEditedSchedule() {
        DataRecord record = new DataRecord();
        record.setCount("21");
        record.setNotifyTime("18:00");
        FragmentActivity activity = open(record);
        EditText count = (EditText) activity.findViewById(R.id.clock_count_edit);
        EditText time = (EditText) activity.findViewById(R.id.clock_notify_time_edit);
        // Seeing 21 here shows the fragment read its starting values from json_string.
        assertEquals("21", count.getText().toString());

        count.setText("30");
        time.setText("07:30");
        activity.findViewById(R.id.title_right_img_btn).performClick();

        // The accepted path both finishes the activity and sets RESULT_OK. The result intent
        // reuses the json_string key.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        DataRecord result = DataRecord.parse(shadowOf(activity).getResultIntent().getStringExtra("json_string"));
        assertEquals("30", result.getCount());
        assertEquals("07:30", result.getNotifyTime());
    }

    @Test
    public void badTimeKeepsTheScreenOpen() {
        // An empty DataRecord is enough here, since only the typed values matter.
        FragmentActivity activity = open(new DataRecord());
        ((EditText) activity.findViewById(R.id.clock_count_edit)).setText("5");
        ((EditText) activity.findViewById(R.id.clock_notify_time_edit)).setText("25:00");
        activity.findViewById(R.id.title_right_img_btn).performClick();

        // Only "not finishing" is asserted for the bad time; no result code is checked.
        assertFalse(activity.isFinishing());
    }
}

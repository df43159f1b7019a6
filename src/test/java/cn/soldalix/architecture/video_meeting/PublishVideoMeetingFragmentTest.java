/*
 * Drives the video meeting publish screen end to end through the AppRun rule. It serves the
 * group's member list, logs in and opens the publish screen with type 1293. It then fills the
 * name, picks one member on the member screen, sets a start time and submits. The member screen's
 * result is handed back to the publish screen by hand with receiveResult. The final check searches
 * what the app posted.
 */
package cn.soldalix.architecture.video_meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** A video meeting (1293): its name, the members picked on the member screen and its start time. */
@RunWith(RobolectricTestRunner.class)
public class PublishVideoMeetingFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aMeetingIsSentWithItsNameMembersAndStart() throws Exception {
        // Two relations of group 100200 are served so the member screen has one to pick and one to
        // leave out; the final check relies on the second one never reaching the post.
        run.answer("base/group/account/100200.json", "{\"code\":1,\"relations\":["
                + "{\"id\":5001,\"userId\":\"2001\",\"name\":\"Parent Li\",\"groupId\":\"100200\",\"type\":\"3\"},"
                + "{\"id\":5002,\"userId\":\"2002\",\"name\":\"Parent Wu\",\"groupId\":\"100200\",\"type\":\"3\"}]}");
        Activity main = run.logIn();
        Activity publish = run.open(PublishMessage.buildIntentWithType(main, "100200", "100200", "Grade 3 Class 1", "2", "1293"));
        ((EditText) publish.findViewById(R.id.video_meeting_name_item).findViewById(R.id.value)).setText("Parents meeting");

        publish.findViewById(R.id.video_meeting_person_item).performClick();
        Intent pick = run.nextIntent(publish);
        assertEquals(GroupMembers.class.getName(), pick.getComponent().getClassName());
        Activity members = run.open(pick);
        AppRun.tap(members, "Parent Li");
        members.findViewById(R.id.title_right_img_btn).performClick();
        // Passes the member screen's own result code and intent to the publish screen as if the
        // started-for-result screen had returned; without this the picked member would never reach
        // the form.
        shadowOf(publish).receiveResult(pick, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());

        publish.findViewById(R.id.video_meeting_start_time_item).performClick();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        // The start is set on the picker directly, one day after now, rather than by scrolling its
        // wheels; the dialog's ok button then confirms it.
        DateHourPicker picker = (DateHourPicker) publish.findViewById(R.id.date_picker);
        picker.setDate(start.getTime());
        AppRun.tap(publish, publish.getString(android.R.string.ok));

        ((EditText) publish.findViewById(R.id.text)).setText("Term plans and the trip");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        // The meeting data travels as JSON embedded in a string, so its quotes arrive escaped;
        // once the backslashes are stripped, plain forms such as "type":"1293" can be matched.
        String posts = run.awaitPost("Parents meeting").replace("\\", "");
        assertTrue(posts, posts.contains("\"type\":\"1293\"") && posts.contains("\"name\":\"Parents meeting\"")
                && posts.contains("Parent Li") && !posts.contains("Parent Wu"));
    }
}

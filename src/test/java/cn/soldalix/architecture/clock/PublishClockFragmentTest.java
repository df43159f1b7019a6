/*
 * Opens the clock-in publish screen, types a title and a body, taps the tick, and looks in the
 * posts for a 1255 message. That message must carry the title and a count and reminder time that
 * were never typed.
 */
package cn.soldalix.architecture.clock;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A clock-in task (1255), opened as the publish footer opens it and sent with the tick. */
@RunWith(RobolectricTestRunner.class)
public class PublishClockFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aClockInTaskIsSentWithItsTitleAndSchedule() throws Exception {
        Activity main = run.logIn();
        Activity publish = run.open(PublishClockFragment.createIntent(main, "100100", "100200", "Grade 3 Class 1", "2"));
        ((TextView) publish.findViewById(R.id.clock_title).findViewById(R.id.value)).setText("Read 20 minutes a day");
        ((TextView) publish.findViewById(R.id.text)).setText("Clock in each evening");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        // Backslashes are stripped because the body is posted as JSON escaped inside JSON. After
        // stripping, plain fragments such as "type":"1255" can match.
        String posts = run.awaitPost("Read 20 minutes").replace("\\", "");
        // Count 21 and notify time 18:00 are not set anywhere in the test, so they are the
        // schedule the screen starts with.
        assertTrue(posts, posts.contains("\"type\":\"1255\"") && posts.contains("\"title\":\"Read 20 minutes a day\"")
                && posts.contains("\"count\":\"21\"") && posts.contains("\"notifyTime\":\"18:00\""));
    }
}

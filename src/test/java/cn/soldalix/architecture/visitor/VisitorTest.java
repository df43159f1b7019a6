/*
 * One Robolectric test of the visitor form. It serves one intention category and opens the form
 * for a school. It fills in the visitors, the time and the intention, then submits. The post is
 * then checked for the app type, the chosen intention and the interviewee.
 */
package cn.soldalix.architecture.visitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A visitor appointment of a school (PublishMessageFooter's app 1142). */
@RunWith(RobolectricTestRunner.class)
public class VisitorTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aVisitorIsAnnouncedToTheIntervieweeWithTheIntention() throws Exception {
        run.answer("base/category/query.json", "{\"code\":1,\"categorys\":["
                + "{\"id\":81,\"name\":\"Parent meeting\",\"value\":\"1\",\"type\":\"112\"}]}");
        // the example data's teacher is in the school and in its class; the form starts with the
        // teacher's member row of the school as the interviewee
        Activity main = run.logIn();
        Activity form = run.open(PublishVisitorFragment.createIntent(main, "100", "100100", "Maple Hill Demo School", "5", false));
        // the intentions have come, and the "please wait" of their request is gone with them
        Dialog wait = ShadowDialog.getLatestDialog();
        // This passes when no dialog was ever shown or the last one is gone; a wait dialog still
        // showing means the intention request never finished.
        assertFalse("please wait still shows", wait != null && wait.isShowing());
        ((EditText) form.findViewById(R.id.visitors_item).findViewById(R.id.value)).setText("Mr Zhao and Ms Qian");
        form.findViewById(R.id.appointment_time_item).performClick();
        // Confirms the date picker with its own ok button without changing it, so whatever time
        // the picker starts with is taken.
        form.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        form.findViewById(R.id.intention_item).performClick();
        AppRun.idle(300);
        ListView intentions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Clicks position 0, the only category served, with no view; that is enough to fire the
        // list's item listener.
        intentions.performItemClick(null, 0, 0);
        form.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Mr Zhao and Ms Qian");
        // The interviewee is the logged-in teacher with user id 1001; it is matched in the escaped
        // form that nested JSON takes in the post.
        assertTrue(posts, posts.contains("1142") && posts.contains("Parent meeting")
                && posts.contains("refId\\\":\\\"1001\\\",\\\"name\\\":\\\"Demo Teacher"));
    }
}

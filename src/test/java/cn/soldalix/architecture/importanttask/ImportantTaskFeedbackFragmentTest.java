/*
 * Sends an important task's feedback to a server that refuses it, then checks that the screen
 * stays open. The text is typed into the header's field. A progress is picked by handing the
 * picker's result straight back. The send button is pressed, and the refused post is awaited
 * before the screen is checked.
 */
package cn.soldalix.architecture.importanttask;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment.SearchOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feedback on an important task: typed, given a progress and sent. */
@RunWith(RobolectricTestRunner.class)
public class ImportantTaskFeedbackFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    /** A feedback the server refuses keeps the screen, and what was typed, open. */
    @Test
    public void aRefusedFeedbackStaysOpen() throws Exception {
        // Code 0 with a message is the refusal that every add-message post gets in this test.
        run.answer("business/message/add", "{\"code\":0,\"msg\":\"Busy\"}");
        Activity main = run.logIn();
        Activity feedback = run.open(ImportantTaskFeedbackFragment.newIntent(main,
                new SearchOptions("100", "100100", "5", null)));
        // The text field is looked up inside the progress row's parent, so the header's own field
        // is the one filled.
        ViewGroup header = (ViewGroup) feedback.findViewById(R.id.task_progress_item).getParent();
        ((EditText) header.findViewById(R.id.text)).setText("Half of the rooms are painted");
        AppRun.tap(feedback, feedback.getString(R.string.execute_progress));
        // The progress picker's result is delivered straight back to the screen as a JSON list
        // holding one progress, id 3.
        shadowOf(feedback).receiveResult(run.nextIntent(feedback), Activity.RESULT_OK,
                new Intent().putExtra("json_string", "[{\"id\":3,\"name\":\"Half done\"}]"));
        feedback.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("/business/message/add");
        assertTrue(posts, posts.contains("Half of the rooms are painted"));
        // Lets the refusal be handled before checking that the screen did not close.
        AppRun.idle(500);
        assertFalse(feedback.isFinishing());
    }
}

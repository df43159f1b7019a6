/*
 * Opens the in-class publish screen for class 100200 with app type 1072. It sends a text and then
 * waits for the screen to finish once the reply arrives.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In class, as a class's publish footer opens it (createInClassIntent): a resource of the app's type is sent and the screen closes on the reply. */
@RunWith(RobolectricTestRunner.class)
public class InClassResourceTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aClassResourceIsSentWithItsText() throws Exception {
        Activity main = run.logIn();
        Activity publish = run.open(NormalActivity.createInClassIntent(main, "100100", "100200", "Grade 3 Class 1", "2", "1072", true));
        ((EditText) publish.findViewById(R.id.text)).setText("Fractions on the whiteboard");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        // Removing every backslash turns the escaped body back into plain JSON text, so the plain
        // quoted patterns below can match.
        String posts = run.awaitPost("Fractions on the whiteboard").replace("\\", "");
        assertTrue(posts, posts.contains("\"type\":\"1072\"") && posts.contains("Fractions on the whiteboard"));
        // Polls every 50 ms, for up to ten seconds, until the activity is finishing. The
        // assertion's message is what a failure prints.
        for (long end = System.currentTimeMillis() + 10000; !publish.isFinishing() && System.currentTimeMillis() < end; ) {
            AppRun.idle(50);
        }
        assertTrue("the screen stays open after its send", publish.isFinishing());
    }
}

/*
 * Opens a recitation for app 1186 with the intent the school's publish footer builds, sends it at
 * once with the title button, and checks that the post names its type and the school's group
 * number.
 */
package cn.soldalix.architecture.recitation;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A recitation (1186) opened as the school's publish footer opens it: sent with its type to the school. */
@RunWith(RobolectricTestRunner.class)
public class PublishRecitationFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aRecitationIsSentToTheSchool() throws Exception {
        Activity main = run.logIn();
        Activity publish = run.open(PublishRecitationFragment.newIntent(main, "100100", "100100", "Maple Hill Demo School", "5", "1186"));
        publish.findViewById(R.id.title_right_img_btn).performClick();
        // Waiting on "1186" finds the post that carries the type; backslashes are stripped so the
        // nested JSON can be matched with plain quotes.
        String posts = run.awaitPost("1186").replace("\\", "");
        assertTrue(posts, posts.contains("\"type\":\"1186\"") && posts.contains("\"groupNumber\":\"100100\""));
    }
}

/*
 * Drives a student's position picker through a refused submit and a retry, then checks what the
 * retry sends. The positions request gets two categories and the add request gets a code 0
 * refusal. The screen opens with Monitor already held, the user taps Class rep and confirms twice,
 * and the posts made to the add path are collected and counted.
 */
package cn.soldalix.architecture.student_records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.IntentFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A student's class positions: the held ones shown checked, the changes sent on confirm. */
@RunWith(RobolectricTestRunner.class)
public class SelectStudenPositionFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    /** A submit the server refuses, confirmed again unchanged, sends the same positions again. */
    @Test
    public void aRetriedSubmitKeepsTheHeldPositions() throws Exception {
        run.answer("base/school/positions", "{\"code\":1,\"positions\":[{\"categoryType\":\"92\",\"categorys\":["
                + "{\"id\":5,\"name\":\"Monitor\"},{\"id\":6,\"name\":\"Class rep\"}]}]}");
        run.answer("base/user/add.json", "{\"code\":0,\"msg\":\"Busy\"}");
        Activity main = run.logIn();
        Activity positions = run.open(IntentFactory.create(main, SelectStudenPositionFragment.class)
                .putExtra("parent_id", "100").putExtra("category_type", 2).putExtra("contact_id", "2001")
                .putExtra("selected_ids", "[{\"categoryId\":5,\"name\":\"Monitor\"}]"));
        // This tap changes the selection away from the held Monitor entry, and the last assertion
        // expects the retry to name Class rep and not Monitor.
        AppRun.tap(positions, "Class rep");
        positions.findViewById(R.id.title_right_img_btn).performClick();
        // The test waits for the first add post so the refusal has arrived, then idles so the
        // screen handles it before the second click.
        run.awaitPost("/base/user/add.json");
        AppRun.idle(500);
        positions.findViewById(R.id.title_right_img_btn).performClick();
        AppRun.idle(1000);
        List<String> sent = new ArrayList<>();
        // The recorded posts are split per line, and only lines naming the add path are kept, so
        // requests made while the screen loads do not count toward the expected two.
        for (String post : run.posts().split("\n")) {
            if (post.contains("/base/user/add.json")) {
                sent.add(post);
            }
        }
        assertEquals(run.posts(), 2, sent.size());
        // Index 1 is the retry, which must carry the same selection as the refused first submit.
        assertTrue(sent.get(1), sent.get(1).contains("Class rep") && !sent.get(1).contains("Monitor"));
    }
}

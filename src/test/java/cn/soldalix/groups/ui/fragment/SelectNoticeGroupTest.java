/*
 * Answers the place query with a tree of one school (type 3), a grade (type 2) under it and two
 * classes (type 1) under the grade, linked by parentId. It then opens the group name picker for
 * app 1080 and expects the grade and both classes to be listed.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.ui.NormalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** App 1080 of a school (AppFragment's createGroupNameIntent): the school's grades and classes to pick from. */
@RunWith(RobolectricTestRunner.class)
public class SelectNoticeGroupTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void theSchoolsGradesAndClassesAreListed() throws Exception {
        run.answer("base/place/list.json", "{\"code\":1,\"places\":["
                + "{\"id\":100,\"cid\":100,\"parentId\":0,\"type\":\"3\",\"name\":\"Maple Hill Demo School\"},"
                + "{\"id\":300,\"cid\":100,\"parentId\":100,\"type\":\"2\",\"name\":\"Grade 3\"},"
                + "{\"id\":200,\"cid\":100,\"parentId\":300,\"type\":\"1\",\"name\":\"Grade 3 Class 1\"},"
                + "{\"id\":201,\"cid\":100,\"parentId\":300,\"type\":\"1\",\"name\":\"Grade 3 Class 2\"}]}");
        Activity main = run.logIn();
        Activity select = run.open(NormalActivity.createGroupNameIntent(main, "100100", "Maple Hill Demo School", "1080"));
        List<String> shown = AppRun.texts(select);
        // The list fills in after the screen opens, so the texts are polled every 50 ms for up to
        // 10 seconds until the grade shows. If it never does, the assertion below reports the last
        // texts read.
        for (long end = System.currentTimeMillis() + 10000; !shown.contains("Grade 3") && System.currentTimeMillis() < end; ) {
            AppRun.idle(50);
            shown = AppRun.texts(select);
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Grade 3", "Grade 3 Class 1", "Grade 3 Class 2")));
    }
}

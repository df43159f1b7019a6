/*
 * Drives publishing a type 1077 message from start to finish. A canned category list supplies one
 * course. Clicking the course row yields a picker intent, the picker is opened, and its result is
 * handed back to the publish screen by hand. The send must then post both the type and that
 * course's id. The steps depend on each other: the picker exists only after the row is clicked,
 * and the course is shown only after the result is delivered.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.PublishMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A VR class (1077): the course row's picker hands back the course tapped, which goes with the class. */
@RunWith(RobolectricTestRunner.class)
public class PublishVrClassFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aVrClassIsSentWithThePickedCourse() throws Exception {
        run.answer("base/category/query.json", "{\"code\":1,\"ts\":1,\"categorys\":[{\"id\":31,\"name\":\"Astronomy\",\"type\":\"1077\"}]}");
        Activity main = run.logIn();
        Activity publish = run.open(PublishMessage.buildIntentWithType(main, "100200", "100200", "Grade 3 Class 1", "2", "1077"));
        ((EditText) publish.findViewById(R.id.name)).setText("Solar system tour");
        publish.findViewById(R.id.course).performClick();
        Intent pickIntent = run.nextIntent(publish);
        Activity picker = run.open(pickIntent);
        AppRun.tap(picker, "Astronomy");
        assertTrue(picker.isFinishing());
        // Robolectric doesn't route a finished activity's result by itself, so the picker's result
        // intent is delivered to the publish screen against the same request intent.
        shadowOf(publish).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(AppRun.texts(publish).contains("Astronomy"));
        publish.findViewById(R.id.title_right_img_btn).performClick();
        // Backslashes are stripped so that quoted keys inside an escaped JSON string can be
        // matched as plain text below.
        String posts = run.awaitPost("Solar system tour").replace("\\", "");
        assertTrue(posts, posts.contains("\"type\":\"1077\"") && posts.contains("\"categoryId\":31"));
    }
}

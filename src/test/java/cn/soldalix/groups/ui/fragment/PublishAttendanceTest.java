/*
 * Robolectric tests of the attendance slip. Each test hands the AppRun rule replies for the
 * class's members and its attendance periods, opens the slip as publish type 1237, taps the title
 * bar's tick and reads back the posted body. The body holds the slip as an escaped string, so
 * backslashes are stripped first. Each student entry is then matched as an exact JSON fragment,
 * which pins both the field order and the values.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.PublishMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The attendance slip (1237) of a class, sent with the title bar's tick. */
@RunWith(RobolectricTestRunner.class)
public class PublishAttendanceTest {

    /**
     * Each test method gets its own AppRun, because JUnit builds a new instance for every test.
     */
    @Rule
    public AppRun run = new AppRun();

    /** Under its title bar, a student with no health record is posted with the default status, by name and id. */
    @Test
    public void everyStudentIsPostedWithNameAndId() throws Exception {
        // Amy has a health record, type 2 with data Cold. Ben has none, so his entry must fall
        // back to type 1 with empty data. The userId arrives as a string but must be posted as a
        // number, so "2002" becomes 2002.
        run.answer("business/attendance/members.json", "{\"code\":1,\"relations\":["
                + "{\"id\":5001,\"userId\":\"2001\",\"name\":\"Amy Zhang\",\"healthData\":{\"type\":\"2\",\"data\":\"Cold\"}},"
                + "{\"id\":5002,\"userId\":\"2002\",\"name\":\"Ben Li\"}]}");
        run.answer("business/attendance/period/100200.json", "{\"code\":1,\"datas\":[{\"type\":\"1\",\"value\":\"Morning\"}]}");
        Activity main = run.logIn();
        Activity slip = run.open(PublishMessage.buildIntentWithType(main, "100200", "100200", "Grade 3 Class 1", "2", "1237"));
        List<String> shown = AppRun.texts(slip);
        // The title must come before Ben Li in the shown texts. If the title is missing, indexOf
        // gives -1, and title >= 0 catches that.
        int title = shown.indexOf(slip.getString(R.string.publish_attendance_title));
        assertTrue(shown.toString(), title >= 0 && title < shown.indexOf("Ben Li"));
        slip.findViewById(R.id.title_right_img_btn).performClick();
        // Stripping the backslashes turns the escaped \"name\" of the raw body into plain "name",
        // so the expected fragments can be written as ordinary JSON.
        String posts = run.awaitPost("Ben Li").replace("\\", "");
        assertTrue(posts, posts.contains("{\"name\":\"Amy Zhang\",\"type\":\"2\",\"data\":\"Cold\",\"userId\":2001}")
                && posts.contains("{\"name\":\"Ben Li\",\"type\":\"1\",\"data\":\"\",\"userId\":2002}"));
    }

    /** A student's health record from the server keeps its category ids when the slip is posted. */
    @Test
    public void aHealthRecordKeepsItsCategoryIdsWhenPosted() throws Exception {
        run.answer("business/attendance/members.json", "{\"code\":1,\"relations\":["
                + "{\"id\":5001,\"userId\":\"2001\",\"name\":\"Amy Zhang\","
                + "\"healthData\":{\"type\":\"2\",\"data\":\"Cold\",\"categoryIds\":\"12\"}}]}");
        run.answer("business/attendance/period/100200.json", "{\"code\":1,\"datas\":[{\"type\":\"1\",\"value\":\"Morning\"}]}");
        Activity main = run.logIn();
        Activity slip = run.open(PublishMessage.buildIntentWithType(main, "100200", "100200", "Grade 3 Class 1", "2", "1237"));
        assertTrue(AppRun.texts(slip).toString(), AppRun.texts(slip).contains("Cold"));
        slip.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Amy Zhang").replace("\\", "");
        // categoryIds sits between type and data in the expected fragment, so an entry that
        // dropped it or moved it fails the match.
        assertTrue(posts, posts.contains("{\"name\":\"Amy Zhang\",\"type\":\"2\",\"categoryIds\":\"12\",\"data\":\"Cold\",\"userId\":2001}"));
    }
}

/*
 * Covers the home visit app (1260): publishing a visit with a family from the picker and a date
 * from the wheel, and opening the template's questions from the content row. It also opens a
 * stored visit's detail. The publish tests can the question list for school 100 before opening the
 * screen. The detail test writes the message into the group's provider first so the detail finds
 * it by id.
 */
package cn.soldalix.architecture.homevisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.utils.DateTimeUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A home visit (1260) published from the class's panel, and one opened from the group's messages. */
@RunWith(RobolectricTestRunner.class)
public class HomeVisitJobsTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * The picked family goes out as refId, and the visit's date, formatted from the picker, goes
     * out as its content.
     */
    @Test
    public void aHomeVisitIsSentWithItsDateAsContentAndTheFamilyPicked() throws Exception {
        run.answer("business/homevisit/list/question/100.json", "{\"code\":1,\"questions\":[{\"id\":1,\"title\":\"Homework habits\"}]}");
        Activity main = run.logIn();
        // PublishMessageFooter, app 1260: school id, group number, name, type, app
        Activity publish = run.open(PublishHomeVisitsFragment.newIntent(main, "100", "100100", "Grade 3 Class 1", "2", "1260"));
        AppRun.tap(publish, main.getString(R.string.home_visit_taget));
        Intent pick = run.nextIntent(publish);
        // The family picker answers with select_all false and the chosen families as JSON in the
        // "json" extra.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("select_all", false)
                .putExtra("json", "[{\"userId\":\"2001\",\"name\":\"Parent Li\"}]"));
        AppRun.tap(publish, main.getString(R.string.home_visit_date));
        DateHourPicker picker = (DateHourPicker) publish.findViewById(R.id.date_picker);
        // OK without moving the wheel keeps the picker's start date, which is read back below
        // through getDate.
        picker.findViewById(R.id.ok).performClick();
        publish.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("1260").replace("\\", "");
        // The expected content is built with the same formatter from the picker's own date, so the
        // check holds whatever day the test runs on.
        assertTrue(posts, posts.contains("\"type\":\"1260\"") && posts.contains("\"refId\":\"2001\"")
                && posts.contains("\"content\":\"" + DateTimeUtil.formatGmtDate(publish, picker.getDate()) + "\""));
    }

    /** The content row opens the template's questions: a number (4) and a score (5) question, drawn with their charts' font. */
    @Test
    public void theVisitsQuestionsOpenFromTheContentRow() throws Exception {
        // Two questions whose types 4 and 5 are the number and score kinds named above; both
        // titles must show on the screen the row opens.
        run.answer("business/homevisit/list/question/100.json", "{\"code\":1,\"questions\":[{\"id\":1,\"title\":\"Reading minutes a day\",\"type\":\"4\"},"
                + "{\"id\":2,\"title\":\"Homework neatness\",\"type\":\"5\"}]}");
        Activity main = run.logIn();
        Activity publish = run.open(PublishHomeVisitsFragment.newIntent(main, "100", "100100", "Grade 3 Class 1", "2", "1260"));
        AppRun.tap(publish, main.getString(R.string.home_visits_question_title));
        String shown = AppRun.texts(run.next(publish)).toString();
        assertTrue(shown, shown.contains("Reading minutes a day") && shown.contains("Homework neatness"));
    }

    /** A home visit the group's list stored opens in its detail (MessageActionDispatcher, 1260). */
    @Test
    public void aStoredHomeVisitOpensInItsDetail() throws Exception {
        Activity main = run.logIn();
        // The row's msgId and gNo must match the ids the detail intent is given, and its content
        // is the text the detail must show.
        ContentValues row = new ContentValues();
        row.put("msgId", "8001");
        row.put("gNo", "100100");
        row.put("userId", "1001");
        row.put("type", "1260");
        row.put("status", "n");
        row.put("title", "Visit to the Li family");
        row.put("content", "Visit after school");
        row.put("cTime", System.currentTimeMillis());
        main.getContentResolver().insert(MessageManager.getMessagesUri("100100"), row);
        Activity detail = run.open(HomeVisitDetailFragment.newIntent(main, "8001", "100100", "Grade 3 Class 1"));
        assertTrue(AppRun.texts(detail).toString(), AppRun.texts(detail).contains("Visit after school"));
    }
}

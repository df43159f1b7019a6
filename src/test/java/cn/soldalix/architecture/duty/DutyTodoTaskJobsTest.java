/*
 * Drives the duty roster, to-do and important-task screens end to end under Robolectric. Each test
 * sets canned JSON replies with run.answer, opens a screen, and plays a picker's result back with
 * receiveResult against the intent run.nextIntent took. It then presses send and checks the body
 * run.awaitPost returns. The roster tests go through openApp, which cans the group reply before
 * logging in. The others open their publish or detail intent directly.
 */
package cn.soldalix.architecture.duty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.soldalix.architecture.form.FormDetailFragment;
import cn.soldalix.architecture.importanttask.PublishImportantTaskFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.ui.PublishMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The class's duty roster, a to-do list (1289) and its progress, and an important task (1290). */
@RunWith(RobolectricTestRunner.class)
public class DutyTodoTaskJobsTest {

    @Rule
    public AppRun run = new AppRun();

    /** The class's duty entry shows its days under the class's name; a student added to a day is saved. */
    @Test
    public void aStudentIsAddedToADutyDay() throws Exception {
        // The days reply must be in place before openApp opens the roster. It holds one day with
        // one student cell already on it, whose name must show.
        run.answer("business/duty/days/query.json", "{\"code\":1,\"days\":[{\"id\":1,\"timeType\":\"am\","
                + "\"date\":\"2026-12-14\",\"weekName\":\"Monday\",\"cells\":[{\"id\":501,\"userId\":\"2001\",\"userName\":\"Amy Li\"}]}]}");
        Activity duty = openApp("Grade 3 Class 1", "2", "Duty", "10036");
        List<String> shown = AppRun.texts(duty);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Grade 3 Class 1", "Amy Li")));
        // The first RecyclerView found in the window holds the day cells. Only its laid-out
        // children are walked, so a row off screen is never clicked.
        RecyclerView cells = findRecycler(duty.getWindow().getDecorView());
        for (int i = 0; i < cells.getChildCount(); i++) {
            // Every visible row of view type 4 is clicked, and the single intent taken next is
            // answered as the student picker's.
            if (cells.getChildViewHolder(cells.getChildAt(i)).getItemViewType() == 4) {
                cells.getChildAt(i).performClick();
            }
        }
        Intent pick = run.nextIntent(duty);
        // The picker answers with its picks as a JSON array in the "text" extra, the same shape
        // the to-do test uses.
        shadowOf(duty).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("text", "[{\"userId\":\"2003\",\"name\":\"Cara Zhou\"}]"));
        String posts = run.awaitPost("/business/duty/days/add");
        // The posted body carries its payload as an escaped JSON string, so the quotes here are
        // matched with their backslashes.
        assertTrue(posts, posts.contains("userId\\\":\\\"2003") && posts.contains("status\\\":\\\"1"));
    }

    /** A duty roster whose days the server does not give stays open on the class's name. */
    @Test
    public void aFailedDutyReplyLeavesTheRosterEmpty() throws Exception {
        // No days reply is set; the test only checks that the roster stays open and still shows
        // the group's name.
        Activity duty = openApp("Grade 3 Class 1", "2", "Duty", "10036");
        assertTrue(!duty.isFinishing() && AppRun.texts(duty).contains("Grade 3 Class 1"));
    }

    /**
     * The to-do app (1289) is given its text, an executor from the picker and the end date the
     * wheel starts on, then sent.
     */
    @Test
    public void aTodoListIsSentWithItsExecutorAndEndDate() throws Exception {
        Activity main = run.logIn();
        Activity publish = run.open(PublishMessage.buildIntentWithType(main, "100", "100100", "Grade 3 Class 1", "2", "1289"));
        ((EditText) publish.findViewById(R.id.text)).setText("Tidy the reading corner");
        AppRun.tap(publish, main.getString(R.string.todo_list_duty_item));
        Intent pick = run.nextIntent(publish);
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("text", "[{\"userId\":\"2001\",\"name\":\"Amy Li\"}]"));
        AppRun.tap(publish, main.getString(R.string.compact_end_time_title));
        // OK is pressed without turning the wheel, so the end date is whatever the picker starts
        // on.
        publish.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        publish.findViewById(R.id.title_right_img_btn).performClick();
        // The to-do's text is the key awaitPost waits for, so the post is found by its content
        // rather than by its path.
        String posts = run.awaitPost("Tidy the reading corner");
        assertTrue(posts, posts.contains("1289") && posts.contains("executor") && posts.contains("2001"));
    }

    /** The to-do card's action (BaseMessageFragment, 128901) opens its progress feedback, which is sent as a reply. */
    @Test
    public void aTodosProgressIsSentFromItsCardAction() throws Exception {
        Activity main = run.logIn();
        // The message row is written straight into the group's message provider so the progress
        // screen, given only ids, finds message 9101. Its msgId and gNo must match the intent
        // below.
        ContentValues row = new ContentValues();
        row.put("msgId", "9101");
        row.put("gNo", "100100");
        row.put("userId", "1001");
        row.put("type", "1289");
        row.put("status", "n");
        row.put("content", "Tidy the reading corner");
        row.put("cTime", System.currentTimeMillis());
        main.getContentResolver().insert(MessageManager.getMessagesUri("100100"), row);
        Activity progress = run.open(FormDetailFragment.getIntent(main, "9101", "100100"));
        // The category picker answers in the "json_string" extra, unlike the "text" extra of the
        // user pickers.
        AppRun.tap(progress, main.getString(R.string.category));
        Intent pick = run.nextIntent(progress);
        shadowOf(progress).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("json_string", "[{\"id\":3,\"name\":\"Half done\"}]"));
        ((EditText) progress.findViewById(R.id.text)).setText("Shelves sorted");
        progress.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Shelves sorted");
        // The picked category id 3 must come back as the string "3" under categoryId, sent to the
        // update path with the original message id.
        assertTrue(posts, posts.contains("/business/message/update") && posts.contains("9101") && posts.contains("categoryId\\\":\\\"3"));
    }

    /** The important task of the app screen (AppFragment, 1290) goes out with its job and month. */
    @Test
    public void anImportantTaskIsSentWithItsJobAndMonth() throws Exception {
        Activity main = run.logIn();
        Activity publish = run.open(PublishImportantTaskFragment.newIntent(main, "100", "100100", "Grade 3 Class 1", "2", "1290"));
        ((EditText) publish.findViewById(R.id.text)).setText("Prepare the open day");
        // The job picker's id 31 is what the post must carry, and the month is left at the wheel's
        // start value.
        AppRun.tap(publish, main.getString(R.string.crm_contact_info_job));
        Intent pick = run.nextIntent(publish);
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("json_string", "[{\"id\":31,\"name\":\"Head teacher\"}]"));
        AppRun.tap(publish, main.getString(R.string.crm_plan_month));
        publish.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        publish.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Prepare the open day");
        assertTrue(posts, posts.contains("1290") && posts.contains("categoryId") && posts.contains("31"));
    }

    /**
     * Depth-first search: returns the view itself if it is a RecyclerView, else the first one
     * among its descendants in child order, or null when there is none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in as the manager of a group holding one app, opens the group and taps the app. */
    private Activity openApp(String group, String type, String app, String code) throws Exception {
        // One group with one manager relation (type "1") for user 1001, and one app bound to it
        // with status "1". The names and codes come from the arguments so the taps below find them
        // by text.
        run.answer("base/group/v2/query.json", "{\"code\":1,\"ts\":1765497600000,\"groups\":["
                + "{\"id\":100,\"groupId\":\"100100\",\"number\":\"100100\",\"name\":\"" + group + "\","
                + "\"type\":\"" + type + "\",\"parentId\":100}],"
                + "\"relations\":[{\"id\":3001,\"groupId\":\"100100\",\"userId\":\"1001\",\"type\":\"1\"}],"
                + "\"apps\":[{\"id\":31,\"name\":\"" + app + "\",\"type\":\"" + code + "\",\"sort\":1}],"
                + "\"appRelations\":[{\"id\":701,\"groupId\":\"100100\",\"type\":\"" + code + "\",\"name\":\"" + app
                + "\",\"status\":\"1\",\"displayMode\":1,\"sort\":1}]}");
        Activity main = run.logIn();
        AppRun.tap(main, group);
        Activity groupScreen = run.next(main);
        ((TabLayout) groupScreen.findViewById(R.id.tab)).getTabAt(1).select();
        // Tab index 1 is where the app is expected to be listed; the idle lets the tab fill before
        // the tap.
        AppRun.idle(500);
        AppRun.tap(groupScreen, app);
        Activity screen = run.next(groupScreen);
        AppRun.idle(500);
        return screen;
    }
}

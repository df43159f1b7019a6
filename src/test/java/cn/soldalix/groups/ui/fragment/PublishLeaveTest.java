/*
 * Exercises the student leave form (message type 1066) and approving a teacher's leave (1235) from
 * a search result, under Robolectric through AppRun. openLeaveWithPersonApproverAndType registers
 * the group, category and timetable replies, opens the form and fills in the person, the approver
 * and the type. pick drives the DateHourPicker, pickMember answers the GroupMembers screen with a
 * serialized GroupRelationInfo, and tapInDialog clicks an entry in the latest dialog. Posted
 * bodies have their backslashes stripped, so escaped inner JSON can be matched as plain text.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.utils.GsonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** A student's leave (1066): who, the approver, the type and the class hours it runs, then sent; a teacher's leave (1235) approved from its message. */
@RunWith(RobolectricTestRunner.class)
public class PublishLeaveTest {

    /**
     * A new AppRun rule is made for each test, so replies registered in one test do not carry over
     * to the next.
     */
    @Rule
    public AppRun run = new AppRun();

    /**
     * The leave is expected to run from Lesson 1's start (08:00:00) to Lesson 2's end (09:45:00),
     * both taken from the timetable reply.
     */
    @Test
    public void aLeaveIsSentWithItsPersonApproverTypeAndHours() throws Exception {
        Activity leave = openLeaveWithPersonApproverAndType();
        Calendar day = Calendar.getInstance();
        // The start is set one day ahead of today, while the end picker is confirmed without a day
        // being set.
        day.add(Calendar.DAY_OF_MONTH, 1);
        pick(leave, R.id.start_time_item, day.getTime(), false);
        pick(leave, R.id.end_time_item, null, false);

        leave.findViewById(R.id.title_right_img_btn).performClick();
        // The leave data sits inside a JSON string in the post, so its quotes arrive escaped;
        // removing backslashes lets the exact fragments below match.
        String posts = run.awaitPost("Amy Zhang").replace("\\", "");
        // The checks cover the message type, the leave person with the picked category's type "2"
        // and name, and the approver as the single "to" receiver.
        assertTrue(posts, posts.contains("\"messageType\":\"1066\"")
                && posts.contains("{\"name\":\"Amy Zhang\",\"type\":\"2\",\"data\":\"Family matter\",\"userId\":2001}")
                && posts.contains("\"receivers\":[{\"userId\":1001,\"name\":\"Demo Teacher\",\"type\":\"to\"}]")
                && posts.contains("08:00:00") && posts.contains("09:45:00"));
    }

    /** A start at a class hour after the end's, or an end before the start, is refused; the times held before are sent. */
    @Test
    public void aStartAfterTheEndOrAnEndBeforeTheStartIsRefusedAndNotSent() throws Exception {
        Activity leave = openLeaveWithPersonApproverAndType();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        pick(leave, R.id.start_time_item, day.getTime(), false);
        pick(leave, R.id.end_time_item, day.getTime(), false);
        // Moving the start to the last class hour (Lesson 2) puts it after the end, which is still
        // Lesson 1's end, so the form refuses it with the start-before-end toast.
        pick(leave, R.id.start_time_item, null, true);
        assertEquals(leave.getString(R.string.meeting_start_before_end_toast), ShadowToast.getTextOfLatestToast());
        // An end of today falls before tomorrow's start and is refused as well, so tomorrow 08:00
        // to 08:45 stays in place.
        pick(leave, R.id.end_time_item, new Date(), false);

        leave.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Amy Zhang").replace("\\", "");
        // Formatted in the default locale so the date string matches the one in the post.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime());
        assertTrue(posts, posts.contains(tomorrow + " 08:00:00") && posts.contains(tomorrow + " 08:45:00"));
    }

    @Test
    public void aTeacherLeaveIsApprovedFromItsMessageByItsApprover() throws Exception {
        // A single type-1235 message, with user 1001 as its "to" receiver at status "1", is
        // returned by the message query that the search runs.
        run.answer("rest/message/query.json", "{\"code\":1,\"ts\":1,\"messages\":[{\"id\":300,\"type\":\"1235\","
                + "\"content\":\"Leave of Teacher Wang\",\"groupNumber\":\"100200\",\"groupId\":\"100200\",\"userId\":1002,"
                + "\"userName\":\"Teacher Wang\",\"createTime\":\"2026-12-12 09:00:00\","
                + "\"receivers\":[{\"userId\":1001,\"name\":\"teacher01\",\"type\":\"to\",\"status\":\"1\"}]}]}");
        Activity main = run.logIn();
        Activity search = run.open(SearchMessage.createIntentWithOptions(main,
                new SearchMessageFragment.SearchOptions("200", "100200", "2", "Grade 3 Class 1")));
        EditText keyword = (EditText) search.findViewById(R.id.text);
        keyword.setText("Leave");
        // The IME search action starts the query, and awaitPost("Leave") waits until the request
        // carrying the keyword has gone out.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run.awaitPost("Leave");
        AppRun.idle(1000);
        AppRun.tap(search, "Leave of Teacher Wang");
        // run.next returns the screen that the tap on the result started.
        Activity view = run.next(search);

        AppRun.tap(view, view.getString(R.string.approval_start_agree));
        Activity approve = run.next(view);
        AppRun.tap(approve, approve.getString(R.string.approval_agree));
        approve.findViewById(R.id.title_right_img_btn).performClick();
        // The awaited marker is written escaped because status sits inside a JSON string in the
        // post; after stripping, the message id 300, the new status "4" and the type are checked.
        String posts = run.awaitPost("\\\"status\\\":\\\"4\\\"").replace("\\", "");
        assertTrue(posts, posts.contains("\"id\":300,") && posts.contains("\"status\":\"4\"") && posts.contains("\"type\":\"1235\""));
    }

    /** The leave screen with Amy Zhang, Demo Teacher and Family matter picked; class hours Lesson 1 08:00-08:45, Lesson 2 09:00-09:45. */
    private Activity openLeaveWithPersonApproverAndType() throws Exception {
        // The group reply is the stub file with tags "ct1" added to entries of type "2"; the text
        // replace depends on the file's exact spacing around "type": "2",.
        run.answer("base/group/v2/query.json", new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/data/base/group/v2/query.json"))).replace("\"type\": \"2\",", "\"type\": \"2\", \"tags\": \"ct1\","));
        run.answer("base/category/query.json", "{\"code\":1,\"categorys\":[{\"id\":41,\"name\":\"Family matter\",\"type\":\"2\",\"status\":\"3\"}]}");
        // The timetable gives two class hours, and the pickers choose from these.
        run.answer("business/timetable/time/schedule/100100.json", "{\"code\":1,\"times\":[{\"id\":1,\"name\":\"Lesson 1\","
                + "\"start\":\"08:00\",\"end\":\"08:45\"},{\"id\":2,\"name\":\"Lesson 2\",\"start\":\"09:00\",\"end\":\"09:45\"}]}");
        Activity main = run.logIn();
        // Opens the publish form for group 100200 with message type 1066.
        Activity leave = run.open(PublishMessage.buildIntentWithType(main, "100200", "100200", "Grade 3 Class 1", "2", "1066"));

        // Each item click starts GroupMembers, and pickMember answers that start with the chosen
        // member.
        leave.findViewById(R.id.leave_person_item).performClick();
        pickMember(leave, "2001", "Amy Zhang");
        leave.findViewById(R.id.approveor_item).performClick();
        pickMember(leave, "1001", "Demo Teacher");

        // The type item opens a dialog listing the categories from the category reply, and the
        // idle lets it show before it is searched.
        leave.findViewById(R.id.leave_type_item).performClick();
        AppRun.idle(300);
        tapInDialog("Family matter");
        return leave;
    }

    /** Opens the start or end picker, turns it to the day (if given) and to its last class hour (if asked), and confirms. */
    private static void pick(Activity leave, int item, Date day, boolean lastClassHour) throws Exception {
        leave.findViewById(item).performClick();
        // Lets the picker show, so date_picker can be found in the screen's views.
        AppRun.idle(300);
        DateHourPicker picker = (DateHourPicker) leave.findViewById(R.id.date_picker);
        if (day != null) {
            picker.setDate(day);
        }
        if (lastClassHour) {
            picker.selectLastClassHour();
        }
        // Confirms with the platform's OK label, so the chosen day and hour are applied to the
        // start or end.
        AppRun.tap(leave, leave.getString(android.R.string.ok));
    }

    private void pickMember(Activity screen, String userId, String name) throws Exception {
        // Takes the next intent that the screen started and checks that it targets GroupMembers,
        // before the result is delivered as if that screen had answered.
        Intent pick = run.nextIntent(screen);
        assertEquals(GroupMembers.class.getName(), pick.getComponent().getClassName());
        GroupRelationInfo member = new GroupRelationInfo();
        member.setUserId(userId);
        member.setName(name);
        // The member goes back as Gson JSON in the "text" extra with RESULT_OK, just as the form
        // reads a picked member.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("text", GsonUtil.getGson().toJson(member)));
    }

    private static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Finds the view showing the text, then walks up through its parents to find what handles
        // the click.
        View found = AppRun.find(dialog.getWindow().getDecorView(), text);
        for (View v = found; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // Inside an adapter view, a row is clicked through performItemClick with its position
            // and id, so the list's item click listener runs; a plain click on the row would not
            // reach it.
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            // Outside a list, the first ancestor with a click listener is clicked; if nothing
            // matches, no click happens.
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
    }
}

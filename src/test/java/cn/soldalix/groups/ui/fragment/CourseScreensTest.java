/*
 * Opens four course screens with answers set for their requests and checks what each shows, sends
 * or leaves registered. Progress dialogs are checked through the latest ShadowDialog, errors
 * through the latest toast, and requests through the posts run records. The last test uses
 * reflection to count LocalBroadcastManager receivers for the remind-data action before the
 * settings screen opens, while it runs, and after it is destroyed.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.architecture.comm_curriculum.ThirdPartAppSettingFragment;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.ui.AddCourse;
import cn.soldalix.groups.ui.NormalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Course screens: the category list of adding a course (1280), a refused resource course add (7170), a category's messages (1072), a course app's push settings (1244). */
@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void theCategoryListArrivesAndItsProgressIsGone() throws Exception {
        run.answer("base/category/query.json", "{\"code\":1,\"categorys\":[{\"id\":31,\"name\":\"Primary school\",\"type\":\"5\"}]}");
        Activity main = run.logIn();
        Activity add = run.open(AddCourse.newIntent(main, "5"));
        assertTrue(AppRun.texts(add).toString(), AppRun.texts(add).contains("Primary school"));
        // Only the most recent dialog is checked, and a null dialog also passes, since the screen
        // may never have shown one.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertFalse("please wait still shows", wait != null && wait.isShowing());
    }

    @Test
    public void aRefusedCourseAddShowsItsErrorAndLeavesNoProgress() throws Exception {
        run.answer("rest/course/query/school/100200.json", "{\"code\":1,\"courses\":[{\"id\":501,\"name\":\"Maths Grade 3\"}]}");
        run.answer("rest/course/add/myself.json", "{\"code\":0,\"msg\":\"The course is already yours\"}");
        Activity main = run.logIn();
        Activity add = run.open(NormalActivity.buildAddResourceCourseIntent(main, "100200", "Grade 3 Class 1", "100200", "31"));
        AppRun.tap(add, "Maths Grade 3");
        // The post is awaited by the course id 501 from the list answer, and the path check shows
        // it went to the add endpoint.
        assertTrue(run.awaitPost("501").contains("/rest/course/add/myself.json"));
        AppRun.idle(1000);
        // The toast must carry the msg of the code 0 answer set above.
        assertEquals("The course is already yours", ShadowToast.getTextOfLatestToast());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertFalse("submitting still shows", wait != null && wait.isShowing());
    }

    @Test
    public void aCategorysMessagesAreAskedByTheirTypeLoadingDown() throws Exception {
        Activity main = run.logIn();
        run.open(NormalActivity.createCategoryDetailIntent(main, "100200", "100200", "Grade 3 Class 1", "1235", "41", "Family matter"));
        String query = "";
        // Posts hold JSON escaped inside strings. Removing the backslashes restores plain quotes,
        // and the loop keeps the last line that has source category, so a later query replaces an
        // earlier one.
        for (String line : run.awaitPost("\\\"source\\\":\\\"category\\\"").replace("\\", "").split("\n")) {
            query = line.contains("\"source\":\"category\"") ? line : query;
        }
        // 1235 is the message type passed to createCategoryDetailIntent, and loading must go down.
        assertTrue(query, query.contains("\"messageType\":\"1235\"") && query.contains("\"loadType\":\"down\""));
    }

    /** Leaving a course app's push settings (1244) lets go of the screen: no receiver stays for its remind data. */
    @Test
    public void leavingThePushSettingsLeavesNoReceiverBehind() throws Exception {
        run.answer("business/course/query/push/setting.json", "{\"code\":1,\"coursePush\":{\"id\":3,"
                + "\"weekSettings\":[{\"id\":1,\"name\":\"Monday\",\"isSelect\":1}],\"gradeSettings\":[{\"value\":\"3\",\"name\":\"Grade 3\"}]}}");
        Activity main = run.logIn();
        // The count is taken before opening, because receivers may already be registered for the
        // action; the test checks a rise by one and a return to the baseline.
        int before = remindReceivers();
        Intent intent = ThirdPartAppSettingFragment.newIntent(main, "100200", "1244");
        // The intent's target class is loaded and built with an ActivityController, so the test
        // drives pause, stop and destroy itself.
        ActivityController<? extends Activity> settings = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        AppRun.idle(1000);
        assertEquals("the screen listens for its remind data", before + 1, remindReceivers());
        settings.pause().stop().destroy();
        assertEquals("a receiver outlives the screen", before, remindReceivers());
    }

    /** The receivers the app's LocalBroadcastManager holds for "action_set_remind_data". */
    @SuppressWarnings("unchecked")
    private static int remindReceivers() throws Exception {
        // mActions is LocalBroadcastManager's private map from action to receiver records; a
        // missing key counts as zero receivers.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> records = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())))
                .get("action_set_remind_data");
        return records == null ? 0 : records.size();
    }
}

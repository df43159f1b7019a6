/*
 * Drives two flows that publish to school screens, each through its own chain of activities, and
 * checks the body that reaches the stubbed server. A welcome message goes from text entry, to a
 * template grid and size, to a preview, and is sent on the preview's OK. Screen information goes
 * from a type list to a form where a picture, a class and a time span are chosen. The picture is
 * then uploaded and its returned file id is put into the sent message. Each screen is reached only
 * after the previous one's next step is tapped.
 */
package cn.soldalix.architecture.publish_to_vscreen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Publishing to the school's screens: the text or picture, its template and size, its preview, the screens it goes to. */
@RunWith(RobolectricTestRunner.class)
public class ScreenMessageTest {

    /**
     * Supplies the logged-in app, the stubbed replies and the recorded posts used by both tests.
     */
    @Rule
    public AppRun run = new AppRun();

    /**
     * Holds the picture file given to the form, and removes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A welcome (1276): typed, laid on a template in size 24, previewed on it, then sent. */
    @Test
    public void aWelcomeIsSentOnItsTemplate() throws Exception {
        // The category's value is the text that the welcome post must carry, so the chosen
        // template can be seen in the body.
        run.answer("base/category/query.json", "{\"code\":1,\"categorys\":["
                + "{\"id\":801,\"name\":\"Welcome banner\",\"value\":\"#FFEEAA\",\"type\":\"26\"}]}");
        Activity main = run.logIn();
        Activity text = run.open(PublishMessage.buildIntentWithType(main, "100", "100100", "Maple Hill Demo School", "5", "1276"));
        ((EditText) text.findViewById(R.id.text)).setText("Welcome, new students!");
        AppRun.tap(text, text.getString(R.string.next_step));
        Activity template = run.next(text);
        GridView grid = (GridView) template.findViewById(R.id.grid);
        // Picks the first template cell, which here is the only category from the stub.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Clicks the s_46 size option. The assertion at the end expects 24 in the post.
        template.findViewById(R.id.s_46).performClick();
        AppRun.tap(template, template.getString(R.string.next_step));
        Activity preview = run.next(template);
        assertTrue(AppRun.texts(preview).toString(), AppRun.texts(preview).contains("Welcome, new students!"));
        preview.findViewById(R.id.ok).performClick();
        String posts = run.awaitPost("Welcome, new students!");
        // The post must hold the type, the size and the template value.
        assertTrue(posts, posts.contains("1276") && posts.contains("24") && posts.contains("#FFEEAA"));
    }

    /** Screen information (1292): its picture-and-text type opens the form; the user picks a picture, a class as its range and a start and end on the wheels; on the preview's OK the picture is uploaded and the message sent with them. */
    @Test
    public void aScreenInformationsPictureIsUploadedAndSent() throws Exception {
        // Gives the types screen one picture-and-text category to tap.
        run.answer("base/category/query.json", "{\"code\":1,\"categorys\":["
                + "{\"id\":812,\"name\":\"Picture notice\",\"value\":\"1\",\"type\":\"26\"}]}");
        // The upload reply's file id is what the sent message must use as the picture's url.
        run.answer("commons/file/upload.json", "{\"code\":1,\"file\":{\"id\":\"pic-5\"}}");
        File photo = folder.newFile("notice.jpg");
        // Writes a few bytes so the picked path points at a real, non-empty file.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Activity main = run.logIn();
        Activity types = run.open(PublishMessage.buildIntentWithType(main, "100", "100100", "Maple Hill Demo School", "5", "1292"));
        AppRun.tap(types, "Picture notice");
        Activity form = run.next(types);
        ((EditText) form.findViewById(R.id.text)).setText("Exams start Monday");
        AppRun.tap(form, form.getString(R.string.h14p_tool_pick_image));
        // The picker screen is never run; its result is delivered straight to the form with the
        // photo's path under "selected_paths".
        shadowOf(form).receiveResult(run.nextIntent(form), Activity.RESULT_OK,
                new Intent().putExtra("selected_paths", new String[]{photo.getAbsolutePath()}));
        form.findViewById(R.id.members).performClick();
        // The class chooser's result is handed back as JSON. Its class id 205 must come back as
        // the message's userId.
        shadowOf(form).receiveResult(run.nextIntent(form), Activity.RESULT_OK, new Intent()
                .putExtra("class_is_open_anonymous", "{\"data\":[{\"id\":205,\"name\":\"Class 2B\"}],\"selectAll\":false}"));
        View picker = form.findViewById(R.id.date_picker);
        // The same picker view serves both times. The start item opens it; wheel 1 picks the day,
        // wheel 2 the hour and wheel 3 the minutes. Item 1 on wheel 1 matches the following day
        // expected below, and hour 9 with minutes 0 gives 09:00:00.
        form.findViewById(R.id.start_time_item).performClick();
        ((WheelNumTextView) picker.findViewById(R.id.widget_wheel_1)).setCurrentItem(1);
        ((WheelNumTextView) picker.findViewById(R.id.widget_wheel_2)).setCurrentItem(9);
        ((WheelNumTextView) picker.findViewById(R.id.widget_wheel_3)).setCurrentItem(0);
        picker.findViewById(R.id.ok).performClick();
        // Only the hour wheel changes for the end, to 17. The day and minutes stay as set for the
        // start, which gives 17:00:00 on the same day.
        form.findViewById(R.id.end_time_item).performClick();
        ((WheelNumTextView) picker.findViewById(R.id.widget_wheel_2)).setCurrentItem(17);
        picker.findViewById(R.id.ok).performClick();
        AppRun.tap(form, form.getString(R.string.next_step));
        Activity preview = run.next(form);
        // Lets the preview finish loading its content before its texts are read.
        AppRun.idle(300);
        assertTrue(AppRun.texts(preview).toString(), AppRun.texts(preview).contains("Exams start Monday"));
        preview.findViewById(R.id.ok).performClick();
        String posts = run.awaitPost("Exams start Monday");
        // The message is sent as JSON nested inside a string, so its quotes reach the body
        // escaped. That is why the checks look for type\":\"photo and not "type":"photo".
        assertTrue(posts, posts.contains("/commons/file/upload.json") && posts.contains("1292")
                && posts.contains("type\\\":\\\"photo") && posts.contains("url\\\":\\\"pic-5"));
        // One day in milliseconds is added to today. This is the date that item 1 of the day wheel
        // is expected to give.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        assertTrue(posts, posts.contains("startTime\\\":\\\"" + day + " 09:00:00") && posts.contains("endTime\\\":\\\"" + day + " 17:00:00")
                && posts.contains("userId\\\":205"));
    }
}

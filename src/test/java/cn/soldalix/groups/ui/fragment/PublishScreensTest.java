/*
 * Robolectric tests of the publish screens. Each screen is opened through the app's own intent
 * builder under the AppRun rule, filled through its views and sent with the title bar's tick. The
 * posted body is then searched for the message type and the values typed in. When a screen starts
 * another for a result, the test opens that screen or builds its answer, then passes the result
 * back with receiveResult. Wheel dates are set 86400000 ms (one day) ahead of now. The edits
 * helper gathers the shown text boxes under a view, in layout order, to reach option boxes that
 * have no id of their own.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.payment.PublishPaymentFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.utils.GsonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/** Publish screens opened as the app opens them, filled and sent with their own buttons. */
@RunWith(RobolectricTestRunner.class)
public class PublishScreensTest {

    /**
     * Each test method gets a new AppRun, because JUnit makes a new test instance every time.
     */
    @Rule
    public AppRun run = new AppRun();

    /**
     * No reply is registered, and the payment screen comes from its own newIntent.
     */
    @Test
    public void aPaymentNoticeIsSentWithTheTitleBarTick() throws Exception {
        Activity main = run.logIn();
        Activity publish = run.open(PublishPaymentFragment.newIntent(main, "200", "100200", "Grade 3 Class 1", "2"));
        ((EditText) publish.findViewById(R.id.amount_edit)).setText("12.5");
        ((EditText) publish.findViewById(R.id.text)).setText("Trip fee");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Trip fee");
        // The type is matched inside escaped quotes because the body carries the message as an
        // escaped JSON string. The amount is matched exactly as typed.
        assertTrue(posts, posts.contains("\\\"type\\\":\\\"1265\\\"") && posts.contains("12.5"));
    }

    /**
     * A vote/answer (1007) names its range, end time and visible-to rows; its end-time wheel opens
     * from its row, the visible-to row opens the choice of who sees the result, and the answer typed
     * in its one answer box is sent with two options.
     */
    @Test
    public void anAnswerIsSentWithTheChoicesOfItsRows() throws Exception {
        // The one category, Only me, of type 109, is what the visible-to picker offers.
        run.answer("base/category/query.json", "{\"code\":1,\"ts\":1,\"categorys\":[{\"id\":22,\"name\":\"Only me\",\"type\":\"109\"}]}");
        Activity main = run.logIn();
        Activity publish = run.open(PublishMessage.buildIntentWithType(main, "200", "100200", "Grade 3 Class 1", "2", "1007"));
        assertTrue(AppRun.texts(publish).contains(publish.getString(R.string.range)));
        View wheel = publish.findViewById(R.id.date_picker);
        // The wheel is in the layout from the start but must stay hidden until its row is tapped.
        assertFalse(wheel.isShown());

        AppRun.tap(publish, publish.getString(R.string.answer_end_time));
        AppRun.idle(300);
        assertTrue(wheel.isShown());
        ((DateHourPicker) wheel).setDate(new Date(System.currentTimeMillis() + 86400000L));
        AppRun.tap(publish, publish.getString(android.R.string.ok));
        AppRun.tap(publish, publish.getString(R.string.vote_result_visible));
        Intent visibleTo = run.nextIntent(publish);
        // The visible-to row starts a host activity. Its na_zz extra names BaseCategoryFragment,
        // and its title_resource_id is the row's own label.
        assertEquals(BaseCategoryFragment.class.getName(), visibleTo.getStringExtra("na_zz"));
        assertEquals(R.string.vote_result_visible, visibleTo.getIntExtra("title_resource_id", 0));
        Activity picker = run.open(visibleTo);
        AppRun.tap(picker, "Only me");
        // The picker's own result code and intent are handed back to publish, as if the picker had
        // returned to it.
        shadowOf(publish).receiveResult(visibleTo, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The answer box has no id of its own. It is found under the parent of medias_view, where
        // exactly one shown box is required.
        List<EditText> answer = edits((View) publish.findViewById(R.id.medias_view).getParent());
        assertEquals(1, answer.size());
        answer.get(0).setText("Which day suits the trip?");
        ListView list = (ListView) publish.findViewById(R.id.list);
        // Scrolling to the last row builds and shows the option rows. edits skips hidden boxes,
        // and rows off screen are not children of the list at all.
        list.setSelection(list.getCount() - 1);
        AppRun.idle(300);
        List<EditText> options = edits(list);
        // The options are taken from the end of the list, so any other shown box earlier in it is
        // left alone.
        options.get(options.size() - 2).setText("Friday");
        options.get(options.size() - 1).setText("Saturday");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Which day suits the trip?").replace("\\", "");
        assertTrue(posts, posts.contains("\"type\":\"1007\"") && posts.contains("Friday") && posts.contains("Saturday"));
    }

    /**
     * A questionnaire (1042) is sent with its title, the end time picked from its labelled row and
     * a single-choice question of two options.
     */
    @Test
    public void aQuestionnaireIsSentWithItsEndTimeAndQuestion() throws Exception {
        Activity main = run.logIn();
        Activity publish = run.open(PublishMessage.buildIntentWithType(main, "200", "100200", "Grade 3 Class 1", "2", "1042"));
        ((EditText) publish.findViewById(R.id.questionnaire_title)).setText("Lunch survey");
        AppRun.tap(publish, publish.getString(R.string.answer_end_time));
        AppRun.idle(300);
        ((DateHourPicker) publish.findViewById(R.id.date_picker)).setDate(new Date(System.currentTimeMillis() + 86400000L));
        AppRun.tap(publish, publish.getString(android.R.string.ok));
        // A non-empty end_time_value after OK shows that the wheel's date was taken.
        assertFalse(((TextView) publish.findViewById(R.id.end_time_value)).getText().toString().isEmpty());

        ListView list = (ListView) publish.findViewById(R.id.list);
        // Scrolling plus a full second of idle brings the Single choice row on screen before it is
        // tapped by its text.
        list.smoothScrollToPosition(list.getCount() - 1);
        AppRun.idle(1000);
        AppRun.tap(publish, "Single choice");
        Intent add = run.nextIntent(publish);
        Activity editor = run.open(add);
        // In layout order, the editor's first three shown boxes are the question and then its two
        // options.
        List<EditText> boxes = edits(editor.getWindow().getDecorView());
        boxes.get(0).setText("Which lunch?");
        boxes.get(1).setText("Rice");
        boxes.get(2).setText("Noodles");
        editor.findViewById(R.id.title_right_img_btn).performClick();
        // Without this hand-back, the question would never reach the questionnaire, and the post
        // would lack it.
        shadowOf(publish).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        publish.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Lunch survey").replace("\\", "");
        // The "endTime":" check proves that an end time was sent, not what its value is.
        assertTrue(posts, posts.contains("\"type\":\"1042\"") && posts.contains("\"endTime\":\"")
                && posts.contains("Which lunch?") && posts.contains("Rice") && posts.contains("Noodles"));
    }

    /**
     * A site message (1016) is sent with its title, text, the end time picked on the wheel that its
     * row opens, and the one picture the picker hands back, uploaded first to the example data's stand-in,
     * which gives the first upload id 1.
     */
    @Test
    public void aSiteMessageIsSentWithItsEndTimeAndUploadedPicture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gym.png");
        // An 8 by 8 PNG is written to the app's cache directory, and the picker's answer names its
        // path.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        Activity main = run.logIn();
        Activity publish = run.open(PublishMessage.buildIntentWithType(main, "200", "100200", "Grade 3 Class 1", "2", "1016"));
        ((EditText) publish.findViewById(R.id.site_title)).setText("Gym booked for Friday");
        ((EditText) publish.findViewById(R.id.text)).setText("Bring sports shoes");
        View wheel = publish.findViewById(R.id.date_picker);
        assertFalse(wheel.isShown());
        AppRun.tap(publish, publish.getString(R.string.meeting_end_time));
        AppRun.idle(300);
        assertTrue(wheel.isShown());
        ((DateHourPicker) wheel).setDate(new Date(System.currentTimeMillis() + 86400000L));
        AppRun.tap(publish, publish.getString(android.R.string.ok));
        AppRun.tap(publish, publish.getString(R.string.h14p_tool_pick_image));
        // The answer lists the one file in selected_paths as a string array.
        shadowOf(publish).receiveResult(run.nextIntent(publish), Activity.RESULT_OK,
                new Intent().putExtra("selected_paths", new String[]{picture.getPath()}));
        publish.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Gym booked for Friday").replace("\\", "");
        // The post log must show the upload path as well as the message. A fileId of 1 ties the
        // message to that upload.
        assertTrue(posts, posts.contains("/commons/file/upload") && posts.contains("\"type\":\"1016\"")
                && posts.contains("Bring sports shoes") && posts.contains("\"fileId\":\"1\"") && posts.contains("\"type\":\"end\""));
    }

    /** The text boxes under the view, in the order they are laid out. */
    private static List<EditText> edits(View view) {
        List<EditText> found = new ArrayList<>();
        if (view instanceof EditText && view.isShown()) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(edits(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * A recite (1059) opens under its select-template bar; its "@" opens the group's member picker
     * (select type 10), and the member it hands back goes into the text as a mention.
     */
    @Test
    public void aReciteOpensUnderItsTemplateBarAndMentionsThePickedMember() throws Exception {
        Activity main = run.logIn();
        Activity publish = run.open(PublishMessage.buildIntentWithType(main, "200", "100200", "Grade 3 Class 1", "2", "1059"));
        // The select-template bar is recognised by its text.
        assertTrue(AppRun.texts(publish).contains("Select template"));
        ((EditText) publish.findViewById(R.id.text)).setText("Read page 3 ");
        publish.findViewById(R.id.at).performClick();
        Intent pick = run.nextIntent(publish);
        assertEquals(GroupMembers.class.getName(), pick.getComponent().getClassName());
        // The member picker must be asked for select type 10.
        assertEquals(10, pick.getIntExtra("select_type", 0));

        GroupRelationInfo member = new GroupRelationInfo();
        member.setUserId("2001");
        member.setName("Parent Li");
        // This picker's answer is a JSON list, here of one member. The leave screen's pickMember,
        // by contrast, sends a single object.
        Intent picked = new Intent().putExtra("text", GsonUtil.getGson().toJson(Collections.singletonList(member)));
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, picked);
        // the box shows the mention by name; the message carries its markup, the name before the id
        String box = ((EditText) publish.findViewById(R.id.text)).getText().toString();
        assertTrue(box, box.contains("@Parent Li") && !box.contains("\\"));
        publish.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Read page 3");
        // The Java literal holds eight backslashes, which is four in the string, between the name
        // and the id. The raw body is not unescaped here.
        assertTrue(posts, posts.contains("1059") && posts.contains("Parent Li\\\\\\\\2001"));
    }

    /**
     * A message shown to part of the class (its visible range) is picked from the class's member
     * picker, which lists the class's teams under their section before the members.
     */
    @Test
    public void aMessageForPartOfTheClassIsPickedFromItsTeamsAndMembers() throws Exception {
        // One team and one member are given, so each section has a single row.
        run.answer("base/group/query/team/100200.json", "{\"code\":1,\"groups\":[{\"id\":300,\"groupId\":\"100300\","
                + "\"number\":\"100300\",\"name\":\"Reading team\",\"type\":\"18\",\"parentId\":200}]}");
        run.answer("base/group/user/100200.json", "{\"code\":1,\"ts\":1,\"relations\":[{\"id\":5001,\"userId\":\"2001\","
                + "\"name\":\"Amy Zhang\",\"groupId\":\"100200\",\"type\":\"3\",\"userType\":\"3\"}]}");
        Activity main = run.logIn();
        Activity range = run.open(NormalActivity.createGroupMessageTypeIntent(main, "200", "100200", "Grade 3 Class 1", "2", "1001"));
        AppRun.tap(range, range.getString(R.string.message_visual_part_publish));
        // Tapping the part-publish row starts the member picker, which the test then opens itself.
        Activity picker = run.open(run.nextIntent(range));
        AppRun.idle(500);
        List<String> shown = AppRun.texts(picker);
        // containsAll checks only that the header, the team and the member are present, not the
        // order they appear in.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(picker.getString(R.string.group_heaher_view),
                "Reading team", "Amy Zhang")));
    }
}

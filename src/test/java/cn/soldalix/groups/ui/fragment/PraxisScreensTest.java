/*
 * Drives a teacher's praxis screens end to end under Robolectric through the AppRun harness. Each
 * test registers canned server replies with run.answer before logging in, opens a screen from an
 * intent, idles the looper so the request and reply run, and then checks the shown texts or the
 * HTML handed to web views. Question titles reach the screen as web view HTML, not as TextViews,
 * so the pages helper walks the view tree and every list adapter row to gather that HTML.
 * Submissions are checked by waiting on run.awaitPost for a fragment of the posted body and, where
 * needed, parsing that body back into a Praxis.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.AnswerItem;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectPraxisList;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Praxis screens of a teacher: a praxis's answers, the question picker and the mistake range. */
@RunWith(RobolectricTestRunner.class)
public class PraxisScreensTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own AppRun
     * rule, and every helper call in the test goes through it.
     */
    @Rule
    public AppRun run = new AppRun();

    /** The praxis shows its summary, each question's text, and a fill-in blank's answer with its right rate. */
    @Test
    public void theTeacherSeesThePraxisAndItsQuestions() throws Exception {
        // Registered before logging in, so the reply is in place when the screen for group m1
        // requests it. The questions are deliberately out of id order (7002, 7001, 7003), and the
        // fill-in's option rightRate 50 is expected to show as "50.0%".
        run.answer("business/praxis/query/m1.json", "{\"code\":1,\"praxis\":{\"id\":55,\"title\":\"Unit 3 quiz\","
                + "\"describe\":\"Right rate\",\"remark\":\"80%\",\"questions\":[{\"id\":7002,\"title\":\"3 + __ = 7\",\"type\":\"12\","
                + "\"options\":[{\"id\":1,\"content\":\"four\",\"rightRate\":50}]},{\"id\":7001,\"title\":\"3 + 4 = ?\",\"type\":\"1\"},"
                + "{\"id\":7003,\"title\":\"How many apples?\",\"type\":\"8\",\"datas\":[{\"key\":\"To mark\",\"value\":\"3\"}]}]}}");
        Activity main = run.logIn();
        Activity praxis = run.open(NormalActivity.createMessageGroupIntent(main, "m1", "100200"));
        // Lets the queued praxis request and its reply run before the screen is read.
        AppRun.idle(500);
        List<String> shown = AppRun.texts(praxis);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Right rate", "80%", "Unit 3 quiz", "1",
                "four", "50.0%")));
        // The titles of question types 1 and 8 are looked for in web view HTML, since they are not
        // in the plain text list.
        String pages = pages(praxis).toString();
        assertTrue(pages, pages.contains("3 + 4 = ?") && pages.contains("How many apples?"));
    }

    /** An open question (type 8) of a praxis the user answers takes its answer in a text box, beside a fill-in (12). */
    @Test
    public void anOpenQuestionIsAnsweredInItsBoxAndSent() throws Exception {
        Activity main = run.logIn();
        // No reply is registered here: the praxis to answer comes in the "text" extra as JSON,
        // holding an open question (8) and a fill-in (12) with one blank.
        Intent intent = NormalActivity.createMessageTypeIntent(main, "100200", "9201", "1047");
        intent.putExtra("text", "{\"id\":56,\"title\":\"Unit 4 quiz\",\"questions\":[{\"id\":7003,\"title\":\"How many apples?\",\"type\":\"8\"},"
                + "{\"id\":7002,\"title\":\"3 + __ = 7\",\"type\":\"12\",\"options\":[{\"id\":1,\"questionId\":7002}]}]}");
        Activity answer = run.open(intent);
        AppRun.idle(500);
        assertTrue(pages(answer).toString(), pages(answer).toString().contains("3 + __ = 7"));
        ((EditText) answer.findViewById(R.id.answer_text)).setText("Seven apples");
        // Submits with the fill-in blank still empty, so a confirm dialog opens and its positive
        // button is pressed to send anyway.
        answer.findViewById(R.id.title_right_btn).performClick();
        // the blank left empty: submit anyway
        ((MgAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the post carrying the typed answer and checks that it holds the message type
        // 1047 and the open question's id 7003.
        String posts = run.awaitPost("Seven apples");
        assertTrue(posts, posts.contains("1047") && posts.contains("7003"));
    }

    /** Of a fill-in (12) with two blanks, only the blank the user typed in is sent: showing the boxes adds no empty answers. */
    @Test
    public void aFillInSendsOnlyTheBlankTyped() throws Exception {
        Activity main = run.logIn();
        Intent intent = NormalActivity.createMessageTypeIntent(main, "100200", "9201", "1047");
        intent.putExtra("text", "{\"id\":57,\"title\":\"Unit 5 quiz\",\"questions\":[{\"id\":7002,\"title\":\"3 + __ = 7, __ + 2 = 5\","
                + "\"type\":\"12\",\"options\":[{\"id\":1,\"questionId\":7002},{\"id\":2,\"questionId\":7002}]}]}");
        Activity answer = run.open(intent);
        AppRun.idle(500);
        ((EditText) answer.findViewById(R.id.answer_text)).setText("four");
        answer.findViewById(R.id.title_right_btn).performClick();
        // awaitPost can return several posts, one per line, so only the line holding the typed
        // "four" is kept.
        String post = java.util.Arrays.stream(run.awaitPost("four").split("\n")).filter(l -> l.contains("four")).findFirst().get();
        // The line is JSON whose "body" field is itself a JSON string, hence the second parse.
        JsonObject body = new JsonParser().parse(new JsonParser().parse(post).getAsJsonObject().get("body").getAsString()).getAsJsonObject();
        String sent = body.getAsJsonObject("message").get("msgJson").getAsString();
        // message.msgJson is the praxis as sent, read back with Praxis.fromJson so the first
        // question's options can be counted.
        List<AnswerItem> blanks = Praxis.fromJson(sent).getQuestions().get(0).getOptions();
        // Two blanks were offered and one was typed in, so exactly one option must be in the sent
        // praxis.
        assertEquals(sent, 1, blanks.size());
        assertEquals("four", blanks.get(0).getContent());
    }

    /** The praxis page's postil commands reach the answer screen: its header's web view binds them. */
    @Test
    public void theAnswerPageBindsThePostilCommands() throws Exception {
        Activity main = run.logIn();
        Activity answer = run.open(NormalActivity.createMessageTypeIntent(main, "100200", "9201", "1047"));
        ListView list = (ListView) answer.findViewById(R.id.list);
        // Asks the adapter for row 0 directly with no convertView, so the header is built even
        // when the list has no laid-out children.
        WebView page = (WebView) list.getAdapter().getView(0, null, list).findViewById(R.id.webview);
        assertNotNull(shadowOf(page).getJavascriptInterface("jsObj"));
    }

    /**
     * The picker lists the questions from query.json, with their numbers 1 and 2 as plain texts
     * and their titles inside web view HTML.
     */
    @Test
    public void thePickerShowsEachQuestionBesideItsNumber() throws Exception {
        run.answer("business/praxis/query.json", "{\"code\":1,\"currentPage\":1,\"hasNextPage\":0,\"count\":2,"
                + "\"questions\":[{\"id\":7001,\"title\":\"3 + 4 = ?\",\"type\":\"1\"},{\"id\":7002,\"title\":\"Name the largest planet.\",\"type\":\"4\"}]}");
        Activity main = run.logIn();
        Intent intent = SelectPraxisList.createIntent(main, "100200", "Grade 3 Class 1", "100200", new ArrayList<String>());
        SelectPraxisList.putType(intent, "8");
        Activity picker = run.open(intent);
        AppRun.idle(500);
        List<String> shown = AppRun.texts(picker);
        String pages = pages(picker).toString();
        assertTrue(shown + " " + pages, shown.contains("1") && shown.contains("2")
                && pages.contains("3 + 4 = ?") && pages.contains("Name the largest planet."));
    }

    /** The range reply is a tree of groups (children); its first two levels show as rows. */
    @Test
    public void theMistakeRangeListsTheGroupsOfItsReply() throws Exception {
        // The reply nests three levels deep: school, then grade, then class. Only the first two
        // levels are expected as rows before any tap.
        run.answer("business/praxis/mistakeAnswer/range.json", "{\"code\":1,\"groups\":[{\"id\":1,\"name\":\"Maple Hill Demo School\","
                + "\"children\":[{\"id\":2,\"title\":\"Grade 3\",\"count\":4,\"children\":[{\"id\":3,\"title\":\"Grade 3 Class 1\"}]}]}]}");
        Activity main = run.logIn();
        Activity range = run.open(TeacherPraxisMistakeAnserRangeFragment.newIntent(main));
        AppRun.idle(500);
        List<String> shown = AppRun.texts(range);
        assertTrue(shown.toString(), shown.contains("Maple Hill Demo School") && shown.contains("Grade 3"));
        // Tapping the grade row brings its child class into view, and the idle lets that take
        // effect.
        AppRun.tap(range, "Grade 3");
        AppRun.idle(300);
        AppRun.tap(range, "Grade 3 Class 1");
        // Picking the leaf class ends the screen, and its name comes back in the result intent's
        // "text" extra.
        assertTrue(range.isFinishing());
        assertTrue("Grade 3 Class 1".equals(shadowOf(range).getResultIntent().getStringExtra("text")));
    }

    /**
     * Back from a screen opened over it, an option's answer detail still shows who chose it: the recreated grid has its
     * members. They come from the detail the app keeps (its cache); the stand-in leaves the live request unanswered.
     */
    @Test
    public void theAnswerDetailStillShowsItsMembersAfterComingBack() throws Exception {
        Activity main = run.logIn();
        String userId = UserInfo.getInstance().getUserId();
        // The praxis id "55" and option id "1" match those passed to createPraxisOptionIntent
        // below, so the file written here is the detail that screen finds in the user's cache.
        String key = PraxisManager.buildFileKey(userId, "praxis_answer_detail", null, null, null, null, null, null, "55", "1", null);
        // Written as UTF-8 before the screen opens, with two users, so the grid has members to
        // show without any server reply.
        Files.write(new File(Utility.getUserCacheDir(main, userId), key).toPath(), ("{\"code\":1,\"title\":\"Chose four\","
                + "\"users\":[{\"name\":\"Lily Chen\"},{\"name\":\"Tom Wang\"}]}").getBytes(StandardCharsets.UTF_8));
        FragmentActivity detail = (FragmentActivity) run.open(NormalActivity.createPraxisOptionIntent(main, "55", "1", "100200"));
        assertTrue(AppRun.texts(detail).toString(), AppRun.texts(detail).contains("Lily Chen"));
        FragmentManager fragments = detail.getSupportFragmentManager();
        // Swapping an empty fragment into content_frame and adding it to the back stack tears down
        // the detail's view; executePendingTransactions applies the swap at once.
        fragments.beginTransaction().replace(R.id.content_frame, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        // Popping the back stack brings the detail fragment back and rebuilds its view, which is
        // the state under test.
        fragments.popBackStackImmediate();
        AppRun.idle(500);
        List<String> shown = AppRun.texts(detail);
        assertTrue(shown.toString(), shown.contains("Lily Chen") && shown.contains("Tom Wang"));
    }

    /** The HTML each web view under the window (list rows included) was given. */
    private static List<String> pages(Activity activity) {
        // Starts from the window's decor view, so web views anywhere on the screen are reached.
        List<String> pages = new ArrayList<>();
        collectPages(activity.getWindow().getDecorView(), pages);
        return pages;
    }

    private static void collectPages(View view, List<String> pages) {
        // Web views never given data through loadDataWithBaseURL return null and are skipped; the
        // data field holds the HTML.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            pages.add(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        }
        // List rows are fetched from the adapter instead of the list's children, so rows that are
        // not attached as children are still searched.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collectPages(list.getAdapter().getView(i, null, list), pages);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPages(((ViewGroup) view).getChildAt(i), pages);
            }
        }
    }
}

/*
 * Exercises a class's evaluation screens under Robolectric: a medal and a word sent to a picked
 * student, a teacher picked for evaluation, a teacher's classes with their integrals, a class
 * medal, a summary's chart page, a questionnaire's essay answers and an exam report's tabs. Each
 * test sets the AppRun replies its screens ask for, logs in and opens the screen through the
 * intent builder the app provides. It then checks the shown texts, the next intent or the recorded
 * posts. Posts are checked after stripping backslashes, as the recorded bodies carry escaped
 * quotes. loadedUrl walks the view tree to the WebView that loaded a page.
 */
package cn.soldalix.architecture.evaluate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import cn.soldalix.architecture.examreport.ExamReportTabFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Evaluation jobs of a class: praising students with a medal, the class medal, summaries, reports. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationJobsTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * Shared medal list with one category, Behaviour (id 10), holding two medals: Helpful (11) and
     * Tidy desk (12). The praise test picks 11 and the class medal test picks 12.
     */
    private static final String MEDALS = "{\"code\":1,\"categories\":[{\"id\":10,\"name\":\"Behaviour\","
            + "\"childs\":[{\"id\":11,\"name\":\"Helpful\"},{\"id\":12,\"name\":\"Tidy desk\"}]}]}";

    /** Evaluation (1005): pick a student, then a medal and a word, and send. */
    @Test
    public void aStudentIsPraisedWithAMedal() throws Exception {
        // Two students are listed; the post must name Amy Zhang by her userId 2001, not by her
        // record id 5001.
        run.answer("base/group/list/user/100200.json", "{\"code\":1,\"students\":[{\"id\":5001,\"userId\":\"2001\","
                + "\"name\":\"Amy Zhang\",\"type\":\"3\"},{\"id\":5002,\"userId\":\"2002\",\"name\":\"Ben Li\",\"type\":\"3\"}]}");
        run.answer("business/evaluation/list/category/user/100200.json", MEDALS);
        Activity main = run.logIn();
        Activity pick = run.open(PublishMessage.buildIntentWithType(main, "100200", "100200", "Grade 3 Class 1", "2", "1005"));
        AppRun.tap(pick, "Amy Zhang");
        // The title bar's right button confirms the pick and leads on to the publish screen.
        pick.findViewById(R.id.title_right_img_btn).performClick();
        Activity publish = run.next(pick);
        // The picked student appears in the publish screen's texts as a mention: "@", the name and
        // a space.
        assertTrue(AppRun.texts(publish).toString(), AppRun.texts(publish).contains("@Amy Zhang "));
        // Medal labels are shown with a trailing space, so the tap must match "Helpful " exactly.
        AppRun.tap(publish, "Helpful ");
        ((EditText) publish.findViewById(R.id.text)).setText("Great help today");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        // The post is found by the typed word. Removing every backslash turns the escaped JSON
        // back into plain quotes, so the checks below can match it.
        String posts = run.awaitPost("Great help today").replace("\\", "");
        // The post must carry the evaluation type, the picked student's userId and the medal's
        // name.
        assertTrue(posts, posts.contains("\"type\":\"1005\"") && posts.contains("\"toUsers\":[{\"userId\":2001")
                && posts.contains("\"name\":\"Helpful\""));
    }

    /** Teacher evaluation (1264): the class panel's picker lists the class's teachers; one picked goes on to the evaluation. */
    @Test
    public void aTeacherIsPickedForEvaluation() throws Exception {
        run.answer("base/group/account/100200.json", "{\"code\":1,\"relations\":[{\"id\":3101,\"groupId\":\"100200\","
                + "\"userId\":\"1002\",\"name\":\"Wang Li\",\"type\":\"2\",\"userType\":\"2\"}]}");
        Activity main = run.logIn();
        // PublishMessageFooter, app 1264: school id, group number, type, not the app's manager, app
        Activity pick = run.open(SelectEvaluateTeacherFragment.newIntent(main, "100", "100200", "2", false, "1264"));
        // The account reply holds one teacher, user 1002, and that is the row picked.
        AppRun.tap(pick, "Wang Li");
        pick.findViewById(R.id.title_right_img_btn).performClick();
        // The pick is judged by the intent it starts: its extras must carry the teacher's name on
        // to the evaluation.
        Intent next = run.nextIntent(pick);
        assertTrue(String.valueOf(next.getExtras()), String.valueOf(next.getExtras()).contains("Wang Li"));
    }

    /** A teacher's classes (2062), opened from the evaluation results' teacher row, list the integrals the reply holds. */
    @Test
    public void aTeachersClassGroupsShowTheirIntegrals() throws Exception {
        // The request path holds the group number and the teacher's user id given to the intent.
        // Each class row carries its integral text in extension, together with its rank.
        run.answer("rest/evaluation/query/teacher/classgroup/100200/1002.json", "{\"code\":1,\"userIntegrals\":["
                + "{\"userId\":100200,\"name\":\"Grade 3 Class 1\",\"extension\":\"96 points\",\"rank\":1,\"isClick\":\"1\"},"
                + "{\"userId\":100300,\"name\":\"Grade 4 Class 2\",\"extension\":\"88 points\",\"rank\":2,\"isClick\":\"1\"}]}");
        Activity main = run.logIn();
        // EvaluateResultUserFragment, a teacher row tapped: group number, teacher's user id, teacher's name
        Activity groups = run.open(NormalActivity.createMessageIntent(main, "100200", "1002", "Wang Li"));
        // Gives the list time to load before its texts are read.
        AppRun.idle(500);
        List<String> shown = AppRun.texts(groups);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Grade 3 Class 1", "96 points",
                "Grade 4 Class 2", "88 points")));
    }

    /** Class medal (114401): pick a class of the school, then a medal, and send. */
    @Test
    public void aClassGetsAMedal() throws Exception {
        // The campus reply nests classes under grades; Grade 3 Class 1, groupId 100200, is the
        // class tapped, and its groupId keys the medal request below.
        run.answer("base/school/campus/class/100.json", "{\"code\":1,\"groups\":[{\"id\":1,\"name\":\"Grade 3\","
                + "\"groups\":[{\"id\":200,\"groupId\":\"100200\",\"name\":\"Grade 3 Class 1\"}]}]}");
        run.answer("business/colorrating/user/medals/100200.json", MEDALS);
        Activity main = run.logIn();
        Activity classes = run.open(PublishMessage.buildIntentWithType(main, "100100", "100200", "Grade 3 Class 1", "2", "114401"));
        AppRun.tap(classes, "Grade 3 Class 1");
        Activity publish = run.next(classes);
        AppRun.tap(publish, "Tidy desk ");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        // The class medal sends categoryId as a string, "12" for Tidy desk, paired with the
        // class's groupId.
        String posts = run.awaitPost("114401").replace("\\", "");
        assertTrue(posts, posts.contains("\"type\":\"114401\"")
                && posts.contains("[{\"categoryId\":\"12\",\"groupId\":\"100200\"}]"));
    }

    /** A teacher's evaluation summary opens on its chart page, the page the reply names. */
    @Test
    public void theSummaryShowsItsChart() throws Exception {
        // The reply names a page path without a host, and the check below uses contains, so any
        // prefix added when the page is loaded does not matter.
        run.answer("business/evaluation/summary/100200/1001.json", "{\"remark\":\"Evaluation summary\",\"url\":\"/h5/eval/100200.html\"}");
        Activity main = run.logIn();
        Activity summary = run.open(NormalActivity.buildTimeFilterIntent(main, "20261201", "Grade 3 Class 1", "1005", "100200",
                "2", false, null, "2026-12-01", "2026-12-13", "Amy Zhang", null));
        AppRun.idle(500);
        // The student's name and the Chart and Table labels must all show.
        assertTrue(AppRun.texts(summary).toString(), AppRun.texts(summary).containsAll(java.util.Arrays.asList("Amy Zhang", "Chart", "Table")));
        String url = loadedUrl(summary.getWindow().getDecorView());
        assertTrue(url, url != null && url.contains("/h5/eval/100200.html"));
    }

    /** A questionnaire's essay answers (4366), opened from a question of its results, show below that question. */
    @Test
    public void anEssaysAnswersShowBelowTheirQuestion() throws Exception {
        // The request path holds the message id 9301 and the question id 801 from the intent; the
        // reply's one answer belongs to question 801.
        run.answer("business/questionnaire/query/essay/9301/801.json", "{\"code\":1,\"participants\":[{\"id\":1,"
                + "\"userId\":\"2001\",\"userName\":\"Amy Zhang\",\"questionId\":801,\"content\":\"The science museum\"}]}");
        Activity main = run.logIn();
        // SubTitleMsgFragment, the second question tapped: question id, number, message id, the question as JSON
        Activity essays = run.open(NormalActivity.openQuestionPosition(main, "801", 2, "9301",
                "{\"id\":801,\"title\":\"What did you like about the trip?\",\"type\":\"3\"}"));
        AppRun.idle(500);
        String shown = AppRun.texts(essays).toString();
        // Both the answer and the question's title, which comes from the JSON in the intent, must
        // show on the same screen.
        assertTrue(shown, shown.contains("The science museum") && shown.contains("What did you like about the trip?"));
    }

    /** An exam report (1123) of a group asks for that group's tabs and shows them. */
    @Test
    public void anExamReportShowsTheTabsOfItsGroup() throws Exception {
        // The tab request path holds the report type 1123 and the group number; the reply's two
        // tabs carry the same params.
        run.answer("report/business/tab/1123/100200.json", "{\"code\":1,\"tabs\":[{\"name\":\"Scores\",\"params\":{\"reportType\":\"3\"}},"
                + "{\"name\":\"Ranks\",\"params\":{\"reportType\":\"3\"}}]}");
        Activity main = run.logIn();
        Intent intent = NormalActivity.buildTabPagerIntent(main, "100200", "2026-12-01", "2026-12-13", "1123", "", "",
                ExamReportTabFragment.class);
        // parent_id is added to the built intent as an extra before the screen is opened.
        intent.putExtra("parent_id", "77");
        Activity report = run.open(intent);
        List<String> shown = AppRun.texts(report);
        assertTrue(shown.toString(), shown.contains("Scores") && shown.contains("Ranks"));
    }

    /**
     * Depth-first search for the first WebView with a loaded URL; returns null when none has
     * loaded a page, which makes theSummaryShowsItsChart fail.
     */
    private static String loadedUrl(View view) {
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String url = loadedUrl(((ViewGroup) view).getChildAt(i));
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }
}

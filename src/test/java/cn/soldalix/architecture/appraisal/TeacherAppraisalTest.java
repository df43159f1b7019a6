/*
 * Answers the appraisal query for message m1178 with one scored question and two teachers. It then
 * opens the list, picks a teacher, and checks the form's score validation and the request it
 * sends.
 */
package cn.soldalix.architecture.appraisal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A teacher appraisal (1178) opened from its message: the teachers to appraise, then one's form,
 * its scored question's row laid out (native graphics, as the screen draws it), scored and sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeacherAppraisalTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void theAppraisalListsItsTeachersAndOpensAForm() throws Exception {
        // Question 71 has type "5" and a single option scoring 10, the ceiling the score check
        // below relies on; targets 3101 and 3102 carry user ids 3001 and 3002.
        run.answer("business/teacherappraisal/appraise/query/m1178.json", "{\"code\":1,\"appraisal\":{\"id\":7,"
                + "\"title\":\"Term appraisal\",\"questions\":[{\"questionId\":71,\"title\":\"Explains clearly\",\"type\":\"5\","
                + "\"options\":[{\"id\":711,\"questionId\":71,\"score\":10}]}]},"
                + "\"targetList\":[{\"id\":3101,\"userId\":3001,\"name\":\"Ms Chen\",\"appraisalTitle\":\"Ms Chen, Maths\"},{\"id\":3102,\"userId\":3002,\"name\":\"Mr Wu\",\"appraisalTitle\":\"Mr Wu, Science\"}]}");
        Activity main = run.logIn();
        Activity targets = run.open(NormalActivity.newOnlineQuizIntent(main, "m1178", "1001", null, "100200"));
        List<String> shown = AppRun.texts(targets);
        assertTrue(shown.toString(), shown.contains("Ms Chen, Maths") && shown.contains("Mr Wu, Science"));
        // Tapping the second teacher's row must open the next activity for that teacher.
        AppRun.tap(targets, "Mr Wu, Science");
        Activity form = run.next(targets);
        // target_id carries the target's id 3102, not its user id 3002.
        assertEquals(3102L, form.getIntent().getLongExtra("target_id", 0));
        String onForm = AppRun.texts(form).toString();
        // Besides the title and question, the form must show the not_remark resource text.
        assertTrue(onForm, onForm.contains("Term appraisal") && onForm.contains("Explains clearly")
                && onForm.contains(form.getString(R.string.not_remark)));

        // a score over the question's 10 is refused and wiped; one within it is sent
        EditText score = (EditText) form.findViewById(R.id.statics_input_view).findViewById(R.id.edit);
        score.setText("12");
        // Setting 12 alone must raise the out-of-range toast and empty the field, so validation
        // runs as the text changes.
        assertEquals(form.getString(R.string.add_evaluate_input_right_score), ShadowToast.getTextOfLatestToast());
        assertEquals("", score.getText().toString());
        score.setText("8");
        // The title bar's right button submits; awaitPost("appraise/add") returns the posted text
        // checked below.
        form.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("appraise/add");
        // Quotes appear backslash-escaped, so the answer JSON is nested as a string inside the
        // post: target 3102 and answer "8" for question 71.
        assertTrue(posts, posts.contains("\\\"targetId\\\":3102") && posts.contains("{\\\"questionId\\\":71,\\\"answer\\\":\\\"8\\\"}"));
    }
}

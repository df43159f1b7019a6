/*
 * Builds the answer dialog on a bare Robolectric activity and checks that only the second argument
 * of setContent picks the title string: 1 gives the right-answer title, 2 the explanation title.
 * The same title view is reused between the two calls.
 */
package cn.soldalix.architecture.vclib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import cn.soldalix.groups.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The answer dialog titles its content as the right answer (type 1) or the explanation (type 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnswerContentDialogTest {

    @Test
    public void titleFollowsTheContentType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnswerContentDialog dialog = new AnswerContentDialog(activity);
        // The title view is looked up once, before any content is set, so both checks read the
        // same TextView that setContent rewrites.
        TextView title = (TextView) dialog.findViewById(R.id.title);

        dialog.setContent("<b>B</b>", 1);
        assertEquals(activity.getString(R.string.praxis_right_answer), title.getText().toString());

        dialog.setContent("Because.", 2);
        assertEquals(activity.getString(R.string.praxis_answer_explain), title.getText().toString());
    }
}

package cn.soldalix.architecture.publish_to_vscreen;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.PublishMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Publishing text to the school's screens: the text, its template and size, the screens it goes to. */
@RunWith(RobolectricTestRunner.class)
public class ScreenMessageTest {

    @Rule
    public AppRun run = new AppRun();

    /** A welcome (1276): typed, laid on a template in size 24, previewed on it, then sent. */
    @Test
    public void aWelcomeIsSentOnItsTemplate() throws Exception {
        run.answer("base/category/query.json", "{\"code\":1,\"categorys\":["
                + "{\"id\":801,\"name\":\"Welcome banner\",\"value\":\"#FFEEAA\",\"type\":\"26\"}]}");
        Activity main = run.logIn();
        Activity text = run.open(PublishMessage.buildIntentWithType(main, "100", "100100", "Maple Hill Demo School", "5", "1276"));
        ((EditText) text.findViewById(R.id.text)).setText("Welcome, new students!");
        AppRun.tap(text, text.getString(R.string.next_step));
        Activity template = run.next(text);
        GridView grid = (GridView) template.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        template.findViewById(R.id.s_46).performClick();
        AppRun.tap(template, template.getString(R.string.next_step));
        Activity preview = run.next(template);
        assertTrue(AppRun.texts(preview).toString(), AppRun.texts(preview).contains("Welcome, new students!"));
        preview.findViewById(R.id.ok).performClick();
        String posts = run.awaitPost("Welcome, new students!");
        assertTrue(posts, posts.contains("1276") && posts.contains("24") && posts.contains("#FFEEAA"));
    }
}

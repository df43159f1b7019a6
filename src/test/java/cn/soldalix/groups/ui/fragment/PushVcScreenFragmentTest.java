package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.logic.transport.data.WhiteboardMessage;
import cn.soldalix.groups.ui.NormalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Pushing the class's screen to students, opened as the in-class screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class PushVcScreenFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void theStudentsPushedToShowOneDoodleEach() throws Exception {
        Activity main = run.logIn();
        WhiteboardMessage painter = WhiteboardMessage.parse("{\"classId\":\"100200\",\"msgId\":\"m1072\"}");
        Activity push = run.open(NormalActivity.createPushScreenIntent(main, painter.toJson(),
                "[{\"userId\":2001,\"name\":\"Amy Zhang\"},{\"userId\":2002,\"name\":\"Ben Li\"}]", "", "{}", "1"));
        List<String> shown = AppRun.texts(push);
        assertFalse(push.isFinishing());
        assertTrue(shown.toString(), shown.contains("Amy Zhang") && shown.contains("Ben Li"));
    }
}

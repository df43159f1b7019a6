package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pushing a class's screen, opened with the intent PainterManager builds for a pushed message. */
@RunWith(RobolectricTestRunner.class)
public class PushVcScreenFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void theUsersOwnPushedScreenStaysOpenMarkedAsPushing() throws Exception {
        Activity main = run.logIn();
        Activity push = run.open(NormalActivity.buildPushVcIntent(main, "100200", "1001", "m1072"));
        assertFalse(push.isFinishing());
        assertEquals(View.VISIBLE, push.findViewById(R.id.self_pushing_view).getVisibility());
    }
}

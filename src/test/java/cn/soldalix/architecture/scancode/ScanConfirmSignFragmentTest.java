package cn.soldalix.architecture.scancode;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.ui.NormalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A scanned file's sign confirmation: the surface the server shows, whose it is, and its button. */
@RunWith(RobolectricTestRunner.class)
public class ScanConfirmSignFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void theConfirmButtonSendsTheSign() throws Exception {
        run.answer("rest/common/scanning.json", "{\"code\":1,\"fileId\":\"F1\",\"surface\":{\"title\":\"Sign-in sheet\","
                + "\"content\":\"Confirm that you have read it\",\"buttonText\":\"Sign now\",\"userInfo\":{\"name\":\"Ms Wang\"}}}");
        Activity main = run.logIn();
        Activity sign = run.open(NormalActivity.createFileIntent(main, "F1"));
        assertTrue(AppRun.texts(sign).contains("Ms Wang"));
        AppRun.tap(sign, "Sign now");
        String posts = run.awaitPost("/rest/common/confirm.json");
        assertTrue(posts, posts.contains("/rest/common/confirm.json") && posts.contains("fileId\\\":\\\"F1"));
    }
}

/*
 * Opens the pad's white-list screen for pad "2001" and adds a URL through the title bar's image
 * button and its dialog. It then waits for a post whose path matches the typed URL, and checks
 * that both the URL and the pad id were sent.
 */
package cn.soldalix.hardware.terminal.vpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The pad's internet white list: the title bar's add button asks for a URL and saves it. */
@RunWith(RobolectricTestRunner.class)
public class InternetWhiteListFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void addButtonSavesTheTypedUrl() throws Exception {
        Activity main = run.logIn();
        // The screen is opened for pad id "2001" with its name.
        Activity screen = run.open(InternetWhiteListFragment.newIntent(main, "2001", "Pad"));

        View add = screen.findViewById(R.id.title_right_img_btn);
        // The add button must be visible before it is clicked.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // The dialog that the add button raised holds the text field and the OK button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_content)).setText("www.school-pad.cn");
        dialog.findViewById(R.id.ok).performClick();

        // The post is awaited by the URL text itself, and its body must also carry the pad id.
        String posts = run.awaitPost("www.school-pad.cn");
        assertTrue(posts, posts.contains("www.school-pad.cn") && posts.contains("2001"));
    }
}

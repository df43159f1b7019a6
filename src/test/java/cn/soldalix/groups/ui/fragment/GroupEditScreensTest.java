/*
 * Drives two edit screens through their confirm button. The memo-name screen opens for person 2001
 * with a refusing answer, and the test checks that the latest dialog is closed and the refusal is
 * toasted. The class group editor opens in single mode with its current name and is given a logo
 * path directly through onUploadFinished. The add post is then checked for the group id, the name
 * and the logo.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AddClassGroup;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.CountEditTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A person's memo name the server refuses (271): the progress closes and the refusal is shown. A
 * class group's new avatar submitted with its name unchanged is sent (263) with the group's id.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupEditScreensTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aRefusedMemoNameClosesTheProgressAndShowsTheError() throws Exception {
        run.answer("im/modify/nickname.json", "{\"code\":0,\"msg\":\"Memo names are turned off\"}");
        Activity memo = run.open(EditSingleText.createPersonIntent(run.logIn(), "2001"));
        ((CountEditTextView) memo.findViewById(R.id.edit)).getEditText().setText("Amy's mum");
        memo.findViewById(R.id.title_right_img_btn).performClick();

        run.awaitPost("Amy's mum");
        AppRun.idle(1000);
        // The submit is expected to have shown a progress dialog; getLatestDialog returns it, and
        // it must no longer be showing after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Memo names are turned off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewAvatarWithTheNameUnchangedIsSent() throws Exception {
        // The text extra carries the group's current name, the same as the title, so saving sends
        // the name unchanged alongside the new logo.
        Intent intent = NormalActivity.createIntent(run.logIn(), "200", "Grade 3 Class 1", AddClassGroupFragment.class)
                .putExtra("text", "Grade 3 Class 1");
        AddClassGroup.putSingleMode(intent, true);
        Activity edit = run.open(intent);
        // The fragment is found among the activity's support fragments, and onUploadFinished is
        // called on it to set the logo path without any upload.
        for (Fragment f : ((FragmentActivity) edit).getSupportFragmentManager().getFragments()) {
            if (f instanceof AddClassGroupFragment) {
                ((AddClassGroupFragment) f).onUploadFinished(null, "group/logo/200.png", null);
            }
        }
        edit.findViewById(R.id.title_right_img_btn).performClick();

        String posts = run.awaitPost("group/logo/200.png");
        // 200 is the group id given in createIntent, found here inside the escaped JSON of the
        // post.
        assertTrue(posts, posts.contains("/base/group/add.json") && posts.contains("\\\"id\\\":200")
                && posts.contains("Grade 3 Class 1") && posts.contains("group/logo/200.png"));
    }
}

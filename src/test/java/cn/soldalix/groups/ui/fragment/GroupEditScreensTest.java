package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.view.CountEditTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A person's memo name the server refuses (271): the progress closes and the refusal is shown. */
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
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Memo names are turned off", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Writes one message row straight into the content provider for group g1, opens ViewMessage on
 * that message and searches the view tree for its text. No AppRun rule or login is used. Instead,
 * the user id on UserInfo is set to match the row's userId. The row must be inserted before the
 * activity is built so that the screen finds it when it loads.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.ui.ViewMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A stored message opens in ViewMessage and its text is on the screen. */
@RunWith(RobolectricTestRunner.class)
public class ViewMessageFragmentTest {

    private static final String TEXT = "Sports day moves to Friday";

    @Test
    public void openedMessageShowsItsText() {
        Context context = RuntimeEnvironment.getApplication();
        // The session is set by hand and must be in place before any screen reads it.
        UserInfo.getInstance().setUserId("1001");
        // the login keeps the session's token as the user's alias
        UserInfo.getInstance().setAlias("token-1");

        ContentValues row = new ContentValues();
        row.put("msgId", "m1");
        row.put("gNo", "g1");
        row.put("userId", "1001");
        row.put("type", "1006");
        row.put("status", "n");
        row.put("title", "Notice");
        row.put("content", TEXT);
        row.put("cTime", System.currentTimeMillis());
        // The URI is per group, and "g1" is the same group passed to createIntent below, so the
        // stored row and the opened screen refer to one group.
        context.getContentResolver().insert(MessageManager.getMessagesUri("g1"), row);

        // The last argument, "m1", matches the inserted row's msgId, which is how the screen is
        // pointed at this message.
        Intent intent = ViewMessage.createIntent(context, "1", "g1", "2", "Class 1", "m1");
        ViewMessage activity = Robolectric.buildActivity(ViewMessage.class, intent).setup().get();
        // Idling the main looper runs the work the activity posted during setup, so the text is on
        // screen before the search.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shows(activity.getWindow().getDecorView(), TEXT));
    }

    /**
     * Depth-first search that returns true at the first visible TextView whose text contains the
     * string. Containment, not equality, is checked, so surrounding text still matches. Only the
     * TextView's own visibility is tested, not its parents'.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

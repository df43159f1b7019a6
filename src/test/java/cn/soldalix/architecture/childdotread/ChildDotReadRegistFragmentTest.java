/*
 * Opens the registration list as the dot-read synopsis does, through SearchOptions plus a
 * from_where extra. It then taps the add button and checks that the synopsis intent it starts
 * carries the course title and message type 1241. Finally it opens that intent and checks the
 * title and the free_read view are shown.
 */
package cn.soldalix.architecture.childdotread;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dot-read registrations (1241), opened as the dot-read synopsis opens them. */
@RunWith(RobolectricTestRunner.class)
public class ChildDotReadRegistFragmentTest {

    @Rule
    public AppRun run = new AppRun();

    /** The add button opens the synopsis of the same course, which shows the course's title. */
    @Test
    public void theAddButtonOpensTheSynopsisUnderItsTitle() throws Exception {
        // This is the reply for app 1241's detail; with isOpen 0 the last assertion expects the
        // free_read view to be visible.
        run.answer("business/thirdpartyapp/detail/1241.json", "{\"code\":1,\"app\":{\"description\":\"Read along\",\"isOpen\":0}}");
        Activity main = run.logIn();
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions("100100", "100200", "2", "Grade 3 Class 1");
        // Type 7 and fromWhere 1241 are the values the options carry. The title "Picture books" is
        // what the synopsis intent and screen must show.
        options.setType(7);
        options.setFromWhere("1241");
        options.setMsgId("m1241");
        options.setTitle("Picture books");
        options.setGroupName("Grade 3 Class 1");
        Intent intent = ChildDotReadRegistFragment.createIntent(main, options);
        // from_where is also put on the intent itself, beside the value inside the options.
        intent.putExtra("from_where", "1241");
        Activity regist = run.open(intent);
        regist.findViewById(R.id.title_right_img_btn).performClick();
        // nextIntent takes the started intent without opening it, so its extras can be checked
        // before run.open shows the screen.
        Intent synopsis = run.nextIntent(regist);
        assertEquals("Picture books", synopsis.getStringExtra("title"));
        assertEquals("1241", synopsis.getStringExtra("message_type"));
        Activity shown = run.open(synopsis);
        assertEquals("Picture books", ((TextView) shown.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.free_read).getVisibility());
    }
}

/*
 * Checks the record screens against canned server answers: the footage list opened through
 * MainPageIntents and its paging, the auto record rule list and an auto record's form. Each test
 * logs in through its own AppRun rule, opens one screen by its intent factory and asserts on the
 * texts it shows, so no test relies on another's state.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The record jobs: the user's recorded footage, the auto record rules and an auto record's form. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    @Rule
    public AppRun run = new AppRun();

    /** The streaming console's "go to check" after a recording stops opens the user's records. */
    @Test
    public void theUsersRecordsShowEachRecordsSenderPlaceAndText() throws Exception {
        // msgJson is itself a JSON string, hence the triple-escaped quotes, and hasNextPage 0
        // marks this single page as the last.
        run.answer("business/streaming/footage/list.json", "{\"code\":1,\"currentPage\":1,\"hasNextPage\":0,\"messages\":["
                + "{\"id\":5,\"fromUserName\":\"Teacher Wang\",\"businessName\":\"Room 101\",\"createTime\":\"2026-01-10 10:00:00\","
                + "\"content\":\"Morning class\",\"msgJson\":\"{\\\"duration\\\":65,\\\"path\\\":\\\"http://127.0.0.1/v.mp4\\\"}\"}]}");
        Activity main = run.logIn();
        Activity records = run.open(MainPageIntents.newIntent(main));
        List<String> shown = AppRun.texts(records);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Teacher Wang", "Room 101", "Morning class")));
    }

    /** Page 1 says more follow: scrolling to its end asks for page 2 and shows it below page 1. */
    @Test
    public void theUsersRecordsLoadPageTwoBelowPageOne() throws Exception {
        // Shared tail of every record: the creation time, the escaped media JSON and the closing
        // brace, so each record below only needs its id, sender, place and content before it.
        String video = ",\"createTime\":\"2026-01-10 10:00:00\","
                + "\"msgJson\":\"{\\\"duration\\\":65,\\\"path\\\":\\\"http://127.0.0.1/v.mp4\\\"}\"}";
        StringBuilder page1 = new StringBuilder("{\"id\":1,\"fromUserName\":\"Teacher Wang\",\"businessName\":\"Room 101\","
                + "\"content\":\"Morning class\"" + video);
        // Ids 2 to 15 add fourteen records after the first, giving page one fifteen entries with
        // distinct contents.
        for (int i = 2; i <= 15; i++) {
            page1.append(",{\"id\":").append(i).append(",\"fromUserName\":\"Teacher Wang\",\"businessName\":\"Room 101\","
                    + "\"content\":\"Class ").append(i).append('"').append(video);
        }
        // hasNextPage 1 is what tells the list that another page follows page one.
        run.answer("business/streaming/footage/list.json", "{\"code\":1,\"currentPage\":1,\"hasNextPage\":1,"
                + "\"messages\":[" + page1 + "]}");
        Activity main = run.logIn();
        Activity records = run.open(MainPageIntents.newIntent(main));
        assertTrue(AppRun.texts(records).toString(), AppRun.texts(records).contains("Morning class"));
        // The answer is set to page two before any scrolling, so the request made on reaching the
        // end of page one gets currentPage 2 with hasNextPage 0.
        run.answer("business/streaming/footage/list.json", "{\"code\":1,\"currentPage\":2,\"hasNextPage\":0,\"messages\":["
                + "{\"id\":20,\"fromUserName\":\"Teacher Li\",\"businessName\":\"Room 202\",\"content\":\"Evening class\"" + video + "]}");
        RecyclerView list = (RecyclerView) records.findViewById(R.id.recycler_view);
        // Scrolls to the last item twice with idles between. The first pass reaches page one's end
        // and lets the load run. The second brings the appended page two row into view.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.idle(1000);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.idle(300);
        assertTrue(AppRun.texts(records).toString(), AppRun.texts(records).contains("Evening class"));
        // Back at the top, page one's first row must still be there, which shows page two was
        // appended below it and didn't replace it.
        list.scrollToPosition(0);
        AppRun.idle(300);
        assertTrue(AppRun.texts(records).toString(), AppRun.texts(records).contains("Morning class"));
    }

    /** SettingEntryFragment opens the rules of app 1322; the course row opens the rules of 1312. */
    @Test
    public void theAutoRecordCourseRowOpensTheCourseRules() throws Exception {
        Activity main = run.logIn();
        Activity rules = run.open(SelectAutoRecordSettingListFragment.newIntent(main, "100100"));
        AppRun.tap(rules, rules.getString(R.string.auto_record_course_title));
        Intent next = run.nextIntent(rules);
        // The intent names the fragment class to host under the "na_zz" extra, so the target
        // screen is checked without starting it.
        assertEquals(AutoRecordSettingListFragment.class.getName(), next.getStringExtra("na_zz"));
        // The whole extras bundle is searched as text for 1312, so the check holds whichever key
        // carries the app code.
        assertTrue(String.valueOf(next.getExtras()), next.getExtras().toString().contains("1312"));
    }

    /** SelectAutoTimeFragment opens a record's form with the group, the app and the record. */
    @Test
    public void anAutoRecordsFormShowsItsTemplateRowUnderTheVideo() throws Exception {
        Activity main = run.logIn();
        // The record JSON nests mediaJson as an escaped string. Its courseName must appear on the
        // form together with the template row title.
        Activity form = run.open(PublishAutoMessageFragment.newIntent(main, "100100", "1315",
                "{\"courseName\":\"Maths\",\"mediaJson\":\"{\\\"type\\\":\\\"8\\\",\\\"playUrl\\\":\\\"http://127.0.0.1/v.m3u8\\\"}\"}"));
        List<String> shown = AppRun.texts(form);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Maths", form.getString(R.string.auto_record_temple_title))));
    }
}

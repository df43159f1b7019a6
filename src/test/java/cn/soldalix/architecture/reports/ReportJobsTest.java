/*
 * Two flows, each driven through the app with stubbed replies. One opens an app's report for a
 * period and checks that it shows the tab names and the first tab's table rows. The other opens a
 * message's report menu, taps a reason, and checks that the post names the message.
 */
package cn.soldalix.architecture.reports;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.ui.NormalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Reports of a school's app, and reporting a message. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    @Rule
    public AppRun run = new AppRun();

    /** A report of app 1011 for a week (SelectTimesFragment's builder): its tabs and the table of the first. */
    @Test
    public void aReportShowsItsTabsAndTheFirstTable() throws Exception {
        // Two templets become two tabs. Only the first tab's table is stubbed below, so only its
        // rows are checked.
        run.answer("report/business/templet/100100/1011.json", "{\"code\":1,\"tabs\":[{\"templets\":["
                + "{\"id\":\"t1\",\"name\":\"By class\",\"reportType\":\"2\",\"templetType\":\"1011_2\"},"
                + "{\"id\":\"t2\",\"name\":\"Ranking\",\"reportType\":\"1\",\"templetType\":\"1011_1\"}]}]}");
        // The single row has an empty Logo column. The class name and read count are the texts
        // checked.
        run.answer("report/business/1011/100100.json", "{\"code\":1,\"table\":{\"title\":\"Notices read\","
                + "\"columns\":[\"Rank\",\"Logo\",\"Class\",\"Read\"],\"datas\":[{\"clickAble\":false,"
                + "\"columns\":[\"1\",\"\",\"Grade 3 Class 1\",\"18\"]}]}}");
        Activity main = run.logIn();
        // The period is passed as JSON with its start and end dates, and "This week" is its label.
        Activity report = run.open(CommonReportsContainerFragment.buildIntent(main, "1011", "100100",
                "{\"startDate\":\"2026-12-07\",\"endDate\":\"2026-12-13\"}", "Notices", "5", "Maple Hill Demo School", "100", "This week"));
        // Gives both replies time to arrive and the first table time to be drawn before the texts
        // are read.
        AppRun.idle(1500);
        List<String> shown = AppRun.texts(report);
        assertTrue(shown.toString(), shown.contains("By class") && shown.contains("Ranking")
                && shown.contains("Grade 3 Class 1") && shown.contains("18"));
    }

    /** A message's "report" menu (getReportIntent) lists the reasons; picking one sends it for the message. */
    @Test
    public void aMessageIsReportedWithTheReasonPicked() throws Exception {
        // The reasons share the type complaintype and differ in value and status. Tapping
        // "Advertising" alone is expected to send.
        run.answer("base/category/query.json", "{\"code\":1,\"categorys\":["
                + "{\"id\":71,\"name\":\"Advertising\",\"value\":\"1\",\"status\":\"1\",\"type\":\"complaintype\"},"
                + "{\"id\":72,\"name\":\"Abuse\",\"value\":\"2\",\"status\":\"2\",\"type\":\"complaintype\"}]}");
        Activity main = run.logIn();
        Activity reasons = run.open(NormalActivity.getReportIntent(main, "9501", "1"));
        AppRun.idle(1000);
        AppRun.tap(reasons, "Advertising");
        String posts = run.awaitPost("Advertising");
        // The report post must name the message id passed to getReportIntent.
        assertTrue(posts, posts.contains("9501"));
    }
}

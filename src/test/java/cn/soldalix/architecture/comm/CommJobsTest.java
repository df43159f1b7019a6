/*
 * Covers two screens. One is the message list of app 1006 for group 100200, which shows the report
 * periods from the history reply and opens a report when a period is tapped. The other is an
 * organisation's archive, opened from a JSON node, which must list the tree reply's children down
 * two levels.
 */
package cn.soldalix.architecture.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** An app's report periods over its message list; an organisation's archive with its sub-groups. */
@RunWith(RobolectricTestRunner.class)
public class CommJobsTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void anAppsReportPeriodsShowOverItsMessagesAndOpenTheirReport() throws Exception {
        // There is one period, "This week" with description 3; its params hold the start and end
        // dates that the report intent must carry.
        run.answer("report/business/history/1006/100200.json", "{\"code\":1,\"table\":{\"items\":["
                + "{\"name\":\"This week\",\"description\":\"3\",\"params\":{\"startDate\":\"2026-12-07\",\"endDate\":\"2026-12-13\"}}]}}");
        Activity main = run.logIn();
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions("200", "100200", "2", "Grade 3 Class 1");
        // Message type 1006 and group 100200 are the numbers in the history path answered above.
        options.setMessageType("1006");
        Activity list = run.open(SearchMessage.createIntentWithOptions(main, options));
        List<String> shown = AppRun.texts(list);
        assertTrue(shown.toString(), shown.contains("This week") && shown.contains("3"));
        AppRun.tap(list, "This week");
        Intent report = run.nextIntent(list);
        // The na_zz extra names the fragment class the opened screen is to show, here
        // CommonReportsContainerFragment.
        assertEquals(CommonReportsContainerFragment.class.getName(), report.getStringExtra("na_zz"));
        // The period's startDate from params must appear in the text extra.
        assertTrue(report.getStringExtra("text").contains("2026-12-07"));
    }

    @Test
    public void anOrganisationsArchiveListsItsSubGroups() throws Exception {
        // Finance sits inside Office's groups, so both being shown means the nested child is
        // listed as well.
        run.answer("base/school/treeGroups.json", "{\"code\":1,\"treeGroups\":["
                + "{\"id\":501,\"groupId\":\"500501\",\"name\":\"Office\",\"type\":\"16\",\"groups\":[{\"id\":502,\"groupId\":\"500502\",\"name\":\"Finance\",\"type\":\"16\"}]}]}");
        Activity main = run.logIn();
        // as the school's member list opens a node with children
        Activity archive = run.open(OrgArchListDetailFragment.createIntent(main,
                "{\"id\":500,\"parentId\":100,\"groupId\":\"500500\",\"name\":\"Administration\",\"type\":\"16\",\"count\":4}"));
        List<String> shown = AppRun.texts(archive);
        assertTrue(shown.toString(), shown.contains("Office") && shown.contains("Finance"));
    }
}

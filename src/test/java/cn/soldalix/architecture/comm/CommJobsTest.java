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

/** An app's report periods over its message list. */
@RunWith(RobolectricTestRunner.class)
public class CommJobsTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void anAppsReportPeriodsShowOverItsMessagesAndOpenTheirReport() throws Exception {
        run.answer("report/business/history/1006/100200.json", "{\"code\":1,\"table\":{\"items\":["
                + "{\"name\":\"This week\",\"description\":\"3\",\"params\":{\"startDate\":\"2026-12-07\",\"endDate\":\"2026-12-13\"}}]}}");
        Activity main = run.logIn();
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions("200", "100200", "2", "Grade 3 Class 1");
        options.setMessageType("1006");
        Activity list = run.open(SearchMessage.createIntentWithOptions(main, options));
        List<String> shown = AppRun.texts(list);
        assertTrue(shown.toString(), shown.contains("This week") && shown.contains("3"));
        AppRun.tap(list, "This week");
        Intent report = run.nextIntent(list);
        assertEquals(CommonReportsContainerFragment.class.getName(), report.getStringExtra("na_zz"));
        assertTrue(report.getStringExtra("text").contains("2026-12-07"));
    }
}

/*
 * Covers a sport measure started from the class's publish panel and its result page. Both use one
 * detail reply template whose status is filled in per test. Starting the measure posts a status
 * change for it. The result page shows each person's steps and distance, and clicking that
 * person's row opens a web page with their sport data.
 */
package cn.soldalix.architecture.sport_measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.ViewWebPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** A sport measure started from the class's publish panel (1252), and its result (125201). */
@RunWith(RobolectricTestRunner.class)
public class SportMeasureJobsTest {

    /**
     * %s takes the measure's status. The same text answers both the init and the detail requests,
     * so both agree on the id and the person.
     */
    private static final String MEASURE = "{\"code\":1,\"determination\":{\"id\":9001,\"status\":\"%s\",\"queryInterval\":5,"
            + "\"terminalName\":\"Track band kit A\",\"readyCount\":1,\"duration\":754,\"determinationUsers\":["
            + "{\"userId\":2001,\"name\":\"Amy Li\",\"step\":1200,\"kilometre\":0.9,\"heartRate\":132,"
            + "\"status\":\"1\",\"sportUrl\":\"/rest/sport/2001\"}]}}";

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aMeasureShowsItsBandKitAndReadyPeopleAndStarts() throws Exception {
        // Status "1" is given to both init and detail, the state in which the start button is used
        // below.
        run.answer("business/sportdetermination/init.json", String.format(MEASURE, "1"));
        run.answer("business/sportdetermination/detail/9001.json", String.format(MEASURE, "1"));
        Activity main = run.logIn();
        PublishSportMeasureFragment.launch(main, null, "100100");
        Activity measure = run.next(main);
        assertTrue(AppRun.texts(measure).containsAll(Arrays.asList("Track band kit A", "Amy Li")));
        measure.findViewById(R.id.start_btn).performClick();
        String posts = run.awaitPost("/business/sportdetermination/modify/status");
        // The status post must carry the measure id 9001 and the new status "2".
        assertTrue(posts, posts.contains("id\\\":9001") && posts.contains("status\\\":\\\"2"));
    }

    @Test
    public void aMeasureResultShowsEachPersonsDistanceAndOpensTheirSportData() throws Exception {
        // Status "3" is the state the result page is opened with.
        run.answer("business/sportdetermination/detail/9001.json", String.format(MEASURE, "3"));
        Activity main = run.logIn();
        SportMeasureDetailsFragment.start(main, "9001");
        Activity result = run.next(main);
        List<String> shown = AppRun.texts(result);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Track band kit A", "Amy Li",
                result.getString(R.string.sport_measure_distancet, "1200", "0.9"))));
        RecyclerView rows = (RecyclerView) result.findViewById(R.id.recycler_view);
        // Clicks the row at position 1; the checks below expect it to open the one person's sport
        // page.
        rows.getChildAt(1).performClick();
        Intent web = run.nextIntent(result);
        assertEquals(ViewWebPage.class.getName(), web.getComponent().getClassName());
        // The web page's extras must carry the person's sportUrl.
        assertTrue(web.getExtras().toString(), web.getExtras().toString().contains("/rest/sport/2001"));
    }
}

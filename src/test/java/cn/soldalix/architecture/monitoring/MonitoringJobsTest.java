/*
 * Exercises the monitoring app (1281) of a school, reached through the group's second tab. Its
 * time slot list adds a page as it is scrolled to the end. Its open rule editor shows its rows and
 * opens a time wheel. The paging test replaces the list reply between pages, so the first page
 * must be shown before the second reply is set.
 */
package cn.soldalix.architecture.monitoring;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.MonitoringOpenRuleEditFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The remote monitoring app (1281) of a school, from the group's apps tab, and its open rule editor. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringJobsTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * A first page of 20 slots that says more follow, then a second page holding one slot.
     */
    @Test
    public void theMonitoringAppListsItsTimeSlots() throws Exception {
        // page 1 of 2, more rows than the screen holds
        StringBuilder page1 = new StringBuilder("{\"title\":\"Front gate\",\"startTime\":\"07:30\"}");
        // The loop adds Door 2 through Door 20 after Front gate, giving 20 rows in all.
        for (int i = 2; i <= 20; i++) {
            page1.append(",{\"title\":\"Door ").append(i).append("\",\"startTime\":\"08:00\"}");
        }
        run.answer("business/monitoring/date/list.json", "{\"code\":1,\"currentPage\":1,\"hasNextPage\":1,"
                + "\"datas\":[" + page1 + "]}");
        // the example data's teacher, in the school and in its class, as the school's manager (type "1")
        run.answer("base/group/v2/query.json", "{\"code\":1,\"ts\":1765497600000,\"groups\":["
                + "{\"id\":100,\"groupId\":\"100100\",\"number\":\"100100\",\"name\":\"Maple Hill Demo School\","
                + "\"type\":\"5\",\"parentId\":100},"
                + "{\"id\":200,\"groupId\":\"100200\",\"number\":\"100200\",\"name\":\"Grade 3 Class 1\","
                + "\"type\":\"2\",\"parentId\":100}],"
                + "\"relations\":[{\"id\":3001,\"groupId\":\"100100\",\"userId\":\"1001\",\"type\":\"1\"},"
                + "{\"id\":3002,\"groupId\":\"100200\",\"userId\":\"1001\",\"type\":\"2\"}],"
                + "\"apps\":[{\"id\":31,\"name\":\"Monitoring\",\"type\":\"1281\",\"sort\":1}],"
                + "\"appRelations\":[{\"id\":701,\"groupId\":\"100100\",\"type\":\"1281\",\"name\":\"Monitoring\","
                + "\"status\":\"1\",\"displayMode\":1,\"sort\":1}]}");
        // User 1001 manages the school (relation type "1") and is type "2" in the class; the app
        // is bound to the school's group only.
        Activity main = run.logIn();
        AppRun.tap(main, "Maple Hill Demo School");
        Activity group = run.next(main);
        ((TabLayout) group.findViewById(R.id.tab)).getTabAt(1).select();
        // Tab 1 is where the tap by name expects the app; the idle lets it fill first.
        AppRun.idle(500);
        AppRun.tap(group, "Monitoring");
        Activity slots = run.next(group);
        List<String> shown = AppRun.texts(slots);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Front gate", "07:30")));
        // scrolling to the end loads page 2 below page 1
        run.answer("business/monitoring/date/list.json", "{\"code\":1,\"currentPage\":2,\"hasNextPage\":0,"
                + "\"datas\":[{\"title\":\"Back gate\",\"startTime\":\"17:30\"}]}");
        RecyclerView list = (RecyclerView) slots.findViewById(R.id.recycler_view);
        // The first scroll to the last row asks for page 2. The second, after the wait, reaches
        // the new last row so it is laid out and its text can be read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.idle(1000);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.idle(300);
        assertTrue(AppRun.texts(slots).toString(), AppRun.texts(slots).contains("Back gate"));
        // Back at the top, page 1's first row must still be there, showing that page 2 was added
        // below it rather than replacing it.
        list.scrollToPosition(0);
        AppRun.idle(300);
        assertTrue(AppRun.texts(slots).toString(), AppRun.texts(slots).contains("Front gate"));
    }

    /** MonitoringOpenFragment's add row opens the rule editor with the group's number. */
    @Test
    public void theOpenRuleEditorShowsItsRowsAndItsTimeWheel() throws Exception {
        Activity main = run.logIn();
        // The group number goes in as an extra, since newIntent takes only the context.
        Intent intent = MonitoringOpenRuleEditFragment.newIntent(main);
        intent.putExtra("group_number", "100100");
        Activity editor = run.open(intent);
        List<String> shown = AppRun.texts(editor);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(editor.getString(R.string.monitoring_open_name),
                editor.getString(R.string.monitoring_open_role_start_time), editor.getString(R.string.monitoring_open_role_end_time),
                editor.getString(R.string.monitoring_open_role_place), editor.getString(R.string.monitoring_open_rule_week_section))));
        // Tapping the start time row must bring up the date_picker wheel, and isShown checks it is
        // visible.
        AppRun.tap(editor, editor.getString(R.string.monitoring_open_role_start_time));
        AppRun.idle(500);
        assertTrue(editor.findViewById(R.id.date_picker).isShown());
    }
}

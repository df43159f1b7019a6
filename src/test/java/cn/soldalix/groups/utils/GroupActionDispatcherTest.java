/*
 * Opens a group's app entry the way a user would. openApp answers the group query with one group,
 * a relation of type 1 for user 1001 and one app, then logs in and taps the group on the home tab.
 * Next it selects the group screen's second tab, taps the app and returns the texts of the screen
 * that opens. Each test first answers the request the reached screen makes and then checks one
 * text on it, so the app code passed decides which screen is reached.
 */
package cn.soldalix.groups.utils;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** An app entry of a group, opened from the group the user taps on the home tab. */
@RunWith(RobolectricTestRunner.class)
public class GroupActionDispatcherTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aSchoolsTerminalEntryListsTheTerminalsOfItsSchool() throws Exception {
        // The path ends in 100, the same value as the group's parentId in openApp's answer.
        run.answer("terminal/vbox/list/100.json", "{\"code\":1,\"typeVBoxes\":[{\"typeName\":\"Gate\",\"count\":1,"
                + "\"vBoxes\":[{\"name\":\"North gate box\",\"serialNumber\":\"VB-01\",\"isOnline\":\"1\"}]}]}");
        List<String> shown = openApp("Maple Hill Demo School", "5", "V-Box", "1227");
        assertTrue(shown.contains("North gate box"));
    }

    @Test
    public void aClassDutyEntryKnowsTheUserManagesTheClass() throws Exception {
        run.answer("business/duty/days/query.json", "{\"code\":1,\"days\":[]}");
        // The duty screen's own request gets an empty list of days, so the check rests only on the
        // settings button.
        List<String> shown = openApp("Grade 3 Class 1", "2", "Duty", "10036");
        // the duty screen reads its group from the group session: a manager gets the settings button
        assertTrue(shown.contains(RuntimeEnvironment.getApplication().getString(R.string.setting)));
    }

    /**
     * Logs in as the manager of a group of school 100 that holds one app, taps the group on the
     * home tab, then the app on the group's apps tab; returns what the screen it opens shows.
     */
    private List<String> openApp(String group, String type, String app, String code) throws Exception {
        // The app is given both as an app and as the group's relation to it, with the same type
        // code and name. The tap below finds it by that name.
        run.answer("base/group/v2/query.json", "{\"code\":1,\"ts\":1765497600000,\"groups\":["
                + "{\"id\":100,\"groupId\":\"100100\",\"number\":\"100100\",\"name\":\"" + group + "\","
                + "\"type\":\"" + type + "\",\"parentId\":100}],"
                + "\"relations\":[{\"id\":3001,\"groupId\":\"100100\",\"userId\":\"1001\",\"type\":\"1\"}],"
                + "\"apps\":[{\"id\":31,\"name\":\"" + app + "\",\"type\":\"" + code + "\",\"sort\":1}],"
                + "\"appRelations\":[{\"id\":701,\"groupId\":\"100100\",\"type\":\"" + code + "\",\"name\":\"" + app
                + "\",\"status\":\"1\",\"displayMode\":1,\"sort\":1}]}");
        Activity main = run.logIn();
        AppRun.tap(main, group);
        Activity groupScreen = run.next(main);
        ((TabLayout) groupScreen.findViewById(R.id.tab)).getTabAt(1).select();
        AppRun.idle(500);
        AppRun.tap(groupScreen, app);
        // run.next yields the activity started from the given one, here the app's own screen.
        return AppRun.texts(run.next(groupScreen));
    }
}

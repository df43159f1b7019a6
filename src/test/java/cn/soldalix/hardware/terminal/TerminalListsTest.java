/*
 * Robolectric tests that drive the terminal-app screens against JSON bodies handed to the AppRun
 * rule through run.answer. Each body is given before the screen that loads it opens, and one test
 * swaps in a new body before a reload. Most tests reach an app's list through openApp, which
 * builds the group answer around one app name and type code. From there a test moves between
 * screens by tapping visible text and following run.next, then checks the texts shown, a dialog,
 * or a captured post.
 */
package cn.soldalix.hardware.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.hardware.terminal.vscreen.VSreenAppSettingFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The terminal apps of a school: the list each opens from the school's apps tab, a terminal's details. */
@RunWith(RobolectricTestRunner.class)
public class TerminalListsTest {

    /**
     * JUnit builds a new instance of the test class for each test method, so every test starts
     * with its own AppRun and its own answers.
     */
    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aScreenOfTheListOpensItsDetailsAndTakesTheRebootCommand() throws Exception {
        // The screen's categoryId is the string "31", which matches the numeric id 31 of its
        // category, and its serial VS-0001 is the text checked on both the list and the details
        // screen.
        run.answer("terminal/vscreen/spaces.json", "{\"code\":1,\"categoryGroups\":[{\"category\":{\"id\":31,\"name\":\"Hall\"},"
                + "\"screens\":[{\"id\":301,\"categoryId\":\"31\",\"categoryName\":\"Hall\",\"placeName\":\"Main hall screen\","
                + "\"serialNumber\":\"VS-0001\",\"extension\":\"1\",\"placeId\":41}]}]}");
        // The reboot posts for screen id 301, the id given in the list answer above, and gets back
        // only code 1, the value every answer here carries.
        run.answer("terminal/vscreen/publish/301.json", "{\"code\":1}");
        Activity list = openApp("V-Screen", "1246");
        List<String> shown = AppRun.texts(list);
        assertTrue(shown.contains("VS-0001"));
        AppRun.tap(list, "Main hall screen");
        // run.next returns the activity that the tap started from list.
        Activity details = run.next(list);
        assertTrue(AppRun.texts(details).contains("VS-0001"));
        details.findViewById(R.id.reboot_btn).performClick();
        // Idling gives the reboot request and its answer time to run, so the notice dialog can
        // exist before it is looked up.
        AppRun.idle(1000);
        // getLatestDialog returns the last dialog shown, so this check depends on nothing else
        // opening a dialog after the reboot click.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(AppRun.texts(notice.getWindow().getDecorView())
                .contains(RuntimeEnvironment.getApplication().getString(R.string.smart_terminal_is_reboot)));
    }

    @Test
    public void theCardAppListsTheClassesOfTheSchool() throws Exception {
        // The class request is keyed by the school's groupId 100100, and the class's groupId
        // 100200 is the one that openApp's group answer also holds.
        run.answer("business/vcard/school/class/100100.json", "{\"code\":1,\"groups\":["
                + "{\"id\":\"800\",\"groupId\":\"100200\",\"name\":\"Grade 3 Class 1\",\"parentId\":\"100\",\"type\":\"2\"}]}");
        assertTrue(AppRun.texts(openApp("V-Card", "1131")).contains("Grade 3 Class 1"));
    }

    @Test
    public void theRoadGateListShowsEachCategoryWithItsSettingsEntry() throws Exception {
        // The gate list path uses the school's id 100, not its groupId 100100.
        run.answer("terminal/vroadgate/100.json", "{\"code\":1,\"vRoadGateCategoryList\":[{\"categoryId\":61,"
                + "\"categoryName\":\"Gates\",\"count\":1,\"vRoadGates\":[{\"id\":701,\"name\":\"North gate\",\"errCount\":0,"
                + "\"vRoadGateBinds\":[{\"id\":1,\"isOnline\":\"1\"}]}]}]}");
        List<String> shown = AppRun.texts(openApp("V-RoadGate", "1282"));
        assertTrue(shown.contains("North gate"));
        // The settings entry is found through its string resource, so the check holds whatever
        // text the resource has.
        assertTrue(shown.contains(RuntimeEnvironment.getApplication().getString(R.string.setting)));
    }

    @Test
    public void theLockerListEmptiesWhenItReloadsWithNoLockers() throws Exception {
        run.answer("business/storage/query/100.json", "{\"code\":1,\"storageBoxCategories\":[{\"id\":51,\"name\":\"Lockers\","
                + "\"storageBoxes\":[{\"id\":901,\"name\":\"Locker A\",\"normal\":\"0\"}]}]}");
        Activity list = openApp("V-Locker", "1221");
        assertTrue(AppRun.texts(list).contains("Locker A"));
        AppRun.tap(list, "Locker A");
        // nextIntent only takes the started intent and opens no details screen, so the test can
        // hand back the result itself.
        Intent details = run.nextIntent(list);
        // the locker was removed on its details screen, which returns OK: the list loads again
        run.answer("business/storage/query/100.json", "{\"code\":1,\"storageBoxCategories\":[]}");
        // The empty answer has to replace the first one before this line, because the OK result
        // makes the list request the same path again.
        shadowOf(list).receiveResult(details, Activity.RESULT_OK, null);
        AppRun.idle(1000);
        List<String> shown = AppRun.texts(list);
        // Passing the screen texts as the message shows everything that was on screen if the
        // locker is still listed.
        assertFalse(shown.toString(), shown.contains("Locker A"));
    }

    @Test
    public void theScreenAppsEditedMottoIsPreviewedAndSaved() throws Exception {
        run.answer("terminal/vscreen/group/getVisualize.json",
                "{\"code\":1,\"visualize\":{\"id\":9,\"groupId\":\"100100\",\"motto\":\"Old motto\"}}");
        Activity main = run.logIn();
        // The settings screen is opened straight from its intent with school id "100" and groupId
        // "100100", bypassing openApp and its group answer.
        Activity settings = run.open(VSreenAppSettingFragment.buildIntent(main, "100", "100100"));
        AppRun.tap(settings, RuntimeEnvironment.getApplication().getString(R.string.vscreen_row_school_motto));
        Activity motto = run.next(settings);
        EditText edit = motto.findViewById(R.id.schoolMotoEditText);
        assertEquals("Old motto", edit.getText().toString());
        edit.setText("Learn and grow");
        // This button leads to a preview screen; the save happens only from the preview.
        motto.findViewById(R.id.title_right_btn).performClick();
        Activity preview = run.next(motto);
        List<String> previewed = AppRun.texts(preview);
        assertTrue(previewed.toString(), previewed.contains("Learn and grow"));
        preview.findViewById(R.id.title_right_img_btn).performClick();
        // Stripping backslashes lets the check match the motto pair even when the posted body
        // carries it as escaped JSON.
        String posts = run.awaitPost("group/visualize").replace("\\", "");
        assertTrue(posts, posts.contains("\"motto\":\"Learn and grow\""));
    }

    /**
     * Logs in as the example data's teacher, a member (not the manager) of school 100's group, which
     * holds one terminal app, and of its class; taps the school on the home tab, then the app on the
     * group's apps tab; returns the list screen it opens.
     */
    private Activity openApp(String app, String code) throws Exception {
        // The school (type 5) and the class (type 2) both have parentId 100. The app's name and
        // code fill both the apps entry and the school's appRelations entry, so the apps tab lists
        // just that app.
        run.answer("base/group/v2/query.json", "{\"code\":1,\"ts\":1765497600000,\"groups\":["
                + "{\"id\":100,\"groupId\":\"100100\",\"number\":\"100100\",\"name\":\"Maple Hill Demo School\","
                + "\"type\":\"5\",\"parentId\":100},"
                + "{\"id\":200,\"groupId\":\"100200\",\"number\":\"100200\",\"name\":\"Grade 3 Class 1\","
                + "\"type\":\"2\",\"parentId\":100}],"
                + "\"relations\":[{\"id\":3001,\"groupId\":\"100100\",\"userId\":\"1001\",\"type\":\"2\"},"
                + "{\"id\":3002,\"groupId\":\"100200\",\"userId\":\"1001\",\"type\":\"2\"}],"
                + "\"apps\":[{\"id\":31,\"name\":\"" + app + "\",\"type\":\"" + code + "\",\"sort\":1}],"
                + "\"appRelations\":[{\"id\":701,\"groupId\":\"100100\",\"type\":\"" + code + "\",\"name\":\"" + app
                + "\",\"status\":\"1\",\"displayMode\":1,\"sort\":1}]}");
        Activity main = run.logIn();
        AppRun.tap(main, "Maple Hill Demo School");
        Activity group = run.next(main);
        ((TabLayout) group.findViewById(R.id.tab)).getTabAt(1).select();
        // Tab index 1 is the apps tab, and idling lets it draw before its app text is tapped.
        AppRun.idle(500);
        AppRun.tap(group, app);
        Activity list = run.next(group);
        // Idling lets the list load its answer before callers read its texts.
        AppRun.idle(1000);
        return list;
    }
}

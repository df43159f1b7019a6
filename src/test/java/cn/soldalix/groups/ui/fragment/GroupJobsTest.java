/*
 * Drives the group screens and checks both the posts they send and the rows they show. A screen is
 * reached from home, from the add-group entry, or opened directly by its NormalActivity or
 * fragment intent. Stubbed replies are set with run.answer before logging in, screens are followed
 * with run.next, run.nextIntent or run.open, and awaitPost returns the recorded request text that
 * the assertions search. Three helpers support the tests: top reads a view's vertical position,
 * press clicks the nearest clickable ancestor of a text, and shownInGroup reads the stored app
 * relation through ContentQueries.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.NormalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The group jobs: open a group from home, create one, join one by its number, its info, its managers,
 * add a student's parent.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /**
     * A new rule for each test method, so stubbed replies and recorded posts do not carry over
     * between tests.
     */
    @Rule
    public AppRun run = new AppRun();

    /**
     * A group that the default login data does not hold: id 300, number 100300, parent 100. The
     * same row serves as the search hit and as the group-info reply.
     */
    private static final String CHESS_CLUB = "{\"id\":300,\"groupId\":\"100300\",\"number\":\"100300\","
            + "\"name\":\"Chess club\",\"type\":\"1\",\"parentId\":100}";

    /** A student's card (PersonCardHeaderView's add-parent row) opens AddParentFragment. */
    @Test
    public void aParentIsAddedWithTheMobileAndItsCode() throws Exception {
        Activity main = run.logIn();
        // The screen is opened straight from its intent, without walking through a student's card.
        Activity add = run.open(AddParentFragment.newIntent(main));
        ((EditText) add.findViewById(R.id.text)).setText("13800000002");
        ((EditText) add.findViewById(R.id.mobile_num).findViewById(R.id.text)).setText("4321");
        add.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("4321");
        assertTrue(posts, posts.contains("\\\"vcode\\\":\\\"4321\\\"") && posts.contains("\\\"mobile\\\":\\\"13800000002\\\""));
    }

    /** The join requests of a group (AddMembersFragment's apply row) list each applicant's request. */
    @Test
    public void aGroupsJoinRequestsAreListed() throws Exception {
        // One apply message for group 100200. The list shows sender and title joined on one line,
        // and the content on its own line.
        run.answer("base/group/query/apply/100200.json", "{\"code\":1,\"messages\":[{\"fromUserName\":\"Li Ming\","
                + "\"title\":\"asks to join\",\"content\":\"Father of Li Hua\"}]}");
        Activity main = run.logIn();
        Activity applies = run.open(NormalActivity.createBoardIntent(main, "200", "100200", "Grade 3 Class 1", "2"));
        List<String> shown = AppRun.texts(applies);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Li Ming asks to join", "Father of Li Hua")));
    }

    @Test
    public void aGroupTappedOnHomeShowsItsNameAndItsAboutTabItsLabelledNameAndNumber() throws Exception {
        Activity main = run.logIn();
        AppRun.tap(main, "Grade 3 Class 1");
        Activity group = run.next(main);
        // The group screen's title row carries the name of the group that was tapped.
        assertEquals("Grade 3 Class 1", ((TextView) group.findViewById(R.id.title_text_1)).getText().toString());

        ((TabLayout) group.findViewById(R.id.tab)).getTabAt(3).select();
        // Lets the about tab, index 3, load before its texts are collected.
        AppRun.idle(500);
        List<String> shown = AppRun.texts(group);
        // The labels are read from resources so the check holds in any locale. The number must be
        // the group's, 100200.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(group.getString(R.string.class_info_group_name),
                group.getString(R.string.group_info_group_id), "100200")));
    }

    @Test
    public void aSchoolManagerCreatesAGroupFromTheAddEntry() throws Exception {
        // Replaces the group list with one school-type group (type 5), in which the user has
        // relation type 1. The create path then has school 100 to attach the new group to.
        run.answer("base/group/v2/query.json", "{\"code\":1,\"ts\":1,\"groups\":[{\"id\":100,\"groupId\":\"100100\","
                + "\"number\":\"100100\",\"name\":\"Maple Hill Demo School\",\"type\":\"5\",\"parentId\":100}],"
                + "\"relations\":[{\"id\":3001,\"groupId\":\"100100\",\"userId\":\"1001\",\"name\":\"Demo Teacher\",\"type\":\"1\"}]}");
        // The joined-schools reply, with the same school id 100 and one campus.
        run.answer("base/school/joined.json", "{\"code\":1,\"schools\":[{\"id\":100,\"name\":\"Maple Hill Demo School\","
                + "\"campusId\":\"7\",\"campusName\":\"North campus\"}]}");
        Activity add = run.open(NormalActivity.createAddGroupIntent(run.logIn()));
        // The entry's text sits in a list header row whose own listener reacts, hence press rather
        // than tap.
        press(add, add.getString(R.string.add_group_entry_2b_group));
        // nextIntent returns the intent the add screen started, and open launches it, so the
        // create screen runs with exactly those extras.
        Intent createIntent = run.nextIntent(add);
        Activity create = run.open(createIntent);

        AppRun.tap(create, create.getString(R.string.group_info_group_name));
        Intent nameEditor = run.nextIntent(create);
        // Feeds back a RESULT_OK with the text extra, as if the name editor had returned "Chess
        // club", without running the editor itself.
        shadowOf(create).receiveResult(nameEditor, Activity.RESULT_OK, new Intent().putExtra("text", "Chess club"));
        create.findViewById(R.id.title_right_btn).performClick();

        String posts = run.awaitPost("/base/group/add.json");
        // parentId 100 must be the school id from the stubbed group list, showing the new group is
        // created under it.
        assertTrue(posts, posts.contains("Chess club") && posts.contains("\\\"parentId\\\":100"));
    }

    @Test
    public void aGroupFoundByItsNumberIsJoined() throws Exception {
        run.answer("base/group/query/keyword.json", "{\"code\":1,\"groups\":[" + CHESS_CLUB + "]}");
        Activity add = run.open(NormalActivity.createAddGroupIntent(run.logIn()));
        press(add, add.getString(R.string.search_id));
        Activity search = run.next(add);
        ((EditText) search.findViewById(R.id.join).findViewById(R.id.text)).setText("100300");
        // The title bar's right button starts the search for the typed number, and the reply's
        // only group opens on the info screen.
        search.findViewById(R.id.title_right_img_btn).performClick();
        Activity info = run.next(search);
        assertTrue(AppRun.texts(info).contains("Chess club"));

        AppRun.tap(info, info.getString(R.string.join));
        // Joining sends the number, 100300, to the relation endpoint.
        String posts = run.awaitPost("/base/group/relation.json");
        assertTrue(posts, posts.contains("\\\"number\\\":\\\"100300\\\""));
    }

    @Test
    public void theInfoOfAGroupNotStoredYetShowsTheGroupTheServerNames() throws Exception {
        // The reply carries the group both as group and inside groups, so the screen finds it
        // whichever field it reads.
        run.answer("base/group/100300.json", "{\"code\":1,\"group\":" + CHESS_CLUB + ",\"groups\":[" + CHESS_CLUB + "]}");
        Activity main = run.logIn();
        // as the group search screen opens it: the group's id and number
        Activity info = run.open(NormalActivity.createGroupInfoIntent(main, "300", "100300"));
        // Gives the fetch for the unknown group time to return and fill the screen.
        AppRun.idle(1000);
        assertTrue(AppRun.texts(info).contains("Chess club"));
    }

    @Test
    public void theGroupInfoRowsStandOneUnderAnother() throws Exception {
        Activity info = run.open(NormalActivity.createGroupInfoIntent(run.logIn(), "200", "100200"));

        int name = top(info, R.id.group_name);
        int number = top(info, R.id.group_id);
        int setting = top(info, R.id.group_setting_layout);
        // Each top must be strictly below the one before it. For example, 120, 200 and 300 pass,
        // while two equal values fail.
        assertTrue(name + " " + number + " " + setting, name < number && number < setting);
        // isShown is false when the view or any ancestor is not visible.
        assertFalse(info.findViewById(R.id.edu_selector).isShown());
    }

    @Test
    public void aMemberPermissionSwitchFromTheAboutTabSendsItsSetting() throws Exception {
        Activity main = run.logIn();
        AppRun.tap(main, "Grade 3 Class 1");
        Activity group = run.next(main);
        ((TabLayout) group.findViewById(R.id.tab)).getTabAt(3).select();
        AppRun.idle(500);
        AppRun.tap(group, group.getString(R.string.group_setting_title));
        Activity permissions = run.next(group);

        // The chat switch row is found inside the switch container, and its label is checked first
        // so the right row is being toggled.
        View chat = permissions.findViewById(R.id.switch_container).findViewById(R.id.chat_layout);
        assertTrue(AppRun.texts(chat).contains(permissions.getString(R.string.member_permission_chat)));
        CheckBox chatSwitch = (CheckBox) chat.findViewById(R.id.chk_is_work_on);
        // The state is read before the click so the expectation works from either start. Checked
        // means the post must say isChat 0, and unchecked means isChat 1.
        boolean on = chatSwitch.isChecked();
        chatSwitch.performClick();

        String posts = run.awaitPost("isChat");
        // id 200 ties the setting to Grade 3 Class 1's group id.
        assertTrue(posts, posts.contains("\\\"isChat\\\":" + (on ? 0 : 1)) && posts.contains("\\\"id\\\":200"));
    }

    /**
     * A course group (type 23, whose settings show the home-page style row), managed by the user (member type 1):
     * "column" picked there is sent as the server's id 2 and the row then shows it.
     */
    @Test
    public void theHomePageStylePickedInACourseGroupsSettingsIsSentAndShown() throws Exception {
        // The course group starts at viewType 1, so picking column has to change it.
        run.answer("base/group/v2/query.json", "{\"code\":1,\"ts\":1,\"groups\":[{\"id\":200,\"groupId\":\"100200\","
                + "\"number\":\"100200\",\"name\":\"Grade 3 Maths\",\"type\":\"23\",\"parentId\":100,\"viewType\":\"1\"}],"
                + "\"relations\":[{\"id\":3002,\"groupId\":\"100200\",\"userId\":\"1001\",\"name\":\"Demo Teacher\",\"type\":\"1\"}]}");
        Activity main = run.logIn();
        AppRun.tap(main, "Grade 3 Maths");
        Activity group = run.next(main);
        ((TabLayout) group.findViewById(R.id.tab)).getTabAt(3).select();
        AppRun.idle(500);
        AppRun.tap(group, group.getString(R.string.group_setting_title));
        Activity permissions = run.next(group);

        View style = permissions.findViewById(R.id.switch_container).findViewById(R.id.view_type_layout);
        style.performClick();
        AppRun.idle(500);
        // The options open in a dialog, and Robolectric's most recent dialog is that picker.
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        String column = permissions.getString(R.string.member_permission_view_column);
        for (int i = 0; i < options.getCount(); i++) {
            // getView with no recycled view builds each row afresh, so its texts can be read even
            // if the row is not laid out. Every row whose texts contain the column label is
            // clicked.
            if (AppRun.texts(options.getAdapter().getView(i, null, options)).contains(column)) {
                // No row view is passed; position and id are both i.
                options.performItemClick(null, i, i);
            }
        }

        String posts = run.awaitPost("viewType");
        // The picked label must go out as the string "2" in viewType, for the group with id 200.
        assertTrue(posts, posts.contains("\\\"viewType\\\":\\\"2\\\"") && posts.contains("\\\"id\\\":200"));
        AppRun.idle(500);
        // After the reply, the style row itself must show the picked label.
        assertTrue(AppRun.texts(style).toString(), AppRun.texts(style).contains(column));
    }

    /**
     * Returns the y of the view's top-left corner within its window. The view must be on the
     * screen, since findViewById returns null otherwise.
     */
    private static int top(Activity activity, int id) {
        int[] location = new int[2];
        activity.findViewById(id).getLocationInWindow(location);
        return location[1];
    }

    @Test
    public void theManagersListShowsTheManagersTheServerNames() throws Exception {
        run.answer("base/group/admin/100200.json", "{\"code\":1,\"ts\":1,\"userInfos\":[{\"id\":3103,"
                + "\"groupId\":\"100200\",\"userId\":\"1003\",\"name\":\"Vice Teacher Chen\",\"type\":\"2\"}]}");
        Activity main = run.logIn();
        // The intent names the group by id and number, plus the name and type used with Grade 3
        // Class 1 elsewhere. The list must show the manager from the stubbed admin reply.
        Activity managers = run.open(NormalActivity.createGroupManagersIntent(main, "200", "100200", "Grade 3 Class 1", "2"));
        assertTrue(AppRun.texts(managers).contains("Vice Teacher Chen"));
    }

    /** An app switched in the group's settings keeps the display mode the server's reply gives it. */
    @Test
    public void anAppSwitchedInTheGroupSettingsTakesTheDisplayModeOfTheReply() throws Exception {
        // The stored relation for app type 1016 starts at displayMode 0. shownInGroup is therefore
        // false until the reply to the switch is stored.
        run.answer("base/group/v2/query.json", "{\"code\":1,\"ts\":1,\"groups\":[{\"id\":100,\"groupId\":\"100100\","
                + "\"number\":\"100100\",\"name\":\"Maple Hill Demo School\",\"type\":\"5\",\"parentId\":100}],"
                + "\"relations\":[{\"id\":3001,\"groupId\":\"100100\",\"userId\":\"1001\",\"name\":\"Demo Teacher\",\"type\":\"1\"}],"
                + "\"apps\":[{\"id\":12,\"name\":\"Homework\",\"type\":\"1016\"}],"
                + "\"appRelations\":[{\"id\":501,\"groupId\":\"100100\",\"type\":\"1016\",\"name\":\"Homework\",\"status\":\"1\",\"displayMode\":0}]}");
        // The switch reply gives the same relation id, 501, a displayMode of 1.
        run.answer("base/group/app.json", "{\"code\":1,\"appRelations\":[{\"id\":501,\"displayMode\":1}]}");
        Activity main = run.logIn();
        Activity settings = run.open(NormalActivity.createGroupSettingsIntent(main, "100", "100100", "Maple Hill Demo School", "5"));
        // Baseline check, so the later true can only come from the reply.
        assertFalse(shownInGroup(main));

        AppRun.tap(settings, "Homework");
        run.awaitPost("/base/group/app.json");
        // Storing the reply may finish after the post is recorded, so this polls every 50 ms for
        // up to ten seconds. The assertion below still fails if the value never turns true.
        for (long end = System.currentTimeMillis() + 10000; !shownInGroup(main) && System.currentTimeMillis() < end; ) {
            AppRun.idle(50);
        }
        assertTrue(shownInGroup(main));
    }

    /** Whether the school's homework app has display mode 1, which its group panel and pickers ask. */
    private static boolean shownInGroup(Activity activity) {
        return ContentQueries.GroupAppRecord.hasAppInRelation(activity, "100100", new String[]{"1016"}, "1001", "1");
    }

    /** Clicks the row showing the text whose own click handler reacts (a list's header row). */
    private static void press(Activity activity, String text) {
        View view = AppRun.find(activity.getWindow().getDecorView(), text);
        // Climbs from the text's view to the first ancestor with a click listener. If none has
        // one, the walk leaves the view tree, and the cast or call fails.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}

/*
 * Drives the dormitory and dorm rating screens end to end under Robolectric. The AppRun rule
 * supplies canned server replies per request path, logs in, opens screens and records posts. Each
 * test first sets the replies its screens ask for. It then opens a screen, either by intent or
 * through openApp, which taps a group and then its app as a user would. Finally it checks the
 * shown texts, the latest toast or the recorded posts. findRatingBar walks the window's view tree
 * to reach the room screen's star bar.
 */
package cn.soldalix.architecture.dormitory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import cn.soldalix.architecture.dormrating.DormRatingSelectPlaceFragment;
import cn.soldalix.architecture.dormrating.DormRatingSelectProjectFragment;
import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.PublishMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Dormitories of a school and a class, from the group's apps tab; a dorm room rated with stars. */
@RunWith(RobolectricTestRunner.class)
public class DormitoryJobsTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own AppRun and replies set
     * in one test do not carry into the next.
     */
    @Rule
    public AppRun run = new AppRun();

    @Test
    public void aSchoolsDormitoryEntryShowsItsBuildingsAndRooms() throws Exception {
        // The school's listing holds two buildings and only the north one has a room, so the check
        // covers a building with rooms and one without any.
        run.answer("business/dormitory/list/dormitory/100.json", "{\"code\":1,\"dormitoryPlaceList\":["
                + "{\"cId\":7,\"name\":\"North building\",\"placeList\":[{\"id\":72,\"name\":\"Room 101\","
                + "\"floorName\":\"Floor 1\",\"floorNum\":\"4\",\"count\":3}]},"
                + "{\"cId\":8,\"name\":\"South building\"}]}");
        List<String> shown = openApp("Maple Hill Demo School", "5", "Dormitory", "10030");
        // The expected room row is built from the app's own dom_fmt resource with the room name
        // and floor number, so the test does not depend on that string's wording.
        String room = RuntimeEnvironment.getApplication().getString(R.string.dom_fmt, "Room 101", "4");
        // "3" is the room's count from the reply; the shown texts go into the failure message so a
        // missing row can be read off it.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("North building", "South building", room, "3")));
    }

    @Test
    public void aClassDormitoryEntryListsItsStudentsByRoom() throws Exception {
        run.answer("business/dormitory/list/classInfo/100100.json", "{\"code\":1,\"dormitoryPlaceList\":[{\"id\":71,"
                + "\"relations\":[{\"name\":\"Amy Li\",\"floorName\":\"Floor 1 \",\"placeName\":\"Room 101\"}]}]}");
        List<String> shown = openApp("Grade 3 Class 1", "2", "Dormitory", "10030");
        // The row expected is the floor name and the place name as given: "Floor 1 " plus "Room
        // 101" reads "Floor 1 Room 101", so the trailing space in the reply's floorName acts as
        // the separator.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Floor 1 Room 101", "Amy Li")));
    }

    /** From the publish panel's dorm rating (1285): the room's rows, and a star given to one of them. */
    @Test
    public void aDormRoomIsRatedWithStars() throws Exception {
        // The place list grants the right to rate and names the star method with extension "5".
        // Its one place has id "P1", and that id keys the next reply's path.
        run.answer("business/dormitoryrating/list/rating/place/100100.json", "{\"code\":1,\"hasAuth\":true,"
                + "\"places\":[{\"id\":\"P1\",\"name\":\"Room 101\",\"floorName\":\"Floor 1\",\"floorNum\":\"1\",\"groupId\":\"100200\"}],"
                + "\"methodMetaData\":{\"metaType\":\"m_dormitory_rating_method\",\"obj\":\"star\",\"extension\":\"5\",\"key\":\"1\"}}");
        run.answer("business/dormitoryrating/list/place/result/P1.json", "{\"code\":1,\"ratingRecord\":{\"totalScore\":\"0\","
                + "\"ratingMethod\":\"star\",\"ratingItems\":[{\"id\":11,\"parentId\":0,\"name\":\"Tidiness\"}]}}");
        Activity main = run.logIn();
        Activity places = run.open(DormRatingSelectPlaceFragment.newIntent(main, "100100", "100100"));
        // The place row is its name followed by its floorNum in brackets, here "Room 101" and "1".
        AppRun.tap(places, "Room 101(1)");
        Activity room = run.next(places);
        // With a single rating item in the reply, the first star bar inside a visible container is
        // taken as the one for Tidiness, id 11.
        RatingBar stars = findRatingBar(room.getWindow().getDecorView());
        stars.setRating(4f);
        // setRating reports its change with fromUser false, so the listener is called again with
        // true to act as a user's touch.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4f, true);
        String posts = run.awaitPost("/business/dormitoryrating/dormitory");
        // The recorded posts carry the body with backslash-escaped quotes, hence the escaped
        // patterns. Item 11, the 4 stars written as 4.0 and place P1 must all be sent.
        assertTrue(posts, posts.contains("typeId\\\":11") && posts.contains("score\\\":4.0") && posts.contains("placeId\\\":\\\"P1"));
    }

    /** The room's "add remark" opens the dorm remark (128501); sent with nothing typed, it is refused. */
    @Test
    public void aDormRemarkWithNothingTypedIsRefused() throws Exception {
        Activity main = run.logIn();
        // The remark screen is opened with the rater kind, place id and parent group number as
        // extras, alongside the group, the room name and the remark type.
        Activity remark = run.open(PublishMessage.buildIntentWithType(main, null, "100200", "Room 101", null, "128501")
                .putExtra("rating_by", 1).putExtra("placeId", "P1").putExtra("parent_group_number", "100100"));
        remark.findViewById(R.id.title_right_img_btn).performClick();
        // Gives the send attempt time to run and its toast time to show before the toast is read.
        AppRun.idle(300);
        assertEquals(main.getString(R.string.publish_message_empty_toast), ShadowToast.getTextOfLatestToast());
        // No recorded post names the remark's type, so the empty remark was not sent.
        assertTrue(!run.posts().contains("128501"));
    }

    /** The dorm rating's project list, when the server does not answer it: the failure is shown. */
    @Test
    public void aProjectListTheServerFailsShowsTheFailure() throws Exception {
        // Only the group query has a reply; the project list's request gets none, and that missing
        // reply is the failure under test.
        run.answer("base/group/v2/query.json", "{\"code\":1,\"ts\":1765497600000,\"groups\":["
                + "{\"id\":100,\"groupId\":\"100100\",\"number\":\"100100\",\"name\":\"Maple Hill Demo School\","
                + "\"type\":\"5\",\"parentId\":100}]}");
        Activity main = run.logIn();
        Activity projects = run.open(DormRatingSelectProjectFragment.newIntent(main, "100100"));
        assertEquals(main.getString(R.string.action_failed), ShadowToast.getTextOfLatestToast());
        // After the failure the screen stays open instead of closing.
        assertTrue(!projects.isFinishing());
    }

    /**
     * Depth-first search for the first RatingBar whose parent is visible, which skips bars inside
     * hidden containers; returns null when no such bar is found.
     */
    private static RatingBar findRatingBar(View view) {
        if (view instanceof RatingBar && ((View) view.getParent()).getVisibility() == View.VISIBLE) {
            return (RatingBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RatingBar found = findRatingBar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Logs in as the manager of a group of school 100 that holds one app, taps the group on the
     * home tab, then the app on the group's apps tab; returns what the screen it opens shows.
     */
    private List<String> openApp(String group, String type, String app, String code) throws Exception {
        // The reply holds one group with parentId 100 and a relation of type "1" tying user 1001
        // to it. It also holds a single app with its matching app relation, so that app is the one
        // entry to tap.
        run.answer("base/group/v2/query.json", "{\"code\":1,\"ts\":1765497600000,\"groups\":["
                + "{\"id\":100,\"groupId\":\"100100\",\"number\":\"100100\",\"name\":\"" + group + "\","
                + "\"type\":\"" + type + "\",\"parentId\":100}],"
                + "\"relations\":[{\"id\":3001,\"groupId\":\"100100\",\"userId\":\"1001\",\"type\":\"1\"}],"
                + "\"apps\":[{\"id\":31,\"name\":\"" + app + "\",\"type\":\"" + code + "\",\"sort\":1}],"
                + "\"appRelations\":[{\"id\":701,\"groupId\":\"100100\",\"type\":\"" + code + "\",\"name\":\"" + app
                + "\",\"status\":\"1\",\"displayMode\":1,\"sort\":1}]}");
        Activity main = run.logIn();
        AppRun.tap(main, group);
        // run.next gives back the screen the tap on the group started.
        Activity groupScreen = run.next(main);
        ((TabLayout) groupScreen.findViewById(R.id.tab)).getTabAt(1).select();
        // These pauses let the selected apps tab, and later the opened screen, load their content
        // before they are tapped or read.
        AppRun.idle(500);
        AppRun.tap(groupScreen, app);
        Activity screen = run.next(groupScreen);
        AppRun.idle(500);
        return AppRun.texts(screen);
    }
}

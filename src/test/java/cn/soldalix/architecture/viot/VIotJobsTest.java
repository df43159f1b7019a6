/*
 * Two Robolectric tests of the VIoT app, driven through AppRun, which serves canned JSON replies
 * for request paths and follows the screens each tap starts. The first test serves places grouped
 * under two headers and walks from the home tab into the app. It checks that a header is listed
 * before its rooms. The second test opens the mode settings directly, adds a mode with a name and
 * checks the post.
 */
package cn.soldalix.architecture.viot;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import cn.soldalix.groups.AppRun;
import cn.soldalix.groups.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The VIoT app: the places with bound devices, each under its group; a new mode, its devices listed, named and sent. */
@RunWith(RobolectricTestRunner.class)
public class VIotJobsTest {

    @Rule
    public AppRun run = new AppRun();

    @Test
    public void placesAreListedUnderTheirGroup() throws Exception {
        // Building B has no placeList at all; this is the empty-group case checked at the end.
        run.answer("terminal/viot/list/places/100.json", "{\"code\":1,\"vIotPlaces\":["
                + "{\"name\":\"Building A\",\"placeList\":[{\"id\":1,\"name\":\"Room 101\"},{\"id\":2,\"name\":\"Room 102\"}]},"
                + "{\"name\":\"Building B\"}]}");
        // the example teacher, a member of school 100's group, which holds the VIoT app
        run.answer("base/group/v2/query.json", "{\"code\":1,\"ts\":1765497600000,\"groups\":[{\"id\":100,\"groupId\":\"100100\","
                + "\"number\":\"100100\",\"name\":\"Maple Hill Demo School\",\"type\":\"5\",\"parentId\":100}],"
                + "\"relations\":[{\"id\":3001,\"groupId\":\"100100\",\"userId\":\"1001\",\"type\":\"2\"}],"
                + "\"apps\":[{\"id\":38,\"name\":\"VIoT\",\"type\":\"1207\",\"sort\":1}],\"appRelations\":[{\"id\":708,"
                + "\"groupId\":\"100100\",\"type\":\"1207\",\"name\":\"VIoT\",\"status\":\"1\",\"displayMode\":1,\"sort\":1}]}");
        Activity main = run.logIn();
        // the school on the home tab, its apps tab, the app
        AppRun.tap(main, "Maple Hill Demo School");
        Activity group = run.next(main);
        ((TabLayout) group.findViewById(R.id.tab)).getTabAt(1).select();
        AppRun.idle(500);
        AppRun.tap(group, "VIoT");
        List<String> shown = AppRun.texts(run.next(group));
        // The index comparison checks order as well as presence: the header must sit at an earlier
        // position in the shown texts than its first room.
        assertTrue(shown.toString(), shown.contains("Building A") && shown.indexOf("Building A") < shown.indexOf("Room 101"));
        // a group without places still shows its header
        assertTrue(shown.toString(), shown.contains("Room 102") && shown.contains("Building B"));
    }

    @Test
    public void aNewModeIsSentWithItsName() throws Exception {
        // An empty style list is served, so the settings screen starts with no modes.
        run.answer("terminal/viot/listStyle/100.json", "{\"code\":1,\"viotStyles\":[]}");
        run.answer("base/app/remindSets.json", "{\"code\":1}");
        Activity main = run.logIn();
        Activity modes = run.open(VIotAppSettingFragment.createIntent(main, "100"));
        AppRun.tap(modes, modes.getString(R.string.viot_model_add));
        Activity mode = run.next(modes);
        // the four devices of a mode, one switch row each
        assertTrue(AppRun.texts(mode).toString(), AppRun.texts(mode).containsAll(Arrays.asList(mode.getString(R.string.viot_model_light),
                mode.getString(R.string.viot_model_curtain), mode.getString(R.string.viot_model_fan), mode.getString(R.string.viot_model_air))));
        ((EditText) mode.findViewById(R.id.item_viot_model_name).findViewById(R.id.value)).setText("Evening");
        mode.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("Evening");
        // The mode is sent as a JSON string inside the post, so its quotes are escaped once; the
        // expected text therefore carries backslash-quote pairs rather than plain quotes.
        assertTrue(posts, posts.contains("\\\"styleName\\\":\\\"Evening\\\""));
    }
}
